package cn.obribex.jsdljyrrs;

import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Map;

import standin.Device;
import standin.StandIns;
import standin.Store;

/**
 * Base of the job tests: each test gets a fresh set of stand-ins from the data file, and starts
 * the app through the device as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    protected Device device;

    @Before
    public void freshStandIns() {
        StandIns.start(Paths.get("stubs/data/dispatch.json"));
        Device.startStandIns();
    }

    /**
     * Each device is a fresh app process, but the tests share one JVM, where two libraries keep
     * static state: FileProvider's cached roots (the previous test's files directory, so
     * getUriForFile throws) and the AMap location library's last GPS fix (com.loc.g.j and
     * com.loc.fk.g of location 5.5.0, which a new client delivers at once). Both are cleared.
     */
    @Before
    public void freshProcess() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        Map<?, ?> cache = (Map<?, ?>) roots.get(null);
        synchronized (cache) {
            cache.clear();
        }
        for (String[] f : new String[][]{{"com.loc.g", "j"}, {"com.loc.fk", "g"}}) {
            Field lastFix = Class.forName(f[0]).getDeclaredField(f[1]);
            lastFix.setAccessible(true);
            lastFix.set(null, null);
        }
    }

    /**
     * Closes the test's app: its screens are destroyed and its services stopped, so that no timer
     * or poller of theirs runs on into the next test against its stand-ins.
     */
    @After
    public void closeApp() {
        if (device != null) {
            device.quit();
        }
    }

    protected Store store() {
        return StandIns.store();
    }

    /** The splash screen after the privacy consent has been given once. */
    protected Device start() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("acceptService", true).commit();
        device = new Device();
        return device;
    }

    /** Logs in with the password screen; the device then shows the user's home screen. */
    protected Device login(String user, String password) {
        start();
        device.type("name", user);
        device.type("password", password);
        device.tap("login_btn_layout");
        return device;
    }
}
