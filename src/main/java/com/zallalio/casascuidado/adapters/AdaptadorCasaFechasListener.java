/*
 * Click handler that opens the dates dialog for a row by calling alertaFechas with the stored
 * holder, whose current adapter position then picks the house.
 */
package com.zallalio.casascuidado.adapters;

import android.view.View;

class AdaptadorCasaFechasListener implements View.OnClickListener {

    final AdaptadorCasa adapter;
    final AdaptadorCasa.CasasViewHolder holder;

    AdaptadorCasaFechasListener(AdaptadorCasa adapter, AdaptadorCasa.CasasViewHolder holder){
        this.adapter = adapter;
        this.holder = holder;
    }
    @Override
    public void onClick(View view) {
        adapter.alertaFechas(holder);
    }
}
