/*
 * Wraps a context given at construction and offers the screens small services: the Realm default
 * configuration, and stored-procedure calls prepared on a new SQL Server connection. It also
 * handles date formatting and arithmetic, toasts, logs and dialogs, runtime permissions, the data
 * backup and logout. Dates travel as text in "yyyy-MM-dd HH:mm:ss": getCurrentDateFormated writes
 * it and convertDate reads it back. getCurrentDateFlat's digits name files, so name order matches
 * time order. The dialog and permission methods need the context to be an Activity.
 */
package com.zallalio.casascuidado.application;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the screens: dates, messages, permissions, the Realm configuration, the
 * stored procedures and the session. Built in field initialisers, so the context is only used
 * when a method runs.
 */
public class BaseApp {

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String DIRECTORY_BACKUPS = "CasasCuidado/Databases";
	/**
	 * Request code for requestPermissions; the user's answer arrives in the activity's
	 * onRequestPermissionsResult.
	 */
	private static final int REQUEST_PERMISSION = 100;

	private final Context context;

	public BaseApp(Context context) {
		this.context = context;
	}

	/**
	 * Rebuilt on every call with a new RealmMigrations; RealmMigrations' equals keeps it the same
	 * configuration as the one already open.
	 */
	public void setUpRealmConfig() {
		// Realm.init must run before any other Realm call.
		Realm.init(context);
		RealmConfiguration config = new RealmConfiguration.Builder()
				.name("casascuidado.realm")
				.schemaVersion(0)
				.deleteRealmIfMigrationNeeded()
				.migration(new RealmMigrations(context))
				.build();
		Realm.setDefaultConfiguration(config);
	}

	/**
	 * The stored procedure call prepared on a new connection, or null when there is no connection.
	 */
	public PreparedStatement execute_SP(String sql) {
		try {
			// Each call opens its own connection, which the caller closes through the statement's
			// getConnection, as loginTask does.
			Connection connection = new ConnectionClass(context).ConnectionMDS();
			return connection == null ? null : connection.prepareStatement(sql);
		} catch (Exception ex) {
			showLog("Error al preparar " + sql + ": " + ex);
			return null;
		}
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when there is no network at all.
		NetworkInfo network = manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	public boolean checkConnection() {
		return isOnline(context);
	}

	public String getCurrentDateFormated() {
		// A new formatter on each call, since SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
	}

	public String getCurrentDateFlat() {
		// Fourteen digits, from year down to second, so the lexical order of these stamps is
		// chronological.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}

	/**
	 * Reads what getCurrentDateFormated writes; null when the text is not such a date.
	 */
	public Date convertDate(String date) {
		try {
			return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date);
		} catch (ParseException ex) {
			showLog("Fecha no válida: " + date);
			return null;
		}
	}

	public String dateFormat(Date date) {
		// A 12-hour clock with the AM/PM marker.
		return new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.US).format(date);
	}

	public String convertDateStringWOTime(Date date) {
		return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date);
	}

	/**
	 * Whole years from the birth date to today.
	 */
	public int calculeAge(Date birthDate) {
		Calendar birth = Calendar.getInstance();
		birth.setTime(birthDate);
		Calendar today = Calendar.getInstance();
		int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		int months = today.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
		// The age drops by one when this year's birthday hasn't come yet: either its month is
		// still ahead, or it is the same month with a later day. For example, a year difference of
		// 24, the same month, today the 10th and a birthday on the 15th give 23.
		if (months < 0 || months == 0 && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
			age--;
		}
		return age;
	}

	/**
	 * The time between two dates, for example " 1 h 5 min 3 s".
	 */
	public String getDifferenceTime(Date start, Date end) {
		// Integer division drops the milliseconds. For example, 3903 seconds gives 3903/3600 = 1
		// h, then 303/60 = 5 min, then 3903%60 = 3 s.
		long seconds = (end.getTime() - start.getTime()) / 1000;
		return " " + seconds / 3600 + " h " + seconds % 3600 / 60 + " min " + seconds % 60 + " s";
	}

	public void showToast(String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public void showLog(String message) {
		Log.d("CasasCuidado", message);
	}

	public void showAlert(String title, String message) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("Ok", null)
				.show();
	}

	/**
	 * type is "warning" or "error", and picks the icon.
	 */
	public void showAlertDialog(String type, String title, String message, boolean cancelable) {
		new AlertDialog.Builder(context)
				.setIcon(type.equals("error") ? android.R.drawable.ic_dialog_alert : android.R.drawable.ic_dialog_info)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(cancelable)
				.setPositiveButton("Ok", null)
				.show();
	}

	public void setTextView(View view, String text) {
		((TextView) view).setText(text);
	}

	public void darkenStatusBar(Activity activity, int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// Index 2 is the value channel; scaling it by 0.8 turns 1.0 into 0.8 and keeps hue and
		// saturation.
		hsv[2] *= 0.8f;
		activity.getWindow().setStatusBarColor(Color.HSVToColor(hsv));
	}

	public boolean statusPermissionUbication() {
		return statusPermission(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	public boolean statusPermissionWriteExternalStorage() {
		return statusPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * Asks for the permission when it is not granted yet.
	 */
	private boolean statusPermission(String permission) {
		if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		// The request is asynchronous, so false means "not granted yet" and the caller has to try
		// again after the user answers. The cast requires an Activity context.
		ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, REQUEST_PERMISSION);
		return false;
	}

	/**
	 * A copy of the data in CasasCuidado/Databases, named by the current moment. Once the folder
	 * holds more than 10 files, the oldest one goes, as in MainActivity.backupDBRealm. Throws when
	 * the copy can't be made, so the caller keeps the backup pending.
	 */
	public void backupDBRealm() {
		if (!statusPermissionWriteExternalStorage()) {
			throw new SecurityException("Sin permiso para escribir la copia de seguridad");
		}
		File folder = new File(Environment.getExternalStorageDirectory(), DIRECTORY_BACKUPS);
		folder.mkdirs();
		// For example "nudito-data-" followed by the 14-digit stamp and ".realm", so sorting the
		// names sorts them by time.
		File backup = new File(folder, "nudito-data-" + getCurrentDateFlat() + ".realm");
		File[] backups = folder.listFiles();
		// Counted before the new copy is written: with eleven or more files already in the folder,
		// the first by name goes.
		if (backups.length > 10) {
			backup.delete();
			// Files compare by path, and the shared prefix leaves the stamp to decide, so index 0
			// is the oldest.
			Arrays.sort(backups);
			backups[0].delete();
		}
		// try-with-resources closes the instance once the copy is written.
		try (Realm realm = Realm.getDefaultInstance()) {
			realm.writeCopyTo(backup);
		}
		showToast("Se ha creado la Copia de Seguridad con éxito");
	}

	public void logout() {
		new AlertDialog.Builder(context)
				.setMessage("¿Estás seguro que quieres cerrar sesión?")
				.setCancelable(true)
				.setPositiveButton("Sí", (dialog, id) -> logoutForced())
				.setNegativeButton("No", null)
				.show();
	}

	/**
	 * Ends the session and shows the login screen.
	 */
	public void logoutForced() {
		// Only "user" is removed; other stored values, such as the visit number, stay.
		new SPClass(context).deleteSP("user");
		new FunctionsApp(context).goLoginActivity();
	}
}
