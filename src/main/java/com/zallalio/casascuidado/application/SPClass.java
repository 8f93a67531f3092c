/*
 * Static accessors over one private preferences file, each with a fixed default for a missing key:
 * 0, "ND" or false. The constructor only sets the shared static context. Every new SPClass
 * therefore replaces it for all callers, and the static methods use whichever context was set
 * last.
 */
package com.zallalio.casascuidado.application;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and session values, kept in shared preferences. Activities build it in
 * their field initialisers and also call it statically, so the context is static, like
 * FunctionsApp's, and only used when a method runs.
 */
public class SPClass {

	private static final String PREFERENCES = "casascuidado";
	private static Context context;

	public SPClass(Context context) {
		SPClass.context = context;
	}

	private static SharedPreferences preferences() {
		// Looked up on every call; Android hands back the same cached SharedPreferences object for
		// a name.
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static int intGetSP(String key) {
		return preferences().getInt(key, 0);
	}

	public static void intSetSP(String key, int value) {
		// apply updates memory at once and writes to disk in the background, so a read right after
		// sees the new value.
		preferences().edit().putInt(key, value).apply();
	}

	/**
	 * An unset key answers the literal "ND", which callers compare with ==.
	 */
	public static String strGetSP(String key) {
		return preferences().getString(key, "ND");
	}

	public static void strSetSP(String key, String value) {
		preferences().edit().putString(key, value).apply();
	}

	public static boolean boolGetSP(String key) {
		return preferences().getBoolean(key, false);
	}

	public static void boolSetSP(String key, boolean value) {
		preferences().edit().putBoolean(key, value).apply();
	}

	public static void deleteSP(String key) {
		preferences().edit().remove(key).apply();
	}
}
