/*
 * Tests the signature page opened from the rescue screen. It loads from the server setting into a
 * bridge web view. The page's call to hello through the "test" JavaScript interface closes it,
 * back to the rescue screen. Without the server setting the page URL starts with https.
 */
package cn.obribex.jsdljyrrs.reccuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.junit.Test;

import standin.Device;

public class SignatureTest extends RescueJobTest {

    @Test
    public void theSignaturePageLoadsThroughTheServerSettingAndClosesWhenThePageCallsHello() {
        RecuseActivity rescue = open("10002", "lq123456", "ev-1004");
        SignatureActivity.newIntence(rescue);
        device.settle();
        device.activity(SignatureActivity.class);
        BridgeWebView page = device.find("webView", BridgeWebView.class);
        // The query value is fixed as it stands.
        assertEquals(Device.server() + "/signature/index.html?__hbt=1600844511507", shadowOf(page).getLastLoadedUrl());

        ((SignatureActivity.AndroidtoJs) shadowOf(page).getJavascriptInterface("test")).hello("signed");
        device.settle();
        device.activity(RecuseActivity.class);
    }

    @Test
    public void withoutTheServerSettingThePageIsRequestedOverHttps() {
        RecuseActivity rescue = open("10002", "lq123456", "ev-1004");
        // clearProperty returns the old value, which the finally block restores so later tests
        // keep their server even if opening throws.
        String server = System.clearProperty("jsdljyrrs.server");
        try {
            SignatureActivity.newIntence(rescue);
            device.settle();
        } finally {
            System.setProperty("jsdljyrrs.server", server);
        }
        // Read after the restore; the page was already loaded without the setting.
        String url = shadowOf(device.find("webView", BridgeWebView.class)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://"));
    }
}
