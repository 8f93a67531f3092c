/*
 * Runs the app's main screen. It shows counts of locally stored houses, visits and survey
 * questions, refreshes them every second, and syncs with a remote database through stored
 * procedures. A sync first builds two delimited strings from finished, unsent visits on the UI
 * thread. A background task then sends them, uploads pending photos, marks visits, answers and
 * photos as sent, deletes the local houses, questions and children, and reloads them. The fields
 * messagesSync and totalErrorsSync collect each step's outcome: the final dialog shows the
 * messages, and the error count decides whether the last-sync date is stored. After each sync a
 * copy of the Realm file is written to external storage, and on start and resume the screen warns
 * when the last stored sync is 48 hours old or more.
 */
package com.zallalio.casascuidado.activities;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zallalio.casascuidado.R;
import com.zallalio.casascuidado.application.BaseApp;
import com.zallalio.casascuidado.application.FunctionsApp;
import com.zallalio.casascuidado.application.SPClass;
import com.zallalio.casascuidado.models.Casa;
import com.zallalio.casascuidado.models.Foto;
import com.zallalio.casascuidado.models.Nino;
import com.zallalio.casascuidado.models.Pregunta;
import com.zallalio.casascuidado.models.PreguntaCasa;
import com.zallalio.casascuidado.models.VisitasCasas;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * Realm opened on the UI thread in onCreate and closed in onDestroy. Realm instances are
     * confined to the thread that opened them, which is why each method called from the background
     * task opens its own instance with getDefaultInstance instead of using this field.
     */
    Realm realm;
    BaseApp baseApp = new BaseApp(MainActivity.this);
    FunctionsApp functionsApp = new FunctionsApp(MainActivity.this);
    SPClass spClass = new SPClass(MainActivity.this);

    /**
     * Relative to the external storage root; backupDBRealm creates the folders when they are
     * missing.
     */
    String DIRECTORY_BACKUPS = "CasasCuidado/Databases";

    Button btnSyncData, btnVisitHouse, btnHistoryVisits;
    TextView txtFailedSyncMain;

    /**
     * Built with the no-argument constructor while the activity is constructed, so it is bound to
     * the main looper and its runnables may touch views and the UI-thread realm.
     */
    final Handler handler = new Handler();

    /**
     * Supervisor id read from the shared preference "user"; it is the parameter of the house and
     * children stored procedures.
     */
    int nUser;

    /**
     * barSyncData covers the one-second wait before the connectivity check, barBackup covers the
     * backup, and dialog covers the background task and shows its percentage.
     */
    ProgressDialog barSyncData, barBackup, dialog;

    /**
     * Shared by syncDataTask and the load and send methods. Each failure counted here keeps
     * date_last_sync from changing and stores errors_last_sync above zero, which shows
     * txtFailedSyncMain. Failures in sendSurveys, the photo methods and the marking methods only
     * append to messagesSync without being counted.
     */
    int totalErrorsSync = 0;
    String messagesSync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle("");

        // The Realm configuration must be set before the default instance is requested on the next
        // line.
        baseApp.setUpRealmConfig();

        realm = Realm.getDefaultInstance();

        nUser = spClass.intGetSP("user");

        btnSyncData = findViewById(R.id.btnSyncData);
        btnVisitHouse = findViewById(R.id.btnVisitHouse);
        btnHistoryVisits = findViewById(R.id.btnHistoryVisits);
        txtFailedSyncMain = findViewById(R.id.txtFailedSyncMain);

        // Run once right away because the periodic refresh first fires after one second.
        consultNumberQuestions();
        consultOperations();
        verifyVeryOldData();

        btnSyncData.setOnClickListener(v -> syncData());

        btnVisitHouse.setOnClickListener(v -> {
            functionsApp.goListHousesActivity();
        });

        btnHistoryVisits.setOnClickListener(v -> {
            functionsApp.goVisitsActivity();
        });

        // Refreshes the counters and the last-sync label every 1000 ms. The runnable posts itself
        // again each time, so it keeps running until onDestroy removes it from the handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                consultNumberQuestions();
                consultOperations();
                updateLastDateSync();
                handler.postDelayed(this, 1000);
            }
        }, 1000);

        // A click is handled only after onCreate returns, so syncData always finds these dialogs
        // created.
        barSyncData = new ProgressDialog(this);
        barBackup = new ProgressDialog(this);
        dialog = new ProgressDialog(this);
    }

    /**
     * Swaps the UI-thread realm for a fresh instance before closing the old one. The field never
     * points at a closed instance, and at least one instance stays open on this thread throughout.
     */
    public void backupDBRealm() {
        try {
            Realm previous = realm;
            realm = Realm.getDefaultInstance();
            previous.close();

            // Without write permission nothing happens and no message is shown.
            if (baseApp.statusPermissionWriteExternalStorage()) {
                barBackup = new ProgressDialog(MainActivity.this);
                barBackup.setTitle("Creando copia de seguridad");
                barBackup.setMessage("Este proceso puede tardar un par de segundos...");
                barBackup.setCancelable(false);
                barBackup.show();

                // A local handler on the main looper. The one-second delay lets the progress
                // dialog appear before the file work runs on the UI thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> {
                    try {
                        // Backup RealmDB
                        File exportRealmPATH = new File(Environment.getExternalStorageDirectory() + File.separator + DIRECTORY_BACKUPS);
                        //noinspection ResultOfMethodCallIgnored
                        if (!exportRealmPATH.exists()) {exportRealmPATH.mkdirs();}

                        // The name embeds baseApp.getCurrentDateFlat(), so two backups that get
                        // the same value from that call target the same file.
                        String exportRealmFileName = "nudito-data-" +  baseApp.getCurrentDateFlat() + ".realm";
                        Log.d("Realm", "Realm DB Path = " + realm.getPath());

                        File exportRealmFile = new File(exportRealmPATH, exportRealmFileName);

                        // When the folder already holds more than 10 entries, the file with this
                        // backup's name is deleted if present. Then the first entry of the array
                        // sorted by File's natural order, which compares path names, is deleted.
                        // Example: 11 entries, none with this name, lose one, and the new copy
                        // brings the count back to 11.
                        if (exportRealmPATH.listFiles().length > 10) {
                            exportRealmFile.delete();

                            File[] files = exportRealmPATH.listFiles();
                            Arrays.sort(files);

                            File file = files[0];
                            file.delete();
                        }

                        // The copy is written by an asynchronous transaction on Realm's background
                        // thread, so the toast below runs without waiting for it to finish.
                        realm.executeTransactionAsync(r -> r.writeCopyTo(exportRealmFile));

                        baseApp.showToast("Se ha creado la Copia de Seguridad con éxito");
                    } catch (Exception ex1) {
                        baseApp.showAlertDialog("error","Error", "Ocurrió un error al crear la copia de seguridad, reporta el siguiente error al Dpto de Sistemas: " + ex1, true);
                    }

                    // Dismissed whether or not the copy succeeded.
                    barBackup.dismiss();
                }, 1000);
            }
        } catch (Exception ex) {
            baseApp.showToast("Ocurrió un error inesperado, inténtalo de nuevo. " + ex);
        }
    }

    /**
     * Shows a progress dialog, waits one second on the main looper, and starts syncDataTask only
     * when BaseApp.isOnline reports a connection; otherwise an alert explains the problem. Each
     * path dismisses barSyncData.
     */
    public void syncData() {
        barSyncData.setTitle("Preparando descarga...");
        barSyncData.setMessage("Espera unos momentos...");
        barSyncData.setIndeterminate(true);
        barSyncData.setCancelable(false);
        barSyncData.show();

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            try {
                if (BaseApp.isOnline(this)) {
                    if (BaseApp.isOnline(this)) {
                        barSyncData.dismiss();

                        // A new task object is created each time because an AsyncTask instance can
                        // be executed only once.
                        new syncDataTask().execute();
                    } else {
                        baseApp.showAlertDialog("error", "Error al cargar", "No hay conexión al Servidor, reconfigura los datos de conexión e inténtalo de nuevo.", true);
                        barSyncData.dismiss();
                    }
                } else {
                    baseApp.showAlertDialog("error", "Error al sincronizar", "Prende tu señal de datos o conéctate a una red WIFI para poder descargar los datos", true);
                    barSyncData.dismiss();
                }
            } catch (Exception ex) {
                baseApp.showAlert("Error", "Ocurrió un error al sincronizar los Datos, reporta el siguiente error al Dpto de Sistemas: " + ex);
                barSyncData.dismiss();
            }
        }, 1000);
    }

    /**
     * onPreExecute runs on the UI thread, doInBackground on a worker thread, and onProgressUpdate
     * and onPostExecute back on the UI thread.
     */
    private class syncDataTask extends AsyncTask<Void, Integer, Void> {
        boolean errorInternet = false;
        boolean errorServer = false;

        @Override
        protected void onPreExecute() {
            // Resets the stored error count and the in-memory totals before any step can add to
            // them.
            spClass.deleteSP("errors_last_sync");
            totalErrorsSync = 0;
            messagesSync = "";

            lcDetalles = "";
            lcComentarios = "";

            // Both payload strings are built here, on the UI thread, because DetallesEnviar and
            // CasasEnviar read the UI-thread realm field, which doInBackground cannot use.
            // sendSurveys later reads them from the fields.
            lcDetalles = DetallesEnviar();
            lcComentarios = CasasEnviar();

            dialog.setTitle("Sincronizando los datos...");
            dialog.setMessage("Por favor, espera un momento...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // This instance is separate from the realm field and is closed when the block
                // ends; the called methods open their own instances on this same worker thread.
                try (Realm realm = Realm.getDefaultInstance()) {

                    // Surveys are sent before the delete below because MarcaRespuestas walks the
                    // local houses to find answers to mark, and EnviarFotosSQL looks up each
                    // photo's house.
                    sendSurveys();

                    publishProgress(50);

                    // Removes only houses, questions and children. Visits, answers and photos are
                    // kept, so records not yet sent remain for the next sync.
                    realm.beginTransaction();
                    realm.delete(Casa.class);
                    realm.delete(Pregunta.class);
                    realm.delete(Nino.class);
                    realm.commitTransaction();
                    baseApp.showLog("Datos borrados");


                    publishProgress(80);
                    // Refills the three deleted tables from the server.
                    loadData();
                    publishProgress(100);
                }
            } catch (Exception e) {
                e.printStackTrace();
                messagesSync += "\n\n Ocurrió el error: " + e;
                totalErrorsSync++;
            }
            return null;
        }

        /**
         * Example: publishProgress(50) shows "(50/100)" in the dialog.
         */
        protected void onProgressUpdate(Integer... values) {
            dialog.setMessage("Por favor, espera... " + "(" + values[0] + "/100)");
        }
        @Override
        protected void onPostExecute(Void result) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Example: two failed stored procedures leave totalErrorsSync at 2, so
                // date_last_sync keeps its old value and errors_last_sync becomes 2.
                if (totalErrorsSync == 0) {
                    spClass.strSetSP("date_last_sync", baseApp.getCurrentDateFormated());
                }
                spClass.intSetSP("errors_last_sync", totalErrorsSync);

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(messagesSync)
                        .setTitle("Sincronización terminada")
                        .setCancelable(true)
                        .setPositiveButton("Ok",
                                (dialog, id) -> dialog.cancel()).show();

                // The backup runs after every sync, including syncs with errors.
                backupDBRealm();

                consultNumberQuestions();
                consultOperations();

                newLastDateSync();
                updateLastDateSync();

                // Rechecks the age against the stored date; after a failed sync the old date can
                // still trigger the 48-hour warning.
                verifyVeryOldData();
            } catch (Exception e) {
                baseApp.showToast("Ocurrió un error, vuelve a sincronizar los datos.");
            }
        }
    }

    /**
     * Loads houses, questions and children in that order. Each loader catches its own errors, so a
     * failure in one does not stop the next.
     */
    public void loadData() {
        try {
            loadHouses();
            loadAsks();
            loadChilds();
        } catch (Exception ex) {
            baseApp.showLog("Ocurrió el error: " + ex);
            messagesSync += "\n\n Ocurrió el error: " + ex;
        }
    }

    /**
     * Calls the house stored procedure with nUser and inserts each returned house whose id is not
     * yet stored, each in its own transaction. After the delete in doInBackground all rows are
     * new, so the id check only skips a house repeated in the result. A null statement or a
     * failure while reading counts as a sync error; the outer catch only adds a message.
     */
    public void loadHouses() {
        try (Realm realm = Realm.getDefaultInstance()) {
            PreparedStatement loComando;
            String lcInstruccion = "EXECUTE Casas_Cuidado.dbo.Consulta_Casas_Supervisor ?";
            loComando = baseApp.execute_SP(lcInstruccion);

            if (loComando == null) {
                baseApp.showLog("Error al Crear SP Consulta_Casas_Supervisor");
                messagesSync += "\n\n Error al Crear SP Consulta_Casas_Supervisor";
                totalErrorsSync++;
            } else {
                try {
                    loComando.setInt(1, nUser);

                    ResultSet Datos = loComando.executeQuery();
                    while (Datos.next()) {
                        int lnCasa = Datos.getInt("casa");
                        String lcClave = Datos.getString("descripcion");
                        String lcMadre = Datos.getString("nombre_madre");
                        String lcDireccion = Datos.getString("direccion");
                        String lcColonia = Datos.getString("colonia");
                        String lcCiudad = Datos.getString("nombre_ciudad");
                        String lcTelefono = Datos.getString("telefono");
                        String lcTipo = Datos.getString("tipo");
                        double lnLatitud = Datos.getDouble("latitud");
                        double lnLongitud = Datos.getDouble("longitud");
                        Date ldUltimaVisita = Datos.getDate("ultima_visita");
                        int lnNumeroNinos = Datos.getInt("numero_ninos");
                        int lnTotalNinos = Datos.getInt("total_ninos_casa");


                        RealmResults<Casa> Casas = realm.where(Casa.class).equalTo("casa", lnCasa).findAll();
                        if (Casas.size() == 0) {
                            realm.beginTransaction();
                            Casa casa = new Casa(lnCasa, lcClave, lcMadre, lcDireccion, lcColonia, lcCiudad, lcTelefono, lcTipo, lnLatitud, lnLongitud, ldUltimaVisita, lnNumeroNinos, lnTotalNinos);
                            realm.copyToRealm(casa);
                            realm.commitTransaction();
                        }
                    }
                    // The connection is reached through the statement and closed only after every
                    // row has been read.
                    loComando.getConnection().close();
                    baseApp.showLog("Casas del Supervisor cargadas");
                    messagesSync += "\n\n Casas del Supervisor cargadas";
                } catch (Exception ex) {
                    baseApp.showLog("Error en SP Consulta_Casas_Supervisor: " + ex);
                    messagesSync += "\n\n Error en SP Consulta_Casas_Supervisor: " + ex;
                    totalErrorsSync++;
                }
            }
        } catch (Exception ex) {
            baseApp.showLog("Ocurrió el error: " + ex);
            messagesSync += "\n\n Ocurrió el error: " + ex;
        }
    }

    /**
     * Same flow as loadHouses, applied to children and keyed by the nino column.
     */
    public void loadChilds() {
        try (Realm realm = Realm.getDefaultInstance()) {
            PreparedStatement loComando;
            String lcInstruccion = "EXECUTE Casas_Cuidado.dbo.Consulta_Ninos_Supervisor ?";
            loComando = baseApp.execute_SP(lcInstruccion);

            if (loComando == null) {
                baseApp.showLog("Error al Crear SP Consulta_Ninos_Supervisor");
                messagesSync += "\n\n Error al Crear SP Consulta_Ninos_Supervisor";
                totalErrorsSync++;
            } else {
                try {
                    loComando.setInt(1, nUser);

                    ResultSet Datos = loComando.executeQuery();
                    while (Datos.next()) {
                        int lnNino = Datos.getInt("nino");

                        RealmResults<Nino> Ninos = realm.where(Nino.class).equalTo("nino", lnNino).findAll();
                        if (Ninos.size() == 0) {
                            realm.beginTransaction();
                            // The remaining columns are read only for new children; a row whose id
                            // is already stored is skipped without reading them.
                            Nino nino = new Nino(lnNino, Datos.getInt("casa"), Datos.getString("nombre_nino"), Datos.getString("edad"), Datos.getString("sexo"), Datos.getString("foto_nino64"), Datos.getBoolean("becado"), Datos.getBoolean("activo"), Datos.getDouble("saldo"), Datos.getDate("fecha_nacimiento"), Datos.getDate("fecha_alta"));
                            realm.copyToRealm(nino);
                            realm.commitTransaction();
                        }
                    }
                    loComando.getConnection().close();
                    baseApp.showLog("Niños del Supervisor cargados");
                    messagesSync += "\n\n Niños del Supervisor cargados";
                } catch (Exception ex) {
                    baseApp.showLog("Error en SP Consulta_Casas_Supervisor: " + ex);
                    messagesSync += "\n\n Error en SP Consulta_Casas_Supervisor: " + ex;
                    totalErrorsSync++;
                }
            }
        } catch (Exception ex) {
            baseApp.showLog("Ocurrió el error: " + ex);
            messagesSync += "\n\n Ocurrió el error: " + ex;
        }
    }

    /**
     * Same flow as loadHouses, applied to survey questions and keyed by pregunta. Unlike the other
     * loaders, its parameter is the constant 2 rather than nUser.
     */
    public void loadAsks() {
        try (Realm realm = Realm.getDefaultInstance()) {
            PreparedStatement loComando;
            String lcInstruccion = "EXECUTE Casas_Cuidado.dbo.Consulta_Preguntas ?";
            loComando = baseApp.execute_SP(lcInstruccion);

            if (loComando == null) {
                baseApp.showLog("Error al Crear SP Consulta_Preguntas");
                messagesSync += "\n\n Error al Crear SP Consulta_Preguntas";
                totalErrorsSync++;
            } else {
                try {
                    loComando.setInt(1, 2);

                    ResultSet Datos = loComando.executeQuery();
                    while (Datos.next()) {
                        int lnPregunta = Datos.getInt("pregunta");
                        RealmResults<Pregunta> Preguntas = realm.where(Pregunta.class).equalTo("pregunta", lnPregunta).findAll();
                        if (Preguntas.size() == 0) {
                            realm.beginTransaction();
                            // The mensual and bimensual flags read here drive the counts in
                            // consultNumberQuestions.
                            Pregunta pregunta = new Pregunta(lnPregunta, Datos.getInt("segmento"), Datos.getString("texto_pregunta"), Datos.getString("observaciones"), Datos.getString("tipo_respuesta"), Datos.getBoolean("mensual"), Datos.getBoolean("bimensual"));
                            realm.copyToRealm(pregunta);
                            realm.commitTransaction();
                        }
                    }
                    loComando.getConnection().close();
                    baseApp.showLog("Preguntas de la Encuesta cargadas");
                    messagesSync += "\n\n Preguntas de la Encuesta cargadas";
                } catch (Exception ex) {
                    baseApp.showLog("Error en SP Consulta_Preguntas: " + ex);
                    messagesSync += "\n\n Error en SP Consulta_Preguntas: " + ex;
                    totalErrorsSync++;
                }
            }
        } catch (Exception ex) {
            baseApp.showLog("Ocurrió el error: " + ex);
            messagesSync += "\n\n Ocurrió el error: " + ex;
        }
    }

    // Cuenta las preguntas de la encuesta por tipo: normales, mensuales, bimensuales y el total
    int nNumeroPreguntas, nNumeroMensual, nNumeroBimensual, nNumeroPreguntasTotal;
    /**
     * Counts through the UI-thread realm and is called every second. A question with both flags
     * counts in both the monthly and bimonthly totals, and the plain count excludes any flagged
     * question. Example: 10 questions with 2 monthly only and 3 bimonthly only give 5 plain, 2
     * monthly, 3 bimonthly and 10 in total.
     */
    public void consultNumberQuestions() {
        try {
            nNumeroPreguntas    = realm.where(Pregunta.class).equalTo("bimensual", false).equalTo("mensual", false).findAll().size();
            nNumeroBimensual    = realm.where(Pregunta.class).equalTo("bimensual", true).findAll().size();
            nNumeroMensual      = realm.where(Pregunta.class).equalTo("mensual", true).findAll().size();
            nNumeroPreguntasTotal = realm.where(Pregunta.class).findAll().size();
        } catch (Exception ex) {
            baseApp.showToast("Ocurrió el error: " + ex);
        }
    }

    /**
     * A visit counts as unfinished while fecha_visita_fin is the empty string. It counts as
     * pending to send when terminada is true and enviada is false; this count does not filter on
     * cancelada, while the send methods do.
     */
    public void consultOperations() {
        try {
            RealmResults<Casa> casas = realm.where(Casa.class).findAll();
            RealmResults<VisitasCasas> visitasXTerminar = realm.where(VisitasCasas.class)
                    .equalTo("fecha_visita_fin", "").findAll();
            RealmResults<VisitasCasas> visitasTerminadas = realm.where(VisitasCasas.class)
                    .equalTo("terminada", true).findAll();
            RealmResults<VisitasCasas> visitasXEnviar = realm.where(VisitasCasas.class)
                    .equalTo("terminada", true).equalTo("enviada", false).findAll();

            baseApp.setTextView(findViewById(R.id.txtCasasCargadas), "Casas Cargadas: " + casas.size());
            baseApp.setTextView(findViewById(R.id.txtVisitasXTerminar), "Visitas por Terminar: " + visitasXTerminar.size());
            baseApp.setTextView(findViewById(R.id.txtVisitasRealizadas), "Visitas Realizadas: " + visitasTerminadas.size());
            baseApp.setTextView(findViewById(R.id.txtVisitasXEnviar), "Visitas por Enviar: " + visitasXEnviar.size());
        } catch (Exception ex) {
            baseApp.showToast("Ocurrió el error: " + ex);
        }
    }

    /**
     * Runs on the worker thread. Sends nothing when lcDetalles is empty, even if lcComentarios
     * holds visits, so a finished visit with no stored answers is not sent alone. Returns the
     * exito value of the last result row, or false when no row comes back or the call fails.
     */
    public boolean sendSurveys() {
        boolean llExito = false;

        // Read again from preferences instead of using nUser; both come from the key "user".
        int lnEncuestador = spClass.intGetSP("user");

        try (Realm realm = Realm.getDefaultInstance()) {


            if (!lcDetalles.isEmpty()) {
                PreparedStatement loComando;
                // conexion y ejecucion del store procedure, con instruccion
                String lcInstruccion = "EXECUTE Casas_Cuidado.dbo.Guarda_Encuestas_Android ?, ?, ?, ?";
                loComando = baseApp.execute_SP(lcInstruccion);

                if (loComando == null) {
                    baseApp.showLog("Error al Crear SP Guarda_Encuestas_Android");
                    messagesSync += "\n\n Error al Crear SP Guarda_Encuestas_Android";
                } else {
                    try {
                        // Parameters in order: the user id, the constant 2, the visit string from
                        // CasasEnviar and the answer string from DetallesEnviar.
                        loComando.setInt(1, lnEncuestador);
                        loComando.setInt(2, 2);
                        loComando.setString(3, lcComentarios);
                        loComando.setString(4, lcDetalles);

                        // The full payloads are written to the log.
                        baseApp.showLog("SQL PARAMETERS 1: " + lnEncuestador);
                        baseApp.showLog("SQL PARAMETERS 2: 2");
                        baseApp.showLog("SQL PARAMETERS 3: " + lcComentarios);
                        baseApp.showLog("SQL PARAMETERS 4: " + lcDetalles);

                        ResultSet Datos = loComando.executeQuery();
                        // Only the last row's exito decides the outcome.
                        while (Datos.next()) {
                            llExito = Datos.getBoolean("exito");
                        }
                        loComando.getConnection().close();
                    } catch (Exception ex) {
                        baseApp.showLog("Error en SP Guarda_Encuestas_Android, error: " + ex);
                        messagesSync += "\n\n Error en SP Guarda_Encuestas_Android, error: " + ex;
                    }

                    // Marking happens only after the server reports success, so a failed send
                    // leaves visits, answers and photos pending for the next sync.
                    if (llExito) {
                        EnviarFotos();

                        MarcaVisitas();
                        MarcaRespuestas();

                        baseApp.showLog("Los datos han sido guardados en el Servidor");
                        messagesSync += "\n\n Los datos han sido guardados en el Servidor";
                    } else {
                        baseApp.showLog("No se pudieron guardar las Respuestas");
                        messagesSync += "\n\n No se pudieron guardar las Respuestas";
                    }
                }
            } else {
                baseApp.showLog("Aún no hay encuestas listas para enviar.");
                messagesSync += "\n\n Aún no hay encuestas listas para enviar.";
            }
        }

        return llExito;
    }

    /**
     * Builds one record per finished, not cancelled, unsent visit:
     * casa|mensual|bimensual|observaciones followed by "Ç", with each flag written as 1 or 0.
     * Example: house 15, monthly, not bimonthly, with observations "ok" gives "15|1|0|okÇ". With
     * no pending visits the result is the empty string. Values are concatenated as they are, so a
     * null observation appears as the text null.
     */
    public String CasasEnviar() {
        Calendar cal = Calendar.getInstance();
        Date ldFecha = cal.getTime();

        String lcComentarios = "";
        RealmResults<Casa> Casas = realm.where(Casa.class).findAll();
        int lnTotalCasas = Casas.size();
        RealmResults<VisitasCasas> visitsHouses = realm.where(VisitasCasas.class).equalTo("terminada", true).equalTo("cancelada", false).equalTo("enviada", false).findAll();

        for (VisitasCasas visitHouse : visitsHouses) {
            lcComentarios += visitHouse.getCasa() + "|";
            lcComentarios += visitHouse.isMensual() ? "1|" : "0|";
            lcComentarios += visitHouse.isBimensual() ? "1|" : "0|";
            lcComentarios += visitHouse.getObservaciones() + "Ç";
        }

        return lcComentarios;
    }

    /**
     * One record per stored answer of each pending visit:
     * casa|pregunta|fecha_visita_inicio|texto_respuesta followed by "Ç". Answers are selected by
     * house and visit, so answers of the house's earlier visits are not sent again.
     */
    public String DetallesEnviar() {
        // Example: house 12 with answers to questions 7 and 8 gives two records, "12|7|" plus the
        // visit's fecha_visita_inicio plus "|" plus the answer text and "Ç", then the same for
        // question 8.
        String lcDetalles = "";

        RealmResults<VisitasCasas> visitsHouses = realm.where(VisitasCasas.class).equalTo("terminada", true).equalTo("cancelada", false).equalTo("enviada", false).findAll();
        for (VisitasCasas visitHouse : visitsHouses) {
            RealmResults<PreguntaCasa> preguntaCasas = realm.where(PreguntaCasa.class).equalTo("casa", visitHouse.getCasa()).equalTo("visita", visitHouse.getId()).findAll();

            for (PreguntaCasa preguntaCasa : preguntaCasas) {
                lcDetalles += visitHouse.getCasa() + "|";
                lcDetalles += preguntaCasa.getPregunta() + "|";
                lcDetalles += visitHouse.getFecha_visita_inicio() + "|";
                lcDetalles += preguntaCasa.getTexto_respuesta() + "Ç";
            }
        }

        return lcDetalles;
    }

    /**
     * Upload comes first. Only the photos that went up are marked after it.
     */
    public void EnviarFotos() {
        EnviarFotosSQL();

        MarcaFotosEnviadas();
    }

    /**
     * Shared state. lcDetalles and lcComentarios are built in onPreExecute and read by
     * sendSurveys. encodedImage and nCasaGuardar are set by EnviarFotosSQL just before each call
     * to GuardaFotoSQL. fotosSubidas holds the ids of the photos GuardaFotoSQL stored, which
     * MarcaFotosEnviadas marks.
     */
    String encodedImage, lcDetalles, lcComentarios;
    int nCasaGuardar;
    List<Integer> fotosSubidas = new ArrayList<>();
    /**
     * Walks the unsent status-0 photos with a nonzero house by index. Each photo is read from its
     * file path, reduced, encoded and handed to GuardaFotoSQL through fields. The list is cleared
     * first so that MarcaFotosEnviadas sees only this run's uploads.
     */
    public void EnviarFotosSQL() {
        String lcArchivo;
        int lnCasa;
        fotosSubidas.clear();

        try (Realm realm = Realm.getDefaultInstance()) {
            RealmResults<Foto> fotosEnviar = realm.where(Foto.class).equalTo("enviada", false).equalTo("status", 0).notEqualTo("casa", 0).findAll();

            int lnFotos = fotosEnviar.size();
            for (int lnContador = 0; lnContador < lnFotos; lnContador++) {
                lcArchivo = fotosEnviar.get(lnContador).getArchivo();
                lnCasa = fotosEnviar.get(lnContador).getCasa();

                // findFirst returns null when the house is no longer stored. The resulting
                // exception is caught by the outer handler, which ends the loop for the remaining
                // photos; they stay unsent.
                nCasaGuardar = realm.where(Casa.class).equalTo("casa", lnCasa).findFirst().getCasa();

                try {
                    // decodeFile returns null when the file is gone or unreadable;
                    // createScaledBitmap then throws, and the catch below skips just this photo.
                    Bitmap bitmap = BitmapFactory.decodeFile(lcArchivo);
                    // Scaled to exactly 240 by 240 pixels without keeping the aspect ratio, then
                    // compressed as JPEG at quality 100.
                    bitmap = Bitmap.createScaledBitmap(bitmap, 240, 240, false);
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    // Base64.DEFAULT inserts line breaks into the output, and the string is sent
                    // as is.
                    encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);

                    if (GuardaFotoSQL()) {
                        // The id is recorded only when GuardaFotoSQL returns true.
                        fotosSubidas.add(fotosEnviar.get(lnContador).getId());
                    }
                } catch (Exception ex1) {
                    baseApp.showLog("Ocurrió un error al cargar una de las Imágenes. Probablemente ha sido eliminada de Galería");
                    messagesSync += "\n\n Ocurrió un error al cargar una de las Imágenes. Probablemente ha sido eliminada de Galería";
                }
            }
        } catch (Exception ex) {
            baseApp.showLog("Ocurrió un error: " + ex);
            messagesSync += "\n\n Ocurrió un error: " + ex;
        }
    }

    /**
     * Uses the nCasaGuardar and encodedImage fields, so it must run right after they are set. Only
     * SQLException is caught here. Other exceptions reach the caller's catch. Answers whether the
     * photo was stored.
     */
    public boolean GuardaFotoSQL() {
        PreparedStatement loComando;
        String lcInstruccion;

        // Returns true once the call completes, whether or not a row comes back; the returned foto
        // id is only logged.
        try {
            lcInstruccion = "EXECUTE Casas_Cuidado.dbo.Guarda_Foto_Android ?, ?";
            loComando = baseApp.execute_SP(lcInstruccion);

            loComando.setInt(1, nCasaGuardar);
            loComando.setString(2, encodedImage);

            ResultSet Datos = loComando.executeQuery();
            while (Datos.next()) {
                int lnFoto = Datos.getInt("foto");
                baseApp.showLog("Foto " + lnFoto + " registrada en la Base de Datos");
            }
            loComando.getConnection().close();
            return true;
        } catch (SQLException ex) {
            baseApp.showAlert("Error", "Error al guardar una foto, reporta el siguiente error al departamento de Sistemas: " + ex);
            return false;
        }
    }

    /**
     * Formats a date as year, month and day run together, a space, then hours:minutes:seconds,
     * with each part padded to two digits. Example: month index 2, day 5 and 9:07:03 give the year
     * followed by "0305 09:07:03". A null date throws inside the try, and any exception yields the
     * empty string and a toast.
     */
    public String FechaANSI(Date ldFecha) {
        String lcFecha;

        try {
            if (!ldFecha.equals("")) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(ldFecha);

                String lcAno = Integer.toString(cal.get(Calendar.YEAR));
                // Calendar.MONTH is zero-based, hence the + 1.
                String lcMes = Integer.toString(cal.get(Calendar.MONTH) + 1);
                String lcDia = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));

                String lcHoras = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
                String lcMinutos = Integer.toString(cal.get(Calendar.MINUTE));
                String lcSegundos = Integer.toString(cal.get(Calendar.SECOND));

                // Pad2 leaves a four-digit year unchanged.
                lcAno = Pad2(lcAno);
                lcMes = Pad2(lcMes);
                lcDia = Pad2(lcDia);

                lcHoras = Pad2(lcHoras);
                lcMinutos = Pad2(lcMinutos);
                lcSegundos = Pad2(lcSegundos);

                lcFecha = lcAno + lcMes + lcDia + " " + lcHoras + ":" + lcMinutos + ":" + lcSegundos;
            } else {
                lcFecha = "";
            }
        } catch (Exception ex) {
            lcFecha = "";
            baseApp.showToast("Ocurrió un error inesperado en fecha ANSI: " + ex);
        }

        return lcFecha;
    }

    /**
     * Marks every unsent answer of every locally stored house as sent, each in its own
     * transaction. It is not limited to the answers sent in lcDetalles, and answers whose house is
     * not stored are left unchanged. It must run before doInBackground deletes the houses.
     */
    public void MarcaRespuestas() {
        boolean llEnviada;
        int lnRespuestas, lnCasa, lnRespuesta;

        try (Realm realm = Realm.getDefaultInstance()) {
            RealmResults<Casa> Casas = realm.where(Casa.class).findAll();

            int lnCasas = Casas.size();

            for (int lnContador = 0; lnContador < lnCasas; lnContador++) {
                lnCasa = Casas.get(lnContador).getCasa();

                RealmResults<PreguntaCasa> Respuestas = realm.where(PreguntaCasa.class).equalTo("casa", lnCasa).findAll();

                lnRespuestas = Respuestas.size();

                for (lnRespuesta = 0; lnRespuesta < lnRespuestas; lnRespuesta++) {
                    llEnviada = Respuestas.get(lnRespuesta).isEnviada();
                    if (!llEnviada) {
                        PreguntaCasa preguntaCasa = Respuestas.get(lnRespuesta);
                        realm.beginTransaction();
                        preguntaCasa.setEnviada(true);
                        realm.insertOrUpdate(preguntaCasa);
                        realm.commitTransaction();
                    }
                }
            }
        } catch (Exception ex) {
            baseApp.showLog("Ocurrió un error: " + ex);
            messagesSync += "\n\n Ocurrió un error: " + ex;
        }
    }

    /**
     * Marks the visits that match the same filter as CasasEnviar and DetallesEnviar as sent and
     * stamps fecha_enviada with the current formatted date.
     */
    public void MarcaVisitas() {
        try (Realm realm = Realm.getDefaultInstance()) {

            RealmResults<VisitasCasas> visitsHouses = realm.where(VisitasCasas.class).equalTo("terminada", true).equalTo("cancelada", false).equalTo("enviada", false).findAll();

            for (VisitasCasas visitasCasas : visitsHouses) {
                realm.beginTransaction();
                visitasCasas.setEnviada(true);
                visitasCasas.setFecha_enviada(baseApp.getCurrentDateFormated());
                realm.insertOrUpdate(visitasCasas);
                realm.commitTransaction();
            }
        } catch (Exception ex) {
            baseApp.showLog("Ocurrió un error: " + ex);
            messagesSync += "\n\n Ocurrió un error: " + ex;
        }
    }

    /**
     * Flags the status-0 photos that GuardaFotoSQL stored as sent.
     */
    public void MarcaFotosEnviadas() {
        Foto foto;
        int lnFotos;

        try (Realm realm = Realm.getDefaultInstance()) {
            // Filters on status only; the check below limits marking to the ids that GuardaFotoSQL
            // stored in this run.
            RealmResults<Foto> Fotos = realm.where(Foto.class).equalTo("status", 0).findAll();

            lnFotos = Fotos.size();

            for (int lnContador = 0; lnContador < lnFotos; lnContador++) {
                foto = Fotos.get(lnContador);
                if (!fotosSubidas.contains(foto.getId())) continue;
                realm.beginTransaction();
                foto.setEnviada(true);
                realm.insertOrUpdate(foto);
                realm.commitTransaction();
            }
        } catch (Exception ex) {
            baseApp.showLog("Ocurrió un error: " + ex);
            messagesSync += "\n\n Ocurrió un error: " + ex;
        }
    }

    /**
     * Adds one leading zero when the text is shorter than two characters: "7" becomes "07", while
     * "12" and "2024" are unchanged.
     */
    public String Pad2(String lcValor) {
        if (lcValor.length() < 2) {
            lcValor = "0" + lcValor;
        }

        return lcValor;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Each handled item returns true to consume the selection; any other item goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.menu_option_backups:
                functionsApp.goRestoreDBActivity();
                return true;
            case R.id.menu_option_about:
                functionsApp.goAboutActivity();
                return true;
            case R.id.menu_option_logout:
                baseApp.logout();
                return true;
            case R.id.menu_option_settings:
                functionsApp.goChangeConnection();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Calls finish() only when the user confirms; choosing No just closes the dialog.
     */
    public void exitAsk() {
        new AlertDialog.Builder(MainActivity.this)
                .setMessage("¿Estás seguro que quieres salir de la aplicación?")
                .setCancelable(true)
                .setPositiveButton("Sí",
                        (dialog, id) -> finish())
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * Runs every second and on resume. A stored value of "ND" is shown as never; any other value
     * goes through convertDate and then dateFormat. INVISIBLE keeps the failure label's space in
     * the layout. Errors are only logged.
     */
    public void updateLastDateSync() {
        SPClass spClass = new SPClass(MainActivity.this);

        try {
            String date_last_sync = spClass.strGetSP("date_last_sync") == "ND" ? "nunca" : spClass.strGetSP("date_last_sync");

            if (date_last_sync.equals("nunca")) {
                baseApp.setTextView(findViewById(R.id.txtInfoSyncMain), "Última sincronía de datos: nunca");
            } else {
                baseApp.setTextView(findViewById(R.id.txtInfoSyncMain), "Última sincronía de datos: " + baseApp.dateFormat(baseApp.convertDate(date_last_sync)));
            }

            if (spClass.intGetSP("errors_last_sync") > 0) {
                txtFailedSyncMain.setVisibility(View.VISIBLE);
            } else {
                txtFailedSyncMain.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Log.e("Error", "" + e);
        }
    }

    /**
     * Same rule as onPostExecute: the date is written only after a sync with zero counted errors,
     * and the error count is always stored.
     */
    public void newLastDateSync() {
        SPClass spClass = new SPClass(MainActivity.this);

        if (totalErrorsSync == 0) {
            spClass.strSetSP("date_last_sync", baseApp.getCurrentDateFormated());
        }

        spClass.intSetSP("errors_last_sync", totalErrorsSync);
    }

    /**
     * Does nothing when no sync date is stored. Otherwise it compares the stored date with the
     * current date, both passed through convertDate. After 48 hours or more it shows an alert if
     * checkConnection reports a connection and a toast otherwise.
     */
    public void verifyVeryOldData() {
        SPClass spClass = new SPClass(MainActivity.this);
        String date_last_sync = spClass.strGetSP("date_last_sync") == "ND" ? "nunca" : spClass.strGetSP("date_last_sync");
        long time_last_sync, time_current, milliseconds_48;

        if (!date_last_sync.equals("nunca")) {
            time_last_sync = baseApp.convertDate(date_last_sync).getTime();
            time_current = baseApp.convertDate(baseApp.getCurrentDateFormated()).getTime();
            // 172800000 ms is 48 h × 3600 s × 1000 ms. Example: a last sync 47 hours ago gives no
            // warning, while one 48 hours ago gives a warning.
            milliseconds_48 = 172800000;

            if ((time_current - time_last_sync) >= milliseconds_48) {
                if (baseApp.checkConnection()) {
                    baseApp.showAlert("Alerta", "Los datos tienen más de 48 hrs sin ser actualizados, la tablet cuenta con Internet, por favor, sincronizalos ahora.");
                } else {
                    baseApp.showToast("Tus datos tienen más de 48 hrs sin ser actualizados, por favor, conéctate a Internet");
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes right away when returning from another activity instead of waiting for the
        // next timer tick.
        consultOperations();
        updateLastDateSync();
        verifyVeryOldData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Callbacks are removed before the realm is closed, so the timer cannot query a closed
        // instance.
        handler.removeCallbacksAndMessages(null);
        realm.close();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of closing the activity directly.
        exitAsk();
    }
}
