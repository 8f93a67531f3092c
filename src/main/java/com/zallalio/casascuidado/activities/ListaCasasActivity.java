/*
 * Lists every stored house in a single-column RecyclerView, or shows a placeholder layout when
 * there are none. Each load, from onCreate and again from onResume, opens a new default Realm
 * instance. Before querying, it removes the listeners from the previous results and closes the
 * previous instance, so only one instance is held until onDestroy closes it. On creation it also
 * runs a database backup when a shared-preference flag asks for one. The home button and back both
 * go to the main activity.
 */
package com.zallalio.casascuidado.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.casascuidado.R;
import com.zallalio.casascuidado.adapters.AdaptadorCasa;
import com.zallalio.casascuidado.application.BaseApp;
import com.zallalio.casascuidado.application.FunctionsApp;
import com.zallalio.casascuidado.application.SPClass;
import com.zallalio.casascuidado.models.Casa;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

public class ListaCasasActivity extends AppCompatActivity implements RealmChangeListener<RealmResults<Casa>> {
    RelativeLayout layoutList, layoutNotHouses;
    RecyclerView recyclerCasas;

    /**
     * Number of houses from the latest load; it decides between the list and the empty layout.
     */
    int totalCasas;
    private RealmResults<Casa> listCasas;
    private Realm realm;

    FunctionsApp functionsApp = new FunctionsApp(this);
    BaseApp baseApp = new BaseApp(this);
    SPClass spClass = new SPClass(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_casas);
        setTitle("Lista de Casas de Cuidado");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerCasas =findViewById(R.id.recyclerCasas);
        layoutList =findViewById(R.id.layoutList);
        layoutNotHouses =findViewById(R.id.layoutNotHouses);

        // A grid with a span count of 1 lays items out as a single column.
        RecyclerView.LayoutManager mGridLayoutManagerDetails  = new GridLayoutManager(this, 1);
        recyclerCasas.setLayoutManager(mGridLayoutManagerDetails);

        // onResume calls loadCasas again, so the list is rebuilt whenever the screen returns to
        // the foreground, on a new Realm instance that replaces the previous one.
        loadCasas();

        verifyCreateBackup();
    }

    public void loadCasas(){
        BaseApp baseApp = new BaseApp(this);
        try{
            Realm previous = realm;
            realm = Realm.getDefaultInstance();
            // On the first call realm is still null, so nothing is closed; on later calls the
            // listeners come off the old results before their instance closes.
            if (previous != null) {
                listCasas.removeAllChangeListeners();
                previous.close();
            }
            listCasas = realm.where(Casa.class)
                    .findAll();

            totalCasas = listCasas.size();
            listCasas.addChangeListener(this);
            // An empty query hides the list and shows the no-houses layout without setting an
            // adapter.
            if(totalCasas > 0){
                layoutList.setVisibility(View.VISIBLE);
                layoutNotHouses.setVisibility(View.GONE);
                AdaptadorCasa adapterCasas = new AdaptadorCasa(this, listCasas);
                recyclerCasas.setItemAnimator(new DefaultItemAnimator());
                recyclerCasas.setAdapter(adapterCasas);
            }else{
                layoutList.setVisibility(View.GONE);
                layoutNotHouses.setVisibility(View.VISIBLE);
            }

        } catch(Exception ex){
            baseApp.showAlert("Error", "Ocurrió un error al mostrar la lista de casas," +
                    " reporta el siguiente error al departamento de Sistemas" + ex);
            Log.e("ERR:",""+ex);
        }
    }

    public void verifyCreateBackup(){
        try {
            // The flag is cleared only after backupDBRealm returns. A backup that throws leaves it
            // set, so the next onCreate tries again; a successful one clears it, giving one backup
            // each time the flag is set.
            if(spClass.boolGetSP("bCreateBackup")){
                baseApp.backupDBRealm();
                spClass.boolSetSP("bCreateBackup",false);
            }
        }catch (Exception e){
            baseApp.showToast("Ocurrió un error.");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home returns to the main activity instead of finishing this one.
        if (item.getItemId() == android.R.id.home){
            functionsApp.goMainActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Registered on the current results in loadCasas; it takes no action on changes.
     */
    @Override
    public void onChange(RealmResults<Casa> listCasas) {
    }

    @Override
    public void onBackPressed() {
        // Back also goes to the main activity rather than just closing this screen.
        functionsApp.goMainActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadCasas();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the instance from the latest loadCasas call.
        realm.close();
    }
}
