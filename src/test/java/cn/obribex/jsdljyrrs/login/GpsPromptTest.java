/*
 * When GPS is off at launch, the app asks the user to open the location settings, and the button
 * leaves the app with the settings intent. After GPS is switched on and the user comes back,
 * password login shows with no dialog left.
 */
package cn.obribex.jsdljyrrs.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.provider.Settings;

import org.junit.Test;

import cn.obribex.jsdljyrrs.JobTest;

public class GpsPromptTest extends JobTest {

    @Test
    public void gpsOffAsksToOpenTheLocationSettings() {
        start().gpsSwitch(false);
        device.launch(null);
        assertEquals("请打开GPS连接", device.text("alertTitle"));
        device.tap("button1");
        // The intent that left the app targets the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, device.outside().getAction());

        device.gpsSwitch(true);
        device.back();
        assertEquals(LoginWithPasswordActivity.class, device.activity().getClass());
        assertNull(device.dialog());
    }
}
