package com.zallalio.casascuidado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zallalio.casascuidado.activities.MainActivity;
import com.zallalio.casascuidado.models.Casa;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SyncTest extends OfficeTest {

    @Test
    public void syncLoadsTheSupervisorsHouses() {
        settings.intSetSP("user", 7);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnSyncData).performClick();
        waitFor("the sync", () -> settings.intGetSP("errors_last_sync") == 0 && settings.strGetSP("date_last_sync") != "ND");
        assertEquals("Casas Cargadas: 3", ((TextView) main.findViewById(R.id.txtCasasCargadas)).getText().toString());
        assertEquals(3, Realm.getDefaultInstance().where(Casa.class).count());
    }
}
