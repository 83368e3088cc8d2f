package cn.obribex.jsdljyrrs.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.database.Cursor;
import android.widget.AdapterView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cn.obribex.jsdljyrrs.JobTest;
import cn.obribex.jsdljyrrs.beans.EventInfoBean;
import cn.obribex.jsdljyrrs.beans.RecuseCarBean;
import cn.obribex.jsdljyrrs.db.DBHelper;
import cn.obribex.jsdljyrrs.homepage.WorkActivity;
import cn.obribex.jsdljyrrs.reccuse.RecuseActivity;
import standin.GpsServer;
import standin.StandIns;

/** The crew car's GPS report: live D frames, fixes stored while the server is away and re-sent as a C batch, and where it stops. */
public class GpsReportTest extends JobTest {

    private static final String SEP = "\\|\\|\\|\\|";

    /** 李强 opens the rescue he has taken (ev-1012, car 苏A1Q006): the live report starts. */
    private void openRescue() {
        login("10002", "lq123456");
        open("ev-1012");
        device.activity(RecuseActivity.class);
    }

    /** Taps the event's row of the on-duty list. */
    private void open(String eventId) {
        device.item("swipe_listView", row("swipe_listView", o -> eventId.equals(((EventInfoBean) o).getF_eventid())));
    }

    private int row(String list, java.util.function.Predicate<Object> p) {
        AdapterView<?> av = device.find(list, AdapterView.class);
        for (int i = 0; i < av.getAdapter().getCount(); i++) {
            if (p.test(av.getAdapter().getItem(i))) {
                return i;
            }
        }
        throw new AssertionError("no such row in " + list);
    }

    /**
     * The car stands at the depot until the server has heard it: the location client takes a few
     * seconds to start (and may pass on a fix given before), so a pause follows.
     */
    private void warmUp() {
        for (int i = 0; i < 8 && frames('D').isEmpty(); i++) {
            device.gps(32.04, 118.77, 0);
            device.waitMs(2500);
        }
        assertFalse(frames('D').isEmpty());
        device.waitMs(4000);
    }

    /** One new fix, some seconds after the last (the client reports every 2 s): one more D frame, whose fields are returned. */
    private String[] drive(double lat, double lon, double speed) {
        device.waitMs(2500);
        int before = frames('D').size();
        device.gps(lat, lon, speed);
        for (int i = 0; i < 10 && frames('D').size() == before; i++) {
            device.waitMs(300);
        }
        List<GpsServer.Frame> d = frames('D');
        assertEquals(before + 1, d.size());
        GpsServer.Frame f = d.get(before);
        assertEquals(0, f.flag);
        assertEquals('0', f.answer);
        assertEquals(12 + f.body.getBytes(StandardCharsets.UTF_8).length, f.length);
        return f.body.split(SEP, -1);
    }

    private static List<GpsServer.Frame> frames(char type) {
        List<GpsServer.Frame> l = new ArrayList<>();
        for (GpsServer.Frame f : StandIns.gps().frames()) {
            if (f.type == type) {
                l.add(f);
            }
        }
        return l;
    }

    /** t_gpsinfo: plate, number, latitude (GCJ-02, as the location client gives it) of each stored fix. */
    private static List<String> stored() {
        List<String> l = new ArrayList<>();
        try (Cursor c = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("select carPlate, carNumber, latitude from t_gpsinfo order by id", null)) {
            while (c.moveToNext()) {
                l.add(c.getString(0) + "/" + c.getString(1) + "/" + c.getDouble(2));
            }
        }
        return l;
    }

    private boolean running(Class<? extends Service> cls) {
        for (Service s : device.services()) {
            if (cls.isInstance(s)) {
                return true;
            }
        }
        return false;
    }

    private static void near(double expected, String actual) {
        assertEquals(expected, Double.parseDouble(actual), 1e-4);
    }

    /** A fix that gets no D frame: the report has stopped. */
    private void noReport(double lat, double lon) {
        int before = frames('D').size();
        device.gps(lat, lon, 10);
        device.waitMs(3000);
        assertEquals(before, frames('D').size());
    }

    @Test
    public void eachFixOfTheCrewCarIsOneDFrameUntilTheStandbyScreen() throws Exception {
        openRescue();
        assertTrue(running(LocationService.class));
        warmUp();
        long now = System.currentTimeMillis();
        String[] f = drive(32.05, 118.78, 10);
        assertEquals(12, f.length);
        assertEquals("苏A1Q006", f[0]);
        assertEquals("0", f[1]);
        // the device clock less eight hours
        long sent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(f[2]).getTime();
        assertTrue(f[2], Math.abs(sent - (now - 8 * 3600000L)) < 30000);
        near(118.78, f[3]);
        near(32.05, f[4]);
        assertEquals("36.00", f[5]);
        assertEquals("0.0", f[6]);
        assertEquals("0|0|1|000|clbaTopic", String.join("|", f[7], f[8], f[9], f[10], f[11]));
        // one frame for each new fix, none in between
        f = drive(32.06, 118.79, 12);
        near(32.06, f[4]);
        assertEquals("43.20", f[5]);
        int n = frames('D').size();
        device.waitMs(3000);
        assertEquals(n, frames('D').size());
        assertTrue(stored().isEmpty());

        device.back();
        device.tap("offworkbutton");
        device.activity(WorkActivity.class);
        assertFalse(running(LocationService.class));
        assertTrue(running(GpsTcpReportService.class));
        noReport(32.07, 118.80);
    }

    @Test
    public void fixesStoredWhileTheServerIsAwayGoOutAsOneCBatchThatClearsThem() throws Exception {
        openRescue();
        warmUp();
        int live = frames('D').size();
        StandIns.gps().down();
        device.gps(32.06, 118.79, 12);
        device.waitMs(3000);
        device.gps(32.07, 118.80, 14);
        device.waitMs(4000);
        // kept through the batch service's tries while the server is away
        List<String> rows = stored();
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("苏A1Q006/宁清06/32.05"));
        assertTrue(rows.get(1), rows.get(1).startsWith("苏A1Q006/宁清06/32.06"));

        StandIns.gps().up();
        for (int i = 0; i < 16 && frames('C').isEmpty(); i++) {
            device.waitMs(500);
        }
        GpsServer.Frame c = frames('C').get(0);
        assertEquals(1, c.flag);
        assertEquals('0', c.answer);
        String[] records = c.body.split("@@@@", -1);
        assertEquals(2, records.length);
        String[] r0 = records[0].split(SEP, -1);
        String[] r1 = records[1].split(SEP, -1);
        assertEquals(11, r0.length);
        assertEquals("苏A1Q006", r0[0]);
        near(118.79, r0[3]);
        near(32.06, r0[4]);
        assertEquals("43.20", r0[5]);
        assertEquals("000", r0[10]);
        near(32.07, r1[4]);
        for (int i = 0; i < 10 && !stored().isEmpty(); i++) {
            device.waitMs(300);
        }
        assertTrue(stored().isEmpty());
        assertEquals(live, frames('D').size());
    }

    @Test
    public void theReportStopsOnArrivalAndStaysOffWhenTheRescueIsOpenedAgain() {
        openRescue();
        warmUp();
        if (store().recuseStu("ev-1012") == 2) {
            // set out by hand, unless the rescue screen's own location client already did
            device.item("photolist", 0);
        }
        assertEquals(5, store().recuseStu("ev-1012"));
        assertTrue(running(LocationService.class));
        device.item("photolist#1", 0);
        device.camera("src/main/res/mipmap/logo.png");
        assertEquals(6, store().recuseStu("ev-1012"));
        assertFalse(running(LocationService.class));
        noReport(32.06, 118.79);
        // reopened at state 6: started and stopped again in the same load
        device.back();
        open("ev-1012");
        device.activity(RecuseActivity.class);
        assertFalse(running(LocationService.class));
        assertTrue(running(GpsTcpReportService.class));
    }

    @Test
    public void aCarWithoutPlateReportsUnderItsNumber() {
        login("10002", "lq123456");
        open("ev-1001");
        device.tap("textView9");
        device.tap("btn_addcar");
        device.tap("showcar_view");
        device.camera("src/main/res/mipmap/logo.png");
        device.item("spinner_cartype", 1);
        device.type("tx_num", "宁清09");
        device.tap("tx_sure");
        device.item("gridview_car", row("gridview_car", o -> "宁清09".equals(((RecuseCarBean) o).getF_rescue_carnumber())));
        device.tap("nextstep");
        device.activity(RecuseActivity.class);
        warmUp();
        assertEquals("宁清09", drive(32.05, 118.78, 10)[0]);
    }
}
