/*
 * Wraps a Context that callers build on demand, and with it starts screens, checks the session and
 * visit state kept in shared preferences, and writes visits to the default Realm. startVisit is
 * the main path: it requires the location permission and an enabled GPS, takes the next visit id,
 * stores the house and visit in preferences, writes a VisitasCasas row, and copies the catalogue
 * questions into PreguntaCasa rows through loadAsksHouse before opening the visit menu. The three
 * id helpers share the nextID field, which each one sets inside a transaction and then returns.
 * Several navigation methods cast the context to Activity, so they need an Activity context.
 */
package com.zallalio.casascuidado.application;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.zallalio.casascuidado.activities.AboutActivity;
import com.zallalio.casascuidado.activities.ChangeConnectionActivity;
import com.zallalio.casascuidado.activities.FotografiasActivity;
import com.zallalio.casascuidado.activities.ListaCasasActivity;
import com.zallalio.casascuidado.activities.LoginActivity;
import com.zallalio.casascuidado.activities.MainActivity;
import com.zallalio.casascuidado.activities.MapsActivity;
import com.zallalio.casascuidado.activities.MenuVisitaActivity;
import com.zallalio.casascuidado.activities.NinosActivity;
import com.zallalio.casascuidado.activities.ObservacionesActivity;
import com.zallalio.casascuidado.activities.RestoreDBActivity;
import com.zallalio.casascuidado.activities.VisitsActivity;
import com.zallalio.casascuidado.models.Casa;
import com.zallalio.casascuidado.models.Foto;
import com.zallalio.casascuidado.models.Pregunta;
import com.zallalio.casascuidado.models.PreguntaCasa;
import com.zallalio.casascuidado.models.VisitasCasas;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

public class FunctionsApp extends Application {

	/**
	 * Each FunctionsApp keeps the context it was built with. Navigation that casts to Activity
	 * needs an Activity here.
	 */
	private Context context;
	private Realm realm;
	/**
	 * Written by readLocation and read by startVisit; the coordinates stay 0 when no last fix has
	 * been recorded.
	 */
	boolean locationDisabled = false;
	double latitudeUser = 0;
	double longitudeUser = 0;
	/**
	 * Shared by the three getNextId methods: the transaction lambda cannot assign a local, so it
	 * writes this field and the method returns it.
	 */
	int nextID;

	public FunctionsApp(Context context) {
		this.context = context;
	}

	/**
	 * Built with new FunctionsApp(context), this Application is never attached, so the context it
	 * was given stands for it.
	 */
	@Override
	public Context getApplicationContext() {
		return context.getApplicationContext();
	}

	public void showToast(String message) {
		new BaseApp(context).showToast(message);
	}

	/**
	 * Tests the connection settings on a thread of its own; ServerCheckTask closes the dialog.
	 */
	public void checkServer(ProgressDialog progressDialog) {
		new Thread(new ServerCheckTask(this, progressDialog)).start();
	}

	/**
	 * Whether the latest visit of the house is finished.
	 */
	public boolean getIsVisitFinished(int nCasa) {
		// Sorting ids in descending order makes the highest id the latest visit; a house with no
		// visits gives false.
		VisitasCasas visit = Realm.getDefaultInstance().where(VisitasCasas.class).equalTo("casa", nCasa)
				.sort("id", Sort.DESCENDING).findFirst();
		return visit != null && visit.isTerminada();
	}

	/**
	 * The device's last known GPS position, and whether GPS is off.
	 */
	private void readLocation() {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// A cached fix may still exist when GPS is off; only this provider flag decides whether
		// startVisit goes on.
		locationDisabled = !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location != null) {
			latitudeUser = location.getLatitude();
			longitudeUser = location.getLongitude();
		}
	}

	/**
	 * Starting the next screen and then finishing this one replaces it, so Back does not return
	 * here.
	 */
	public void goLoginActivity(){
		Intent iLoginActivity = new Intent(context, LoginActivity.class);
		context.startActivity(iLoginActivity);
		((Activity) context).finish();
	}

    public void goMainActivity(){
        Intent iMainActivity = new Intent(context, MainActivity.class);
        context.startActivity(iMainActivity);
        ((Activity) context).finish();
    }

	/**
	 * The no-animation flag and overridePendingTransition(0, 0) together suppress both the opening
	 * and the closing transition.
	 */
	public void goChangeConnection(){
		Intent iChangeConnectionActivity = new Intent(context, ChangeConnectionActivity.class);
		iChangeConnectionActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(iChangeConnectionActivity);
		((Activity) context).overridePendingTransition( 0, 0);
		((Activity)context).finish();
	}

	public void goListHousesActivity() {
		Intent iListHousesActivity = new Intent(context, ListaCasasActivity.class);
		iListHousesActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(iListHousesActivity);
		((Activity) context).overridePendingTransition( 0, 0);
		((Activity)context).finish();
	}

    public void goChildrenListActivity(int nCasa) {
        Intent iChildrenListActivity = new Intent(context, NinosActivity.class);
        iChildrenListActivity.putExtra("nCasa", nCasa);
        context.startActivity(iChildrenListActivity);
    }

    public void goPhotosActivity(int nCasa) {
        Intent iChildrenListActivity = new Intent(context, FotografiasActivity.class);
        iChildrenListActivity.putExtra("nCasa", nCasa);
        context.startActivity(iChildrenListActivity);
    }

    public void goObservationsActivity(int nCasa) {
        Intent iObservationsActivity = new Intent(context, ObservacionesActivity.class);
        iObservationsActivity.putExtra("nCasa", nCasa);
        context.startActivity(iObservationsActivity);
    }

	/**
	 * nCasa is not put in the intent; startVisit stores it in the "nCasa" preference before
	 * calling this.
	 */
	public void goMenuVisitaActivity(int nCasa) {
		Intent iMenuVisitaActivity = new Intent(context, MenuVisitaActivity.class);
		context.startActivity(iMenuVisitaActivity);
	}

	/**
	 * The extra key here is "casa", while the other house screens use "nCasa".
	 */
	public void goMapsActivity(int nCasa) {
		Intent iMapsActivity = new Intent(context, MapsActivity.class);
		iMapsActivity.putExtra("casa", nCasa);
		context.startActivity(iMapsActivity);
	}

	public void goAboutActivity() {
		Intent iAboutActivity = new Intent(context, AboutActivity.class);
		iAboutActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(iAboutActivity);
		((Activity) context).overridePendingTransition( 0, 0);
		((Activity)context).finish();
	}

	public void goRestoreDBActivity() {
		Intent iRestoreDBActivity = new Intent(context, RestoreDBActivity.class);
		context.startActivity(iRestoreDBActivity);
	}

	/**
	 * Unlike the other moves without animation, this one does not finish the current screen, so
	 * Back returns to it.
	 */
	public void goVisitsActivity() {
		Intent iVisitsActivity = new Intent(context, VisitsActivity.class);
		iVisitsActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(iVisitsActivity);
		((Activity) context).overridePendingTransition( 0, 0);
	}

	/**
	 * A stored user other than 0 counts as a session and skips to the main screen; an error while
	 * reading it forces a logout.
	 */
	public void sessionVerify() {
		BaseApp baseApp = new BaseApp(context);
		SPClass sp = new SPClass(context);

		try {
			if (sp.intGetSP("user") != 0) {
				goMainActivity();
            }
		} catch (Exception e) {
			baseApp.logoutForced();
        }
	}

	/**
	 * Same test as sessionVerify without navigating: true only when "user" is not 0.
	 */
	public boolean returnSessionVerify() {
		SPClass sp = new SPClass(context);
		boolean load = false;

		if (sp.intGetSP("user") != 0) {
			load = true;
		}
		return load;
	}

	/**
	 * Resumes an open visit: while the "inVisit" preference is set, the visit menu opens again.
	 */
	public void inVisitVerify() {
		BaseApp baseApp = new BaseApp(context);
		SPClass sp = new SPClass(context);

		try {
			int nCasa;
			nCasa = sp.intGetSP("nCasa");

			if (sp.boolGetSP("inVisit")) {
				goMenuVisitaActivity(nCasa);
			}
		} catch (Exception ex) {
			baseApp.showToast("Ocurrió el error: " + ex);
		}
	}

	/**
	 * The next id is the largest stored VisitasCasas id plus one, or 1 when there are none. For
	 * example, ids 1, 2 and 7 give 8, so gaps left by deletions are never reused.
	 */
	public int getNextIdVist() {
		realm = Realm.getDefaultInstance();

		realm.executeTransaction(realm -> {
			Number currentIdNum = realm.where(VisitasCasas.class).max("id");

			if(currentIdNum == null) {
				nextID = 1;
			} else {
				nextID = currentIdNum.intValue() + 1;
			}
		});

		return nextID;
	}

	public int getNextIdPhoto() {
		realm = Realm.getDefaultInstance();

		realm.executeTransaction(realm -> {
			Number currentIdNum = realm.where(Foto.class).max("id");

			if(currentIdNum == null) {
				nextID = 1;
			} else {
				nextID = currentIdNum.intValue() + 1;
			}
		});

		return nextID;
	}

	public int getNextIdAskHouse() {
		realm = Realm.getDefaultInstance();

		realm.executeTransaction(realm -> {
			Number currentIdNum = realm.where(PreguntaCasa.class).max("id");

			if(currentIdNum == null) {
				nextID = 1;
			} else {
				nextID = currentIdNum.intValue() + 1;
			}
		});

		return nextID;
	}

	public void startVisit(int nCasa) {
		BaseApp baseApp = new BaseApp(context);
		SPClass sp = new SPClass(context);

		try {
			realm = Realm.getDefaultInstance();
			boolean ubicacionActivada = baseApp.statusPermissionUbication();

			if (ubicacionActivada) {
				readLocation();
				// Starting requires the GPS provider to be on; the coordinates can still be 0 if
				// the device has no last fix.
				if (!locationDisabled) {
					int idVisit = getNextIdVist();
					// Se envía número de casa a la var. global para control de navegación
					sp.intSetSP("nCasa", nCasa);
					sp.intSetSP("nVisit", idVisit);

					realm.beginTransaction();
					// The visit is stored with the current formatted date and the user's
					// coordinates, and its other fields start empty, false or 0.
					VisitasCasas visitasCasas = new VisitasCasas(idVisit, nCasa,
							baseApp.getCurrentDateFormated(), "", "", "" ,
							latitudeUser, longitudeUser, false, false, false,
							false, false, false, false, "", "",
							0, 0);

					realm.copyToRealm(visitasCasas);
					realm.commitTransaction();
					sp.intSetSP("nCasa", nCasa);
					// inVisitVerify checks this flag to send the user back to the open visit.
					sp.boolSetSP("inVisit", true);
					baseApp.showToast("Visita a la casa " + nCasa + " iniciada con éxito");

					// Cargar preguntas de la Casa
					loadAsksHouse(nCasa, idVisit);

					((Activity) context).finish();
					// The current screen was finished just before this, so Back from the visit
					// menu does not return to it.
					goMenuVisitaActivity(nCasa);

				} else {
					baseApp.showAlertDialog("warning", "Ubicación desactivada",
							"Por favor, activa el GPS y el Internet y vuelve a intentarlo.", true);
				}
			} else {
				baseApp.showToast("No está activado el permiso de Ubicación");
			}
		} catch (Exception ex) {
			baseApp.showAlert("Error", "Ocurrió el siguiente error: " + ex);
		}
	}

	// Cargar preguntas de la Casa
	public void loadAsksHouse(int nHouse, int nVisit) {
		BaseApp baseApp = new BaseApp(context);
		SPClass sp = new SPClass(context);

		try {
			realm = Realm.getDefaultInstance();
			// Cargar la casa
			RealmResults<Casa> Casas = realm.where(Casa.class).equalTo("casa",nHouse).findAll();

			// Cargar las preguntas del Catálogo de preguntas
			RealmResults<Pregunta> Preguntas = realm.where(Pregunta.class).findAll();

			// For each Casa with this number and each catalogue question, a PreguntaCasa is added
			// unless one with the same question, house and visit already exists, so calling this
			// twice for one visit adds no duplicates.
			for (int lnCasa = 0, lnCasas = Casas.size(); lnCasa < lnCasas; lnCasa ++) {
				for (int lnPregunta = 0, lnPreguntas = Preguntas.size(); lnPregunta < lnPreguntas; lnPregunta ++) {
					try {
						int lnFolioCasa = Casas.get(lnCasa).getCasa();
						int lnFolioPregunta = Preguntas.get(lnPregunta).getPregunta();

						// Sig. ID de pregunta_casa para que sea unica mientras se captura
						int nextIdAsk = getNextIdAskHouse();

						RealmResults<PreguntaCasa> PreguntasCasa = realm.where(PreguntaCasa.class)
								.equalTo("pregunta", lnFolioPregunta)
								.equalTo("casa", lnFolioCasa)
								.equalTo("visita", nVisit)
								.findAll();

						if (PreguntasCasa.size() == 0) {
							String lcTipo = Preguntas.get(lnPregunta).getTipo_pregunta();

							// Agregar las preguntas del catálogo para poder manipular las respuestas
							realm.beginTransaction();
							PreguntaCasa preguntaCasa = new PreguntaCasa(nextIdAsk, nVisit,
									lnFolioPregunta, lnFolioCasa,
									Preguntas.get(lnPregunta).getSegmento(), lcTipo,
									Preguntas.get(lnPregunta).getTexto_pregunta(),
									Preguntas.get(lnPregunta).getObservaciones());

							realm.copyToRealm(preguntaCasa);
							realm.commitTransaction();
						}

					} catch (Exception ex) {
						// The first failure stops loading the rest. Rows already committed stay; an
						// open transaction is cancelled.
						if (realm.isInTransaction()) {
							realm.cancelTransaction();
						}
						baseApp.showLog("Error en Cargar Preguntas: " + ex);
						return;
					}
				}
			}
		} catch (Exception ex) {
			// Reached only when the house or catalogue queries fail; failures inside the loop are
			// logged and end the method above.
			baseApp.showToast("Ocurrió un error al cargar las preguntas de la casa para esta visita: " + ex);
		}

	}
}
