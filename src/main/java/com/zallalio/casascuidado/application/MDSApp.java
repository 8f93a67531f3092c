/*
 * Application subclass that prepares the Realm database when the process starts and then seeds
 * three shared id counters from the highest id stored in the Respuesta, PreguntaCasa and Foto
 * tables. The rest of the class holds session values for the current house, user, password, last
 * send date and SQL access flag, hands stored-procedure statements to BaseApp, and offers helpers
 * that cast a View to a concrete widget to read or write its value, or show a long Toast.
 */
package com.zallalio.casascuidado.application;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.util.Strings;
import com.zallalio.casascuidado.models.Foto;
import com.zallalio.casascuidado.models.PreguntaCasa;
import com.zallalio.casascuidado.models.Respuesta;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.sql.PreparedStatement;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class MDSApp extends Application {

    /**
     * Static so every screen shares them; onCreate replaces each with a counter holding its
     * table's current maximum id, so they read 0 until then.
     */
    public static AtomicInteger FotoID = new AtomicInteger();
    public static AtomicInteger RespuestaID = new AtomicInteger();
    public static AtomicInteger PreguntaID = new AtomicInteger();

    private int mCasa;
    private int mUsuario;
    private String mContrasena;
    private Date   mUltimoEnvio;

    private boolean mAccesoSQL;

    public void setContrasena(String lcContrasena){
        this.mContrasena = lcContrasena;
    }

    public void setUltimoEnvio(Date mUltimoEnvio) {
        this.mUltimoEnvio = mUltimoEnvio;
    }
    public boolean isAccesoSQL() {
        return mAccesoSQL;
    }

    public void setAccesoSQL(boolean mAccesoSQL) {
        this.mAccesoSQL = mAccesoSQL;
    }



    public MDSApp(){
    }

    @Override
    public void onCreate(){
        super.onCreate();

        // Realm has to be initialised and configured here, before getDefaultInstance below can
        // open the database for the seeding queries.
        new BaseApp(this).setUpRealmConfig();
        Realm realm = Realm.getDefaultInstance();

        // Seed the ID counters with the current maximum id of each table
        RespuestaID =       getIdByTable (realm, Respuesta.class          );
        PreguntaID =        getIdByTable (realm, PreguntaCasa.class       );
        FotoID =            getIdByTable (realm, Foto.class);

        // The instance is closed at once because it is only needed for the three max queries.
        realm.close ();

    }

    /**
     * Opens casascuidado.realm at schema version 0; when the stored schema differs, the file is
     * deleted and recreated rather than migrated, so stored rows are lost.
     */
    private void setUpRealmConfig(){
        Realm.init (this);
        RealmConfiguration config = new RealmConfiguration.Builder ()
                .name("casascuidado.realm")
                .schemaVersion(0)
                .deleteRealmIfMigrationNeeded()
                .build();
        Realm.setDefaultConfiguration (config);

    }

    /**
     * Each queried class needs a numeric field named id. With ids 3, 7 and 12 stored, the counter
     * starts at 12; an empty table gives 0.
     */
    private<T extends RealmObject> AtomicInteger getIdByTable (Realm realm, Class<T> anyClass) {

        RealmResults<T> results = realm.where(anyClass).findAll();
        return  results.size () > 0
                ? new AtomicInteger (results.max ("id").intValue () )
                : new AtomicInteger ();
    }

    public PreparedStatement Crea_SP(String lcNombreSP){
        return new BaseApp(this).execute_SP(lcNombreSP);
    }

    public void PoneTextoEditText(View vista, String lcValor){
        EditText txtValor = (EditText) vista;
        txtValor.setText(lcValor);
    }

    public void PoneTextoTextView(View vista, String lcValor){
        TextView txtValor = (TextView) vista;
        txtValor.setText(lcValor);
    }

    public String ValorCadena(View view){
        EditText txtControl =(EditText) view;
        return txtControl.getText().toString();
    }

    /**
     * Returns 0 for blank text or for anything Integer.parseInt rejects: "42" gives 42, while "4a"
     * and "3000000000" (beyond int range) both give 0.
     */
    public Integer ValorEntero(View view){
        EditText txtControl =(EditText) view;
        String lcValor = txtControl.getText().toString();

        Integer lnValor = 0;
        if (Strings.isEmptyOrWhitespace(lcValor)){
            lnValor = 0;
        } else {
            try {
                lnValor = Integer.parseInt(lcValor);
            } catch (Exception e) {
                lnValor = 0;
            }
        }
        return lnValor;
    }

    public boolean ValorLogico(View view){
        Switch check =(Switch) view;
        return check.isChecked();
    }

    public boolean ValorCheck(View loControl){
        CheckBox checkBox = (CheckBox) loControl;
        return checkBox.isChecked();
    }

    public void _Aviso(String lcMensaje, Context loContexto){
        Toast.makeText(loContexto, lcMensaje, Toast.LENGTH_LONG).show();
    }



}
