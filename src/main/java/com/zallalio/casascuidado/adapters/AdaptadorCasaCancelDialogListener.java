/*
 * Dialog button handler that cancels the dialog it is attached to, whatever button id it receives;
 * it holds the adapter passed at construction.
 */
package com.zallalio.casascuidado.adapters;

import android.content.DialogInterface;

class AdaptadorCasaCancelDialogListener implements DialogInterface.OnClickListener {

    final AdaptadorCasa adapter;

    AdaptadorCasaCancelDialogListener(AdaptadorCasa adapter){
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
