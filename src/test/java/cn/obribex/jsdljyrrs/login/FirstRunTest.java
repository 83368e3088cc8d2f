/*
 * Tests the first start of the app, when the terms dialog is shown. Both terms links open the
 * agreement web screen and Back returns to the splash. Consent leads to password login, and the
 * consent is kept across launches. The second test shows that consent also works on the dialog
 * restored after the splash screen is recreated.
 */
package cn.obribex.jsdljyrrs.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import cn.obribex.jsdljyrrs.JobTest;
import cn.obribex.jsdljyrrs.R;
import standin.Device;

public class FirstRunTest extends JobTest {

    @Test
    public void bothLinksOpenTheAgreementAndConsentLeadsToPasswordLogin() {
        // A fresh Device starts the app with no stored consent, so the terms dialog is showing.
        device = new Device();
        assertNotNull(device.dialog());
        device.tapLink("tv_content", "《用户协议》");
        assertEquals(PrivacyServicesWebActivity.class, device.activity().getClass());
        device.back();
        device.tapLink("tv_content", "《隐私政策》");
        assertEquals(PrivacyServicesWebActivity.class, device.activity().getClass());
        device.back();
        // After each link and Back, the splash and its dialog are still in place.
        assertEquals(SplashActivity.class, device.activity().getClass());

        device.tap("tv_sure");
        assertEquals(LoginWithPasswordActivity.class, device.activity().getClass());
        // The consent is kept: the next start goes straight to the login screen.
        device.launch(null);
        assertEquals(LoginWithPasswordActivity.class, device.activity().getClass());
        assertNull(device.dialog());
    }

    @Test
    public void consentOnTheDialogOfARecreatedScreenLeadsToPasswordLogin() {
        // setup() runs the activity through create, start and resume, so the dialog is already
        // attached when the activity is recreated.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.recreate(); // e.g. the phone is turned while the terms are shown
        // After recreation the restored dialog is the first fragment. Its consent button is
        // clicked directly, without going through Device.
        Fragment dialog = splash.get().getSupportFragmentManager().getFragments().get(0);
        dialog.getView().findViewById(R.id.tv_sure).performClick();
        // Idling the main looper for 500 ms lets any delayed start of the next screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(LoginWithPasswordActivity.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
