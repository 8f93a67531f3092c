/*
 * Tests the connection settings screen and its back navigation. The first test blanks the stored
 * server and port, downloads the settings from the office's HTTP API and saves them. It then
 * reopens the screen to prove the values persisted, and runs the connection check once with the
 * office up and once after closing it. The second test checks that back leads to login or to the
 * main screen, depending on whether a user id is stored.
 */
package com.zallalio.casascuidado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

import com.zallalio.casascuidado.activities.ChangeConnectionActivity;
import com.zallalio.casascuidado.activities.LoginActivity;
import com.zallalio.casascuidado.activities.MainActivity;
import com.zallalio.casascuidado.application.ConnectionClass;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ConnectionTest extends OfficeTest {

    static String text(android.app.Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsAreDownloadedSavedAndTested() throws Exception {
        // With "ND" stored under both keys, the screen shows an empty server field, as the next
        // assert checks.
        settings.strSetSP(ConnectionClass.SERVER, "ND");
        settings.strSetSP(ConnectionClass.PORT, "ND");
        ChangeConnectionActivity screen = Robolectric.buildActivity(ChangeConnectionActivity.class).setup().get();
        assertEquals("", text(screen, R.id.edtServidor));

        screen.findViewById(R.id.cmdDescargar).performClick();
        // The download finishes off the main thread, so waitFor polls until the port field equals
        // the office's SQL port.
        waitFor("the download", () -> text(screen, R.id.edtPuerto).equals("" + office.sqlPort()));
        assertEquals("casas_app", text(screen, R.id.edtUsuarioSQL));
        screen.findViewById(R.id.cmdGuardar).performClick();

        // A freshly built screen reads its fields back from the saved settings, which proves that
        // cmdGuardar persisted them.
        ChangeConnectionActivity reopened = Robolectric.buildActivity(ChangeConnectionActivity.class).setup().get();
        assertEquals("" + office.sqlPort(), text(reopened, R.id.edtPuerto));
        assertEquals("Cuidado.2024", text(reopened, R.id.edtContrasenaSQL));

        reopened.findViewById(R.id.cmdProbar).performClick();
        // The check shows a progress dialog, and the dialog closing marks the check's end.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor("the check", () -> !progress.isShowing());
        assertNotEquals("No se pudo establecer conexión con el Servidor", ShadowToast.getTextOfLatestToast());

        // After the office closes, the same check must end with the connection-error toast.
        office.close();
        reopened.findViewById(R.id.cmdProbar).performClick();
        waitFor("the error", () -> "No se pudo establecer conexión con el Servidor".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void backGoesToLoginWithoutSessionAndToMainWithIt() {
        ChangeConnectionActivity screen = Robolectric.buildActivity(ChangeConnectionActivity.class).setup().get();
        screen.onBackPressed();
        assertEquals(LoginActivity.class, shadowOf(shadowOf(screen).getNextStartedActivity()).getIntentClass());

        // A stored user id of 7 counts as a session, while the unset default of 0 sends back to
        // login.
        settings.intSetSP("user", 7);
        screen = Robolectric.buildActivity(ChangeConnectionActivity.class).setup().get();
        screen.onBackPressed();
        assertEquals(MainActivity.class, shadowOf(shadowOf(screen).getNextStartedActivity()).getIntentClass());
    }
}
