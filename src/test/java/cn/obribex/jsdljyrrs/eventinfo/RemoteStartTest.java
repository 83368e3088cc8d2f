/*
 * Checks remote start from the picker. With no car chosen, a toast asks for one. Otherwise the
 * chosen plate is sent and the reply shows as a success or a warning alert. User 10003 has no
 * remote start button.
 */
package cn.obribex.jsdljyrrs.eventinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class RemoteStartTest extends TaskJobBase {

    @Test
    public void remoteStartSendsTheChosenPlateAndShowsTheCentresAnswer() {
        openPicker("10002", "lq123456", "ev-1001");
        device.tap("remote_boot");
        assertEquals("请选择车辆", device.lastToast());
        car("car-nj-01");
        device.tap("remote_boot");
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, alert().getAlerType());
        assertEquals("车辆苏A1Q001启动指令已下发", alertTitle());
        device.tap("confirm_button");
        car("car-nj-02");
        device.tap("remote_boot");
        assertEquals(SweetAlertDialog.WARNING_TYPE, alert().getAlerType());
        assertEquals("车辆苏A1Q002未安装远程启动设备", alertTitle());
        // The second recorded request carries the second car's plate.
        assertEquals("苏A1Q002", store().remoteStarts().get(1).getString("plate"));
    }

    @Test
    public void usersWithoutRemoteStartDoNotSeeIt() {
        openPicker("10003", "wf123456", "ev-1001");
        assertNull(device.find("remote_boot"));
    }
}
