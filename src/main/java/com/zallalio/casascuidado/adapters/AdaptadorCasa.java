/*
 * Binds a list of Casa records into RecyclerView rows of the list_detalle_casa layout and handles
 * the buttons on each row. For each bound row it queries the default Realm for VisitasCasas of
 * that house whose terminada flag is false, and labels the visit button from the result. Pressing
 * that button runs askStartVisit, which repeats the query. With no open visit it asks for
 * confirmation before FunctionsApp.startVisit; with one, it stores the house and visit in SPClass
 * and opens the visit menu. Clicks on the whole row go to one listener set from outside.
 */
package com.zallalio.casascuidado.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.casascuidado.R;
import com.zallalio.casascuidado.application.BaseApp;
import com.zallalio.casascuidado.application.FunctionsApp;
import com.zallalio.casascuidado.application.SPClass;
import com.zallalio.casascuidado.models.Casa;
import com.zallalio.casascuidado.models.VisitasCasas;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

public class AdaptadorCasa extends RecyclerView.Adapter<AdaptadorCasa.CasasViewHolder> implements View.OnClickListener {

    private Context context;
    private Realm realm;
    /**
     * Held by reference, not copied; getItemCount and every position lookup read this list
     * directly, so RecyclerView only sees changes after a notify call.
     */
    List<Casa> casasList;
    private View.OnClickListener listener;
    /**
     * alert, cmdCerrarAlerta, popupInputDialogView and the TextViews below are overwritten each
     * time alertaFechas builds its dialog; AdaptadorCasaCerrarListener also reads alert.
     */
    AlertDialog alert;
    Button cmdCerrarAlerta;
    private View popupInputDialogView;
    TextView txtYaVisitada,txtFechaRegistro,txtUltimaVisita,txtUltimoCambio;



    public AdaptadorCasa(Context context, List<Casa> casasList){
        this.context = context;
        this.casasList = casasList;
    }

     @Override
     public CasasViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         FunctionsApp functionsApp = new FunctionsApp(context);
         BaseApp baseApp = new BaseApp(context);
         SPClass spClass = new SPClass(context);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_detalle_casa,parent,false);
        view.setOnClickListener(this);
        return new CasasViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CasasViewHolder holder, final int position) {
        FunctionsApp functionsApp = new FunctionsApp(context);
        BaseApp baseApp = new BaseApp(context);
        SPClass spClass = new SPClass(context);
        // A Realm instance is opened for each bind and closed once the result count has been read;
        // the RealmResults must not be touched after that close.
        realm = Realm.getDefaultInstance();
        RealmResults<VisitasCasas> visitas;

        // Matches only open visits of this row's house; an empty result means no visit is in
        // progress.
        visitas = realm.where(VisitasCasas.class).equalTo("casa",casasList.get(position).getCasa()).equalTo("terminada",false).sort("casa", Sort.DESCENDING).findAll();

        //Llenar los layouts de los datos
        holder.txtClave.setText(casasList.get(position).getClave());
        holder.txtMadre.setText(casasList.get(position).getNombre_madre());
        holder.txtDomicilio.setText(casasList.get(position).getDomicilio());
        holder.txtColonia.setText(casasList.get(position).getColonia());
        holder.txtCiudad.setText(casasList.get(position).getNombre_ciudad());
        holder.txtTelefono.setText(casasList.get(position).getTelefono());
        // The labels are added in code, so the layout views receive only the raw values.
        holder.txtTipo.setText("Modelo: "+casasList.get(position).getTipo());
        holder.txtLimite.setText("Límite niños: "+casasList.get(position).getNumero_ninos());
        holder.txtTiene.setText("Total niños en casa: "+casasList.get(position).getTotal_ninos_casa());

        // A recycled row may still say "Continuar Visita", so the layout's text is put back when
        // the house has no open visit.
        if(visitas.size() > 0){
            holder.cmdVisitar.setText("Continuar Visita");
        } else {
            holder.cmdVisitar.setText("Visitar");
        }
        realm.close();


        //Acciones
        holder.cmdFechas.setOnClickListener(view -> {
            baseApp.showToast("Función en mantenimiento.");
        });
        // position is fixed when the row is bound, so the click reads whatever house sits at that
        // index when it is pressed.
        holder.cmdUbicacion.setOnClickListener(v -> {
            int nCasa = casasList.get(position).getCasa();
            functionsApp.goMapsActivity(nCasa);
        });
        holder.cmdVisitar.setOnClickListener(view -> {
            askStartVisit(casasList.get(position).getCasa());
        });
     }

    @Override
    public int getItemCount() {
        return casasList.size();
    }

    /**
     * Keeps a single listener; a later call replaces the earlier one, and passing null turns
     * forwarding off.
     */
    public void setOnClickListener(View.OnClickListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // When no listener has been set, row clicks are ignored.
        if(listener != null){
            listener.onClick(view);
        }
    }

    /**
     * Looks each view up once per inflated row so that binding a recycled row does no findViewById
     * calls.
     */
    public class CasasViewHolder extends RecyclerView.ViewHolder{
        TextView txtClave,txtMadre,txtDomicilio,txtColonia,txtCiudad,txtTelefono,txtTipo,txtLimite,txtTiene,txtUltimaVisita,txtUltimoCambio,txtYaVisitada;
        Button cmdVisitar,cmdUbicacion,cmdFechas;
        public CasasViewHolder(View itemView){
            super(itemView);
            txtClave = itemView.findViewById(R.id.txtClave);
            txtMadre = itemView.findViewById(R.id.txtMadre);
            txtDomicilio = itemView.findViewById(R.id.txtDomicilio);
            txtColonia = itemView.findViewById(R.id.txtColonia);
            txtCiudad = itemView.findViewById(R.id.txtCiudad);
            txtTelefono = itemView.findViewById(R.id.txtTelefono);
            txtTipo = itemView.findViewById(R.id.txtTipo);
            txtLimite = itemView.findViewById(R.id.txtLimite);
            txtTiene = itemView.findViewById(R.id.txtTiene);
            txtUltimaVisita = itemView.findViewById(R.id.txtUltimaVisita);
            txtUltimoCambio = itemView.findViewById(R.id.txtUltimoCambio);
            txtYaVisitada = itemView.findViewById(R.id.txtYaVisitada);
            cmdVisitar = itemView.findViewById(R.id.cmdVisitar);
            cmdUbicacion = itemView.findViewById(R.id.cmdUbicacion);
            cmdFechas = itemView.findViewById(R.id.cmdFechas);
        }
    }

    /**
     * nCasa 0 is treated as a failed lookup and only shows a toast. Example: for house 12 with no
     * open visit, a confirmation dialog appears, and Aceptar calls startVisit(12) and closes the
     * dialog without navigating. With one open visit whose id is 7, it stores nCasa=12 and
     * nVisit=7 and opens the visit menu.
     */
    public void askStartVisit(int nCasa){
        FunctionsApp functionsApp = new FunctionsApp(context);
        BaseApp baseApp = new BaseApp(context);
        SPClass spClass = new SPClass(context);

        // A new instance is needed because the realm field was closed at the end of the previous
        // bind or call.
        realm = Realm.getDefaultInstance();
        RealmResults<VisitasCasas> visitas;
        visitas = realm.where(VisitasCasas.class).equalTo("casa",nCasa).equalTo("terminada",false).sort("casa", Sort.DESCENDING).findAll();

        // The query above still runs when nCasa is 0; its result is simply not used.
        if(nCasa != 0){
            if(visitas.size() == 0){
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setTitle("Dar iniciada una Visita")
                        .setMessage("Si inicias la visita, se almacenará la fecha del dispositivo de este momento como fecha de inicio de la Visita, no podrás crear otra Visita para la misma Casa hasta que des por terminada o cancelada la existente.")
                        .setCancelable(true)
                        .setNegativeButton("Cancelar",(dialog, id) -> dialog.cancel())
                        .setPositiveButton("Aceptar",(dialog, id) -> {
                            functionsApp.startVisit(nCasa);
                            dialog.cancel();
                        })
                        .show();
            }else{
                //Ir a visitar
                spClass.intSetSP("nCasa",nCasa);
                // The sort key is the same field the query filters on, so it does not decide which
                // open visit comes first; get(0) takes whichever Realm returns first. Both keys
                // are written before goMenuVisitaActivity is called.
                spClass.intSetSP("nVisit",visitas.get(0).getId());
                functionsApp.goMenuVisitaActivity(nCasa);
            }
        }else{
            baseApp.showToast("Ocurrió un error al recuperar el número de casa, inténtalo de nuevo");
        }
        // Closing here is fine for the dialog path, because the positive button's lambda uses only
        // nCasa and functionsApp, not the Realm results.
        realm.close();

    }

    /**
     * Reads the house at the holder's current adapter position, not at a position stored at bind
     * time. It inflates a new dialog_fechas view on every call and fills only the last-visit line,
     * showing "Sin Visitar" when the date is null. Any exception is caught and reported in an
     * alert.
     */
    public void alertaFechas(CasasViewHolder holder){
        FunctionsApp functionsApp = new FunctionsApp(context);
        BaseApp baseApp = new BaseApp(context);
        SPClass spClass = new SPClass(context);
        try {
            alert = new AlertDialog.Builder(context).create();
            alert.setTitle("Fechas de la Casa "+casasList.get(holder.getAdapterPosition()).getCasa());
            alert.setCancelable(true);

            popupInputDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_fechas, null);
            txtYaVisitada = popupInputDialogView.findViewById(R.id.txtYaVisitada);
            txtFechaRegistro = popupInputDialogView.findViewById(R.id.txtFechaRegistro);
            txtUltimaVisita = popupInputDialogView.findViewById(R.id.txtUltimaVisita);
            txtUltimoCambio = popupInputDialogView.findViewById(R.id.txtUltimoCambio);
            cmdCerrarAlerta = popupInputDialogView.findViewById(R.id.cmdCerrarAlerta);



            //Fecha de la última visita
            if(casasList.get(holder.getAdapterPosition()).getUltima_visita() != null){
                txtUltimaVisita.setText(baseApp.convertDateStringWOTime(casasList.get(holder.getAdapterPosition()).getUltima_visita()));
            }else{
                txtUltimaVisita.setText("Sin Visitar");
            }


            //Preparar el constructor de la alerta
            alert.setView(popupInputDialogView);
            // The close button's handler is attached after show; it still works because the button
            // belongs to the view that the dialog displays.
            alert.show();

            //Acciones
            cmdCerrarAlerta.setOnClickListener(view -> {
                alert.cancel();
            });




        }catch (Exception ex){
            // A holder that is no longer bound gives the position RecyclerView.NO_POSITION (-1),
            // and casasList.get(-1) throws, which also ends up here.
            baseApp.showAlert("Error","Ocurrió un error, repórtalo al departamento de Sistemas: "+ex);
        }
    }
}
