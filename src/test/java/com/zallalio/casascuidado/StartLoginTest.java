/*
 * Tests the login screen against the office server: a successful login that is remembered, local
 * and server refusals, an unreachable server, resuming a visit in progress, and logout. Login
 * results arrive from a background request, so the tests wait on saved settings or toasts. next()
 * then reports which activity the screen started.
 */
package com.zallalio.casascuidado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zallalio.casascuidado.activities.LoginActivity;
import com.zallalio.casascuidado.activities.MainActivity;
import com.zallalio.casascuidado.activities.MenuVisitaActivity;
import com.zallalio.casascuidado.application.MDSApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StartLoginTest extends OfficeTest {

    /**
     * Builds and sets up a fresh LoginActivity.
     */
    LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Fills in the user and password fields, then presses the login button.
     */
    void type(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.edtUsuario)).setText(user);
        ((EditText) login.findViewById(R.id.edtContrasena)).setText(password);
        login.findViewById(R.id.cmdLogin).performClick();
    }

    /**
     * Each call takes the next queued started intent, so calling it twice reads two launches in
     * order. It returns null when nothing was started.
     */
    static Class<?> next(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : shadowOf(intent).getIntentClass();
    }

    @Test
    public void supervisorLogsInAndStaysLoggedIn() {
        // The application under test must be an MDSApp.
        assertTrue(app instanceof MDSApp);
        LoginActivity login = login();
        type(login, "jperez", "sol123");
        // The login answer arrives off the main thread, so the test waits until user id 7 has been
        // saved.
        waitFor("the login", () -> settings.intGetSP("user") == 7);
        assertEquals(MainActivity.class, next(login));
        assertTrue(login.isFinishing());

        // A second login screen, with the user already saved, goes straight to MainActivity.
        LoginActivity restarted = login();
        assertEquals(MainActivity.class, next(restarted));
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        LoginActivity login = login();
        // An empty password is refused at once with a toast, before any request is made.
        type(login, "jperez", "");
        assertEquals("Escribe tu usuario y tu contraseña", ShadowToast.getTextOfLatestToast());

        type(login, "jperez", "sol124");
        waitFor("the refusal", () -> "Usuario o contraseña incorrectos".equals(ShadowToast.getTextOfLatestToast()));
        // After the wrong password the user id stays at its unset value of 0, and no screen was
        // started.
        assertEquals(0, settings.intGetSP("user"));
        assertEquals(null, next(login));
    }

    @Test
    public void unreachableServerIsReported() throws Exception {
        // With the office closed, the login ends with the connection-error toast and no user is
        // saved.
        office.close();
        type(login(), "jperez", "sol123");
        waitFor("the error", () -> "No se pudo establecer conexión con el Servidor".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, settings.intGetSP("user"));
    }

    @Test
    public void visitInProgressReopensAtStart() {
        // A saved house and inVisit set to true make the login screen start MenuVisitaActivity
        // first, and MainActivity after it.
        settings.intSetSP("user", 7);
        settings.intSetSP("nCasa", 101);
        settings.boolSetSP("inVisit", true);
        LoginActivity login = login();
        assertEquals(MenuVisitaActivity.class, next(login));
        assertEquals(MainActivity.class, next(login));
    }

    @Test
    public void logoutAsksThenShowsLogin() {
        settings.intSetSP("user", 7);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_option_logout);
        // Choosing logout only asks. The user stays saved until the positive button is clicked.
        assertEquals(7, settings.intGetSP("user"));
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, settings.intGetSP("user"));
        assertEquals(LoginActivity.class, next(main));
        // After logout, a new login screen starts nothing.
        assertEquals(null, next(login()));
    }
}
