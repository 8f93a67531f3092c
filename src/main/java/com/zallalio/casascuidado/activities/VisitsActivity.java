/*
 * Lists every stored house visit in a single-column RecyclerView and lets the user delete all
 * visits marked as sent, after confirmation, together with their PreguntaCasa and Respuesta rows.
 * onCreate reads the user, visit and client numbers from shared preferences, sets up the views and
 * calls getVisits. getVisits reopens the Realm instance, queries all VisitasCasas and shows either
 * the list or the empty-state layout. The delete button goes through aksDeleteAllVisits to
 * deleteAllVisits, which removes the data and then calls getVisits again to refresh the screen.
 */
package com.zallalio.casascuidado.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zallalio.casascuidado.R;
import com.zallalio.casascuidado.adapters.AdapterVisits;
import com.zallalio.casascuidado.application.BaseApp;
import com.zallalio.casascuidado.application.FunctionsApp;
import com.zallalio.casascuidado.application.SPClass;
import com.zallalio.casascuidado.classes.MyDividerItemDecoration;
import com.zallalio.casascuidado.models.PreguntaCasa;
import com.zallalio.casascuidado.models.Respuesta;
import com.zallalio.casascuidado.models.VisitasCasas;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

public class VisitsActivity extends AppCompatActivity implements RealmChangeListener<RealmResults<VisitasCasas>> {

    TextView txtTitleVisits;
    RelativeLayout layoutVisits, layoutNotData;
    FloatingActionButton fbtnBack, fbtnDelete;
    RecyclerView recyclerVisits;

    /**
     * nUser, nVisit and nClient are read from shared preferences in onCreate; totalVisits holds
     * the size of the last query run by getVisits.
     */
    int idRoute, nClient, nUser, nVisit, nList, totalVisits;

    // Variables de Realm
    private Realm realm;
    /**
     * Result set built by getVisits, with this activity registered as its change listener; it is
     * replaced on every reload.
     */
    private RealmResults<VisitasCasas> listsVisits;
    BaseApp baseApp = new BaseApp(this);
    FunctionsApp functionsapp = new FunctionsApp(this);
    SPClass spClass = new SPClass(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_visits);

        getSupportActionBar().hide();

        // Recupera la instancia por default de realm
        realm = Realm.getDefaultInstance();

        // User
        nUser = spClass.intGetSP("user");
        // nVisit
        nVisit = spClass.intGetSP("nVisit");
        // nClient
        nClient = spClass.intGetSP("nClient");

        txtTitleVisits = findViewById(R.id.txtTitleVisits);
        recyclerVisits = findViewById(R.id.recyclerVisits);

        layoutVisits = findViewById(R.id.layoutVisits);
        layoutNotData = findViewById(R.id.layoutNotData);

        fbtnBack = findViewById(R.id.fbtnBack);
        fbtnDelete = findViewById(R.id.fbtnDelete);

        txtTitleVisits.setText("Visitas Realizadas");

        // A span count of 1 makes the grid a single vertical column.
        GridLayoutManager mGridLayoutManagerDetails = new GridLayoutManager(this, 1);
        recyclerVisits.setLayoutManager(mGridLayoutManagerDetails);
        recyclerVisits.setItemAnimator(new DefaultItemAnimator());
        recyclerVisits.addItemDecoration(new MyDividerItemDecoration(this, DividerItemDecoration.VERTICAL, 0));

        getVisits();

        // The delete button only opens a confirmation dialog; nothing is removed until the user
        // answers yes.
        fbtnDelete.setOnClickListener(v -> aksDeleteAllVisits());

        fbtnBack.setOnClickListener(v -> backFunction());

        baseApp.darkenStatusBar(this, Color.WHITE);
    }

    /**
     * Función para cargar las visitas en el recycler view
     */
    public void getVisits(){
        try {

            // Each call takes a fresh default instance, closes the previous one and its result
            // set's listener, and adds the listener to a new result set.
            Realm previous = realm;
            // The new instance is opened before the old one is closed, so the old results'
            // listeners are removed while those results are still usable.
            realm = Realm.getDefaultInstance();
            if (listsVisits != null) {
                listsVisits.removeAllChangeListeners();
            }
            previous.close();

            // Todas las visitas
            listsVisits = realm.where(VisitasCasas.class).findAll();

            //Para saber el total de registros
            totalVisits = listsVisits.size();
            //Registrar el listener de cambios
            listsVisits.addChangeListener(this);

            // With zero visits the list is hidden and the empty-state layout is shown; for
            // example, after deleting three visits that were all sent, totalVisits is 0 and
            // layoutNotData appears.
            if(totalVisits>0){
                // show layout
                layoutVisits.setVisibility(View.VISIBLE);
                layoutNotData.setVisibility(View.GONE);

                // A new adapter is built on each call so that it wraps the current listsVisits and
                // not results from the instance that was just closed.
                AdapterVisits adapterVisits = new AdapterVisits(VisitsActivity.this, listsVisits);
                recyclerVisits.setItemAnimator(new DefaultItemAnimator());
                recyclerVisits.setAdapter(adapterVisits);
            } else{
                // hide layout
                layoutVisits.setVisibility(View.GONE);
                layoutNotData.setVisibility(View.VISIBLE);
            }

        }catch (Exception ex){
            // The exception text is appended to the alert shown to the user and is also written to
            // the log.
            baseApp.showAlert("Error","Ocurrió un error al mostrar las visitas, " +
                    "reporta el siguiente error al departamento de Sistemas" + ex);
            Log.e("ERR:", ""+ ex);
        }
    }

    public void aksDeleteAllVisits(){
        try {
            // The dialog is cancelable, so tapping outside it or choosing No leaves the data
            // untouched; only Sí calls deleteAllVisits.
            new AlertDialog.Builder(VisitsActivity.this)
                    .setMessage("¿Estás seguro que quieres eliminar todas las Visitas terminadas y enviadas al Servidor?")
                    .setCancelable(true)
                    .setPositiveButton("Sí", (dialog1, id) -> deleteAllVisits())
                    .setNegativeButton("No", null)
                    .show();
        }catch (Exception ex){
            baseApp.showToast("Ocurrió un error: "+ex);
        }
    }

    /**
     * Función para borrar de la base de datos todas las visitas enviadas
     */
    public void deleteAllVisits(){

        try {

            // borrar todas las visitas que hayan sido enviadas.
            // borrar preguntas y respuestas
            RealmResults<VisitasCasas> visitas = realm.where(VisitasCasas.class)
                    .equalTo("enviada", true)
                    .findAll();

            // For each sent visit, the questions and answers whose visita field matches the
            // visit's id are deleted in one transaction per visit; two sent visits with ids 4 and
            // 7 give two such transactions before the final one.
            for(VisitasCasas visitasCasas : visitas){
                RealmResults<PreguntaCasa> asks = realm.where(PreguntaCasa.class)
                        .equalTo("visita", visitasCasas.getId())
                        .findAll();

                RealmResults<Respuesta> answers = realm.where(Respuesta.class)
                        .equalTo("visita", visitasCasas.getId())
                        .findAll();

                realm.beginTransaction();
                asks.deleteAllFromRealm();
                answers.deleteAllFromRealm();
                realm.commitTransaction();
            }

            // The visits are deleted last because the loop above reads each visit's id and needs
            // those objects to stay valid.
            realm.beginTransaction();
            visitas.deleteAllFromRealm();
            realm.commitTransaction();

            baseApp.showToast("Datos borrados");
            // Reloading rebuilds listsVisits, the adapter and the empty-state layout from the data
            // that remains.
            getVisits();

        }catch (Exception ex){
            baseApp.showToast("Ocurrió un error al borrar las Visitas");
        }

    }

    @Override
    public void onChange(RealmResults<VisitasCasas> visitas) {
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the instance most recently opened by getVisits; the earlier instances were
        // already closed there.
        realm.close();
    }

    @Override
    public void onBackPressed(){
        // The system back press and the back button both finish through backFunction, so both exit
        // the same way.
        backFunction();
    }

    /**
     * Salir de la pantalla
     */
    public void backFunction(){
        finish();
        // Passing zero for both animation resources turns off the exit transition.
        overridePendingTransition(0, 0);
    }
}
