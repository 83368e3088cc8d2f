/*
 * Exercises the unpaid-fee list through the device helper. The first test logs in, opens the list
 * from the menu, opens the first record's payment screen and checks its single fee row. It then
 * deletes the record and checks both the stored car record and the list, which loses one row. The
 * second test edits the stored record's event id before opening it, then checks that the add menu
 * still pops up, without the reporter entry. whileLoading waits out the HUD dialog after each step
 * that goes to the server.
 */
package cn.obribex.jsdljyrrs.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;

import cn.obribex.jsdljyrrs.JobTest;
import cn.obribex.jsdljyrrs.homepage.UnpaidActivity;
import cn.obribex.jsdljyrrs.utils.HUD;

/** An outstanding fee opened from the unpaid list of 李强 (10002), and deleted there. */
public class UnpaidFeeTest extends JobTest {

    @Test
    public void unpaidRecordShowsItsOneRowAndDeletingItTakesItOffTheList() {
        login("10002", "lq123456");
        device.menu("alpha_bt");
        device.activity(UnpaidActivity.class);
        // The row count is taken here so that the deletion can be checked relative to it, whatever
        // the store starts with.
        int before = device.find("recycleview", RecyclerView.class).getAdapter().getItemCount();
        assertEquals("苏E12345", device.text("car_plate"));
        device.item("recycleview", 0);
        // The detail loads behind a HUD, so without this wait the activity check below could still
        // see the list.
        whileLoading();

        device.activity(F2FPayActivity.class);
        assertEquals("李强 王芳 ", device.text("r_user"));
        assertEquals(1, device.find("payInfo_listview", android.widget.ListView.class).getAdapter().getCount());
        assertEquals("苏E12345", device.text("tx_plate"));
        assertEquals("待付款", device.text("tx_state"));
        // The payment screen opened from the unpaid list has no continue button.
        assertNull(device.find("continue_recuse"));

        device.tap("tx_del");
        device.tap("btn_confirm");
        whileLoading();
        device.activity(UnpaidActivity.class);
        // Deleting keeps the stored record but marks it: f_pay_stu becomes 1 and the deleting user
        // 10002 is recorded.
        assertEquals(1, store().rescuedCar("rc-4001").getIntValue("f_pay_stu"));
        assertEquals("10002", store().rescuedCar("rc-4001").getString("f_pay_delid"));
        assertEquals(before - 1, device.find("recycleview", RecyclerView.class).getAdapter().getItemCount());
        // With the first record gone, the next plate moves up into the first row.
        assertEquals("苏F67890", device.text("car_plate"));
    }

    @Test
    public void menuOpensWhenTheDetailCarriesNoEvent() {
        login("10002", "lq123456");
        device.menu("alpha_bt");
        // The store is changed before the row is tapped, so the detail load sees the new event id.
        store().rescuedCar("rc-4001").put("f_eventid", "ev-none");
        device.item("recycleview", 0);
        whileLoading();
        device.tap("iv_add");
        assertNotNull(device.popup());
        // With no event behind the detail, the menu has no reporter dial entry.
        assertNull(device.find("rl_dsr"));
    }

    private void whileLoading() {
        // At most 100 polls of 100 ms, about ten seconds, and it returns as soon as the top dialog
        // is no HUD; it never fails by itself, so a timeout shows up in the next assertion.
        for (int i = 0; i < 100 && device.dialog() instanceof HUD; i++) {
            device.waitMs(100);
        }
    }
}
