package cn.obribex.jsdljyrrs.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import cn.obribex.jsdljyrrs.JobTest;
import cn.obribex.jsdljyrrs.homepage.widget.ShowPercentView;
import standin.Device;

/** The standby screen (待岗): figures, going on duty, a refusal, and Back. */
public class StandbyTest extends JobTest {

    @Test
    public void standbyShowsTheFiguresTheDispatchCentreComputes() {
        login("10001", "zw123456");
        device.activity(WorkActivity.class);
        // 张伟's one rescue in 30 days (ev-1009): arrival minutes from its dates, its kilometres.
        JSONObject r = store().rescue("ev-1009");
        // Whole minutes from dispatch to arrival. The division by 60000 drops any seconds, so
        // 1,530,000 ms becomes 25 minutes.
        long minutes = (r.getDate("rescueDate_daoda").getTime() - r.getDate("rescueDate").getTime()) / 60000L;
        // The gauge's percent field is private, so it is read by reflection and compared with the
        // arrival minutes.
        int shown = ReflectionHelpers.getField(device.find("myShowPercentView", ShowPercentView.class), "percent");
        assertEquals(minutes, shown);
        assertEquals("1", device.text("val_recuse_count"));
        assertEquals(String.valueOf(store().gpsKm(r)), device.text("recuse_km"));
        assertEquals("宁清一队·南京清障一队", device.text("tx_unitinfo"));
        // dept-nj1 manages G2 both ways and G42 one way (the data file).
        assertEquals(3, device.find("listroad", ListView.class).getAdapter().getCount());
        // The index request carried the logged-in user's id.
        assertTrue(Gestures.last("getUserRecuseInfoOfIndex").contains("userId=10001"));
    }

    @Test
    public void goingOnDutyOpensTheOnDutyScreen() {
        login("10001", "zw123456");
        device.tap("workbutton");
        device.activity(OffWorkActivity.class);
        assertTrue(store().user("10001").getBooleanValue("working"));
        // The store appends duty changes, so the last one is the change this tap caused.
        JSONObject change = store().dutyChanges().get(store().dutyChanges().size() - 1);
        assertEquals("online", change.getString("action"));
        assertEquals("rc-nj", change.getString("f_roadcenterid"));
        assertEquals("dept-nj1", change.getString("f_departmentid"));
    }

    @Test
    public void aRefusalShowsTheServersTextAndTheButtonWorksAgain() {
        login("10001", "zw123456");
        // The store refuses this user with the given text. The app shows that text after its
        // "服务器返回:" prefix and leaves the user off duty.
        store().refuseDuty("10001", "fail:车辆未就绪");
        device.tap("workbutton");
        device.activity(WorkActivity.class);
        assertEquals("服务器返回:fail:车辆未就绪", device.lastToast());
        assertFalse(store().user("10001").getBooleanValue("working"));
        // Null lifts the refusal, so the same button now works and opens the on-duty screen.
        store().refuseDuty("10001", null);
        device.tap("workbutton");
        device.activity(OffWorkActivity.class);
    }

    @Test
    public void backAsksBeforeExitingAndCancelStays() {
        // 确定 would run System.exit(0); the test only cancels.
        login("10001", "zw123456");
        device.back();
        assertEquals("确定退出?", device.text("dialog_alert_content"));
        device.tap("btn_cancel");
        // Cancel only dismisses the dialog; the standby screen stays.
        assertNull(device.dialog());
        device.activity(WorkActivity.class);
    }

    @Test
    public void withoutUserInfoTheScreenOpensWithoutUnitInfo() {
        // The Device is built straight on the activity with no login, so no user info exists and
        // the unit label stays empty.
        device = new Device(WorkActivity.class);
        device.activity(WorkActivity.class);
        assertEquals("", device.text("tx_unitinfo"));
    }
}
