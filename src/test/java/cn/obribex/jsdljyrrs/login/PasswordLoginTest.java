package cn.obribex.jsdljyrrs.login;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import cn.obribex.jsdljyrrs.JobTest;
import cn.obribex.jsdljyrrs.homepage.OffWorkActivity;
import cn.obribex.jsdljyrrs.homepage.WorkActivity;

public class PasswordLoginTest extends JobTest {

    @Test
    public void rightPasswordOpensTheHomeScreenForTheDutyState() {
        login("10001", "zw123456");
        assertEquals(WorkActivity.class, device.activity().getClass());
        login("10002", "lq123456");
        assertEquals(OffWorkActivity.class, device.activity().getClass());
    }
}
