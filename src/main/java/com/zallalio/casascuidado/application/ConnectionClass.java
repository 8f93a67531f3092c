/*
 * Builds both ways of reaching the office from the values ChangeConnectionActivity stores under
 * the key constants here: a new JDBC connection per call and a new Retrofit client per call.
 * Neither is cached, so changed settings take effect on the next call.
 */
package com.zallalio.casascuidado.application;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zallalio.casascuidado.api.CasasApi;

import java.sql.Connection;
import java.sql.DriverManager;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The office's servers, as the connection settings name them: the SQL Server through jTDS and the
 * web service behind CasasApi.
 */
public class ConnectionClass {

	/**
	 * Keys into SPClass's preferences, shared with ChangeConnectionActivity.
	 */
	public static final String SERVER = "server", PORT = "port", SQL_USER = "sql_user",
			SQL_PASSWORD = "sql_password", API_URL = "api_url";

	private final SPClass spClass;

	public ConnectionClass(Context context) {
		spClass = new SPClass(context);
	}

	/**
	 * The connection to the Casas_Cuidado database, or null when it can't be made. Parameters are
	 * written into the SQL text by the driver (prepareSQL=0), and login waits at most 10 seconds.
	 */
	public Connection ConnectionMDS() {
		String url = "jdbc:jtds:sqlserver://" + spClass.strGetSP(SERVER) + ":" + spClass.strGetSP(PORT)
				+ "/Casas_Cuidado;prepareSQL=0;loginTimeout=10";
		try {
			// Loading the jTDS class registers it with DriverManager.
			Class.forName("net.sourceforge.jtds.jdbc.Driver");
			// Blocks on the network, so its callers, loginTask and ServerCheckTask, run it off the
			// main thread.
			return DriverManager.getConnection(url, spClass.strGetSP(SQL_USER), spClass.strGetSP(SQL_PASSWORD));
		} catch (Exception ex) {
			Log.e("ConnectionMDS", "" + ex);
			return null;
		}
	}

	/**
	 * The web service at the saved address; its answers come back on the main thread.
	 */
	public CasasApi ConnectionApi() {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		return new Retrofit.Builder()
				.baseUrl(spClass.strGetSP(API_URL))
				.addConverterFactory(GsonConverterFactory.create())
				.callbackExecutor(mainHandler::post)
				.build()
				.create(CasasApi.class);
	}
}
