/*
 * Tests restoring a Realm backup, the message shown when there are no backups, the about screen
 * online and offline, and the visit history's statuses, durations, view recycling and deletes.
 * Each test drives the screens through Robolectric on the data that OfficeTest loads. It confirms
 * dialogs with accept and then reads Realm directly.
 */
package com.zallalio.casascuidado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.casascuidado.activities.AboutActivity;
import com.zallalio.casascuidado.activities.MainActivity;
import com.zallalio.casascuidado.activities.RestoreDBActivity;
import com.zallalio.casascuidado.activities.VisitsActivity;
import com.zallalio.casascuidado.application.BaseApp;
import com.zallalio.casascuidado.models.Casa;
import com.zallalio.casascuidado.models.VisitasCasas;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class RestoreAboutHistoryTest extends OfficeTest {

    /**
     * Clicks the positive button of the latest appcompat dialog, then idles so the confirmed
     * action runs before the test continues.
     */
    static void accept() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void olderBackupIsRestored() {
        MainActivity main = loadOfficeData();
        File folder = new File(Environment.getExternalStorageDirectory(), "CasasCuidado/Databases");
        // The first backup holds the three loaded houses. It is the only file in the folder, so
        // index 0 picks it, and renaming it to an earlier timestamp makes it sort as the older
        // backup.
        new BaseApp(main).backupDBRealm();
        File older = new File(folder, "nudito-data-20260101000000.realm");
        folder.listFiles()[0].renameTo(older);
        Realm realm = Realm.getDefaultInstance();
        // All Casa rows are deleted before the second backup, so the two backups differ: one has
        // three houses and the other has none.
        realm.executeTransaction(r -> r.delete(Casa.class));
        new BaseApp(main).backupDBRealm();

        RestoreDBActivity restore = Robolectric.buildActivity(RestoreDBActivity.class).setup().get();
        ListView list = restore.findViewById(R.id.lstBackups);
        // Two backups are listed, and the older one sits at position 1, which means the list shows
        // the newest first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(older.getName(), list.getAdapter().getItem(1));
        // Choosing the older backup and confirming replaces the data, so three houses are back.
        shadowOf(list).performItemClick(1);
        accept();

        assertEquals(3, realm.where(Casa.class).count());
        // consultOperations must be called again to refresh the counter from the restored data.
        main.consultOperations();
        assertEquals("Casas Cargadas: 3", ((TextView) main.findViewById(R.id.txtCasasCargadas)).getText().toString());
    }

    @Test
    public void noBackupsIsSaid() {
        RestoreDBActivity restore = Robolectric.buildActivity(RestoreDBActivity.class).setup().get();
        // With no backup folder on the fresh storage, the no-backups message must be visible.
        assertEquals(View.VISIBLE, restore.findViewById(R.id.txtNoBackups).getVisibility());
    }

    @Test
    public void aboutShowsBothVersions() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Casas Cuidado versión 1.0", ((TextView) about.findViewById(R.id.txtAppVersion)).getText().toString());
        TextView latest = about.findViewById(R.id.txtLastVersion);
        // The latest version is fetched in the background, so waitFor polls the label.
        waitFor("the latest version", () -> latest.getText().toString().equals("Última versión: 1.1"));

        // Closing the office makes the next fetch fail, and the label then shows the fallback
        // message.
        office.close();
        AboutActivity offline = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView none = offline.findViewById(R.id.txtLastVersion);
        waitFor("the message", () -> none.getText().toString().equals("No se pudo consultar la última versión"));
    }

    @Test
    public void historyShowsStatusesAndDeletes() {
        loadOfficeData();
        Realm realm = Realm.getDefaultInstance();
        // Following the argument order used in SyncTest.visit, these three visits are finished and
        // sent, open with no end date, and finished but unsent.
        realm.executeTransaction(r -> {
            r.copyToRealm(new VisitasCasas(1, 101, "2026-12-14 09:30:00", "2026-12-14 10:45:20", "", "", 0, 0,
                    true, false, true, false, false, false, false, "", "", 0, 0));
            r.copyToRealm(new VisitasCasas(2, 102, "2026-12-15 09:00:00", "", "", "", 0, 0,
                    false, false, false, false, false, false, false, "", "", 0, 0));
            r.copyToRealm(new VisitasCasas(3, 103, "2026-12-15 11:00:00", "2026-12-15 11:30:00", "", "", 0, 0,
                    true, false, false, false, false, false, false, "", "", 0, 0));
        });
        VisitsActivity history = Robolectric.buildActivity(VisitsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = history.findViewById(R.id.recyclerVisits);
        View sent = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Clave casa: CC-101", ((TextView) sent.findViewById(R.id.txtHouse)).getText().toString());
        assertEquals("Status: Enviada al servidor", ((TextView) sent.findViewById(R.id.txtStatus)).getText().toString());
        // The duration comes from the start and end times: 09:30:00 to 10:45:20 gives 1 h 15 min
        // 20 s.
        assertEquals("Duración: 1 h 15 min 20 s", ((TextView) sent.findViewById(R.id.txtDuration)).getText().toString());
        View open = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Status: Aún sin terminar", ((TextView) open.findViewById(R.id.txtStatus)).getText().toString());
        // One holder is bound first to the open visit, then to a finished one. Both fields are
        // visible again, so each bind must restore the visibility that the open row changed.
        RecyclerView.ViewHolder recycled = list.getAdapter().createViewHolder(list, 0);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(recycled, 1);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(recycled, 2);
        assertEquals(View.VISIBLE, recycled.itemView.findViewById(R.id.txtDuration).getVisibility());
        assertEquals(View.VISIBLE, recycled.itemView.findViewById(R.id.txtDateFinish).getVisibility());

        // Deleting the open row and confirming removes visit id 2.
        open.findViewById(R.id.btnDelete).performClick();
        accept();
        assertEquals(0, realm.where(VisitasCasas.class).equalTo("id", 2).count());

        // The floating delete button, once confirmed, leaves a single visit, and that visit is a
        // finished one.
        history.findViewById(R.id.fbtnDelete).performClick();
        accept();
        assertEquals(1, realm.where(VisitasCasas.class).count());
        assertTrue(realm.where(VisitasCasas.class).findFirst().isTerminada());
    }
}
