/*
 * Looks up the house whose number came in the "casa" extra and opens a geo URI at its coordinates,
 * with its clave as the label. It finishes at once, so the activity never shows a layout of its
 * own.
 */
package com.zallalio.casascuidado.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zallalio.casascuidado.application.BaseApp;
import com.zallalio.casascuidado.models.Casa;

import io.realm.Realm;

/**
 * Shows the house's position in the device's map app.
 */
public class MapsActivity extends AppCompatActivity {
    BaseApp baseApp = new BaseApp(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int nCasa = getIntent().getIntExtra("casa", 0);
        Casa casa = Realm.getDefaultInstance().where(Casa.class).equalTo("casa", nCasa).findFirst();
        if (casa == null) {
            baseApp.showToast("No se encontró la casa " + nCasa);
        } else {
            String position = casa.getLatitud() + "," + casa.getLongitud();
            // For example, latitude 19.4 and longitude -99.1 give
            // "geo:19.4,-99.1?q=19.4,-99.1(label)". Encoding keeps spaces or parentheses in the
            // clave from breaking the query.
            Uri uri = Uri.parse("geo:" + position + "?q=" + position + "(" + Uri.encode(casa.getClave()) + ")");
            try {
                // Throws ActivityNotFoundException when no app handles geo: URIs; the catch below
                // reports it.
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception ex) {
                baseApp.showToast("No hay una aplicación de mapas instalada");
            }
        }
        finish();
    }
}
