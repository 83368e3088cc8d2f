/*
 * Tests the rescue timeline and how the set-out step is reported. The rows show each step's clock
 * time from the stored date and the elapsed time as hh:mm, and ev-1012 shows no finish button. A
 * GPS fix sets out only at walking speed or more. A closed event's set-out is sent once and not
 * applied. A tap checks the state before reporting. A failed report leaves no camera. Refused
 * startup permissions close the screen. Leaving the screen ends one timer thread.
 */
package cn.obribex.jsdljyrrs.reccuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.obribex.jsdljyrrs.R;
import cn.obribex.jsdljyrrs.homepage.OffWorkActivity;
import standin.StandIns;

public class RescueTimelineTest extends RescueJobTest {

    @Test
    public void rowsShowEachStepsTimeAndMinutesAndTheFinishButtonFromState9() {
        open("10002", "lq123456", "ev-1004");
        JSONObject r = store().rescue("ev-1004");
        // The receive row shows 00:10 elapsed.
        assertEquals("00:10", text("item_receive", R.id.time_interval));
        // Each entry is the row id, its stored date field and its expected elapsed time; 100
        // minutes is shown as 01:40, matching EvaluationTest's minutes for this event.
        String[][] steps = {{"item_setOut", "rescueDate_chufa", "00:15"}, {"item_reach", "rescueDate_daoda", "00:50"},
                {"item_rescue", "rescueDate_shijiu", "01:00"}, {"item_departure", "rescueDate_lichang", "01:40"},
                {"item_complete", "rescueDate_wancheng", "02:00"}};
        for (String[] s : steps) {
            assertEquals(s[0], s[2], text(s[0], R.id.time_interval));
            assertEquals(s[0], hms(r.getDate(s[1])), text(s[0], R.id.time_recuse));
            // Every step row of this finished rescue shows at least one picture.
            assertTrue(s[0], grid(s[0]).getAdapter().getCount() > 0);
        }
        assertTrue(shown("finish_recuse"));

        device.back();
        openRow("ev-1012");
        // ev-1012 is at state 2 in the tests below and shows no finish button.
        assertFalse(shown("finish_recuse"));
    }

    @Test
    public void aFixSetsOutOnlyFromWalkingSpeed() {
        open("10002", "lq123456", "ev-1012");
        // Speed 1.3 stays below the set-out threshold and 1.5 reaches it, so the threshold lies
        // between them; each fix gets 3 s for callbacks and requests.
        device.gps(32.05, 118.79, 1.3);
        device.waitMs(3000);
        assertEquals(0, requests("autoRecuseStu"));
        assertEquals(2, store().rescue("ev-1012").getIntValue("rescueState"));

        device.gps(32.06, 118.80, 1.5);
        device.waitMs(3000);
        JSONObject r = store().rescue("ev-1012");
        // Setting out moves the stored state from 2 to 5.
        assertEquals(5, r.getIntValue("rescueState"));
        assertEquals(1, requests("autoRecuseStu"));
        assertEquals(hms(r.getDate("rescueDate_chufa")), text("item_setOut", R.id.time_recuse));
    }

    @Test
    public void aClosedEventsSetOutIsReportedOnceAndNotApplied() {
        open("10002", "lq123456", "ev-1012");
        // The event is closed after the screen opened, so only the report meets the closed event.
        store().closeEvent("ev-1012");
        int toasts = device.toasts().size();
        device.gps(32.05, 118.79, 5);
        device.waitMs(3000);
        // The report is still sent once; the refusal gives one toast and state 2 is kept.
        assertEquals(1, requests("autoRecuseStu"));
        assertEquals(toasts + 1, device.toasts().size());
        assertEquals(2, store().rescue("ev-1012").getIntValue("rescueState"));
    }

    @Test
    public void tappingSetOutChecksTheStateThenReportsIt() {
        open("10002", "lq123456", "ev-1012");
        tapPicture("item_setOut", 0);
        String all = String.join("\n", StandIns.requests());
        assertTrue(all.indexOf("getRecuseStu?eventId=ev-1012") < all.indexOf("POST /kg_fksc/appEvent/autoRecuseStu"));
        assertEquals(5, store().rescue("ev-1012").getIntValue("rescueState"));
        assertNotNull(store().rescue("ev-1012").getDate("rescueDate_chufa"));
        // Setting out takes no photo: no camera opens and the step's grid stays empty.
        assertNull(device.outside());
        assertEquals(0, grid("item_setOut").getAdapter().getCount());
    }

    @Test
    public void aFixAfterAFailedSetOutReportOpensNoCamera() {
        open("10002", "lq123456", "ev-1012");
        store().rescue("ev-1012").put("crew", 1); // the server fails the report
        tapPicture("item_setOut", 0);
        assertEquals(1, requests("autoRecuseStu"));
        device.gps(32.05, 118.79, 0.5);
        device.waitMs(3000);
        // After the failed report, even a slow fix opens no camera.
        assertNull(device.outside());
    }

    @Test
    public void refusedStartupPermissionsCloseTheScreenWithTheirToastOnly() {
        login("10002", "lq123456");
        // Location is denied before the row is opened, so the screen's startup check meets the
        // refusal.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        int toasts = device.toasts().size();
        openRow("ev-1012");
        device.activity(OffWorkActivity.class);
        // Exactly one new toast; the list is the failure message.
        assertEquals(device.toasts().toString(), toasts + 1, device.toasts().size());
    }

    @Test
    public void leavingTheScreenStopsItsMinuteTimer() {
        open("10002", "lq123456", "ev-1012");
        // Counted after opening, so the screen's own timer is included.
        long timers = timerThreads();
        device.back();
        // Gives the cancelled timer's thread time to end.
        device.waitMs(500);
        // the location service started for the rescue keeps its own
        assertEquals(timers - 1, timerThreads());
    }

    /**
     * Counts live threads of java.util.TimerThread, the class java.util.Timer runs on, across the
     * whole JVM, so only differences are meaningful.
     */
    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getClass().getName().equals("java.util.TimerThread")).count();
    }
}
