/*
 * Shows the menu for one house visit. It resolves the house from the launching intent or from
 * shared preferences and titles the screen with that house. On every resume it recolours the
 * segment buttons by whether each segment has answered questions for the current visit. Segment
 * buttons open EncuestasActivity with a segment number, while the other buttons pass the house
 * number to FunctionsApp navigation. The options menu finishes or cancels the visit: each goes
 * through a confirmation dialog, then a one-second progress dialog, then a Realm write that clears
 * the nVisit and inVisit preferences and returns to the house list.
 */
package com.zallalio.casascuidado.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.zallalio.casascuidado.R;
import com.zallalio.casascuidado.application.BaseApp;
import com.zallalio.casascuidado.application.FunctionsApp;
import com.zallalio.casascuidado.application.SPClass;
import com.zallalio.casascuidado.models.Casa;
import com.zallalio.casascuidado.models.PreguntaCasa;
import com.zallalio.casascuidado.models.Respuesta;
import com.zallalio.casascuidado.models.VisitasCasas;

import io.realm.Realm;
import io.realm.RealmResults;

public class MenuVisitaActivity extends AppCompatActivity {
    /**
     * House number used by every query and passed to each navigation call; ObtieneCasa sets it
     * once in onCreate.
     */
    private int nCasa;
    private int nUser;
    /**
     * Id of the visit in progress, read from the nVisit preference; it matches VisitasCasas.id and
     * the visita field of questions and answers.
     */
    private int nVisit;
    private Realm realm;
    private RealmResults<Casa> casas;
    private Casa casa;
    FunctionsApp functionsapp = new FunctionsApp(this);
    BaseApp baseApp = new BaseApp(this);
    SPClass spClass = new SPClass(this);
    /**
     * One progress dialog shared by the finish and cancel flows; it is only created at the end of
     * onCreate, so those flows depend on onCreate having completed.
     */
    ProgressDialog barData;
    Button cmdListaNiños, cmdFotos, cmdObservaciones;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_visita);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Opened before ConsultaCasa queries it and kept open until onDestroy, so every query in
        // this screen uses the same instance.
        realm = Realm.getDefaultInstance();
        nUser = SPClass.intGetSP("user");
        nVisit = SPClass.intGetSP("nVisit");
        // ObtieneCasa must run before ConsultaCasa, because ConsultaCasa filters on the nCasa it
        // sets.
        ObtieneCasa();
        ConsultaCasa();

        cmdListaNiños = findViewById(R.id.cmdListNinos);
        cmdFotos = findViewById(R.id.cmdFotos);
        cmdObservaciones = findViewById(R.id.cmdObservaciones);

        cmdListaNiños.setOnClickListener((View v) -> functionsapp.goChildrenListActivity(nCasa));
        cmdFotos.setOnClickListener((View v) -> {
            baseApp.showToast("Cargando fotografías, espera unos momentos...");
            functionsapp.goPhotosActivity(nCasa);
        });
        cmdObservaciones.setOnClickListener((View v) -> functionsapp.goObservationsActivity(nCasa));

        barData = new ProgressDialog(this);
    }

    /**
     * Only the positive button reaches loadCancelVisit; any exception while building or showing
     * the dialog is turned into a toast.
     */
    public void askCancelVisit() {
        try {
            new AlertDialog.Builder(this)
                    .setTitle("Cancelar visita")
                    .setMessage("Si cancelas la visita se borrará toda la información registrada y no se registrará esta visita en el Historial.")
                    .setCancelable(true)
                    .setNegativeButton("Cancelar", ((dialog, id) -> dialog.cancel()))
                    .setPositiveButton("Aceptar", (dialog, id) -> {
                        loadCancelVisit();
                        dialog.cancel();
                    })
                    .show();
        } catch (Exception ex) {
            baseApp.showToast("Ocurrió el error: " + ex);
        }
    }

    /**
     * Same pattern as askCancelVisit, but the positive button leads to loadFinishVisit.
     */
    public void askFinishVisit() {
        try {
            new AlertDialog.Builder(this)
                    .setTitle("Terminar visita")
                    .setMessage("Darás por terminada la visita y ya no podrás hacer más modificaciones. ¿Desea continuar?")
                    .setCancelable(true)
                    .setNegativeButton("Cancelar", ((dialog, id) -> dialog.cancel()))
                    .setPositiveButton("Aceptar", (dialog, id) -> {
                        loadFinishVisit();
                        dialog.cancel();
                    })
                    .show();
        } catch (Exception ex) {
            baseApp.showToast("Ocurrió el error: " + ex);
        }
    }

    /**
     * Shows a non-cancellable spinner, then posts the work to the main thread one second later, so
     * the dialog is on screen before finishVisit runs and the user cannot dismiss it meanwhile.
     */
    public void loadFinishVisit() {
        barData.setTitle("Terminando Visita...");
        barData.setMessage("Espera unos momentos...");
        barData.setIndeterminate(true);
        barData.setCancelable(false);
        barData.show();

        Handler handler = new Handler(Looper.getMainLooper());
        // The delayed task dismisses the spinner before doing the work; if the work throws, the
        // alert text includes the exception.
        handler.postDelayed(
                () -> {
                    try {
                        barData.dismiss();
                        finishVisit();
                    } catch (Exception ex) {
                        baseApp.showAlert(
                                "Error",
                                "Ocurrió un error al terminar la Visita, reporta el siguiente error al Dpto de Sistemas: " + ex);
                        barData.dismiss();
                    }
                },
                1000);
    }

    /**
     * Same sequence as loadFinishVisit, but runs cancelVisit after the one-second delay.
     */
    public void loadCancelVisit() {
        barData.setTitle("Cancelando Visita...");
        barData.setMessage("Espera unos momentos...");
        barData.setIndeterminate(true);
        barData.setCancelable(false);
        barData.show();

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(
                () -> {
                    try {
                        barData.dismiss();
                        cancelVisit();
                    } catch (Exception ex) {
                        baseApp.showAlert(
                                "Error",
                                "Ocurrió un error al terminar la Visita, reporta el siguiente error al Dpto de Sistemas: " + ex);
                        barData.dismiss();
                    }
                },
                1000);
    }

    /**
     * get(0) throws when no visit has id nVisit; the catch turns that into a toast and leaves the
     * preferences and the screen as they were.
     */
    public void finishVisit() {
        try {
            VisitasCasas visits = realm.where(VisitasCasas.class).equalTo("id", nVisit).findAll().get(0);
            // The setters run after beginTransaction because Realm only allows changes to managed
            // objects inside a write transaction.
            realm.beginTransaction();
            visits.setTerminada(true);
            visits.setFecha_visita_fin(baseApp.getCurrentDateFormated());
            realm.insertOrUpdate(visits);
            realm.commitTransaction();

            // Removing nVisit and inVisit means no visit is active any more once we return to the
            // house list, and none is reopened at the next start.
            SPClass.deleteSP("nVisit");
            SPClass.deleteSP("inVisit");
            finish();
            functionsapp.goListHousesActivity();
            baseApp.showToast("Visita dada por terminada");
            // Only a finished visit sets the bCreateBackup preference; cancelVisit leaves it
            // untouched.
            SPClass.boolSetSP("bCreateBackup", true);
            barData.dismiss();
        } catch (Exception ex) {
            baseApp.showToast("Ocurrió el error: " + ex);
        }
    }

    /**
     * Questions and answers are deleted first, one transaction per visit, while the visit objects
     * are still valid to read ids from; the visits themselves go last in their own transaction.
     * With no matching visit the loop does nothing, and the preferences are still cleared.
     */
    public void cancelVisit() {
        try {
            RealmResults<VisitasCasas> visitas = realm.where(VisitasCasas.class).equalTo("id", nVisit).findAll();

            for (VisitasCasas visitasCasas : visitas) {
                RealmResults<PreguntaCasa> asks =
                        realm.where(PreguntaCasa.class).equalTo("visita", visitasCasas.getId()).findAll();
                RealmResults<Respuesta> answers =
                        realm.where(Respuesta.class).equalTo("visita", visitasCasas.getId()).findAll();

                realm.beginTransaction();
                asks.deleteAllFromRealm();
                answers.deleteAllFromRealm();
                realm.commitTransaction();
            }
            realm.beginTransaction();
            visitas.deleteAllFromRealm();
            realm.commitTransaction();

            SPClass.deleteSP("nVisit");
            SPClass.deleteSP("inVisit");
            finish();
            functionsapp.goListHousesActivity();
            barData.dismiss();
            baseApp.showToast("Visita cancelada con éxito");
        } catch (Exception ex) {
            baseApp.showToast("Ocurrió el error: " + ex);
        }
    }

    /*Inicia consulta de operaciones en la casa*/
    public View BotonSegmento(int lnSegmento) // Obtenemos el botón del segmento
    {
        View loBoton = null; // Si el segmento no tiene botón, regresamos null
        // Inverse of SegmentoBoton; the two switches must use the same numbering, because
        // ConsultaOperacionesCasa and consultaEncuesta rely on it.
        switch (lnSegmento) {
            case 1: // En caso de ser Generales
                loBoton = findViewById(R.id.cmdGenerales); // Obtenemos el boton generales
                break;
            case 2: // En caso de ser Ninos
                loBoton = findViewById(R.id.cmdNinos); // Obtenemos el boton ninos
                break;
            case 3: // En caso de ser Limpieza
                loBoton = findViewById(R.id.cmdLimpieza); // Obtenemos el boton limpieza
                break;
            case 4: // En caso de ser Cocina
                loBoton = findViewById(R.id.cmdComida); // Obtenemos el boton comida
                break;
            case 5: // En caso de ser Madre
                loBoton = findViewById(R.id.cmdMadre); // Obtenemos el boton madre
                break;
            case 6: // En caso de ser Auxiliares
                loBoton = findViewById(R.id.cmdAuxiliares); // Obtenemos el boton Auxiliares
                break;
            case 7: // En caso de ser Papeleria
                loBoton = findViewById(R.id.cmdPapeleria); // Obtenemos el boton Papeleria
                break;
            case 8: // En caso de ser Otros
                loBoton = findViewById(R.id.cmdOtros); // Obtenemos el boton Otros
                break;
            case 9: // En caso de ser Bimensuales
                loBoton = findViewById(R.id.cmdBimensual); // Obtenemos el boton Bimensuales
                break;
            case 11: // En caso de ser Mensuales
                loBoton = findViewById(R.id.cmdMensual); // Obtenemos el boton Mensuales
                break;
        }
        return loBoton;
    }// END BotonSegmento

    /**
     * Titles the screen with the house's clave and mother's name separated by a space; get(0)
     * throws when no house matches nCasa, which is caught and shown as a toast, keeping the
     * default title.
     */
    public void ConsultaCasa() {
        try {
            casas = realm.where(Casa.class).equalTo("casa", nCasa).findAll();
            casa = casas.get(0);
            String lcNombre = casa.getClave() + " " + casa.getNombre_madre();
            setTitle(lcNombre);
        } catch (Exception ex) {
            baseApp.showToast("Ocurrió el error: " + ex);
        }
    }

    /**
     * The clicked view is mapped to its segment number; 0 means it is not a segment button, so no
     * survey starts. The number travels as the nSegmento extra.
     */
    public void consultaEncuesta(View v) {
        int lnSegmento = SegmentoBoton(v);
        if (lnSegmento != 0) {
            Intent intent = new Intent(MenuVisitaActivity.this, EncuestasActivity.class);
            intent.putExtra("nSegmento", lnSegmento);
            startActivity(intent);
        }
    }

    /**
     * Both counts are limited to the current house and visit; for example, 40 questions with 12
     * answered gives "40 preguntas en total, 12 contestadas".
     */
    public void ConsultaOperacionesCasa() {
        String lcOperaciones = "";
        Long lnPreguntasTotales =
                realm
                        .where(PreguntaCasa.class)
                        .equalTo("casa", nCasa)
                        .equalTo("visita", nVisit)
                        .count();
        Long lnPreguntasContestadas =
                realm
                        .where(PreguntaCasa.class)
                        .equalTo("casa", nCasa)
                        .equalTo("visita", nVisit)
                        .equalTo("contestada", true)
                        .count();
        lcOperaciones = lcOperaciones + lnPreguntasTotales + " preguntas en total, ";
        lcOperaciones = lcOperaciones + lnPreguntasContestadas + " contestadas";
        Long lnCount = Long.valueOf(0);
        // Walks segment numbers 1 to 11; one count query per segment decides that button's colour.
        for (int lnBoton = 1; lnBoton <= 11; lnBoton++) {
            View boton = BotonSegmento(lnBoton); // Obtenemos el boton
            if (lnBoton != 10) {
// El segmento 10 no tiene botón
                lnCount =
                        realm
                                .where(PreguntaCasa.class)
                                .equalTo("casa", nCasa)
                                .equalTo("visita", nVisit) // Consultamos las preguntas de la visita y del segmento
                                .equalTo("segmento", lnBoton)
                                .equalTo("contestada", true) // Solo las contestadas
                                .count(); // Obtenemos la cantidad
                if (lnCount == 0) // Sin preguntas contestadas el boton queda en info, con alguna cambia a success
                {
                    boton.setBackground(getResources().getDrawable(R.drawable.custom_btn_info, null));
                } else {
                    boton.setBackground(getResources().getDrawable(R.drawable.custom_btn_success, null));
                }
            }
        }// END for
        baseApp.setTextView(findViewById(R.id.txtAvanceCasa), lcOperaciones);
    }

    /**
     * The intent extra casa takes priority over the nCasa preference; when extras exist without
     * that key, getInt returns 0.
     */
    public int ObtieneCasa() {
        if (getIntent().getExtras() != null) {
            nCasa = getIntent().getExtras().getInt("casa");
        } else {
            nCasa = SPClass.intGetSP("nCasa");
        }
        return nCasa;
    }

    public int SegmentoBoton(View v) {
        int lnSegmento = 0;
        switch (v.getId()) {
            case R.id.cmdGenerales:
                lnSegmento = 1; // En caso de ser Generales
                break;
            case R.id.cmdNinos:
                lnSegmento = 2; // En caso de ser Ninos
                break;
            case R.id.cmdLimpieza:
                lnSegmento = 3; // En caso de ser Limpieza
                break;
            case R.id.cmdComida:
                lnSegmento = 4; // En caso de ser Comida
                break;
            case R.id.cmdMadre:
                lnSegmento = 5; // En caso de ser Madre
                break;
            case R.id.cmdAuxiliares:
                lnSegmento = 6; // En caso de ser Auxiliares
                break;
            case R.id.cmdPapeleria:
                lnSegmento = 7; // En caso de ser Papeleria
                break;
            case R.id.cmdOtros:
                lnSegmento = 8; // En caso de ser Otros
                break;
            case R.id.cmdBimensual:
                lnSegmento = 9; // En caso de ser Bimensual
                break;
            case R.id.cmdMensual:
                lnSegmento = 11; // En caso de ser Mensual
                break;
        }// END Switch
        return lnSegmento;
    }// END Segmento Botón

    // --------------------------------------------------------------------------------------------------------
    //   Opciones de menú
    // --------------------------------------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_visit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up goes through onBackPressed, so it also opens the house list.
            onBackPressed();
        } else if (id == R.id.menu_option_cancel) {
            askCancelVisit();
        } else if (id == R.id.menu_option_finish) {
            askFinishVisit();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour without calling super: back opens the house list
        // instead.
        functionsapp.goListHousesActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and after returning from each survey screen, so button colours and
        // the progress line reflect newly saved answers.
        ConsultaOperacionesCasa();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the instance opened in onCreate; the RealmResults held in casas cannot be used
        // afterwards.
        realm.close();
    }
} // End MenuVisitaActivity
