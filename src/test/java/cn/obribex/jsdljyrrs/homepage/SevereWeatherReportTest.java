package cn.obribex.jsdljyrrs.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.util.List;

import standin.StandIns;

public class SevereWeatherReportTest extends RoadFixes {

    /**
     * Both tests start here: user 10002 logs in and the report form opens from the menu entry, so
     * nothing has been filled in yet.
     */
    private void openReport() {
        login("10002", "lq123456");
        device.menu("layout_bw_create");
    }

    /**
     * Returns true if any logged request path contains the report endpoint name. The
     * required-fields test uses it to show that no failed submit reached the server.
     */
    private boolean reportSent() {
        return StandIns.requests().stream().anyMatch(r -> r.contains("recBadWether"));
    }

    @Test
    public void fogReportFromTheFixIsRecordedAndTheFormResets() {
        openReport();
        // Fixes keep coming until the start position field is no longer empty, which means the app
        // has matched the fix to G2 K1020.
        stayAt(G2_K1020_LAT, G2_K1020_LON, () -> !device.text("tx_start_position").isEmpty());
        assertEquals("G2京沪高速 K1020+0", device.text("tx_start_position"));
        device.tap("layout_weather");
        device.item("list_weather", 1); // 雾: its first detail follows
        assertEquals("团雾", device.text("tx_weather_detail"));
        device.tap("layout_weather_detail");
        device.item("list_weather", 1); // 大雾
        device.tap("layout_distance");
        device.item("list_weather", 3); // 30-50
        device.tap("layout_level");
        device.item("list_weather", 2); // 一级管制
        // The end-position dialog is pre-filled with the kilometre matched from the fix (1020).
        // The test edits it to 1030, so the report's start and end differ.
        device.tap("tx_end_position"); // looked up at the fix, then edited
        assertEquals("1020", device.text("edit_km"));
        device.type("edit_km", "1030");
        device.tap("dialogsure");
        assertEquals("G2京沪高速 K1030+0", device.text("tx_end_position"));
        device.type("add_content", "团雾，能见度低");
        device.tap("img_create");

        // A successful submit clears the form: the position and text fields become empty and the
        // level goes back to its placeholder.
        assertEquals("提交成功!", device.lastToast());
        assertEquals("", device.text("tx_start_position"));
        assertEquals("", device.text("tx_end_position"));
        assertEquals("", device.text("add_content"));
        assertEquals("--请选择--", device.text("tx_level"));
        List<JSONObject> reports = store().weatherReports();
        // The store appends reports, so the last entry is the one this submit created.
        JSONObject r = reports.get(reports.size() - 1);
        assertTrue(r.getBooleanValue("accepted"));
        JSONObject j = r.getJSONObject("json");
        assertEquals("G2", j.getString("roadNum"));
        assertEquals("1020", j.getString("startKM"));
        assertEquals("1030", j.getString("endKM"));
        // These are the codes sent for the picked rows: fog gives wTypeO 2, its second detail
        // gives 2002, row 3 of the distance list gives visibility 4, and row 2 of the level list
        // gives ctrLevel 2.
        assertEquals(2, j.getIntValue("wTypeO"));
        assertEquals(2002, j.getIntValue("wTypeT"));
        assertEquals(4, j.getIntValue("visibility"));
        assertEquals(2, j.getIntValue("ctrLevel"));
        assertEquals("团雾，能见度低", j.getString("explain"));
    }

    @Test
    public void startWeatherAndVisibilityAreRequired() {
        // With the minimum-visibility parameter list gone, loading the base data fails and a toast
        // reports it. The form still opens and its checks still run.
        store().dropWeatherParams("minimumvisibility");
        openReport();
        assertTrue(device.toasts().contains("获取基础数据异常!"));
        // Start position is the first check, so it fails before any fix arrives.
        device.tap("img_create");
        assertEquals("请填写起点位置", device.lastToast());
        // the fix lies on S38, a road the department does not manage: the user picks G2 instead
        stayAt(31.715, 119.675, () -> "当前匹配路线不在管辖范围内，请手动修改".equals(device.lastToast()));
        // The fix is matched to a road outside the department's roads, so the start position stays
        // empty and only the warning toast appears.
        assertEquals("", device.text("tx_start_position"));
        device.tap("tx_start_position");
        // The lookup dialog still shows the road matched from the fix. Cancelling it must not
        // count as a start, which the next submit confirms.
        assertEquals("S38", device.text("tx_roadnum"));
        device.tap("dialogcancal"); // a cancelled lookup is no start
        device.tap("img_create");
        assertEquals("请填写起点位置", device.lastToast());
        device.tap("tx_start_position");
        device.tap("layout_road");
        device.item("list_weather", 1);
        assertEquals("G2", device.text("tx_roadnum"));
        device.type("edit_km", "1010");
        device.tap("dialogsure");
        // Only the road and kilometre are fixed by the test, so only the prefix up to the metre
        // mark is compared.
        assertTrue(device.text("tx_start_position").startsWith("G2京沪高速 K1010+"));
        device.tap("img_create");
        assertEquals("请填写天气情况", device.lastToast());
        device.tap("layout_weather");
        device.item("list_weather", 0);
        // With a start and a weather set, the missing visibility is now the reported error, so the
        // checks run in the order start, weather, visibility.
        device.tap("img_create");
        assertEquals("请填写能见度", device.lastToast());
        // None of the three failed submits sent a report request.
        assertFalse(reportSent());
    }
}
