/*
 * Shows and edits the answers for one segment of questions of a house visit, kept in Realm as
 * PreguntaCasa rows filtered by segment, house and visit. On opening, every question of the
 * segment is marked as answered with the current time and the house gets its last-visit stamp.
 * Then the live results from a new Realm instance are bound to the list. ManejadorBotonPregunta
 * takes a clicked view inside a row and reads the row's child views by position. It toggles yes/no
 * answers directly, or opens a text or quantity dialog whose Guardar button updates the row, the
 * stored answer and the visit's last-change stamp. One Realm instance held in a field serves these
 * steps until onDestroy closes it.
 */
package com.zallalio.casascuidado.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.util.Strings;
import com.zallalio.casascuidado.R;
import com.zallalio.casascuidado.adapters.AdaptadorPreguntaCasa;
import com.zallalio.casascuidado.application.BaseApp;
import com.zallalio.casascuidado.application.SPClass;
import com.zallalio.casascuidado.models.Casa;
import com.zallalio.casascuidado.models.Encuestas;
import com.zallalio.casascuidado.models.PreguntaCasa;
import com.zallalio.casascuidado.models.VisitasCasas;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.Calendar;
import java.util.Date;

public class EncuestasActivity extends AppCompatActivity implements RealmChangeListener<RealmResults<PreguntaCasa>>, AdapterView.OnItemClickListener {
    /**
     * House and visit numbers read from shared preferences in onCreate; every query and write in
     * this activity filters on both.
     */
    int nCasa, nVisit;
    /**
     * Segment taken from the launching intent, or 0 when the intent carries no extras.
     */
    int nSegmento;
    /**
     * Time taken by ObtieneFecha; MarcaCasa stores it, so ObtieneFecha has to run before
     * MarcaCasa.
     */
    Date dHoy;
    /**
     * The clicked view and question id are saved when a dialog opens and read back by its Guardar
     * callback; opening another dialog overwrites them.
     */
    View VistaRespuesta;
    int nPreguntaDialogo;

    /**
     * Live results and the Realm they belong to: MarcaPreguntas sets both first, then
     * AsignaAdaptador replaces them with a new instance.
     */
    private RealmResults<PreguntaCasa> preguntasCasa;
    private Realm realm;
    private AdaptadorPreguntaCasa adapter;
    private ListView listView;

    SPClass spClass = new SPClass(this);
    BaseApp baseApp = new BaseApp(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_encuestas);

        nCasa           = spClass.intGetSP("nCasa");
        nVisit          = spClass.intGetSP("nVisit");

        if(getIntent().getExtras() != null){
            nSegmento = getIntent().getExtras().getInt("nSegmento");
        } else {
            nSegmento = 0;
        }

        // Marco todas las preguntas del Segmento como Contestadas
        MarcaPreguntas();
        // Order matters: MarcaPreguntas opens the Realm that MarcaCasa writes through,
        // ObtieneFecha fills dHoy before MarcaCasa stores it, and AsignaAdaptador closes that
        // first instance only after both have used it.
        ObtieneFecha();
        MarcaCasa();
        AsignaAdaptador();
    }

    void AsignaAdaptador() {
        try {
            // Swaps in a fresh instance and closes the one MarcaPreguntas opened, which also
            // invalidates the results queried on it; the query below rebuilds them on the new
            // instance.
            Realm previous = realm;
            realm = Realm.getDefaultInstance();
            previous.close();

            preguntasCasa = realm.where(PreguntaCasa.class)
                    .equalTo("segmento", nSegmento)
                    .equalTo("casa", nCasa)
                    .equalTo("visita", nVisit)
                    .findAll();

            preguntasCasa.addChangeListener(this);
            adapter = new AdaptadorPreguntaCasa(this, preguntasCasa, R.layout.list_detalle_encuesta);
            listView = findViewById(R.id.lstPreguntas);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);

        } catch (Exception ex) {
            baseApp.showToast("Ocurrió el error: " + ex);
        }
    }

    /**
     * Row taps do nothing; answers change only through ManejadorBotonPregunta and the dialogs it
     * opens.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Registered in AsignaAdaptador, so Realm calls it on each change to the question list, but it
     * takes no action.
     */
    @Override
    public void onChange(RealmResults<PreguntaCasa> preguntaCasas) {

    }

    /**
     * Stores the answer text on the given question in a transaction of its own, committed before
     * the dialog callbacks go on to GuardaRespuesta.
     */
    private void CambiarCantidad(String lcRespuesta, PreguntaCasa preguntaCasa) {
        realm.beginTransaction();
        preguntaCasa.setTexto_respuesta(lcRespuesta);
        realm.copyToRealmOrUpdate(preguntaCasa);
        realm.commitTransaction();
    }

    /**
     * Updates only the screen: the answer TextView is child 1 of the row containing v, and the
     * accent color marks it as edited; nothing is stored here.
     */
    public void EscribeRespuesta(View v, String lcRespuesta) {
        //Identifica la vista de respuesta y escribe
        TextView txtRespuesta = (TextView)((ConstraintLayout)v.getParent()).getChildAt(1);
        txtRespuesta.setText(lcRespuesta);
        txtRespuesta.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
    }

    /**
     * Finds the question by id, house and visit (not segment) and sets its text and answered flag
     * in one transaction. It then stamps the visit; setUltimoCambio opens its own transaction, so
     * it is called only after the commit.
     */
    public void GuardaRespuesta(int lnPregunta, String lcRespuesta) {
        realm.beginTransaction();

        PreguntaCasa pregunta = realm.where(PreguntaCasa.class)
                .equalTo("id", lnPregunta)
                .equalTo("casa", nCasa)
                .equalTo("visita", nVisit)
                .findAll()
                .first();

        pregunta.setTexto_respuesta(lcRespuesta);
        //Marco la pregunta como contestada
        pregunta.setContestada(true);
        realm.insertOrUpdate(pregunta);
        realm.commitTransaction();

        setUltimoCambio();

    }

    /**
     * The row ConstraintLayout containing v holds the question id, current answer, type and
     * question text in children 0 to 3; child 0 must parse as an int.
     */
    public void ManejadorBotonPregunta(View v) {
        int lnPregunta = Integer.parseInt(ObtieneControl(v,0));
        String lcRespuesta = ObtieneControl(v,1);
        String lcTipo = ObtieneControl(v,2);
        PreguntaCasa preguntaCasa;

        // Yes/no questions toggle without a dialog: "Sí" becomes "No", and any other text,
        // including an empty answer, becomes "Sí"; the row and the database are both updated at
        // once.
        if (lcTipo.equals("lógico")) {
            if (lcRespuesta.equals("Sí"))
                lcRespuesta = "No";
            else
                lcRespuesta = "Sí";
            //Identifica la vista de respuesta y escribe
            EscribeRespuesta(v, lcRespuesta);
            GuardaRespuesta(lnPregunta, lcRespuesta);
        } else {
            // Text and quantity questions load the stored question so the dialog can show its
            // current answer; any type that is neither "lógico" nor "texto" goes to the quantity
            // dialog.
            if(lcTipo.equals("texto")) {
                String lcTexto = ObtieneControl(v,3);
                preguntaCasa = realm.where(PreguntaCasa.class)
                        .equalTo("id", lnPregunta)
                        .equalTo("casa", nCasa)
                        .equalTo("visita", nVisit)
                        .findAll()
                        .first();
                VistaRespuesta = v;
                nPreguntaDialogo = lnPregunta;
                RegistraTema(lcTexto, "Escriba el tema tratado", preguntaCasa);
            } else {
                // Lanza el diálogo de cantidad y le envía la información
                String lcTexto = ObtieneControl(v,3);
                preguntaCasa = realm.where(PreguntaCasa.class)
                        .equalTo("id", lnPregunta)
                        .equalTo("casa", nCasa)
                        .equalTo("visita", nVisit)
                        .findAll()
                        .first();
                VistaRespuesta = v;
                nPreguntaDialogo = lnPregunta;
                RegistraValor(lcTexto, "Escriba la cantidad", preguntaCasa);
            }
        }
    }

    /**
     * Stamps the house with the moment ObtieneFecha took as its last visit.
     */
    void MarcaCasa() {
        try {
            // If no Casa has this number, findFirst returns null and the chained setter throws;
            // executeTransaction then cancels the write and the catch shows the error as a toast.
            realm.executeTransaction(r -> r.where(Casa.class).equalTo("casa", nCasa).findFirst().setUltima_visita(dHoy));
        } catch (Exception err) {
            baseApp.showToast("Reporta el error: " + err);
        }
    }

    /**
     * Opens the activity's first Realm instance and marks each question of the segment as
     * answered, giving all of them one shared timestamp and committing one transaction per
     * question.
     */
    void MarcaPreguntas() {
            int lnPreguntas;

        try {
            realm = Realm.getDefaultInstance();

            preguntasCasa =
                    realm.where(PreguntaCasa.class)
                            .equalTo("segmento", nSegmento)
                            .equalTo("casa", nCasa)
                            .equalTo("visita", nVisit)
                            .findAll();

            lnPreguntas = preguntasCasa.size();
            Date ldHoy = Calendar.getInstance().getTime();

            // The loop changes none of the filtered fields, so the live results keep their size
            // while it runs.
            for(int lnPregunta = 0; lnPregunta < lnPreguntas; lnPregunta++) {
                realm.beginTransaction();

                PreguntaCasa preguntaCasa = preguntasCasa.get(lnPregunta);
                preguntaCasa.setContestada(true);
                preguntaCasa.setFecha_registro(ldHoy);
                realm.insertOrUpdate(preguntaCasa);
                realm.commitTransaction();
            }
        } catch (Exception err) {
            baseApp.showToast("Reporta el error: " + err);
        }
    }

    /**
     * Returns the trimmed text of the row child at index lnOrden, e.g. " Sí " gives "Sí", which
     * the string comparisons in ManejadorBotonPregunta rely on.
     */
    String ObtieneControl(View v, int lnOrden) {
        ConstraintLayout vwParentRow = (ConstraintLayout) v.getParent();
        TextView txtControl = (TextView)vwParentRow.getChildAt(lnOrden);
        return txtControl.getText().toString().trim();
    }

    void ObtieneFecha() {
        Calendar cal = Calendar.getInstance();
        dHoy = cal.getTime();
    }

    /**
     * Like ObtieneControl with index 0 but untrimmed, so surrounding spaces make parseInt throw.
     */
    int ObtienePregunta(View v) {
        ConstraintLayout vwParentRow = (ConstraintLayout)v.getParent();
        TextView txtFolio = (TextView)vwParentRow.getChildAt(0);
        return Integer.parseInt(txtFolio.getText().toString());
    }

    /**
     * Untrimmed read of the type stored in child 2.
     */
    String ObtieneTipo(View v) {
        ConstraintLayout vwParentRow   = (ConstraintLayout)v.getParent();

        TextView txtTipo = (TextView)vwParentRow.getChildAt(2);
        return txtTipo.getText().toString();
    }

    /**
     * Untrimmed read of the answer stored in child 1.
     */
    String ObtieneRespuesta(View v) {
        ConstraintLayout vwParentRow   = (ConstraintLayout)v.getParent();

        TextView txtRespuesta = (TextView)vwParentRow.getChildAt(1);
        return txtRespuesta.getText().toString();
    }

    /**
     * Text dialog titled with the question text; the edit box starts with the stored answer, or a
     * single space when that answer is empty or only whitespace. Guardar saves exactly what was
     * typed, and dismissing the dialog saves nothing.
     */
    private void RegistraTema(String titulo, String mensaje, PreguntaCasa preguntaCasa) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if(titulo != null) builder.setTitle(titulo);
        if(mensaje != null) builder.setMessage(mensaje);

        final View viewInflated = LayoutInflater.from(this).inflate(R.layout.dialog_tema_tratado, null);
        builder.setView(viewInflated);

        final EditText editText = viewInflated.findViewById(R.id.edtTema);
        String lcRespuesta = preguntaCasa.getTexto_respuesta();
        String lcTema;

        if(Strings.isEmptyOrWhitespace(lcRespuesta)) lcTema = " "; else lcTema = lcRespuesta;
        if(lcTema != null) editText.setText(lcTema);

        builder.setPositiveButton("Guardar", (dialogInterface, i) -> {
            String lcTema1 = String.valueOf(editText.getText());
            EscribeRespuesta(VistaRespuesta, lcTema1);
            CambiarCantidad(lcTema1, preguntaCasa);
            GuardaRespuesta(nPreguntaDialogo, lcTema1);
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Quantity dialog: the stored answer is parsed as an int and shown unless it is 0, so an empty
     * or "0" answer leaves the field blank.
     */
    private void RegistraValor(String titulo, String mensaje, PreguntaCasa preguntaCasa) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if(titulo != null) builder.setTitle(titulo);
        if(mensaje != null) builder.setMessage(mensaje);

        final View viewInflated = LayoutInflater.from(this).inflate(R.layout.dialog_cambiar_cantidad, null);
        builder.setView(viewInflated);

        EditText txtCantidad = viewInflated.findViewById(R.id.txtNumero);

        String lcRespuesta = preguntaCasa.getTexto_respuesta();
        int lnCantidad;

        // Integer.parseInt throws if the stored answer is not a whole number, e.g. "3.5".
        if(Strings.isEmptyOrWhitespace(lcRespuesta)) lnCantidad = 0; else lnCantidad = Integer.parseInt(lcRespuesta);
        if(lnCantidad != 0) txtCantidad.setText(Integer.toString(lnCantidad));

        builder.setPositiveButton("Guardar", (dialogInterface, i) -> {
            String lcCantidad = txtCantidad.getText().toString();
            int lnCantidad1;
            // A blank field is saved as 0, and a negative number only raises a toast, leaving the
            // answer unchanged; e.g. "7" is shown and stored as "7", while "" is stored as "0".
            if(lcCantidad.isEmpty()) lnCantidad1 = 0; else lnCantidad1 = new Integer(lcCantidad);
            if(lnCantidad1 <  0) {
                baseApp.showToast("La Cantidad no puede ser Negativa");
            } else {
                String lcRespuesta1 = Integer.toString(lnCantidad1);
                EscribeRespuesta(VistaRespuesta, Integer.toString(lnCantidad1));
                CambiarCantidad(lcRespuesta1, preguntaCasa);
                GuardaRespuesta(nPreguntaDialogo, lcRespuesta1);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    void RegistraEncuesta() {
        RealmResults<Encuestas> encuesta;

        encuesta = realm.where(Encuestas.class)
                .equalTo("casa", nCasa)
                .findAll();
        encuesta.size();
    }

    /**
     * Stamps the visit with the moment of its last answer.
     */
    public void setUltimoCambio() {
        // The stamp is BaseApp's formatted date string, not the Date in dHoy; the visit is the
        // VisitasCasas whose id equals nVisit.
        realm.executeTransaction(r -> r.where(VisitasCasas.class).equalTo("id", nVisit).findFirst()
                .setUltimo_cambio(baseApp.getCurrentDateFormated()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity but still returns super's result rather than true.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the instance AsignaAdaptador opened.
        realm.close();
    }
}
