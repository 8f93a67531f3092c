/*
 * Loads each stored connection setting into its field, and three buttons act on them. Save writes
 * the fields to SPClass under ConnectionClass's keys. Test saves first and then checks the SQL
 * Server behind a progress dialog. Download asks the web service at the typed address for server,
 * port, user and password. Downloaded values only fill the fields; they reach storage when the
 * user saves or tests. Back and Up go to the main screen when a session exists and to login
 * otherwise, since the login screen also opens this one.
 */
package com.zallalio.casascuidado.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.zallalio.casascuidado.R;
import com.zallalio.casascuidado.application.BaseApp;
import com.zallalio.casascuidado.application.ConnectionClass;
import com.zallalio.casascuidado.application.FunctionsApp;
import com.zallalio.casascuidado.application.SPClass;
import com.zallalio.casascuidado.models.WResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Edits the connection settings that ConnectionClass reads, tests them and downloads them from
 * the web service.
 */
public class ChangeConnectionActivity extends AppCompatActivity {
    EditText edtServidor, edtPuerto, edtUsuarioSQL, edtContrasenaSQL, edtUrlApi;

    BaseApp baseApp = new BaseApp(this);
    FunctionsApp functionsApp = new FunctionsApp(this);
    SPClass spClass = new SPClass(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_connection);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        edtServidor = findViewById(R.id.edtServidor);
        edtPuerto = findViewById(R.id.edtPuerto);
        edtUsuarioSQL = findViewById(R.id.edtUsuarioSQL);
        edtContrasenaSQL = findViewById(R.id.edtContrasenaSQL);
        edtUrlApi = findViewById(R.id.edtUrlApi);

        showSetting(edtServidor, ConnectionClass.SERVER);
        showSetting(edtPuerto, ConnectionClass.PORT);
        showSetting(edtUsuarioSQL, ConnectionClass.SQL_USER);
        showSetting(edtContrasenaSQL, ConnectionClass.SQL_PASSWORD);
        showSetting(edtUrlApi, ConnectionClass.API_URL);

        findViewById(R.id.cmdGuardar).setOnClickListener(v -> saveSettings());
        findViewById(R.id.cmdProbar).setOnClickListener(v -> testConnection());
        findViewById(R.id.cmdDescargar).setOnClickListener(v -> downloadSettings());
    }

    /**
     * Fills one field from storage; SPClass answers "ND" for a key that was never set.
     */
    void showSetting(EditText editText, String key) {
        String value = spClass.strGetSP(key);
        editText.setText(value == "ND" ? "" : value);
    }

    /**
     * Every value but the password is trimmed, so a password keeps any leading or trailing spaces.
     * SharedPreferences apply updates memory at once, so a ConnectionClass built right after reads
     * the new values.
     */
    public void saveSettings() {
        spClass.strSetSP(ConnectionClass.SERVER, edtServidor.getText().toString().trim());
        spClass.strSetSP(ConnectionClass.PORT, edtPuerto.getText().toString().trim());
        spClass.strSetSP(ConnectionClass.SQL_USER, edtUsuarioSQL.getText().toString().trim());
        spClass.strSetSP(ConnectionClass.SQL_PASSWORD, edtContrasenaSQL.getText().toString());
        spClass.strSetSP(ConnectionClass.API_URL, edtUrlApi.getText().toString().trim());
        baseApp.showToast("Datos de conexión guardados");
    }

    /**
     * Saves what is typed, then tries it.
     */
    public void testConnection() {
        // Saving first is needed because the check goes through ConnectionClass, which reads only
        // stored settings and never the fields.
        saveSettings();
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Probando conexión...");
        progressDialog.setMessage("Espera unos momentos...");
        // Not cancelable, so the dialog stays up until the server check dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        functionsApp.checkServer(progressDialog);
    }

    public void downloadSettings() {
        // The typed address is stored before the call because ConnectionApi reads the base URL
        // only from storage.
        spClass.strSetSP(ConnectionClass.API_URL, edtUrlApi.getText().toString().trim());
        try {
            new ConnectionClass(this).ConnectionApi().getConnectionData().enqueue(new Callback<WResponse>() {
                @Override
                public void onResponse(Call<WResponse> call, Response<WResponse> response) {
                    WResponse data = response.body();
                    // A non-2xx answer leaves body() null; the fields keep their contents and the
                    // HTTP code is toasted.
                    if (data == null) {
                        baseApp.showToast("El servicio web respondió " + response.code());
                        return;
                    }
                    // Only fills the fields. The address is not among the downloaded values, and
                    // nothing is stored until Guardar or Probar.
                    edtServidor.setText(data.getServer());
                    edtPuerto.setText(data.getPort());
                    edtUsuarioSQL.setText(data.getUser());
                    edtContrasenaSQL.setText(data.getPassword());
                }

                @Override
                public void onFailure(Call<WResponse> call, Throwable t) {
                    baseApp.showToast("No se pudo conectar con el servicio web: " + t.getMessage());
                }
            });
        } catch (Exception ex) {
            // Building the client throws for an address Retrofit rejects, such as one without a
            // scheme or one not ending in "/".
            baseApp.showToast("Revisa la dirección del servicio web: " + ex.getMessage());
        }
    }

    void goBack() {
        // Main screen when FunctionsApp reports a session, login otherwise.
        if (functionsApp.returnSessionVerify()) {
            functionsApp.goMainActivity();
        } else {
            functionsApp.goLoginActivity();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            goBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }
}
