/*
 * Tests the rescue screen's menu. The dial entries send tel: intents outside the app and write one
 * operation log. The QR entry shows a dialog fragment. The add menu also ends a rescue early, as
 * an empty run or a deadhead. The typed reason is saved on the rescue and recorded as a special
 * ending with opType 1 or 2. The timeline then shows the ending's row in place of later steps,
 * with the finish button.
 */
package cn.obribex.jsdljyrrs.reccuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import cn.obribex.jsdljyrrs.R;

public class RescueMenuTest extends RescueJobTest {

    @Test
    public void theMenuDialsDispatchAndTheReporterAndShowsTheQrCode() {
        RecuseActivity rescue = open("10003", "wf123456", "ev-1003");
        device.menu("rl_lxdd");
        assertEquals("tel:02584400110", device.outside().getDataString());
        // Back returns from the dialer before the next menu entry is used.
        device.back();
        device.menu("rl_dsr");
        assertEquals("tel:13851000003", device.outside().getDataString());
        device.back();
        // The two dials leave exactly one operation log in the store.
        assertEquals(1, store().opLogs().size());
        device.menu("layout_qrcode");
        // The dialog is found by tag on the activity that open returned.
        assertNotNull(rescue.getSupportFragmentManager().findFragmentByTag("qrCodeDialog"));
    }

    @Test
    public void anEmptyRunReasonEndsTheRescueWithItsRow() {
        open("10002", "lq123456", "ev-1012");
        device.tap("iv_add");
        // For ev-1012 the menu offers the empty run but not the deadhead.
        assertTrue(shown("rl_fk"));
        assertFalse(shown("rl_ks"));
        device.tap("rl_fk");
        device.type("et_text", "到达后未发现车辆");
        device.tap("tv_submit");

        JSONObject r = store().rescue("ev-1012");
        assertEquals("到达后未发现车辆", r.getString("rescueDesc_leaveOff"));
        // An empty run is opType 1; the deadhead test below expects 2.
        assertEquals(1, store().specialEndings().get(0).getIntValue("opType"));
        device.activity(RecuseActivity.class);
        assertEquals(hms(r.getDate("rescueDate_leaveOff")), text("item_fangkong", R.id.time_recuse));
        // After an empty run the set-out row is gone; after a deadhead the rescue row is gone.
        assertFalse(shown("item_setOut"));
        assertTrue(shown("finish_recuse"));
    }

    @Test
    public void aDeadheadReasonEndsTheRescueWithItsRow() {
        open("10003", "wf123456", "ev-1003");
        device.tap("iv_add");
        assertTrue(shown("rl_fk"));
        device.tap("rl_ks");
        device.type("et_text", "车辆已自行驶离");
        device.tap("tv_submit");

        JSONObject r = store().rescue("ev-1003");
        assertEquals("车辆已自行驶离", r.getString("rescueDesc_changtong"));
        assertEquals(2, store().specialEndings().get(0).getIntValue("opType"));
        device.activity(RecuseActivity.class);
        assertEquals(hms(r.getDate("rescueDate_changtong")), text("item_kongshi", R.id.time_recuse));
        assertFalse(shown("item_rescue"));
        assertTrue(shown("finish_recuse"));
    }
}
