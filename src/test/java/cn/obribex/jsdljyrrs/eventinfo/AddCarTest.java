/*
 * Drives the add-car form that opens from the car and crew picker. A complete form uploads a car,
 * which then appears in the picker with its type, department and photo. A failed upload closes the
 * loading dialog and stays on the form. The missing photo, type and plate are refused one after
 * another, and so is a known plate. A police user gets one car type and may give a number without
 * a plate.
 */
package cn.obribex.jsdljyrrs.eventinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import cn.obribex.jsdljyrrs.beans.RecuseCarBean;
import standin.StandIns;

public class AddCarTest extends TaskJobBase {

    /**
     * Finds the picker row whose plate or car number equals the argument. It then reads that car
     * back from the store by id, so the assertions check the saved record rather than the row's
     * bean.
     */
    private JSONObject pickerCar(String plateOrNumber) {
        int r = row("gridview_car", o -> plateOrNumber.equals(((RecuseCarBean) o).getF_rescue_plate())
                || plateOrNumber.equals(((RecuseCarBean) o).getF_rescue_carnumber()));
        return store().car(carAt(r).getF_rescue_carid());
    }

    /** Opens add car from the picker and gives it a photo, type 2 and the plate. */
    private void fillNewCar(String plate) {
        openPicker("10002", "lq123456", "ev-1001");
        device.tap("btn_addcar");
        device.tap("showcar_view");
        device.camera(PHOTO);
        // Spinner position 2 is saved as f_rescue_cartype 2, as the first test checks.
        device.item("spinner_cartype", 2);
        device.type("tx_plate", plate);
    }

    @Test
    public void aNewCarWithPhotoTypeAndPlateIsInThePickerAfterwards() {
        fillNewCar("A1Q777");
        device.tap("tx_sure");
        assertEquals("车辆上传成功!", device.lastToast());
        device.activity(NewSelectCarAndUserActivity.class);
        // The plate was typed as A1Q777 but is listed with the 苏 prefix, so the lookup uses the
        // full plate.
        JSONObject car = pickerCar("苏A1Q777");
        assertEquals(2, car.getIntValue("f_rescue_cartype"));
        // dept-nj1 is the department of user 10002, who is logged in.
        assertEquals("dept-nj1", car.getString("deptid"));
        assertNotNull(store().photo(car.getString("photoId")).data());
    }

    @Test
    public void aFailedUploadClosesTheLoadingDialog() {
        fillNewCar("A1Q778");
        // With the server stopped before the tap, the upload request fails.
        StandIns.stop();
        device.tap("tx_sure");
        // No open dialog means the failure path dismissed the loading dialog.
        assertNull(device.dialog());
        device.activity(AddCarActivity.class);
    }

    @Test
    public void missingPhotoTypeOrPlateAndAKnownPlateAreRefused() {
        openPicker("10002", "lq123456", "ev-1001");
        device.tap("btn_addcar");
        device.tap("tx_sure");
        assertEquals("请拍摄照片!", device.lastToast());
        device.tap("showcar_view");
        device.camera(PHOTO);
        device.tap("tx_sure");
        assertEquals("请选择车辆类型!", device.lastToast());
        device.item("spinner_cartype", 1);
        device.tap("tx_sure");
        assertEquals("请填写车牌号或车辆编号!", device.lastToast());
        device.type("tx_plate", "A1Q001");
        device.tap("tx_sure");
        assertEquals("当前车牌已存在，请修改后重试", device.lastToast());
        device.activity(AddCarActivity.class);
        // The first three refusals happen on the device. Only the last tap, with every field
        // filled, reaches /addResuceCar, so the known-plate message comes after that request.
        assertEquals(1, StandIns.requests().stream().filter(s -> s.contains("/addResuceCar")).count());
    }

    @Test
    public void aPoliceCarHasItsOnlyTypeAndMayGoByNumberAlone() {
        openPicker("20001", "cg123456", "ev-1001");
        device.tap("btn_addcar");
        // User 20001's form offers a single car type, so no spinner choice is needed.
        assertEquals(1, device.find("spinner_cartype", Spinner.class).getCount());
        device.tap("showcar_view");
        device.camera(PHOTO);
        device.type("tx_num", "宁警09");
        device.tap("tx_sure");
        assertEquals("车辆上传成功!", device.lastToast());
        JSONObject car = pickerCar("宁警09");
        // The plate was left empty, and fastjson returns "" here rather than null, so the empty
        // plate was stored.
        assertEquals("", car.getString("f_rescue_plate"));
        assertEquals(1, car.getIntValue("f_rescue_cartype"));
    }
}
