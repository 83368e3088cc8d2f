/*
 * Covers how a rescue ends. The finish button leads to face-to-face payment when the unit collects
 * fees, and otherwise to the evaluation screen, which shows step durations and mileage. A third
 * test opens the overview from the menu. On either screen a typed remark is saved on the user's
 * crew entry of the stored rescue, which the crew helper looks up. Each test starts from
 * RescueJobTest.open, so the rescue timeline is on top first.
 */
package cn.obribex.jsdljyrrs.reccuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import cn.obribex.jsdljyrrs.homepage.OffWorkActivity;
import cn.obribex.jsdljyrrs.pay.F2FPayActivity;

public class EvaluationTest extends RescueJobTest {

    @Test
    public void finishOpensPaymentWhereTheUnitCollectsFees() {
        open("10002", "lq123456", "ev-1004");
        device.tap("finish_recuse");
        device.activity(F2FPayActivity.class);
    }

    @Test
    public void withoutFeesFinishOpensTheEvaluationWhoseRemarkLeadsHome() {
        // The unit's pay setting is turned off before the rescue opens, so the finish button sees
        // it.
        store().setPayConfigured("rc-nj", false);
        open("10002", "lq123456", "ev-1004");
        device.tap("finish_recuse");
        device.activity(RecuseEvaluationActivity.class);
        // The rescue screen is closed as the evaluation opens, so no RecuseActivity is left among
        // the activities.
        assertTrue(device.activities().stream().noneMatch(a -> a instanceof RecuseActivity));
        JSONObject r = store().rescue("ev-1004");
        // The step minutes are cumulative from one start: 15, 50, 100 and 120, and the last equals
        // the total of 120 minutes.
        assertEquals("救援用时120分钟", device.text("tx_time"));
        assertEquals("出发(15分钟)", device.text("tx_chufa_jg"));
        assertEquals("到达(50分钟)", device.text("tx_daoda_jg"));
        assertEquals("离场(100分钟)", device.text("tx_lichang_jg"));
        assertEquals("解拖(120分钟)", device.text("tx_jietuo_jg"));
        assertEquals(hms(r.getDate("rescueDate_lichang")), device.text("tx_lichang"));
        // Only the prefix is fixed, since the bracketed figure varies; the text is also the
        // failure message.
        assertTrue(device.text("tx_mileage"), device.text("tx_mileage").startsWith("行驶18.4("));

        device.type("add_content", "现场已清理");
        device.tap("continue_recuse");
        // The remark lands on the crew entry whose f_rescue_userid is the logged-in 10002.
        assertEquals("现场已清理", crew(r, "10002").getString("f_remark"));
        device.activity(OffWorkActivity.class);
    }

    @Test
    public void theOverviewShowsTheTimelineAndMileageAndKeepsItsRemark() {
        open("10003", "wf123456", "ev-1003");
        device.menu("rl_overview");
        device.activity(RecuseOverviewActivity.class);
        JSONObject r = store().rescue("ev-1003");
        assertEquals("出发(15分钟)", device.text("tx_chufa_jg"));
        assertEquals("到达(40分钟)", device.text("tx_daoda_jg"));
        assertEquals(hms(r.getDate("rescueDate_daoda")), device.text("tx_daoda"));
        // Driven distance 0.0, then a bracketed figure with one decimal, then a fixed suffix.
        assertTrue(device.text("tx_mileage"), device.text("tx_mileage").matches("行驶0\\.0\\(\\d+\\.\\d\\)公里,仅供参考"));

        device.type("add_content", "护栏待修复");
        device.tap("continue_recuse");
        assertEquals("护栏待修复", crew(r, "10003").getString("f_remark"));
        // Unlike the evaluation, the overview's continue returns to the rescue screen.
        device.activity(RecuseActivity.class);
    }

    /**
     * Scans the crew array in order and returns the first entry with this user id; if no entry
     * matches, the test fails with an AssertionError.
     */
    private static JSONObject crew(JSONObject rescue, String userId) {
        for (int i = 0; i < rescue.getJSONArray("crew").size(); i++) {
            JSONObject c = rescue.getJSONArray("crew").getJSONObject(i);
            if (userId.equals(c.getString("f_rescue_userid"))) {
                return c;
            }
        }
        throw new AssertionError("no crew member " + userId);
    }
}
