/*
 * Tests the stored SQL settings by opening a connection through ConnectionClass, then dismisses
 * the progress dialog it was given. When no connection comes back or an exception is caught, it
 * also toasts through FunctionsApp. Each run needs its own thread because of the Looper it
 * prepares.
 */
package com.zallalio.casascuidado.application;

import android.app.ProgressDialog;
import android.os.Looper;

class ServerCheckTask implements Runnable {
	final ProgressDialog progressDialog;
	final FunctionsApp functionsApp;


	ServerCheckTask(FunctionsApp functionsApp, ProgressDialog progressDialog) {
		this.functionsApp = functionsApp;
		this.progressDialog = progressDialog;
	}

	@Override
	public void run() {
		// Needed so a Toast can be shown from this worker thread. A thread can prepare only one
		// Looper, so each run needs a fresh thread.
		Looper.prepare();

		try {
			ConnectionClass connectionClass = new ConnectionClass(functionsApp.getApplicationContext());

			// Only whether a connection comes back matters; success closes the dialog without a
			// message.
			if (connectionClass.ConnectionMDS() != null) {
				progressDialog.dismiss();
			} else {
				progressDialog.dismiss();
				functionsApp.showToast("No se pudo establecer conexión con el Servidor");
			}
		} catch (Exception e) {
			e.printStackTrace();
			functionsApp.showToast("Ocurrió el error" + e);
		}

		// Runs after the try as well, so the dialog is dismissed even when an exception was
		// caught.
		progressDialog.dismiss();
	}

}
