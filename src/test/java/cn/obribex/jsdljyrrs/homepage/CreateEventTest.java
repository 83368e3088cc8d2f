/*
 * Exercises creating an event from the on-duty menu as user 10002. With a location fix, the road
 * and stake fill in, and the saved event is sent and heads the on-duty list. Without a fix, the
 * stake, direction and managed-range checks each refuse with a toast, and nothing reaches
 * saveTempEventInfo. It also checks that a road without directions sends no direction, and that a
 * department without managed roads cannot create an event.
 */
package cn.obribex.jsdljyrrs.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.util.List;

import cn.obribex.jsdljyrrs.beans.EventInfoBean;
import standin.StandIns;

public class CreateEventTest extends RoadFixes {

    private void openCreate() {
        login("10002", "lq123456");
        device.menu("layout_create");
    }

    private static JSONObject last(List<JSONObject> l) {
        return l.get(l.size() - 1);
    }

    private boolean createSent() {
        return StandIns.requests().stream().anyMatch(r -> r.contains("saveTempEventInfo"));
    }

    @Test
    public void clearanceAtTheFixIsCreatedAndListedForTheDepartment() {
        openCreate();
        stayAt(G2_K1020_LAT, G2_K1020_LON, () -> !listening()); // a single fix: the client stops
        device.tap("layout_rescue");
        device.tap("val_from");
        device.item("list_infofrom", 3); // CCTV巡检
        device.tap("val_road");
        device.item("list_road", 0);
        assertEquals("G2京沪高速", device.text("val_road"));
        // The fix fills in stake 1020 on G2.
        assertEquals("1020", device.text("val_position"));
        assertEquals("上行(北京)", device.text("radioButton_up"));
        assertEquals("下行(上海)", device.text("radioButton_down"));
        device.tap("radioButton_down");
        device.type("add_content", "货车侧翻");
        device.tap("img_create");

        assertEquals("创建成功", device.lastToast());
        ListView list = device.activity(OffWorkActivity.class).findViewById(cn.obribex.jsdljyrrs.R.id.swipe_listView);
        JSONObject sent = last(store().createdEvents());
        // rescuetype 1 follows from tapping layout_rescue; the second test does not tap it and
        // sends 0.
        assertEquals("1", sent.getString("rescuetype"));
        // Choosing CCTV巡检 sends infosources 4; with no choice, the second test sends 5.
        assertEquals("4", sent.getString("infosources"));
        assertEquals("上海", sent.getString("roaddirectio"));
        assertEquals(1, sent.getIntValue("lanetype"));
        EventInfoBean first = (EventInfoBean) list.getAdapter().getItem(0);
        assertEquals(sent.getString("eventId"), first.getF_eventid());
        // The new row shows the road, the kilometre, the sent metres and the user's name.
        assertTrue(device.screen().contains("G2 K1020+" + sent.getString("road_m") + " 李强"));
    }

    @Test
    public void stakeAndDirectionAreCheckedBeforeSending() {
        openCreate();
        device.tap("img_create");
        assertEquals("桩号不能为空", device.lastToast());
        // Typing a stake fills the up label from the default road, G2.
        device.type("val_position", "1060");
        assertEquals("上行(北京)", device.text("radioButton_up"));
        device.tap("img_create");
        assertEquals("请选择方向", device.lastToast());
        device.tap("radioButton_up");
        // Mileage 1 makes the stake K1060+1, just past the segment's end at K1060, so it is out of
        // range.
        device.type("val_mileage", "1");
        device.tap("img_create");
        assertEquals("桩号不在管辖范围内", device.lastToast());
        assertTrue(!createSent());
        // no fix yet: picking a road cannot look the stake up
        device.tap("val_road");
        device.item("list_road", 0);
        assertEquals("请稍后再试", device.lastToast());
        // the segment's end is inside
        device.type("val_mileage", "0");
        device.tap("img_create");
        assertEquals("创建成功", device.lastToast());
        JSONObject sent = last(store().createdEvents());
        // road_km 1060 and direction 北京 come from tapping up. rescuetype 0 and infosources 5 are
        // what is sent when neither was chosen.
        assertEquals("1060", sent.getString("road_km"));
        assertEquals("北京", sent.getString("roaddirectio"));
        assertEquals("0", sent.getString("rescuetype"));
        assertEquals("5", sent.getString("infosources"));
    }

    @Test
    public void aRoadWithoutDirectionsDoesNotSendThePreviousRoadsDirection() {
        // With both direction names removed, G42's labels come out empty.
        store().road("G42").remove("startDerect");
        store().road("G42").remove("endDerect");
        openCreate();
        device.type("val_position", "1020");
        assertEquals("上行(北京)", device.text("radioButton_up"));
        device.tap("val_road");
        device.item("list_road", 1);
        assertEquals("G42沪蓉高速", device.text("val_road"));
        device.type("val_position", "240");
        assertEquals("上行()", device.text("radioButton_up"));
        device.tap("radioButton_up");
        device.tap("img_create");
        assertEquals("创建成功", device.lastToast());
        // roaddirectio is absent, rather than the 北京 left over from G2 before the road changed.
        assertNull(last(store().createdEvents()).getString("roaddirectio"));
    }

    @Test
    public void withoutManagedRoadsNothingCanBeCreated() {
        // Without managed roads, opening the form shows a toast, and sending stops at the empty
        // road check.
        store().dropManagedRoads("dept-nj1");
        openCreate();
        assertEquals("未能获取管辖路段，请联系管理员", device.lastToast());
        device.type("val_position", "1020");
        device.tap("img_create");
        assertEquals("路段不能为空", device.lastToast());
        assertTrue(!createSent());
    }
}
