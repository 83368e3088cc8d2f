/*
 * Walks through the event detail screen. An accident shows its type, time, stake line and
 * direction but no weather rows. Its menu dials dispatch and the reporter, and its accept button
 * opens the car and crew picker. A clearance without a start mileage drops the +metres part of its
 * stake. A diversion shows its plan, range, distance and weather rows, and has no reporter entry.
 */
package cn.obribex.jsdljyrrs.eventinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.util.List;

public class EventDetailTest extends TaskJobBase {

    @Test
    public void accidentDetailDialsDispatchAndTheReporterThenOpensCarAndCrew() {
        openEvent("10002", "lq123456", "ev-1001");
        device.activity(AcceptRecuseActivity.class);
        assertEquals("事故", device.text("type"));
        // The time is shown as HH:mm.
        assertTrue(device.text("tx_time").matches("\\d\\d:\\d\\d"));
        assertEquals("G2 K1012+300 南京路段中心值班员", device.text("tx_name"));
        assertEquals("上行(北京)", device.text("tx_direction"));
        assertNull(device.find("tx_level"));
        assertNull(device.find("tx_njd"));

        device.menu("rl_lxdd");
        assertEquals("tel:02584400110", device.outside().getDataString());
        device.back();
        // Dialling dispatch writes no log. Dialling the reporter writes one op log with
        // operateType 1 and a unify log with the action 当事人电话.
        assertTrue(store().opLogs().isEmpty());
        device.menu("rl_dsr");
        assertEquals("tel:13851000001", device.outside().getDataString());
        device.back();
        List<JSONObject> ops = store().opLogs();
        assertEquals(1, ops.size());
        assertEquals("10002", ops.get(0).getString("operateId"));
        assertEquals(1, ops.get(0).getIntValue("operateType"));
        assertEquals("当事人电话", store().unifyLogs().get(0).getString("action"));

        device.tap("textView9");
        device.activity(NewSelectCarAndUserActivity.class);
    }

    @Test
    public void aClearanceWithoutStartMileageShowsItsStakeInTheListAndTheDetail() {
        store().event("ev-1002").remove("f_str_mileage");
        openEvent("10002", "lq123456", "ev-1002");
        device.activity(AcceptRecuseActivity.class);
        // Without f_str_mileage, the stake is K1025 with no +metres.
        assertEquals("G2 K1025 南京路段中心值班员", device.text("tx_name"));
    }

    @Test
    public void diversionDetailShowsPlanRangeAndWeatherRowsAndNoReporter() {
        openEvent("10002", "lq123456", "ev-1005");
        assertEquals("G2京沪高速大雾分流预案", device.text("type"));
        assertEquals("G2 K1005+0 - K1035+0", device.text("tx_name"));
        assertEquals("下行(上海)", device.text("tx_direction"));
        // The range K1005 to K1035 gives 1035 − 1005 = 30, shown as 30.0KM.
        assertEquals("30.0KM", device.text("tx_distance"));
        assertEquals("一级管制", device.text("tx_level"));
        assertEquals("大雾", device.text("tx_weather"));
        assertEquals("50-100", device.text("tx_njd"));
        // Minutes are shown as digits followed by mins.
        assertTrue(device.text("tx_mins").matches("\\d+mins"));
        // The diversion menu holds the dispatch entry but not the reporter entry.
        device.tap("iv_add");
        assertTrue(device.find("rl_lxdd") != null);
        assertNull(device.find("rl_dsr"));
    }
}
