/*
 * View click handler that cancels the dialog in the adapter's alert field; that field is null
 * until AdaptadorCasa.alertaFechas has built a dialog.
 */
package com.zallalio.casascuidado.adapters;

import android.view.View;

class AdaptadorCasaCerrarListener implements View.OnClickListener {

    final AdaptadorCasa adapter;

    AdaptadorCasaCerrarListener(AdaptadorCasa adapter){
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        adapter.alert.cancel();
    }
}
