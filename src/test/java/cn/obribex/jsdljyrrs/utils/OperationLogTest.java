/*
 * Logs in, opens the first event of the home list, which leads to RecuseActivity, and calls the
 * party from its menu. It then checks that a dial intent left the app and that the dispatch data
 * holds exactly one operation log and one unified log, both naming user 10002.
 */
package cn.obribex.jsdljyrrs.utils;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.util.List;

import cn.obribex.jsdljyrrs.JobTest;
import cn.obribex.jsdljyrrs.reccuse.RecuseActivity;

public class OperationLogTest extends JobTest {

    @Test
    public void diallingThePartyIsLoggedByTheDispatchCentre() {
        login("10002", "lq123456");
        device.item("swipe_listView", 0);
        assertEquals(RecuseActivity.class, device.activity().getClass());
        device.tap("iv_add");
        device.tap("rl_dsr");
        assertEquals(Intent.ACTION_DIAL, device.outside().getAction());

        // Each list must hold exactly one entry, so a single dial must not be recorded twice.
        List<JSONObject> ops = store().opLogs();
        assertEquals(1, ops.size());
        assertEquals("10002", ops.get(0).getString("operateId"));
        assertEquals("李强", ops.get(0).getString("operateName"));
        assertEquals("dept-nj1", ops.get(0).getString("deptId"));
        assertEquals(4, ops.get(0).getIntValue("operateType"));
        List<JSONObject> actions = store().unifyLogs();
        assertEquals(1, actions.size());
        assertEquals("10002", actions.get(0).getString("userId"));
        assertEquals("当事人电话", actions.get(0).getString("action"));
    }
}
