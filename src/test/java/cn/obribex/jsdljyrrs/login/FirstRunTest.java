package cn.obribex.jsdljyrrs.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import cn.obribex.jsdljyrrs.JobTest;
import standin.Device;

public class FirstRunTest extends JobTest {

    @Test
    public void bothLinksOpenTheAgreementAndConsentLeadsToPasswordLogin() {
        device = new Device();
        assertNotNull(device.dialog());
        device.tapLink("tv_content", "《用户协议》");
        assertEquals(PrivacyServicesWebActivity.class, device.activity().getClass());
        device.back();
        device.tapLink("tv_content", "《隐私政策》");
        assertEquals(PrivacyServicesWebActivity.class, device.activity().getClass());
        device.back();
        assertEquals(SplashActivity.class, device.activity().getClass());

        device.tap("tv_sure");
        assertEquals(LoginWithPasswordActivity.class, device.activity().getClass());
        // The consent is kept: the next start goes straight to the login screen.
        device.launch(null);
        assertEquals(LoginWithPasswordActivity.class, device.activity().getClass());
        assertNull(device.dialog());
    }
}
