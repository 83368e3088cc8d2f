/*
 * Checks accepting an event from the car and crew picker. It covers which car and people go into
 * the acceptance sent to the server, and which screen follows for a clearance or a diversion
 * event. It also covers the refusals for a car that is already out or out of service. Crew members
 * are read back from the last acceptance's listUser, and each carries the chosen car and whether
 * it is the logged-in user.
 */
package cn.obribex.jsdljyrrs.eventinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import cn.obribex.jsdljyrrs.beans.EventInfoBean;
import cn.obribex.jsdljyrrs.homepage.OffWorkActivity;
import cn.obribex.jsdljyrrs.reccuse.RecuseActivity;
import cn.obribex.jsdljyrrs.severeweather.SwRescueActivity;

public class CarAndCrewTest extends TaskJobBase {

    /**
     * Toast for a car already out, with the same text for both task types, leading comma included.
     */
    private static final String BUSY = ",当前选择车辆已出车,请选择其他车辆";

    @Test
    public void userAcceptsWithAPartnerAndTheEventThenOpensAsAccepted() {
        openPicker("10002", "lq123456", "ev-1001");
        // The user taps their own entry, so the crew holds both 10002 and 10003.
        person("10002");
        car("car-nj-01");
        person("10003");
        device.tap("nextstep");
        device.activity(RecuseActivity.class);
        JSONObject a = lastAcceptance();
        assertEquals("success", a.getString("result"));
        // listUser is sent as a JSON string, not a nested array; lastCrew parses it.
        assertTrue(a.get("listUser") instanceof String);
        JSONArray crew = lastCrew();
        assertEquals(2, crew.size());
        for (int i = 0; i < 2; i++) {
            JSONObject m = crew.getJSONObject(i);
            assertEquals("car-nj-01", m.getString("f_rescue_carid"));
            // Only the logged-in user 10002 is flagged 1.
            assertEquals("10002".equals(m.getString("f_rescue_userid")) ? "1" : "0", m.getString("f_rescue_isloginuser"));
        }
        assertTrue(store().isAccepted("ev-1001", "10002") && store().isAccepted("ev-1001", "10003"));

        // Going back reaches the on-duty list. Opening the same event again now goes straight to
        // the rescue screen, because it has been accepted.
        device.back();
        device.activity(OffWorkActivity.class);
        device.item("swipe_listView", row("swipe_listView", o -> "ev-1001".equals(((EventInfoBean) o).getF_eventid())));
        device.activity(RecuseActivity.class);
    }

    @Test
    public void diversionAcceptOpensTheDiversionScreen() {
        openPicker("10002", "lq123456", "ev-1005");
        car("car-nj-02");
        device.tap("nextstep");
        device.activity(SwRescueActivity.class);
        // kind fenliu marks a diversion acceptance.
        assertEquals("fenliu", lastAcceptance().getString("kind"));
        assertTrue(store().isAccepted("ev-1005", "10002"));
    }

    @Test
    public void crewWithoutTheUserIsAcceptedAndTheAppGoesBackToTheList() {
        // User 50001 picks a car and one other person, but not themselves.
        openPicker("50001", "qj123456", "ev-1001");
        car("car-zh-01");
        // A car alone does not show the next step; at least one crew member is needed as well.
        assertFalse(nextStepShown());
        person("50002");
        assertTrue(nextStepShown());
        device.tap("nextstep");
        assertEquals("接收成功,两秒后返回列表!", alertTitle());
        // The alert promises a return after two seconds; 2500 ms leaves some margin.
        device.waitMs(2500);
        device.activity(OffWorkActivity.class);
        JSONArray crew = lastCrew();
        assertEquals(1, crew.size());
        // With a single member sent, that member carries f_rescue_isloginuser 1.
        assertEquals("1", crew.getJSONObject(0).getString("f_rescue_isloginuser"));
        assertTrue(store().isAccepted("ev-1001", "50002"));
        assertFalse(store().isAccepted("ev-1001", "50001"));
    }

    @Test
    public void aBusyCarIsRefusedForBothTaskTypesAndTheLastChosenCarComesFirst() {
        openPicker("10002", "lq123456", "ev-1001");
        // Before any choice, car-nj-01 heads the grid.
        assertEquals("car-nj-01", carAt(0).getF_rescue_carid());
        car("car-nj-04");
        device.tap("nextstep");
        assertEquals(BUSY, device.lastToast());
        device.activity(NewSelectCarAndUserActivity.class);
        // A refused accept leaves no rescue record.
        assertNull(store().rescue("ev-1001"));
        device.back();
        device.back();

        // Two backs return to the on-duty list, where the diversion event ev-1005 is opened.
        device.item("swipe_listView", row("swipe_listView", o -> "ev-1005".equals(((EventInfoBean) o).getF_eventid())));
        device.tap("textView9");
        // car-nj-04, chosen in the first attempt, now heads the grid even though its accept was
        // refused.
        assertEquals("car-nj-04", carAt(0).getF_rescue_carid());
        car("car-nj-05");
        device.tap("nextstep");
        assertEquals(BUSY, device.lastToast());
        assertNull(store().fenliuTask("ev-1005"));
    }

    @Test
    public void aCarOutOfServiceCannotBePicked() {
        openPicker("10002", "lq123456", "ev-1002");
        car("car-nj-03");
        // car-nj-03 is out of service, so picking it alone shows no next step.
        assertFalse(nextStepShown());
        car("car-nj-01");
        // Tapping car-nj-03 after car-nj-01 leaves car-nj-01 chosen, as the crew sent shows.
        car("car-nj-03");
        device.tap("nextstep");
        device.activity(RecuseActivity.class);
        assertEquals("car-nj-01", lastCrew().getJSONObject(0).getString("f_rescue_carid"));
    }
}
