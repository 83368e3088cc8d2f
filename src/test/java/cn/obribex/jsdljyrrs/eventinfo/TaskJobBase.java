package cn.obribex.jsdljyrrs.eventinfo;

import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.function.Predicate;

import cn.obribex.jsdljyrrs.JobTest;
import cn.obribex.jsdljyrrs.R;
import cn.obribex.jsdljyrrs.beans.EventInfoBean;
import cn.obribex.jsdljyrrs.beans.PartnerBean;
import cn.obribex.jsdljyrrs.beans.RecuseCarBean;
import cn.pedant.SweetAlert.SweetAlertDialog;

/** Taking a task: from the on-duty list to the event detail and the car and crew picker. */
abstract class TaskJobBase extends JobTest {

    static final String PHOTO = "src/main/res/mipmap/logo.png";

    /** Logs in and taps the event's row of the on-duty list. */
    void openEvent(String user, String password, String eventId) {
        login(user, password);
        device.item("swipe_listView", row("swipe_listView", o -> eventId.equals(((EventInfoBean) o).getF_eventid())));
    }

    /** The event detail, then its accept button: the car and crew picker. */
    void openPicker(String user, String password, String eventId) {
        openEvent(user, password, eventId);
        device.tap("textView9");
        device.activity(NewSelectCarAndUserActivity.class);
    }

    int row(String listId, Predicate<Object> p) {
        AdapterView<?> av = device.find(listId, AdapterView.class);
        for (int i = 0; i < av.getAdapter().getCount(); i++) {
            if (p.test(av.getAdapter().getItem(i))) {
                return i;
            }
        }
        throw new AssertionError("no such row in " + listId);
    }

    RecuseCarBean carAt(int row) {
        return (RecuseCarBean) device.find("gridview_car", AdapterView.class).getAdapter().getItem(row);
    }

    void car(String carId) {
        device.item("gridview_car", row("gridview_car", o -> carId.equals(((RecuseCarBean) o).getF_rescue_carid())));
    }

    void person(String userId) {
        device.item("gridview_user", row("gridview_user", o -> userId.equals(((PartnerBean) o).getId())));
    }

    boolean nextStepShown() {
        return device.find("nextstep") != null;
    }

    JSONObject lastAcceptance() {
        List<JSONObject> l = store().acceptances();
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    /** The crew sent with the last acceptance: listUser arrives as a JSON string of its own. */
    JSONArray lastCrew() {
        Object lu = lastAcceptance().get("listUser");
        return JSON.parseArray((String) lu);
    }

    SweetAlertDialog alert() {
        return (SweetAlertDialog) device.lastDialog();
    }

    String alertTitle() {
        return ((TextView) device.lastDialog().findViewById(R.id.title_text)).getText().toString();
    }
}
