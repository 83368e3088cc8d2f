/*
 * Tests login through the WeWork client. Without a signed-in account the app asks the user to
 * install it. With the property naming user 10002, the app sends that user's code to the login
 * endpoint and opens the on-duty screen.
 */
package cn.obribex.jsdljyrrs.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cn.obribex.jsdljyrrs.JobTest;
import cn.obribex.jsdljyrrs.homepage.OffWorkActivity;
import cn.obribex.jsdljyrrs.utils.MyApplication;
import standin.StandIns;

public class WeWorkLoginTest extends JobTest {

    @Test
    public void signedInWeWorkAccountOpensThatUsersHomeScreen() {
        start().launch("LoginActivity");
        device.tap("login_btn_layout");
        // Without the property the client counts as not installed, and the login screen stays.
        assertEquals("请先安装企业微信", device.lastToast());
        assertEquals(LoginActivity.class, device.activity().getClass());

        // The property names the signed-in account. It is cleared in finally so that later tests
        // see no client.
        System.setProperty("jsdljyrrs.wework", "10002");
        try {
            device.tap("login_btn_layout");
        } finally {
            System.clearProperty("jsdljyrrs.wework");
        }
        assertEquals(OffWorkActivity.class, device.activity().getClass());
        assertEquals("10002", MyApplication.getInstance().getUserInfoBean().getUserId());
        // The code sent to the server is built from the account.
        assertTrue(StandIns.requests().contains("GET /kg_fksc/app/applogin?code=ww-10002&province=32"));
    }
}
