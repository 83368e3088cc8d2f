package cn.obribex.jsdljyrrs;

import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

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
