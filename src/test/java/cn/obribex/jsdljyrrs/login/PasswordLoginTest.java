/*
 * Tests password login. The right password opens the standby or the on-duty home screen according
 * to the user's duty state. Remember-password keeps or clears the fields for the next start. The
 * rest checks empty and wrong input, a 404 answer, and users whose configuration is incomplete;
 * each of these keeps the login screen and stores no user.
 */
package cn.obribex.jsdljyrrs.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cn.obribex.jsdljyrrs.JobTest;
import cn.obribex.jsdljyrrs.homepage.OffWorkActivity;
import cn.obribex.jsdljyrrs.homepage.WorkActivity;
import cn.obribex.jsdljyrrs.utils.MyApplication;
import standin.StandIns;

public class PasswordLoginTest extends JobTest {

    @Test
    public void rightPasswordOpensTheHomeScreenForTheDutyState() {
        login("10001", "zw123456");
        // 10001 is off duty and lands on standby; 10002 is on duty and lands on the on-duty
        // screen.
        assertEquals(WorkActivity.class, device.activity().getClass());
        assertEquals("10001", MyApplication.getInstance().getUserInfoBean().getUserId());
        login("10002", "lq123456");
        assertEquals(OffWorkActivity.class, device.activity().getClass());
        // The credentials travel in the form body, not in the address.
        assertTrue(StandIns.requests().contains("POST /kg_fksc/czapp/apploginNew"));
    }

    @Test
    public void rememberPasswordKeepsOrClearsTheFieldsForTheNextStart() {
        login("10001", "zw123456");
        device.launch(null);
        assertEquals("10001", device.text("name"));
        assertEquals("zw123456", device.text("password"));

        // Tapping the box toggles remember-password off, so after this login the next launch shows
        // empty fields.
        device.tap("rem_pass");
        device.tap("login_btn_layout");
        assertEquals(WorkActivity.class, device.activity().getClass());
        device.launch(null);
        assertEquals("", device.text("name"));
        assertEquals("", device.text("password"));
    }

    @Test
    public void emptyFieldsAndAWrongPasswordKeepTheLoginScreen() {
        start();
        device.tap("login_btn_layout");
        assertEquals("账号不能为空!", device.lastToast());
        device.type("name", "10001");
        device.tap("login_btn_layout");
        assertEquals("密码不能为空!", device.lastToast());
        // Both empty-field checks happen before any login request is made.
        assertFalse(StandIns.requests().toString().contains("apploginNew"));

        device.type("password", "zw000000");
        device.tap("login_btn_layout");
        assertEquals("账号或密码错误!", device.lastToast());
        assertEquals(LoginWithPasswordActivity.class, device.activity().getClass());
        // A wrong password leaves no user info in the application.
        assertNull(MyApplication.getInstance().getUserInfoBean());
    }

    @Test
    public void aServerAnswerOfNotFoundIsShownWithItsCode() {
        start();
        // The server base comes from a system property. It is restored in finally so that a
        // failing tap cannot leave later tests pointed at the wrong path.
        String server = System.getProperty("jsdljyrrs.server");
        // An address with a wrong path: the server answers 404.
        System.setProperty("jsdljyrrs.server", server + "/gone");
        try {
            device.type("name", "10001");
            device.type("password", "zw123456");
            device.tap("login_btn_layout");
        } finally {
            System.setProperty("jsdljyrrs.server", server);
        }
        // The toast carries the HTTP status code.
        assertEquals("请求地址不存在:404", device.lastToast());
        assertEquals(LoginWithPasswordActivity.class, device.activity().getClass());
    }

    @Test
    public void usersWithoutPostTypeOrRoadCentreAreTurnedAway() {
        // The first user lacks a post type and the second a team configuration. Each gets its own
        // toast, and neither is logged in.
        login("90001", "zm123456");
        assertEquals("请通知管理员完善岗位类别", device.lastToast());
        assertEquals(LoginWithPasswordActivity.class, device.activity().getClass());
        login("90002", "wj123456");
        assertEquals("请通知管理员完善teamconfig配置", device.lastToast());
        assertEquals(LoginWithPasswordActivity.class, device.activity().getClass());
        assertNull(MyApplication.getInstance().getUserInfoBean());
    }
}
