/*
 * Lists the children of one house in a RecyclerView and lets the user narrow the list through a
 * dialog with two switches, one for active and one for scholarship children. The house number
 * comes from the nCasa intent extra. Each accepted filter change reruns the Realm query and
 * attaches a new AdaptadorNinos. onCreate must open Realm before querying and must build the
 * dialog before the menu can show it.
 */
package com.zallalio.casascuidado.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.casascuidado.R;
import com.zallalio.casascuidado.adapters.AdaptadorNinos;
import com.zallalio.casascuidado.models.Nino;

import io.realm.Realm;
import io.realm.RealmResults;

public class NinosActivity extends AppCompatActivity {

    /**
     * Live query result handed to the adapter; a filter change replaces it rather than modifying
     * it.
     */
    private RealmResults<Nino> NinosSeleccionados;
    private RecyclerView recyclerView;
    private AdaptadorNinos adapter;
    private Realm realm;
    int nCasa;
    Switch swtActivo;
    Switch swtBecados;
    /**
     * Filter state kept across dialog rebuilds; the defaults show active children whatever their
     * scholarship status.
     */
    Boolean Activos=true;
    Boolean Becados=false;
    AlertDialog.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ninos);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Lista de Niños");
        // Runs before the query so nCasa is set; with no extras it stays 0.
        ObtieneCasa();
        PintaLista() ;
        InicializaRealm();
        PoneFiltros();
        InicializaFiltros();
        ConsultaNinoConFiltros();
        AsignaAdaptador();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ninos, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.mybutton){
            // Built again each time: the filter view can only be in one dialog.
            InicializaFiltros();
            builder.show();
        }
        if (id == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    void PoneFiltros()
    {

    }

    private  void AsignaAdaptador(){
        adapter = new AdaptadorNinos(this, NinosSeleccionados);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Activos is always applied, but Becados only narrows the list when true, so unchecking it
     * shows scholarship and non-scholarship children alike. Example: Activos false and Becados
     * false return every inactive child of the house.
     */
    void ConsultaNinoConFiltros(){
        if(Becados)
            NinosSeleccionados =  realm.where(Nino.class).equalTo("casa", nCasa).equalTo("becado",Becados).equalTo("activo",Activos).findAll();
        else
            NinosSeleccionados =  realm.where(Nino.class).equalTo("casa", nCasa).equalTo("activo",Activos).findAll();
    }

    private void InicializaRealm(){
        realm = Realm.getDefaultInstance();
    }

    void InicializaFiltros(){
        builder = new AlertDialog.Builder(this);
        builder.setTitle("Filtros");
        builder.setMessage("Seleccion el filtro de su preferencia");
        View viewInflated = LayoutInflater.from(this).inflate(R.layout.dialog_cambiar_filtro, null);
        builder.setView(viewInflated);
        swtActivo=viewInflated.findViewById(R.id.swtActivos);
        swtBecados=viewInflated.findViewById(R.id.swtBecados);
        // Switch values reach the fields only on Aceptar; dismissing the dialog keeps the previous
        // filters.
        builder.setPositiveButton("Aceptar", (dialog, which) -> {
            Activos=swtActivo.isChecked();
            Becados=swtBecados.isChecked();
            PoneFiltros();
            ConsultaNinoConFiltros() ;
            AsignaAdaptador();
        });
        // The switches start from the current fields, so the dialog shows the filters in force.
        swtActivo.setChecked(Activos);
        swtBecados.setChecked(Becados);
    }

    void ObtieneCasa()
    {
        if(getIntent().getExtras()!=null) {
            // Without extras nCasa keeps its default 0.
            nCasa = getIntent().getExtras().getInt("nCasa");
        }
    }

    private void PintaLista() {
        // Creando un recycler
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView = findViewById(R.id.rv_ninos);
        recyclerView.setLayoutManager(llm);
        // setHasFixedSize tells RecyclerView that changes to its items do not change its own size,
        // so it can skip some layout passes.
        recyclerView.setHasFixedSize(true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the instance from InicializaRealm; NinosSeleccionados is tied to it.
        realm.close();
    }
}
