/*
 * Drives LoginModuleImpl's phonelogin directly, with the password login screen as its view. A
 * number that belongs to no company member is refused with a toast. A member's number logs in as
 * that user and opens the home screen.
 */
package cn.obribex.jsdljyrrs.login;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import cn.obribex.jsdljyrrs.JobTest;
import cn.obribex.jsdljyrrs.homepage.WorkActivity;
import cn.obribex.jsdljyrrs.login.module.impl.LoginModuleImpl;
import cn.obribex.jsdljyrrs.utils.MyApplication;

/** No screen calls phonelogin: the module is driven as a login view would drive it. */
public class PhoneLoginTest extends JobTest {

    @Test
    public void phoneNumberLogsTheUserInAndOpensTheHomeScreen() {
        start();
        LoginWithPasswordActivity view = device.activity(LoginWithPasswordActivity.class);
        new LoginModuleImpl(view).phonelogin("13900000000");
        // settle lets the asynchronous login answer reach the view before the toast is checked.
        device.settle();
        assertEquals("非企业成员无法登录", device.lastToast());

        // This number belongs to 10001, who is off duty, so standby opens.
        new LoginModuleImpl(view).phonelogin("13800000001");
        device.settle();
        assertEquals(WorkActivity.class, device.activity().getClass());
        assertEquals("10001", MyApplication.getInstance().getUserInfoBean().getUserId());
    }
}
