package cn.obribex.jsdljyrrs.homepage;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import cn.obribex.jsdljyrrs.JobTest;

/** Job tests whose screens take the device's position through the AMap client. */
abstract class RoadFixes extends JobTest {

    /** G2 京沪高速 K1020 (WGS-84), in dept-nj1's segment K1000–K1060. */
    static final double G2_K1020_LAT = 32.275, G2_K1020_LON = 119.325;

    /**
     * The device stands at this place: once the app listens, a GPS receiver gives a fix every
     * half second, until the app has what it waited for.
     */
    void stayAt(double lat, double lon, BooleanSupplier until) {
        for (int i = 0; i < 50 && !listening(); i++) {
            device.waitMs(100);
        }
        for (int i = 0; i < 30; i++) {
            device.gps(lat, lon, 0);
            device.waitMs(500);
            if (until.getAsBoolean()) {
                return;
            }
        }
        fail("the app did not take the fix");
    }

    static boolean listening() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        return !shadowOf(lm).getLocationUpdateListeners().isEmpty();
    }
}
