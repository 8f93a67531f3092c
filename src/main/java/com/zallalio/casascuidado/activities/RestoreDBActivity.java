/*
 * Reads the backup folder on shared external storage and shows the file names, with an empty-state
 * text when there are none. A tap asks for confirmation before restoring. restore closes this
 * thread's Realm, overwrites the Realm file with the chosen backup, then opens and closes an
 * instance. The folder is the one BaseApp.backupDBRealm writes to.
 */
package com.zallalio.casascuidado.activities;

import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zallalio.casascuidado.R;
import com.zallalio.casascuidado.application.BaseApp;

import io.realm.Realm;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Lists the backups in CasasCuidado/Databases, newest first, and puts the chosen one back as the
 * app's data.
 */
public class RestoreDBActivity extends AppCompatActivity {
    /**
     * Must stay equal to BaseApp's DIRECTORY_BACKUPS.
     */
    String DIRECTORY_BACKUPS = "CasasCuidado/Databases";
    BaseApp baseApp = new BaseApp(this);
    List<File> backups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_db);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // listFiles gives null when the folder doesn't exist or can't be read; that becomes an
        // empty list.
        File[] files = new File(Environment.getExternalStorageDirectory(), DIRECTORY_BACKUPS).listFiles();
        backups = files == null ? Collections.emptyList() : Arrays.asList(files);
        // The names carry the moment of the backup, so the newest sorts last.
        Collections.sort(backups, Collections.reverseOrder());

        // Names keep the order of backups, so one list position indexes both.
        String[] names = new String[backups.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = backups.get(i).getName();
        }
        ListView lstBackups = findViewById(R.id.lstBackups);
        lstBackups.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // The adapter position is the index into backups.
        lstBackups.setOnItemClickListener((parent, view, position, id) -> askRestore(backups.get(position)));
        findViewById(R.id.txtNoBackups).setVisibility(backups.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void askRestore(File backup) {
        new AlertDialog.Builder(this)
                .setTitle("Restaurar copia de seguridad")
                .setMessage("Los datos actuales se reemplazarán por los de " + backup.getName() + ". ¿Deseas continuar?")
                .setCancelable(true)
                .setPositiveButton("Sí", (dialog, id) -> restore(backup))
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * The backup takes the place of the Realm file, which the next instance reads again.
     */
    public void restore(File backup) {
        try {
            Realm realm = Realm.getDefaultInstance();
            // The path is read while the instance is still open.
            File current = new File(realm.getPath());
            // Closed before the copy, so this thread's instance doesn't hold the file while it is
            // overwritten.
            realm.close();
            Files.copy(backup.toPath(), current.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // Opening an instance reads the restored file; it is closed right away.
            Realm.getDefaultInstance().close();
            baseApp.showToast("Se restauró la copia de seguridad " + backup.getName());
            finish();
        } catch (Exception ex) {
            baseApp.showAlert("Error", "Ocurrió un error al restaurar la copia de seguridad: " + ex);
        }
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
