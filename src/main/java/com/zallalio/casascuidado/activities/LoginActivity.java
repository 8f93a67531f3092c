/*
 * onCreate first lets FunctionsApp check for a stored session and, if there is one, for a visit in
 * progress, then wires the form. login requires both fields and hands them to loginTask. loginTask
 * runs the validation stored procedure off the main thread and returns a number. Above 0 is the
 * supervisor, stored as "user" before going to the main screen; 0 is a refusal; -1 is a connection
 * problem. The connection button opens ChangeConnectionActivity through FunctionsApp.
 */
package com.zallalio.casascuidado.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.zallalio.casascuidado.R;
import com.zallalio.casascuidado.application.BaseApp;
import com.zallalio.casascuidado.application.FunctionsApp;
import com.zallalio.casascuidado.application.SPClass;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Launcher. A stored session goes straight to the main screen (and to the visit in progress);
 * otherwise the supervisor's user and password are checked on the SQL Server.
 */
public class LoginActivity extends AppCompatActivity {
    EditText edtUsuario, edtContrasena;
    Button cmdLogin, cmdConexion;

    BaseApp baseApp = new BaseApp(this);
    FunctionsApp functionsApp = new FunctionsApp(this);
    SPClass spClass = new SPClass(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle("Iniciar sesión");

        functionsApp.sessionVerify();
        if (functionsApp.returnSessionVerify()) {
            functionsApp.inVisitVerify();
        }

        edtUsuario = findViewById(R.id.edtUsuario);
        edtContrasena = findViewById(R.id.edtContrasena);
        cmdLogin = findViewById(R.id.cmdLogin);
        cmdConexion = findViewById(R.id.cmdConexion);

        cmdLogin.setOnClickListener(v -> login());
        cmdConexion.setOnClickListener(v -> functionsApp.goChangeConnection());
    }

    public void login() {
        // Only the user is trimmed; the password is sent exactly as typed.
        String lcUsuario = edtUsuario.getText().toString().trim();
        String lcContrasena = edtContrasena.getText().toString();

        if (lcUsuario.isEmpty() || lcContrasena.isEmpty()) {
            baseApp.showToast("Escribe tu usuario y tu contraseña");
        } else {
            new loginTask(lcUsuario, lcContrasena).execute();
        }
    }

    /**
     * Answers the supervisor's number, 0 for a wrong user or password, or -1 when the server can't
     * be reached.
     */
    private class loginTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Held as fields because execute() is called without parameters.
         */
        final String lcUsuario, lcContrasena;

        loginTask(String lcUsuario, String lcContrasena) {
            this.lcUsuario = lcUsuario;
            this.lcContrasena = lcContrasena;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int lnSupervisor = 0;
            // Prepared on a new connection; null means either no connection or a failed prepare,
            // and both are reported as -1.
            PreparedStatement loComando = baseApp.execute_SP("EXECUTE Casas_Cuidado.dbo.Valida_Login_Android ?, ?");

            if (loComando == null) {
                return -1;
            }
            try {
                // Bound by position to the two ? of the EXECUTE text.
                loComando.setString(1, lcUsuario);
                loComando.setString(2, lcContrasena);

                ResultSet Datos = loComando.executeQuery();
                // If several rows come back, the last row's supervisor wins; no rows at all leave
                // 0.
                while (Datos.next()) {
                    lnSupervisor = Datos.getInt("supervisor");
                }
                loComando.getConnection().close();
            } catch (Exception ex) {
                baseApp.showLog("Error en SP Valida_Login_Android: " + ex);
                return -1;
            }
            return lnSupervisor;
        }

        @Override
        protected void onPostExecute(Integer lnSupervisor) {
            // Runs on the main thread, so toasts and navigation are allowed here.
            if (lnSupervisor > 0) {
                spClass.intSetSP("user", lnSupervisor);
                functionsApp.goMainActivity();
            } else if (lnSupervisor == 0) {
                baseApp.showToast("Usuario o contraseña incorrectos");
            } else {
                baseApp.showToast("No se pudo establecer conexión con el Servidor");
            }
        }
    }
}
