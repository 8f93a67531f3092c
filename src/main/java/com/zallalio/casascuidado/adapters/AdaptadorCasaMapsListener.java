/*
 * Click handler that opens the map screen for a house. It looks the house up in the adapter's list
 * at the position fixed when the handler was built, so it uses whatever house occupies that index
 * at click time.
 */
package com.zallalio.casascuidado.adapters;

import android.view.View;

import com.zallalio.casascuidado.application.FunctionsApp;

class AdaptadorCasaMapsListener implements View.OnClickListener {

    final AdaptadorCasa adapter;
    final int position;
    final FunctionsApp functionsApp;

    AdaptadorCasaMapsListener(AdaptadorCasa adapter, FunctionsApp functionsApp, int position){
        this.adapter = adapter;
        this.functionsApp = functionsApp;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        functionsApp.goMapsActivity(adapter.casasList.get(position).getCasa());
    }
}
