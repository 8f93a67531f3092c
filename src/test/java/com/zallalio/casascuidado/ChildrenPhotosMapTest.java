/*
 * Robolectric tests for three screens that are opened with a house number in the Intent: the
 * children list with age, photo zoom and filters; the camera capture that is stored as a Foto for
 * the current visit; and the map screen that hands the house position to a map app. Each test
 * builds the activity and clicks through it. It idles the main looper so posted work runs, then
 * checks views and Realm rows.
 */
package com.zallalio.casascuidado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.casascuidado.activities.FotografiasActivity;
import com.zallalio.casascuidado.activities.MapsActivity;
import com.zallalio.casascuidado.activities.NinosActivity;
import com.zallalio.casascuidado.models.Foto;
import com.zallalio.casascuidado.models.Nino;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

public class ChildrenPhotosMapTest extends OfficeTest {

    /**
     * Reads the TextView text in the row bound at the given adapter position. It throws a
     * NullPointerException if that row has not been laid out, because
     * findViewHolderForAdapterPosition then returns null.
     */
    static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void childrenOfTheHouseShowWithAgePhotoAndFilters() {
        loadOfficeData();
        Calendar twoYearsBack = Calendar.getInstance();
        twoYearsBack.add(Calendar.YEAR, -2);
        // The birth date is moved back exactly two years inside a write transaction, as Realm
        // requires for writes. This makes the shown age a fixed "Edad: 2" on whatever day the test
        // runs.
        Realm.getDefaultInstance().executeTransaction(r -> r.where(Nino.class).equalTo("nino", 1001).findFirst().setFecha_nacimiento(twoYearsBack.getTime()));
        NinosActivity children = Robolectric.buildActivity(NinosActivity.class, new Intent().putExtra("nCasa", 101)).setup().get();
        // Idling lets the adapter bind its rows before the view holders are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = children.findViewById(R.id.rv_ninos);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Diego Ramírez", text(list, 0, R.id.txtNombre));
        assertEquals("Edad: 2", text(list, 0, R.id.txtEdad));
        assertEquals("Fecha de alta: 08/01/2024", text(list, 0, R.id.txtAlta));
        ImageView photo = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgNino);
        assertNotNull(photo.getDrawable());

        // Clicking the photo must open a dialog whose imgZoom view already carries a drawable.
        photo.performClick();
        assertNotNull(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.imgZoom)).getDrawable());

        // The menu item opens the filter dialog. Turning swtBecados on and accepting cuts the list
        // from two children to one.
        shadowOf(children).clickMenuItem(R.id.mybutton);
        AlertDialog filters = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Switch) filters.findViewById(R.id.swtBecados)).setChecked(true);
        filters.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());

        // The dialog is reopened and both switches are turned off. The test expects a single row
        // again, named differently from the first row shown before filtering.
        shadowOf(children).clickMenuItem(R.id.mybutton);
        filters = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Switch) filters.findViewById(R.id.swtActivos)).setChecked(false);
        ((Switch) filters.findViewById(R.id.swtBecados)).setChecked(false);
        filters.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Mateo Cruz", text(list, 0, R.id.txtNombre));
    }

    @Test
    public void photoTakenWithTheCameraIsKeptForTheVisit() throws Exception {
        // Storing nVisit as 4 makes the screen tie the photo to visit 4, which the Realm query
        // below looks up.
        settings.intSetSP("nVisit", 4);
        FotografiasActivity photos = Robolectric.buildActivity(FotografiasActivity.class, new Intent().putExtra("nCasa", 101)).setup().get();
        photos.findViewById(R.id.cmdTomarFoto).performClick();
        // The button starts an image-capture intent rather than a camera. The test reads the
        // output Uri that the app chose.
        Intent camera = shadowOf(photos).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(photos.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        // No camera runs under Robolectric, so the test writes the photo bytes itself. The Uri's
        // last path segment locates the file in the app's pictures folder.
        Files.write(file.toPath(), SyncTest.PHOTO);
        // Feeding back RESULT_OK runs the app's result handling. It must store a Foto row with
        // this file path and add one view to layoutFotos.
        shadowOf(photos).receiveResult(camera, Activity.RESULT_OK, null);

        Foto foto = Realm.getDefaultInstance().where(Foto.class).equalTo("visita", 4).findFirst();
        assertEquals(101, foto.getCasa());
        assertEquals(file.getAbsolutePath(), foto.getArchivo());
        // The first photo of the visit gets position 1.
        assertEquals(1, foto.getPosicion());
        assertEquals(1, ((LinearLayout) photos.findViewById(R.id.layoutFotos)).getChildCount());
    }

    @Test
    public void mapAppGetsTheHousesPosition() {
        loadOfficeData();
        // This screen takes the house number under the extra key "casa", not "nCasa" as the other
        // screens do.
        MapsActivity map = Robolectric.buildActivity(MapsActivity.class, new Intent().putExtra("casa", 101)).setup().get();
        Intent view = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The geo URI repeats latitude and longitude: once as the location and once as a query,
        // with the house key in parentheses as its label.
        assertEquals("geo:25.4232,-100.9924?q=25.4232,-100.9924(CC-101)", view.getData().toString());
    }
}
