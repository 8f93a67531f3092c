/*
 * Shows the installed version, read from the package manager, and asks the web service for the
 * latest one, filling two text views. The request is asynchronous, so the second view first shows
 * a waiting text that the callback later replaces. Both Up and Back lead to the main screen
 * through FunctionsApp instead of just closing this screen.
 */
package com.zallalio.casascuidado.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zallalio.casascuidado.R;
import com.zallalio.casascuidado.application.ConnectionClass;
import com.zallalio.casascuidado.application.FunctionsApp;
import com.zallalio.casascuidado.models.WResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The app's name and version, and the latest version the web service knows of.
 */
public class AboutActivity extends AppCompatActivity {
    TextView txtAppVersion, txtLastVersion;
    FunctionsApp functionsApp = new FunctionsApp(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtAppVersion = findViewById(R.id.txtAppVersion);
        txtLastVersion = findViewById(R.id.txtLastVersion);

        try {
            // versionName of this app's own package; if reading it fails, the catch falls back to
            // the bare app name.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            txtAppVersion.setText(getString(R.string.app_name) + " versión " + version);
        } catch (Exception ex) {
            txtAppVersion.setText(getString(R.string.app_name));
        }

        txtLastVersion.setText("Consultando la última versión...");
        try {
            // ConnectionApi can throw while it builds the client, for example when the stored
            // address is "ND" or not a valid base URL; the outer catch turns that into the failure
            // text.
            new ConnectionClass(this).ConnectionApi().getLastVersion().enqueue(new Callback<WResponse>() {
                @Override
                public void onResponse(Call<WResponse> call, Response<WResponse> response) {
                    // body() is null for a non-2xx answer, so the HTTP code is shown instead, for
                    // example "(404)".
                    WResponse data = response.body();
                    txtLastVersion.setText(data == null
                            ? "No se pudo consultar la última versión (" + response.code() + ")"
                            : "Última versión: " + data.getVersion());
                }

                @Override
                public void onFailure(Call<WResponse> call, Throwable t) {
                    // Reached on network errors and on an answer that can't be converted to
                    // WResponse.
                    txtLastVersion.setText("No se pudo consultar la última versión");
                }
            });
        } catch (Exception ex) {
            txtLastVersion.setText("No se pudo consultar la última versión");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            functionsApp.goMainActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        functionsApp.goMainActivity();
    }
}
