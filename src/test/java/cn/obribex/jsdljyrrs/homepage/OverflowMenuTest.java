/*
 * Opens each entry of the on-duty overflow menu as user 10003 and checks where it leads. The
 * entries are two create screens, the QR code dialog found by its fragment tag, and the agreement
 * and privacy pages, which share one web activity. A user without mobile pay sees no red mark, and
 * the unpaid entry has no click listener. Tapping it therefore stays on the list and sends no
 * queryToBePaidList request.
 */
package cn.obribex.jsdljyrrs.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import cn.obribex.jsdljyrrs.JobTest;
import cn.obribex.jsdljyrrs.R;
import cn.obribex.jsdljyrrs.homepage.widget.QrCodeDialog;
import cn.obribex.jsdljyrrs.login.PrivacyServicesWebActivity;

/** The on-duty overflow menu (iv_add). */
public class OverflowMenuTest extends JobTest {

    @Test
    public void eachEntryOpensItsScreen() {
        login("10003", "wf123456");
        device.menu("layout_create");
        device.activity(CreateEventActivity.class);
        device.back();
        device.menu("layout_bw_create");
        device.activity(CreateSevereWeaActivity.class);
        device.back();
        device.menu("layout_qrcode");
        // The QR code is a dialog fragment over the list, so the activity stays OffWorkActivity.
        assertTrue(device.activity(OffWorkActivity.class).getSupportFragmentManager()
                .findFragmentByTag("qrCodeDialog") instanceof QrCodeDialog);
        device.back();
        device.menu("layout_userprotocol");
        device.activity(PrivacyServicesWebActivity.class);
        device.back();
        device.menu("layout_yszc");
        device.activity(PrivacyServicesWebActivity.class);
        device.back();
        device.activity(OffWorkActivity.class);
    }

    @Test
    public void withoutMobilePayTheUnpaidEntryIsInactiveAndUnmarked() {
        login("10003", "wf123456");   // no mobile pay
        device.tap("iv_add");
        assertEquals(View.GONE, device.popup().getContentView().findViewById(R.id.icon_red).getVisibility());
        // With no listener attached, the tap below does nothing.
        assertFalse(device.find("alpha_bt").hasOnClickListeners());
        device.tap("alpha_bt");
        device.activity(OffWorkActivity.class);
        assertNull(Gestures.last("queryToBePaidList"));
    }
}
