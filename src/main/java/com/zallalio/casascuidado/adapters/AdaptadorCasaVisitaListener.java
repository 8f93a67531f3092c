/*
 * Click handler for a row's visit button that branches on FunctionsApp.getIsVisitFinished for the
 * house at the stored position. When that returns true, it opens the visit menu and only then
 * saves the house number under "nCasa". Otherwise it defers to askStartVisit, which checks Realm
 * for an open visit and either asks to start a new one or resumes the existing one.
 */
package com.zallalio.casascuidado.adapters;

import android.view.View;

import com.zallalio.casascuidado.application.FunctionsApp;
import com.zallalio.casascuidado.application.SPClass;

class AdaptadorCasaVisitaListener implements View.OnClickListener {

    final AdaptadorCasa adapter;
    final int position;
    final FunctionsApp functionsApp;
    final SPClass spClass;

    AdaptadorCasaVisitaListener(AdaptadorCasa adapter, FunctionsApp functionsApp, int position, SPClass spClass){
        this.adapter = adapter;
        this.functionsApp = functionsApp;
        this.position = position;
        this.spClass = spClass;
    }

    @Override
    public void onClick(View v) {
        if(functionsApp.getIsVisitFinished(adapter.casasList.get(position).getCasa())){
            functionsApp.goMenuVisitaActivity(adapter.casasList.get(position).getCasa());
            spClass.intSetSP("nCasa",adapter.casasList.get(position).getCasa());
        }else{
            adapter.askStartVisit(adapter.casasList.get(position).getCasa());
        }
    }
}
