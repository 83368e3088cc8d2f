/*
 * Tests adding and deleting a rescued car. The plate photo comes back as a thumbnail and is sent
 * once to OCR, which leaves the plate field empty here. The typed plate and the chosen type and
 * category are saved on sure and shown in carList. Delete needs confirming, then removes the car
 * from the store and the list.
 */
package cn.obribex.jsdljyrrs.reccuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.MediaStore;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.util.List;

import standin.StandIns;

public class RescuedCarTest extends RescueJobTest {

    @Test
    public void aRescuedCarIsAddedWithTheTypedPlateAndDeletedAfterConfirming() throws Exception {
        open("10003", "wf123456", "ev-1003");
        device.tap("btn_add");
        // the plate photo comes back as a thumbnail, so the camera gets no file to write
        assertFalse(device.outside().hasExtra(MediaStore.EXTRA_OUTPUT));
        device.camera(picture());
        // Each plate photo sends one OCR request.
        assertEquals(1, StandIns.ocr().requests().size());
        assertEquals("", device.text("text_carplate"));

        device.type("text_carplate", "苏A54321");
        device.tap("layout_cartype");
        // The two picks are stored as category "3", a string, and car type 3, an integer.
        device.tap("truck");
        device.tap("layout_cartype_t");
        device.tap("t_third");
        device.tap("btn_sure");
        List<JSONObject> cars = store().rescuedCars("ev-1003");
        assertEquals(1, cars.size());
        assertEquals("苏A54321", cars.get(0).getString("f_licenseplate"));
        assertEquals("3", cars.get(0).getString("f_category"));
        assertEquals(3, cars.get(0).getIntValue("f_car_type"));
        assertEquals(1, device.find("carList", ListView.class).getAdapter().getCount());

        device.tap("btn_del");
        // Only the confirm tap performs the deletion.
        device.tap("btn_confirm");
        assertTrue(store().rescuedCars("ev-1003").isEmpty());
        assertEquals(0, device.find("carList", ListView.class).getAdapter().getCount());
    }
}
