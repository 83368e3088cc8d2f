package cn.obribex.jsdljyrrs.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import cn.obribex.jsdljyrrs.JobTest;
import cn.obribex.jsdljyrrs.R;
import cn.obribex.jsdljyrrs.beans.AppToBePaidBean;
import cn.obribex.jsdljyrrs.pay.F2FPayActivity;

/** The unpaid list (UnpaidActivity), from the on-duty overflow menu of a mobile-pay user. */
public class UnpaidListTest extends JobTest {

    /**
     * Logs in as 10002, opens the overflow menu, checks the red-dot marker, enters the list and
     * returns its RecyclerView. Every test starts here.
     */
    private RecyclerView open() {
        login("10002", "lq123456");
        device.tap("iv_add");
        // With mobile pay the entry is marked (red dot) and active.
        assertEquals(View.VISIBLE, device.find("icon_red").getVisibility());
        device.tap("alpha_bt");
        device.activity(UnpaidActivity.class);
        return device.find("recycleview", RecyclerView.class);
    }

    /**
     * Reads one text view of a laid-out row. The row must already be bound, or
     * findViewHolderForAdapterPosition returns null and this throws.
     */
    private static String cell(RecyclerView rv, int row, int id) {
        View item = rv.findViewHolderForAdapterPosition(row).itemView;
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void theListShowsTheUnpaidCarsOfFinishedRescues() {
        RecyclerView rv = open();
        // The list request is scoped to the user's department and road centre.
        assertTrue(Gestures.last("queryToBePaidList").contains("deptId=dept-nj1&unitId=rc-nj"));
        // rc-4001, rc-4002 (ev-1004) and rc-8001 (ev-1008); rc-9001 is paid.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("苏F67890", cell(rv, 1, R.id.car_plate));
        assertEquals("货车", cell(rv, 1, R.id.text_category));
        assertEquals("三类车", cell(rv, 1, R.id.text_cartype));
        // The amount is shown with the yuan sign and two decimals.
        assertEquals("￥496.00", cell(rv, 1, R.id.money));
        // Only the time's form, yyyy-MM-dd HH:mm, is checked, not its value.
        assertTrue(cell(rv, 1, R.id.timeTextView).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
    }

    @Test
    public void pullingDownReloadsTheList() {
        RecyclerView rv = open();
        // Marking rc-8001 as paid in the store means the reload should drop it, leaving 2 rows.
        store().rescuedCar("rc-8001").put("f_pay_stu", 1);
        device.pull("swipe_swipe");
        assertEquals(2, rv.getAdapter().getItemCount());
        // The list must spring back to rest after the pull.
        assertEquals(0f, rv.getTranslationY(), 0f);
    }

    @Test
    public void aRowOpensFaceToFacePaymentForThatCar() {
        open();
        // Row 1 is rc-4002, as the intent's bean confirms.
        device.item("recycleview", 1);
        F2FPayActivity pay = device.activity(F2FPayActivity.class);
        AppToBePaidBean bean = (AppToBePaidBean) pay.getIntent().getSerializableExtra("appToBePaidBean");
        assertEquals("rc-4002", bean.getF_id());
        assertEquals("ev-1004", bean.getF_eventid());
    }
}
