/*
 * Tests syncing with the office server: what is sent and marked as sent, how the main screen's
 * counters and labels change, what happens with an unreachable server, a rejected upload and a
 * photo that cannot go up, how the payload strings are built, the stale-data alert, the end of
 * refreshing on destroy, and backup rotation. visit() writes a visit with one answer and, when
 * finished, a photo. sync() presses the sync button and waits for the summary dialog.
 */
package com.zallalio.casascuidado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zallalio.casascuidado.activities.MainActivity;
import com.zallalio.casascuidado.models.Foto;
import com.zallalio.casascuidado.models.PreguntaCasa;
import com.zallalio.casascuidado.models.VisitasCasas;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SyncTest extends OfficeTest {

    /**
     * Image bytes decoded once and written as photo files here and in ChildrenPhotosMapTest.
     */
    static final byte[] PHOTO = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mP4f5CdJMQwqmFUw/DVAADb58cQQA+jGwAAAABJRU5ErkJggg==");

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** A visit to the house with one answer and, when finished, one photo. */
    void visit(int id, int casa, boolean terminada, boolean cancelada, boolean enviada) throws Exception {
        // Each visit gets its own file, named after the id, inside the test's temporary folder.
        File photo = folder.newFile("foto" + id + ".jpg");
        Files.write(photo.toPath(), PHOTO);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealm(new VisitasCasas(id, casa, "2026-12-14 09:30:00", terminada ? "2026-12-14 10:15:00" : "", "", "",
                25.4, -100.9, terminada, cancelada, enviada, false, true, false, false, "", "Todo bien", 0, 0));
        // The answer's first two arguments both take the visit id, for house casa and question 1,
        // and it is answered "Sí".
        PreguntaCasa answer = new PreguntaCasa(id, id, 1, casa, 1, "lógico", "¿La casa está abierta?", "");
        answer.setTexto_respuesta("Sí");
        realm.copyToRealm(answer);
        if (terminada) realm.copyToRealm(new Foto(id, id, casa, photo.getAbsolutePath(), 1));
        realm.commitTransaction();
    }

    static boolean summarySays(String text) {
        // Looks through every dialog shown so far, not just the latest, for a message that
        // contains the given text.
        return ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.findViewById(android.R.id.message) != null
                && ((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains(text));
    }

    MainActivity sync() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnSyncData).performClick();
        // A blank line in a dialog message is the test's sign that the sync summary has appeared.
        waitFor("the sync", () -> summarySays("\n\n"));
        return main;
    }

    static File[] backups() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "CasasCuidado/Databases").listFiles();
        // listFiles returns null when the folder does not exist, and this is mapped to an empty
        // array.
        return files == null ? new File[0] : files;
    }

    @Test
    public void syncSendsFinishedVisitsAndReloadsTheSupervisorsData() throws Exception {
        loadOfficeData();
        visit(1, 101, true, false, false);
        visit(2, 102, false, false, false);
        MainActivity main = sync();

        // The office records each request it gets, in order of arrival.
        List<String> received = office.received();
        assertTrue(received.contains("visita|7|2|101|1|0|Todo bien"));
        assertTrue(received.contains("respuesta|7|2|101|1|2026-12-14 09:30:00|Sí"));
        // The third recorded request is the photo of visit 1. It comes after the visit and the
        // answer, so the order is part of the check.
        assertTrue(received.get(2).startsWith("foto|1|101|"));
        // Only these three requests arrive, because the unfinished visit 2 sends nothing.
        assertEquals(3, received.size());
        Realm realm = Realm.getDefaultInstance();
        assertTrue(realm.where(VisitasCasas.class).equalTo("id", 1).findFirst().isEnviada());
        assertFalse(realm.where(VisitasCasas.class).equalTo("id", 2).findFirst().isEnviada());
        assertTrue(realm.where(Foto.class).equalTo("id", 1).findFirst().isEnviada());

        // After the reload there are 3 houses, 1 visit to finish (visit 2) and none to send.
        assertEquals("Casas Cargadas: 3", text(main, R.id.txtCasasCargadas));
        assertEquals("Visitas por Terminar: 1", text(main, R.id.txtVisitasXTerminar));
        assertEquals("Visitas por Enviar: 0", text(main, R.id.txtVisitasXEnviar));
        assertTrue(text(main, R.id.txtInfoSyncMain).startsWith("Última sincronía de datos: "));
        assertTrue(summarySays("Los datos han sido guardados en el Servidor"));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.txtFailedSyncMain).getVisibility());
        // The backup is written asynchronously after the sync, so the test waits for the single
        // file.
        waitFor("the backup", () -> backups().length == 1);
    }

    @Test
    public void unreachableServerShowsTheFailureAndMarksNothing() throws Exception {
        settings.intSetSP("user", 7);
        // A past sync date is stored so the test can show that a failed sync leaves it unchanged.
        settings.strSetSP("date_last_sync", "2026-12-10 08:00:00");
        visit(1, 101, true, false, false);
        office.close();
        MainActivity main = sync();
        // The failure label becomes visible after the failed sync, and the visit stays unsent.
        waitFor("the label", () -> main.findViewById(R.id.txtFailedSyncMain).getVisibility() == View.VISIBLE);
        assertFalse(Realm.getDefaultInstance().where(VisitasCasas.class).findFirst().isEnviada());
        assertEquals("2026-12-10 08:00:00", settings.strGetSP("date_last_sync"));
    }

    @Test
    public void photoThatCouldNotGoUpStaysUnsent() throws Exception {
        loadOfficeData();
        visit(1, 101, true, false, false);
        Realm realm = Realm.getDefaultInstance();
        String file = realm.where(Foto.class).findFirst().getArchivo();
        // House 999 is not on the supervisor's list, so its photo can't go up.
        realm.executeTransaction(r -> r.copyToRealm(new Foto(2, 1, 999, file, 2)));
        sync();
        assertTrue(realm.where(Foto.class).equalTo("id", 1).findFirst().isEnviada());
        assertFalse(realm.where(Foto.class).equalTo("id", 2).findFirst().isEnviada());
    }

    @Test
    public void rejectedSurveysAreNotMarkedSent() throws Exception {
        loadOfficeData();
        visit(1, 201, true, false, false);
        sync();
        // Visit 1 is for house 201, and the office records a rejection of Guarda_Encuestas_Android
        // as its first request. The visit therefore stays unsent.
        assertTrue(office.received().get(0).startsWith("rechazado|Guarda_Encuestas_Android"));
        assertFalse(Realm.getDefaultInstance().where(VisitasCasas.class).findFirst().isEnviada());
    }

    @Test
    public void payloadsTakeFinishedUnsentVisitsOnly() throws Exception {
        MainActivity main = loadOfficeData();
        visit(1, 101, true, false, false);
        visit(2, 102, false, false, false);
        visit(3, 103, true, true, false);
        visit(4, 101, true, false, true);
        assertEquals("101|1|0|Todo bienÇ", main.CasasEnviar());
        // The answer payload follows the same rule, with the visit's start time and the answer
        // text.
        assertEquals("101|1|2026-12-14 09:30:00|SíÇ", main.DetallesEnviar());
    }

    @Test
    public void dataOlderThan48HoursBringTheWarning() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // A last sync 47 hours ago shows no dialog, while 49 hours ago brings the "Alerta" dialog.
        settings.strSetSP("date_last_sync", format.format(new Date(System.currentTimeMillis() - 47 * 3600 * 1000L)));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(null, ShadowDialog.getLatestDialog());

        settings.strSetSP("date_last_sync", format.format(new Date(System.currentTimeMillis() - 49 * 3600 * 1000L)));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Alerta", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void closedMainScreenStopsRefreshing() {
        // After the screen is destroyed and the looper is idle, no task is left scheduled. So
        // whatever refreshing the screen posts must be removed on destroy.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void backupRotatesPastTenFiles() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "CasasCuidado/Databases");
        folder.mkdirs();
        // Creates eleven empty backup files whose names carry increasing timestamps.
        for (int i = 10; i <= 20; i++) {
            new File(folder, "nudito-data-202601" + i + "000000.realm").createNewFile();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The new backup makes twelve files, and rotation must bring them back to eleven. The test
        // expects the oldest name to be removed and the next oldest to be kept.
        main.backupDBRealm();
        // The backup runs on its own thread, so simulated time is advanced and then the test polls
        // the folder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("the new backup", () -> backups().length == 11 && !Arrays.asList(folder.list()).contains("nudito-data-20260110000000.realm"));
        assertTrue(Arrays.asList(folder.list()).contains("nudito-data-20260111000000.realm"));
    }
}
