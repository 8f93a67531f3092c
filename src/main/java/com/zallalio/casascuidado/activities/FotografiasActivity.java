/*
 * Lists the current visit's photos from Realm as images and adds new ones through the camera app.
 * The visit number comes from SPClass under "nVisit" and the house from the intent extra "nCasa".
 * takePhoto names a file in the app's external Pictures folder and hands the camera a FileProvider
 * URI for it. onActivityResult records that file as a Foto only if the camera wrote it, then
 * redraws the list. The Realm instance opened in onCreate serves both the query and the write.
 */
package com.zallalio.casascuidado.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.zallalio.casascuidado.R;
import com.zallalio.casascuidado.application.BaseApp;
import com.zallalio.casascuidado.application.FunctionsApp;
import com.zallalio.casascuidado.application.SPClass;
import com.zallalio.casascuidado.models.Foto;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;

/**
 * The photos of the visit in progress: the camera app takes each one into a file, which is kept
 * as a Foto of the visit and the house, and the sync sends it.
 */
public class FotografiasActivity extends AppCompatActivity {
    static final int REQUEST_PHOTO = 1;

    /**
     * nCasa is 0 when the extra is missing; nVisit is 0 when no visit is stored.
     */
    int nCasa, nVisit;
    /**
     * Kept between takePhoto and onActivityResult, because the camera writes the image into this
     * file rather than returning it.
     */
    File photoFile;
    LinearLayout layoutFotos;
    private Realm realm;

    BaseApp baseApp = new BaseApp(this);
    FunctionsApp functionsApp = new FunctionsApp(this);
    SPClass spClass = new SPClass(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fotografias);
        setTitle("Fotografías");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        realm = Realm.getDefaultInstance();
        nCasa = getIntent().getIntExtra("nCasa", 0);
        nVisit = spClass.intGetSP("nVisit");

        layoutFotos = findViewById(R.id.layoutFotos);
        findViewById(R.id.cmdTomarFoto).setOnClickListener(v -> takePhoto());

        showPhotos();
    }

    public void showPhotos() {
        // Cleared first, so a redraw after each new photo doesn't add the earlier images a second
        // time.
        layoutFotos.removeAllViews();
        for (Foto foto : visitPhotos()) {
            ImageView imageView = new ImageView(this);
            imageView.setAdjustViewBounds(true);
            // decodeFile reads the full-size image; a missing or unreadable file gives null, which
            // leaves an empty ImageView.
            imageView.setImageBitmap(BitmapFactory.decodeFile(foto.getArchivo()));
            layoutFotos.addView(imageView);
        }
    }

    RealmResults<Foto> visitPhotos() {
        // Filters on the visit only, not on the house.
        return realm.where(Foto.class).equalTo("visita", nVisit).findAll();
    }

    public void takePhoto() {
        try {
            File folder = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // The folder is app-specific, so no storage permission is needed; mkdirs on an
            // existing folder just returns false.
            folder.mkdirs();
            // For example "visita_12_" followed by the 14-digit stamp and ".jpg". The stamp
            // changes each second, which keeps names apart.
            photoFile = new File(folder, "visita_" + nVisit + "_" + baseApp.getCurrentDateFlat() + ".jpg");
            // The authority must match a FileProvider configured for the app, otherwise
            // getUriForFile throws and the catch shows the toast.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Lets the camera app write to the URI it was handed.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_PHOTO);
        } catch (Exception ex) {
            baseApp.showToast("No se pudo abrir la cámara: " + ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // exists() covers a camera that answered OK without writing; a cancel leaves no file,
        // since only the File object was created.
        if (requestCode != REQUEST_PHOTO || resultCode != RESULT_OK || !photoFile.exists()) {
            return;
        }
        // The next Foto id comes from FunctionsApp.
        int idPhoto = functionsApp.getNextIdPhoto();
        realm.beginTransaction();
        // The arguments are evaluated before copyToRealm, so the count excludes the new photo:
        // with two stored photos, the new one gets order 3.
        realm.copyToRealm(new Foto(idPhoto, nVisit, nCasa, photoFile.getAbsolutePath(), visitPhotos().size() + 1));
        realm.commitTransaction();
        baseApp.showToast("Fotografía guardada");
        showPhotos();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
