/*
 * Covers delete mode in the car picker. Cars are marked, and a confirm dialog lists their plates
 * and takes a reason. The confirmed request carries the car's plate, type, centre and department,
 * and afterwards the car shows the state the server gave it. Confirming with nothing marked, or
 * cancelling the dialog, sends nothing and leaves the marked car unchosen. A department with no
 * cars still enters delete mode.
 */
package cn.obribex.jsdljyrrs.eventinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.util.List;

import cn.obribex.jsdljyrrs.beans.RecuseCarBean;

public class CarDeletionTest extends TaskJobBase {

    @Test
    public void markedCarsAreSentWithTheReasonAndTakeTheCentresState() {
        openPicker("10002", "lq123456", "ev-1001");
        device.tap("btn_delcar");
        car("car-nj-02");
        // Marking car-nj-03 as well still lists and sends only car-nj-02, so the out-of-service
        // car does not get marked.
        car("car-nj-03");
        device.tap("btn_delcar_sure");
        // Each marked plate in the dialog is followed by 、.
        assertEquals("确认删除苏A1Q002、", device.text("dialog_alert_content"));
        device.type("del_edittext", "车辆报废");
        device.tap("btn_confirm");
        assertEquals("已提交删除申请", device.lastToast());
        List<JSONObject> sent = store().carDeleteRequests();
        assertEquals(1, sent.size());
        JSONObject r = sent.get(0);
        assertEquals("car-nj-02", r.getString("f_fk_rescue_carid"));
        assertEquals("车辆报废", r.getString("f_vc_applydesc"));
        assertEquals("苏A1Q002", r.getString("f_vc_rescue_carplate"));
        assertEquals("背托清障车", r.getString("f_vc_rescue_cartype"));
        assertEquals("宁清一队", r.getString("f_vc_applycentername"));
        assertEquals("dept-nj1", r.getString("deptId"));

        // After the request, car-nj-02 is in state 2, and picking it no longer shows the next
        // step.
        assertEquals(2, carAt(row("gridview_car", o -> "car-nj-02".equals(((RecuseCarBean) o).getF_rescue_carid())))
                .getF_in_state());
        car("car-nj-02");
        assertFalse(nextStepShown());
    }

    @Test
    public void nothingIsSentWhenNoCarIsMarkedOrTheDialogIsCancelled() {
        openPicker("10002", "lq123456", "ev-1001");
        device.tap("btn_delcar");
        device.tap("btn_delcar_sure");
        // With nothing marked, the confirm opens no dialog and the delete button stays on screen.
        assertNull(device.dialog());
        assertTrue(device.find("btn_delcar") != null);
        device.tap("btn_delcar");
        car("car-nj-01");
        device.tap("btn_delcar_sure");
        device.tap("btn_cancel");
        assertTrue(device.find("btn_delcar") != null);
        assertTrue(store().carDeleteRequests().isEmpty());
        // the car marked for deletion did not become the chosen car
        device.tap("remote_boot");
        assertEquals("请选择车辆", device.lastToast());
    }

    @Test
    public void aDepartmentWithoutCarsEntersDeleteModeWithAnEmptyGrid() {
        // Moving all six cars to another department leaves the user's grid empty.
        for (String id : new String[]{"car-nj-01", "car-nj-02", "car-nj-03", "car-nj-04", "car-nj-05", "car-nj-06"}) {
            store().car(id).put("deptid", "dept-gone");
        }
        openPicker("10002", "lq123456", "ev-1001");
        device.tap("btn_delcar");
        assertEquals(0, device.find("gridview_car", AdapterView.class).getAdapter().getCount());
        assertTrue(device.find("btn_delcar_sure") != null);
    }
}
