/*
 * Base class for the app's Robolectric tests. Before each test it starts an OfficeServer fed from
 * stubs/server/casas.txt and recording into a temporary folder. It then points the app's saved
 * connection settings (server, SQL port, SQL user and password, API URL) at that server, and
 * grants storage and location permissions. After each test the server is closed. Subclasses call
 * loadOfficeData to fill Realm as a sync would, and waitFor to let background work finish.
 */
package com.zallalio.casascuidado;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.zallalio.casascuidado.activities.MainActivity;
import com.zallalio.casascuidado.application.ConnectionClass;
import com.zallalio.casascuidado.application.SPClass;

import office.OfficeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the app against the office stand-in (stubs/server) started on free ports of this
 * machine, with the connection settings pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class OfficeTest {
    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so recorded requests
     * and photo files never carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected OfficeServer office;
    protected Application app;
    protected SPClass settings;

    @Before
    public void startOffice() throws Exception {
        // Both ports are passed as 0. The ports actually in use are read back through sqlPort()
        // and httpPort() when the settings are written below.
        office = new OfficeServer(0, 0, Paths.get("stubs/server/casas.txt"), folder.newFolder("record").toPath());
        app = RuntimeEnvironment.getApplication();
        settings = new SPClass(app);
        settings.strSetSP(ConnectionClass.SERVER, "localhost");
        settings.strSetSP(ConnectionClass.PORT, "" + office.sqlPort());
        settings.strSetSP(ConnectionClass.SQL_USER, "casas_app");
        settings.strSetSP(ConnectionClass.SQL_PASSWORD, "Cuidado.2024");
        settings.strSetSP(ConnectionClass.API_URL, "http://localhost:" + office.httpPort() + "/api/");
        // Permissions are granted up front so that backups and visits can start. Tests that need
        // refusals deny them again themselves.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stopOffice() throws Exception {
        // Tests that close the office themselves get a second close here.
        office.close();
    }

    /** The supervisor 7's houses, questions and children, loaded as the sync loads them. */
    protected MainActivity loadOfficeData() {
        // User 7 marks a session, so MainActivity loads that supervisor's data when loadData runs.
        settings.intSetSP("user", 7);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.loadData();
        return main;
    }

    /** Lets the main looper and the app's threads run until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Sets a 20 000 ms real-time deadline. Each pass advances the main looper 100 ms of
        // simulated time, so posted callbacks run, then sleeps 20 ms so the app's threads
        // progress. A condition that never holds therefore fails after about 20 seconds with the
        // given description.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("Timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption is turned into an AssertionError, which ends the test instead of
                // being ignored.
                throw new AssertionError(e);
            }
        }
    }
}
