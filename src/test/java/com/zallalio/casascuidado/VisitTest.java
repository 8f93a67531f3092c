/*
 * Tests a house visit from start to finish through the real screens: the house list, starting a
 * visit at a simulated GPS position, answering yes/no, text and number questions in
 * EncuestasActivity, the menu's progress colours, observations, and finishing or cancelling. It
 * also covers the backup retried by the house list and refusals when location is off or not
 * permitted. The helpers build each next activity from the intent the previous one started, and
 * find survey rows by their question text.
 */
package com.zallalio.casascuidado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.casascuidado.activities.EncuestasActivity;
import com.zallalio.casascuidado.activities.ListaCasasActivity;
import com.zallalio.casascuidado.activities.MenuVisitaActivity;
import com.zallalio.casascuidado.activities.ObservacionesActivity;
import com.zallalio.casascuidado.models.Casa;
import com.zallalio.casascuidado.models.PreguntaCasa;
import com.zallalio.casascuidado.models.VisitasCasas;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class VisitTest extends OfficeTest {

    /**
     * Returns Realm's default instance, so each query reads the latest committed data.
     */
    Realm realm() {
        return Realm.getDefaultInstance();
    }

    /**
     * Advances the main looper's simulated clock by the given time. Passing 0 just runs what is
     * already due.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Takes the next started intent from the activity's queue. A second call returns the following
     * launch.
     */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Confirms a platform AlertDialog. acceptCompat does the same for appcompat dialogs. The cast
     * must match the class the screen builds, or it throws a ClassCastException.
     */
    static void accept() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    static void acceptCompat() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    /**
     * Idling after setup lets the RecyclerView bind its rows before houseRow looks them up.
     */
    ListaCasasActivity houseList() {
        ListaCasasActivity list = Robolectric.buildActivity(ListaCasasActivity.class).setup().get();
        idle(0);
        return list;
    }

    static View houseRow(ListaCasasActivity list, int position) {
        RecyclerView recycler = list.findViewById(R.id.recyclerCasas);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Starts a visit to the first house from the house list, at the device's position. */
    MenuVisitaActivity startVisit() {
        // Simulates a GPS fix at the house's coordinates before the visit starts, so the new visit
        // records this position.
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.4232);
        here.setLongitude(-100.9924);
        shadowOf(locationManager).simulateLocation(here);

        ListaCasasActivity list = houseList();
        houseRow(list, 0).findViewById(R.id.cmdVisitar).performClick();
        // Visitar asks for confirmation, and only after accepting does the list start
        // MenuVisitaActivity.
        accept();
        assertEquals(MenuVisitaActivity.class.getName(), next(list).getComponent().getClassName());
        // The menu is built with no intent, so it works only from what starting the visit left
        // behind.
        MenuVisitaActivity menu = Robolectric.buildActivity(MenuVisitaActivity.class).setup().get();
        idle(0);
        return menu;
    }

    EncuestasActivity openSegment(MenuVisitaActivity menu, int button) {
        menu.findViewById(button).performClick();
        // The survey is built from the intent that the menu started, so it gets the segment the
        // menu chose.
        EncuestasActivity survey = Robolectric.buildActivity(EncuestasActivity.class, next(menu)).setup().get();
        idle(0);
        return survey;
    }

    /** The button of the survey row whose question text is given. */
    static View answerButton(EncuestasActivity survey, String question) {
        // Scans only the rows the ListView has laid out. Child 3 of each row holds the question
        // text, so a question beyond the visible rows raises the AssertionError below.
        ListView list = survey.findViewById(R.id.lstPreguntas);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            if (((TextView) row.getChildAt(3)).getText().toString().equals(question)) return row.findViewById(R.id.cmdPregunta);
        }
        throw new AssertionError("No row for " + question);
    }

    static String shownAnswer(View button) {
        // The answer is shown in child 1 of the same row as the button.
        return ((TextView) ((ViewGroup) button.getParent()).getChildAt(1)).getText().toString();
    }

    PreguntaCasa answer(int pregunta) {
        // Looks up the answer by question number for the visit saved in nVisit.
        return realm().where(PreguntaCasa.class).equalTo("pregunta", pregunta).equalTo("visita", settings.intGetSP("nVisit")).findFirst();
    }

    static int colour(MenuVisitaActivity menu, int button) {
        // Reads the fill colour of the button's GradientDrawable background.
        return ((GradientDrawable) menu.findViewById(button).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void houseListShowsTheHousesOrSaysThereAreNone() {
        ListaCasasActivity empty = houseList();
        // With no data loaded, the no-houses layout is visible.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.layoutNotHouses).getVisibility());

        loadOfficeData();
        ListaCasasActivity list = houseList();
        assertEquals(View.GONE, list.findViewById(R.id.layoutNotHouses).getVisibility());
        View row = houseRow(list, 0);
        assertEquals("CC-101", ((TextView) row.findViewById(R.id.txtClave)).getText().toString());
        assertEquals("Límite niños: 8", ((TextView) row.findViewById(R.id.txtLimite)).getText().toString());
        row.findViewById(R.id.cmdFechas).performClick();
        // The dates button only shows a maintenance toast.
        assertEquals("Función en mantenimiento.", ShadowToast.getTextOfLatestToast());

        // An open visit to house 101 turns its row's button into "Continuar Visita". Rebinding the
        // same holder to row 1 must reset the label to "Visitar".
        realm().executeTransaction(r -> r.copyToRealm(new VisitasCasas(1, 101, "2026-12-15 09:00:00", "", "", "", 0, 0,
                false, false, false, false, false, false, false, "", "", 0, 0)));
        RecyclerView recycler = houseList().findViewById(R.id.recyclerCasas);
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(0);
        assertEquals("Continuar Visita", ((TextView) holder.itemView.findViewById(R.id.cmdVisitar)).getText().toString());
        ((RecyclerView.Adapter) recycler.getAdapter()).bindViewHolder(holder, 1);
        assertEquals("Visitar", ((TextView) holder.itemView.findViewById(R.id.cmdVisitar)).getText().toString());
    }

    @Test
    public void visitIsStartedAnsweredObservedAndFinished() {
        loadOfficeData();
        realm().executeTransaction(r -> {
            // An earlier finished and sent visit 99, with one answer, is added so the test can
            // show later that the new visit's changes leave it untouched.
            r.copyToRealm(new VisitasCasas(99, 101, "2026-12-01 09:00:00", "2026-12-01 10:00:00", "2026-12-01 12:00:00", "", 0, 0,
                    true, false, true, false, false, false, false, "", "", 0, 0));
            r.copyToRealm(new PreguntaCasa(99, 99, 1, 101, 1, "lógico", "¿La casa está abierta en el horario acordado?", ""));
        });
        MenuVisitaActivity menu = startVisit();
        VisitasCasas visit = realm().where(VisitasCasas.class).equalTo("id", settings.intGetSP("nVisit")).findFirst();
        assertEquals(101, visit.getCasa());
        // The latitude comes from the simulated fix and is compared within 0.0001.
        assertEquals(25.4232, visit.getLat_visita(), 0.0001);
        assertTrue(settings.boolGetSP("inVisit"));
        // Starting a visit creates 11 questions, none of them answered yet.
        assertEquals("11 preguntas en total, 0 contestadas", ((TextView) menu.findViewById(R.id.txtAvanceCasa)).getText().toString());

        EncuestasActivity generales = openSegment(menu, R.id.cmdGenerales);
        View yesNo = answerButton(generales, "¿La casa está abierta en el horario acordado?");
        // A yes/no button toggles its answer: the first click gives "Sí" and the second "No", and
        // each is saved at once.
        yesNo.performClick();
        assertEquals("Sí", shownAnswer(yesNo));
        assertEquals("Sí", answer(1).getTexto_respuesta());
        yesNo.performClick();
        assertEquals("No", answer(1).getTexto_respuesta());

        // A text answer is entered in a dialog. Saving it also stamps the house's last visit and
        // the visit's last change.
        answerButton(generales, "Tema tratado con la madre cuidadora").performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtTema)).setText("Alimentación");
        acceptCompat();
        assertEquals("Alimentación", answer(2).getTexto_respuesta());
        assertNotNull(realm().where(Casa.class).equalTo("casa", 101).findFirst().getUltima_visita());
        assertNotNull(realm().where(VisitasCasas.class).equalTo("id", visit.getId()).findFirst().getUltimo_cambio());

        EncuestasActivity ninos = openSegment(menu, R.id.cmdNinos);
        View quantity = answerButton(ninos, "Niños presentes durante la visita");
        quantity.performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtNumero)).setText("-2");
        acceptCompat();
        assertEquals("La Cantidad no puede ser Negativa", ShadowToast.getTextOfLatestToast());
        quantity.performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtNumero)).setText("5");
        acceptCompat();
        assertEquals("5", answer(3).getTexto_respuesta());

        // Recomputing the menu paints the segments with answers in the success colour and leaves
        // the untouched cleaning segment in the info colour. The counter then reads 3 of 11, since
        // questions 1, 2 and 3 have answers.
        menu.ConsultaOperacionesCasa();
        assertEquals(app.getColor(R.color.colorSuccess), colour(menu, R.id.cmdGenerales));
        assertEquals(app.getColor(R.color.colorSuccess), colour(menu, R.id.cmdNinos));
        assertEquals(app.getColor(R.color.colorInfo), colour(menu, R.id.cmdLimpieza));
        assertEquals("11 preguntas en total, 3 contestadas", ((TextView) menu.findViewById(R.id.txtAvanceCasa)).getText().toString());

        // Observations are saved and the screen closes. A new screen for house 101 shows them
        // again. Checking chkMensual marks exactly one answer row of the current visit as monthly
        // and leaves visit 99's answer unchanged.
        menu.findViewById(R.id.cmdObservaciones).performClick();
        ObservacionesActivity observations = Robolectric.buildActivity(ObservacionesActivity.class, next(menu)).setup().get();
        ((EditText) observations.findViewById(R.id.edtObservaciones)).setText("Todo en orden");
        ((CheckBox) observations.findViewById(R.id.chkMensual)).setChecked(true);
        observations.findViewById(R.id.cmdObservaciones).performClick();
        assertTrue(observations.isFinishing());
        ObservacionesActivity again = Robolectric.buildActivity(ObservacionesActivity.class, new Intent().putExtra("nCasa", 101)).setup().get();
        assertEquals("Todo en orden", ((EditText) again.findViewById(R.id.edtObservaciones)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.chkMensual)).isChecked());
        assertFalse(realm().where(PreguntaCasa.class).equalTo("visita", 99).findFirst().isMensual());
        assertEquals(1, realm().where(PreguntaCasa.class).equalTo("visita", visit.getId()).equalTo("mensual", true).count());

        // Finishing from the menu and confirming marks the visit finished with an end time and
        // clears inVisit. One second of simulated time is allowed for this to complete.
        shadowOf(menu).clickMenuItem(R.id.menu_option_finish);
        accept();
        idle(1000);
        VisitasCasas finished = realm().where(VisitasCasas.class).equalTo("id", visit.getId()).findFirst();
        assertTrue(finished.isTerminada());
        assertFalse(finished.getFecha_visita_fin().isEmpty());
        assertFalse(settings.boolGetSP("inVisit"));

        // The next house list makes the pending backup and clears bCreateBackup.
        houseList();
        waitFor("the backup", () -> SyncTest.backups().length == 1);
        assertFalse(settings.boolGetSP("bCreateBackup"));
    }

    @Test
    public void failedBackupAfterAVisitIsRetriedByTheHouseList() {
        loadOfficeData();
        // bCreateBackup is set by hand and storage permission is denied. The house list then makes
        // no backup and keeps the flag, and once permission is granted the next list retries and
        // clears it.
        settings.boolSetSP("bCreateBackup", true);
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        houseList();
        assertEquals(0, SyncTest.backups().length);
        assertTrue(settings.boolGetSP("bCreateBackup"));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        houseList();
        assertEquals(1, SyncTest.backups().length);
        assertFalse(settings.boolGetSP("bCreateBackup"));
    }

    @Test
    public void cancelledVisitLeavesNothing() {
        loadOfficeData();
        MenuVisitaActivity menu = startVisit();
        int visit = settings.intGetSP("nVisit");
        // Starting a visit makes 11 answer rows, and cancelling with confirmation deletes them
        // along with the visit.
        assertEquals(11, realm().where(PreguntaCasa.class).equalTo("visita", visit).count());
        shadowOf(menu).clickMenuItem(R.id.menu_option_cancel);
        accept();
        idle(1000);
        assertEquals(0, realm().where(VisitasCasas.class).count());
        assertEquals(0, realm().where(PreguntaCasa.class).equalTo("visita", visit).count());
        assertFalse(settings.boolGetSP("inVisit"));
    }

    @Test
    public void startingWithLocationOffOrNoPermissionIsRefused() {
        loadOfficeData();
        // With the GPS provider off, trying to visit ends in a dialog titled "Ubicación
        // desactivada".
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ListaCasasActivity list = houseList();
        houseRow(list, 0).findViewById(R.id.cmdVisitar).performClick();
        accept();
        assertEquals("Ubicación desactivada", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());

        // With location permission denied, the attempt ends in a toast instead. Neither refusal
        // creates a visit.
        shadowOf(app).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        houseRow(list, 0).findViewById(R.id.cmdVisitar).performClick();
        accept();
        assertEquals("No está activado el permiso de Ubicación", ShadowToast.getTextOfLatestToast());
        assertEquals(0, realm().where(VisitasCasas.class).count());
    }
}
