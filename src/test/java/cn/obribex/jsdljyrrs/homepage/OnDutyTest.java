package cn.obribex.jsdljyrrs.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import cn.obribex.jsdljyrrs.JobTest;
import cn.obribex.jsdljyrrs.beans.EventInfoBean;
import cn.obribex.jsdljyrrs.eventinfo.AcceptRecuseActivity;
import cn.obribex.jsdljyrrs.reccuse.RecuseActivity;
import cn.obribex.jsdljyrrs.service.GpsTcpReportService;
import cn.obribex.jsdljyrrs.severeweather.SwRescueActivity;
import cn.obribex.jsdljyrrs.utils.MyApplication;

/** The on-duty screen (待命中): the event list, opening an event, 下班 and Back. */
public class OnDutyTest extends JobTest {

    private List<String> eventIds() {
        ListView lv = device.find("swipe_listView", ListView.class);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            ids.add(((EventInfoBean) lv.getAdapter().getItem(i)).getF_eventid());
        }
        return ids;
    }

    @Test
    public void theListHoldsTheOpenEventsOfTheUsersDepartmentNewestFirst() {
        login("10002", "lq123456");
        assertEquals(List.of("ev-1012", "ev-1001", "ev-1005", "ev-1002", "ev-1003", "ev-1006", "ev-1004"), eventIds());
        // Not ev-1007 (on the Wuxi department's roads), nor the closed ev-1008 and ev-1009.
        assertTrue(Gestures.last("getAllByRoadManage").contains("deptId=dept-nj1&clientType=1&userId=10002"));
    }

    @Test
    public void anEventOpensByWhetherTheUserHasAcceptedItAndItsType() {
        login("10002", "lq123456");
        device.item("swipe_listView", 6);   // ev-1004, clearing, 李强 in its crew
        device.activity(RecuseActivity.class);
        assertEquals("ev-1004", MyApplication.getInstance().getEventInfoBean().getF_eventid());
        device.back();
        device.item("swipe_listView", 5);   // ev-1006, severe weather, 李强 in its crew
        device.activity(SwRescueActivity.class);
        device.back();
        device.item("swipe_listView", 1);   // ev-1001, nobody has accepted it
        device.activity(AcceptRecuseActivity.class);
        assertTrue(Gestures.last("judgeIsAccept").contains("eventId=ev-1001"));
    }

    @Test
    public void pullingDownReloadsTheList() {
        login("10002", "lq123456");
        store().closeEvent("ev-1001");
        int before = Gestures.requests("getAllByRoadManage").size();
        device.pull("swipe_swipe");
        assertEquals(before + 1, Gestures.requests("getAllByRoadManage").size());
        assertFalse(eventIds().contains("ev-1001"));
        assertEquals(6, eventIds().size());
        // The spinner is put away: the list is back at its place.
        assertEquals(0f, device.find("swipe_listView").getTranslationY(), 0f);
    }

    @Test
    public void goingOffDutyReturnsToStandby() {
        login("10002", "lq123456");
        device.tap("offworkbutton");
        device.activity(WorkActivity.class);
        assertFalse(store().user("10002").getBooleanValue("working"));
    }

    @Test
    public void backAsksBeforeExitingAndCancelKeepsReporting() {
        // 确定 would stop GpsTcpReportService and run System.exit(0); the test only cancels.
        login("10002", "lq123456");
        device.back();
        assertEquals("确定退出?", device.text("dialog_alert_content"));
        device.tap("btn_cancel");
        assertNull(device.dialog());
        device.activity(OffWorkActivity.class);
        assertTrue(device.services().stream().anyMatch(s -> s instanceof GpsTcpReportService));
    }
}
