package com.zallalio.casascuidado.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.zallalio.casascuidado.R;
import com.zallalio.casascuidado.application.BaseApp;
import com.zallalio.casascuidado.application.SPClass;
import com.zallalio.casascuidado.models.Pregunta;
import com.zallalio.casascuidado.models.PreguntaCasa;
import com.zallalio.casascuidado.models.VisitasCasas;

import io.realm.Realm;

/**
 * Edits the observation text and the monthly and bimonthly flags of visit nVisit, read from shared
 * preferences. The bimonthly and monthly flags are also copied to the first PreguntaCasa of that
 * visit and of house nCasa, which comes from the intent extras.
 */
public class ObservacionesActivity extends AppCompatActivity {
    EditText edtObservaciones;
    Button cmdGuardar;
    CheckBox chkMensual,chkBimensual;
    VisitasCasas visitasCasas;
    Pregunta pregunta;
    PreguntaCasa preguntaC;
    private int nCasa, nVisit;

    //Base de datos Realm
    private Realm realm;
    BaseApp baseApp = new BaseApp(this);
    SPClass spClass = new SPClass(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_observaciones);

        setTitle("Observaciones");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Recupera la instancia por default de realm
        realm = Realm.getDefaultInstance();

        // nVisit
        nVisit = spClass.intGetSP("nVisit");

        edtObservaciones = findViewById(R.id.edtObservaciones);
        cmdGuardar = findViewById(R.id.cmdObservaciones);
        chkMensual = findViewById(R.id.chkMensual);
        chkBimensual = findViewById(R.id.chkBimensual);

        // ObtieneCasa runs first so nCasa is set. If no visit matches nVisit, each loader below
        // throws inside its own try and shows a toast.
        ObtieneCasa();
        ObtieneMarcaMensual();
        ObtieneMarcaBimensual();
        ConsultaCasa();
    }

     /**
      * Precondition: preguntaC must already be loaded, which only happens in
      * ManejadorBotonObservaciones. This commits on its own, separately from the other two
      * setters.
      */
     void CambiarBimensual(boolean llBimensual, VisitasCasas visitasCasas){
        // Abrir la transacción
        realm.beginTransaction();

        // Modificar el estado de la visita
        visitasCasas.setBimensual(llBimensual);

        preguntaC.setBimensual(llBimensual);

        // Actualizar el objeto en Realm
        realm.copyToRealmOrUpdate(visitasCasas);

        // Actualizar la pregunta en Realm
        realm.copyToRealmOrUpdate(preguntaC);

        // Cerrar la transacción
        realm.commitTransaction();
    }

     void CambiarObservacion(String lcObservacion, VisitasCasas visitasCasas){
        // Abrir la transacción
        realm.beginTransaction();

        // Modificar la observación de la visita
        visitasCasas.setObservaciones(lcObservacion);


        // Actualizar el objeto en Realm
        realm.copyToRealmOrUpdate(visitasCasas);


        // Cerrar la transacción
        realm.commitTransaction();
    }

    void CambiarMensual(boolean llMensual, VisitasCasas visitasCasas){
        // Abrir la transacción
        realm.beginTransaction();

        // Modificar el estado de la visita
        visitasCasas.setMensual(llMensual);

        preguntaC.setMensual(llMensual);

        // Actualizar el objeto en Realm
        realm.copyToRealmOrUpdate(visitasCasas);

        // Actualizar la pregunta en Realm
        realm.copyToRealmOrUpdate(preguntaC);


        // Cerrar la transacción
        realm.commitTransaction();
    }


    /**
     * The observation, bimonthly flag and monthly flag are saved in that order, each in its own
     * transaction.
     */
    public void ManejadorBotonObservaciones(View v){

        try {

            ObtieneCasa();

            String observacion = edtObservaciones.getText().toString();

            // first() throws when no row matches. The catch then shows a toast and finish() is
            // skipped, so the screen stays open.
            visitasCasas = realm.where(VisitasCasas.class)
                    .equalTo("id", nVisit)
                    .findAll().first();

            // Only the first PreguntaCasa of this house and visit is updated.
            preguntaC = realm.where(PreguntaCasa.class)
                    .equalTo("casa", nCasa)
                    .equalTo("visita", nVisit)
                    .findAll().first();

            CambiarObservacion(observacion, visitasCasas);
            CambiarBimensual(ConsultaBimensual(), visitasCasas);
            CambiarMensual(ConsultaMensual(),visitasCasas);


            // The screen closes only after all three saves have committed.
            finish();

        } catch (Exception ex){

            baseApp.showToast("Ocurrió el error: "+ex);

        }


    }

    /**
     * Without extras, or without the "nCasa" key, nCasa ends up 0.
     */
    int ObtieneCasa(){
        int id;
        if(getIntent().getExtras() !=null){
            id= getIntent().getExtras().getInt("nCasa");
            nCasa = id;
        }else {
            id=0;
            nCasa = id;
        }
        return id;
    }

    void ObtieneMarcaMensual(){
        try {
            VisitasCasas visitasCasas = realm.where(VisitasCasas.class).
                    equalTo("id", nVisit)
                    .findAll().first();

            boolean llMensual = visitasCasas.isMensual();

            chkMensual.setChecked(llMensual);

        }catch (Exception ex){
            baseApp.showToast("Ocurrió el error: "+ex);

        }
    }

    void ObtieneMarcaBimensual(){
        try {

                VisitasCasas visitasCasas = realm.where(VisitasCasas.class).
                        equalTo("id", nVisit)
                        .findAll().first();

                boolean llBimensual = visitasCasas.isBimensual();

                chkBimensual.setChecked(llBimensual);


        }catch (Exception ex){
            baseApp.showToast("Ocurrió el error: "+ex);
        }
    }

     void ConsultaCasa(){
        try {

            VisitasCasas visitasCasas = realm.where(VisitasCasas.class).
                    equalTo("id", nVisit)
                    .findAll().first();

            String lcObservacion = visitasCasas.getObservaciones();

            // A null observation throws here and is reported by the catch. An empty one leaves the
            // field as the layout set it.
            if (!lcObservacion.isEmpty()) {
                edtObservaciones.setText(lcObservacion);

            }

        }catch (Exception ex){
            baseApp.showToast("Ocurrió el error: "+ex);
        }
    }

    boolean ConsultaBimensual(){
        boolean bimensual = false;
        if (chkBimensual.isChecked()){
            bimensual = true;
        }
        return bimensual;
    }

    boolean ConsultaMensual(){
        boolean mensual = false;
        if (chkMensual.isChecked()){
            mensual = true;
        }
        return mensual;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            finish();
        }
        // The Home item also passes through to super after finish().
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }
}
