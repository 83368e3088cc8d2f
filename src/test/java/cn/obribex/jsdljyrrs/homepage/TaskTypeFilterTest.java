/*
 * Tests the task-type filter screen that user 10002 opens from the on-duty menu. Unticking a box
 * is saved in the app's local database and carried into the flags of the next event-list request.
 * The filtered list then holds only matching events, and the saved ticks show again when the
 * screen reopens. Unticking both boxes brings a warning and an empty list.
 */
package cn.obribex.jsdljyrrs.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;

import cn.obribex.jsdljyrrs.JobTest;
import cn.obribex.jsdljyrrs.beans.EventInfoBean;
import cn.obribex.jsdljyrrs.db.EventCheckDBHelper;
import cn.obribex.jsdljyrrs.severeweather.SwTypeActivity;
import cn.obribex.jsdljyrrs.severeweather.beans.EventCheckBean;

/** The task-type filter (SwTypeActivity), reached from the on-duty screen's options menu. */
public class TaskTypeFilterTest extends JobTest {

    @Test
    public void untickingClearanceKeepsOnlySevereWeatherAndIsRemembered() {
        login("10002", "lq123456");
        device.menu("menu_sw_type");
        device.activity(SwTypeActivity.class);
        assertTrue(device.find("check_qzzy", CheckBox.class).isChecked());
        device.tap("check_qzzy");
        device.back();
        device.activity(OffWorkActivity.class);
        // The saved choice is read back from the app's own database, where the flags are stored as
        // the strings "true" and "false".
        EventCheckBean saved = new EventCheckDBHelper(device.activity()).queryEventCheck();
        assertEquals("false", saved.getShowqz());
        assertEquals("true", saved.getShowfl());
        // On return the event list is requested again with clearance off and severe weather on.
        assertTrue(Gestures.last("getAllByRoadManage").contains("queryAcc=false&queryWea=true"));
        ListView lv = device.find("swipe_listView", ListView.class);
        assertEquals(2, lv.getAdapter().getCount());
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Each remaining row is of type "4", the severe-weather events.
            assertEquals("4", ((EventInfoBean) lv.getAdapter().getItem(i)).getF_typeid());
        }
        // Reopening the filter shows the saved ticks, not the defaults.
        device.menu("menu_sw_type");
        assertFalse(device.find("check_qzzy", CheckBox.class).isChecked());
        assertTrue(device.find("check_flcz", CheckBox.class).isChecked());
    }

    @Test
    public void untickingBothWarnsAndTheListIsEmpty() {
        login("10002", "lq123456");
        device.menu("menu_sw_type");
        device.tap("check_qzzy");
        device.tap("check_flcz");
        // The screen's own back button leaves it, and with nothing ticked it warns first.
        device.tap("img_back");
        assertEquals("未选择任务类型，您不能接收到事件!", device.lastToast());
        device.activity(OffWorkActivity.class);
        assertTrue(Gestures.last("getAllByRoadManage").contains("queryAcc=false&queryWea=false"));
        // With both types off, no event reaches the list.
        assertEquals(0, device.find("swipe_listView", ListView.class).getAdapter().getCount());
    }
}
