/*
 * Dialog positive-button handler for a given house number. It starts a visit for that house, opens
 * its visit menu, then saves the number under the "nCasa" key and cancels the dialog. Unlike the
 * inline confirmation in AdaptadorCasa.askStartVisit, it navigates at once and stores no visit id.
 */
package com.zallalio.casascuidado.adapters;

import android.content.DialogInterface;

import com.zallalio.casascuidado.application.FunctionsApp;
import com.zallalio.casascuidado.application.SPClass;

class AdaptadorCasaInicioDialogListener implements DialogInterface.OnClickListener {

    final AdaptadorCasa adapter;
    final FunctionsApp functionsApp;
    final int nCasa;
    final SPClass spClass;

    AdaptadorCasaInicioDialogListener(AdaptadorCasa adapter, FunctionsApp functionsApp, int nCasa, SPClass spClass){
        this.adapter = adapter;
        this.functionsApp = functionsApp;
        this.nCasa = nCasa;
        this.spClass = spClass;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        functionsApp.startVisit(nCasa);
        //Ir al menú de la visita
        functionsApp.goMenuVisitaActivity(nCasa);
        spClass.intSetSP("nCasa",nCasa);
        dialog.cancel();
    }
}
