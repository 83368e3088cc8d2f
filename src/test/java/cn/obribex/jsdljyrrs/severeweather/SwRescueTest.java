/*
 * Drives SwRescueActivity, the screen reached by tapping a diversion event, under Robolectric with
 * native graphics, and checks its views against the dispatch data in store() and the requests
 * logged by StandIns.requests(). Each test starts with open(), which logs in and taps the event's
 * row. Photo steps first call fix(), because the screen takes no picture until it holds a
 * location. Timeline rows are read through rowText(), photos() and done(), which look views up by
 * id and read private fields by reflection. polls() and awaitPoll() count the leave-notice queries
 * the screen keeps sending while it is open.
 */
package cn.obribex.jsdljyrrs.severeweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Paint;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import cn.obribex.jsdljyrrs.JobTest;
import cn.obribex.jsdljyrrs.R;
import cn.obribex.jsdljyrrs.beans.EventInfoBean;
import cn.obribex.jsdljyrrs.severeweather.widget.MyBubbleLinearLayout;
import cn.obribex.jsdljyrrs.utils.ImgDialog;
import standin.Media;
import standin.StandIns;
import standin.Store;

/** The diversion task screen (SwRescueActivity) against the dispatch stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SwRescueTest extends JobTest {

    /**
     * Ids of the seven timeline rows, top to bottom; the first test pairs each index with the step
     * label it expects, and for ev-1006 indexes 0 to 4 (up to handle) are already done.
     */
    private static final String[] ROWS = {"makesure", "accept", "setOut", "arrival", "handle", "notice_leave", "leave"};
    // Visible photo grids, top down: set out, arrive, handle, leave.
    private static final String SET_OUT = "photolist#0", HANDLE = "photolist#2", LEAVE = "photolist#3";

    /**
     * A fresh folder for each test; jpeg() creates the fixed name shot.jpg in it, and newFile
     * fails on a name that already exists, so jpeg() can be called only once per test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void timelineShowsThePlanAndSevenStepsWithTheLiveDuration() throws Exception {
        open("10002", "lq123456", "ev-1006");
        assertEquals("G42沪蓉高速团雾管制预案", device.text("type"));
        assertEquals("G42 K235+0 - K262+0", device.text("tx_name"));
        assertEquals("特级管制", device.text("tx_level"));
        assertEquals("团雾", device.text("tx_weather"));
        assertEquals("上行(成都)", device.text("tx_direction"));
        assertEquals("30-50", device.text("tx_njd"));
        assertEquals("27.0KM", device.text("tx_distance"));
        // The minutes shown may roll over during the run, so both 120 and 121 pass.
        assertTrue(device.text("tx_mins").matches("12[01]mins"));
        String[] steps = {"确认", "接收", "出发", "到达", "处置", "通知撤离", "撤离完毕"};
        for (int i = 0; i < ROWS.length; i++) {
            assertEquals(steps[i], rowText(ROWS[i], R.id.stu));
            // For ev-1006, rows confirm through handle (i = 0 to 4) carry the done colour;
            // notice_leave and leave do not.
            assertEquals(i <= 4, done(ROWS[i]));
        }
        JSONObject task = store().fenliuTask("ev-1006");
        assertEquals(hms(task.getDate("f_jieshoutime")), rowText("accept", R.id.time));
        assertEquals(hms(task.getDate("f_chuzhitime")), rowText("handle", R.id.time));
        assertEquals("90:00", rowText("handle", R.id.duration));
        assertEquals("处理人:李强 ", rowText("handle", R.id.person));
        assertEquals(2, photos("handle"));
        // null means the time view is hidden, because notice_leave has not been reached yet.
        assertNull(rowText("notice_leave", R.id.time));
        device.waitMs(1200);
        String live = rowText("notice_leave", R.id.duration);
        // The step in progress shows a running mm:ss counter, here between 120:00 and 121:59; 2.2
        // s later its text must differ, so it updates while the screen is shown.
        assertTrue(live, live.matches("12[01]:\\d\\d"));
        device.waitMs(2200);
        assertNotEquals(live, rowText("notice_leave", R.id.duration));
        // Opening the screen fetches the event details with the logged-in user's id.
        assertTrue(StandIns.requests().contains(
                "POST /kg_fksc/badweather/queryDetailByEid?eventId=ev-1006&userId=10002&clientType=1"));

        // Leaving the screen ends its polling.
        device.back();
        // Requests are counted after back(); no new leave-notice query over 5.5 s means the
        // polling has stopped.
        int polls = polls();
        device.waitMs(5500);
        assertEquals(polls, polls());
    }

    @Test
    public void setOutPhotoIsMarkedUploadedMovesTheTimelineOnAndOpensFullSize() throws Exception {
        open("10003", "wf123456", "ev-1005");
        // Accepting ev-1005 by choosing the first vehicle and going on lands on SwRescueActivity,
        // with one item in the set-out grid and a visible but empty arrival grid.
        device.tap("textView9");
        device.item("gridview_car", 0);
        device.tap("nextstep");
        device.activity(SwRescueActivity.class);
        assertEquals(1, photos("setOut"));
        assertEquals(0, photos("arrival"));
        // Without a location the photo tap is refused (see the last test), so a fix comes first.
        fix();
        device.item(SET_OUT, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, device.outside().getAction());
        File shot = jpeg();
        // Hands the file back as the camera's result, which starts the upload and the state change
        // checked below.
        device.camera(shot.getPath());

        JSONObject task = store().fenliuTask("ev-1005");
        // The set-out photo moves the task to state 3 and stamps f_chufatime, whose time the row
        // now shows.
        assertEquals(3, task.getIntValue("f_state"));
        assertEquals(hms(task.getDate("f_chufatime")), rowText("setOut", R.id.time));
        assertTrue(done("setOut"));
        assertEquals(2, photos("setOut"));
        // The set-out grid grows from one item to two, and the arrival grid gets its first item.
        assertEquals(1, photos("arrival"));
        List<Store.Photo> uploaded = store().photos("ev-1005");
        assertEquals(1, uploaded.size());
        Store.Photo p = uploaded.get(0);
        assertEquals(3, p.rescueStateImage);
        assertEquals("10003", p.userId);
        // fix() feeds latitude 32.05 and longitude 118.78, and the upload carries the same pair.
        assertEquals(118.78, p.lon, 1e-3);
        assertEquals(32.05, p.lat, 1e-3);
        // The camera file has no yellow, while the uploaded bytes have more than 200 yellow pixels
        // in their bottom rows, so the watermark is drawn only into the copy that is sent.
        assertEquals(0, yellow(Files.readAllBytes(shot.toPath())));
        assertTrue(yellow(p.data()) > 200);

        // The second grid item is the uploaded photo; tapping it opens ImgDialog, which loads the
        // picture by the path stored with the upload.
        device.item(SET_OUT, 1);
        assertTrue(device.dialog() instanceof ImgDialog);
        assertTrue(StandIns.requests().contains("GET /kg_fksc/pubevent/showPic?objName=" + p.path));
    }

    @Test
    public void leaveNoticeIsPolledThenTheLeaveRowTakesPhotos() throws Exception {
        open("10002", "lq123456", "ev-1006");
        String handleTime = rowText("handle", R.id.time);
        assertEquals(0, photos("leave"));
        // Waiting for a poll first means the notice is set just after one, so the next poll is
        // still some way off.
        awaitPoll();
        store().setLeaveNotice("ev-1006");
        device.waitMs(1000);
        // One second later no poll has answered yet, so the row still shows no time.
        assertNull(rowText("notice_leave", R.id.time));
        int polls = polls();
        // Two polls answer the notice while the app is busy; their replies then run one after the other.
        Thread.sleep(10500);
        device.waitMs(500);
        // More than one poll went out during the sleep, and handling their replies left no
        // server-error toast and did not change the handle time.
        assertTrue(polls() > polls + 1);
        assertFalse(device.toasts().contains("服务器异常,请稍后再试"));
        JSONObject task = store().fenliuTask("ev-1006");
        assertEquals(hms(task.getDate("f_tongzhichelitime")), rowText("notice_leave", R.id.time));
        assertEquals(handleTime, rowText("handle", R.id.time));
        assertTrue(done("notice_leave"));
        assertFalse(done("leave"));
        // The notice completes notice_leave, and the leave grid goes from zero items to one.
        assertEquals(1, photos("leave"));

        polls = polls();
        device.waitMs(5500);
        // Once the notice has arrived, the screen sends no more leave-notice queries.
        assertEquals(polls, polls());
        fix();
        device.item(LEAVE, 0);
        device.camera(jpeg().getPath());
        // A leave photo finishes the task: state 7, the f_chelitime stamp shown in the row, and
        // the row marked done.
        assertEquals(7, task.getIntValue("f_state"));
        assertEquals(hms(task.getDate("f_chelitime")), rowText("leave", R.id.time));
        assertTrue(done("leave"));
        assertEquals(2, photos("leave"));
    }

    @Test
    public void menuDialsTheDispatchCentre() {
        open("10002", "lq123456", "ev-1006");
        device.tap("iv_add");
        assertNotNull(device.popup());
        // With the popup open, none of these five entries can be found on the screen.
        for (String hidden : new String[]{"rl_dsr", "rl_fk", "rl_ks", "layout_qrcode", "rl_overview"}) {
            assertNull(device.find(hidden));
        }
        device.tap("rl_lxdd");
        Intent dial = device.outside();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The road centre's number with its area code (data file, rc-nj).
        assertEquals("tel:02584400110", dial.getDataString());
    }

    @Test
    public void photoNeedsAFixAFileAndAServerNotAheadOrClosed() throws Exception {
        open("10002", "lq123456", "ev-1006");
        // With longitude still 0, the tap gives only the location toast: no camera intent and no
        // state query.
        device.item(HANDLE, 0);
        assertEquals("未获取位置信息请稍后再试!", device.lastToast());
        assertNull(device.outside());
        assertFalse(StandIns.requests().toString().contains("getRecuseStu"));

        fix();
        device.item(HANDLE, 0);
        // With a fix, the tap asks the server for the rescue state before the camera starts.
        assertTrue(StandIns.requests().contains("GET /kg_fksc/appEvent/getRecuseStu?eventId=ev-1006&clientType=1"));
        // A cancelled capture (null path) gives the no-photo toast, and no state update is sent.
        device.camera(null);
        assertEquals("没有选择照片", device.lastToast());
        assertFalse(StandIns.requests().toString().contains("updatefenliutaskstu"));

        // The centre has moved on (leave notice) before this screen polled again.
        awaitPoll();
        store().setLeaveNotice("ev-1006");
        device.item(HANDLE, 0);
        // The state query shows the task is ahead of this screen, so the camera stays closed and
        // the user is told to go back to the event list.
        assertEquals("请返回事件列表，重新进入", device.lastToast());
        assertNull(device.outside());

        store().closeEvent("ev-1006");
        // Once the event is closed, the same tap reports it as closed instead.
        device.item(HANDLE, 0);
        assertEquals("当前事件已结案", device.lastToast());
        assertNull(device.outside());
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in and taps the event's row of the home list. */
    private void open(String user, String password, String eventId) {
        login(user, password);
        ListView list = device.find("swipe_listView", ListView.class);
        // Scans the home list's adapter for a matching event id and taps that row; an id missing
        // from the list fails the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (eventId.equals(((EventInfoBean) list.getAdapter().getItem(i)).getF_eventid())) {
                device.item("swipe_listView", i);
                return;
            }
        }
        throw new AssertionError("no row for " + eventId);
    }

    /** Device fixes once a second until the screen's 5 s location client has reported one. */
    private void fix() throws Exception {
        // Reads the screen's private longitude by reflection, where 0 means no fix yet; after 30 s
        // the loop gives up without failing, and the test then meets the no-location toast.
        Field lon = SwRescueActivity.class.getDeclaredField("longitude");
        lon.setAccessible(true);
        long end = System.currentTimeMillis() + 30000;
        while (lon.getDouble(device.activity(SwRescueActivity.class)) == 0 && System.currentTimeMillis() < end) {
            // Latitude comes first: 32.05 and 118.78 reappear as the upload's lat and lon.
            device.gps(32.05, 118.78, 0);
            device.waitMs(1000);
        }
    }

    private File jpeg() throws Exception {
        // Throws if shot.jpg already exists in this test's folder.
        File f = tmp.newFile("shot.jpg");
        Files.write(f.toPath(), Media.image("road", 1280, 960, "jpg"));
        return f;
    }

    private String rowText(String row, int id) {
        TextView t = device.find(row).findViewById(id);
        // isShown() is false when this view or any ancestor is hidden, and that case gives null.
        return t.isShown() ? t.getText().toString() : null;
    }

    private int photos(String row) {
        View grid = device.find(row).findViewById(R.id.photolist);
        // -1 marks a hidden grid, so 0 means a visible grid with no items.
        return grid.isShown() ? ((AdapterView<?>) grid).getAdapter().getCount() : -1;
    }

    /** Whether the row's bubble has the done colour. */
    private boolean done(String row) throws Exception {
        View bubble = device.find(row).findViewById(R.id.bubbleLinearLayout);
        Field paint = MyBubbleLinearLayout.class.getDeclaredField("paint");
        paint.setAccessible(true);
        // Reads the private paint of MyBubbleLinearLayout and compares its colour with the
        // item_bg_done resource.
        return ((Paint) paint.get(bubble)).getColor() == bubble.getResources().getColor(R.color.item_bg_done);
    }

    private int polls() {
        int n = 0;
        for (String r : StandIns.requests()) {
            // Counts leave-notice queries for any event, across every request recorded so far.
            if (r.startsWith("GET /kg_fksc/badweather/queryisnoticeleave?eventId=")) {
                n++;
            }
        }
        return n;
    }

    /** Runs the app until its next leave-notice poll has reached the stand-in. */
    private void awaitPoll() throws InterruptedException {
        int n = polls();
        long end = System.currentTimeMillis() + 10000;
        // Ticks the app every 20 ms for up to 10 s; if no new query appears, the test fails.
        while (polls() == n && System.currentTimeMillis() < end) {
            device.tick();
            Thread.sleep(20);
        }
        assertTrue(polls() > n);
    }

    /** Yellow pixels (the watermark's fill) in the bottom 150 rows of a JPEG. */
    private static int yellow(byte[] jpeg) throws Exception {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(jpeg));
        int n = 0;
        // Assumes the image is at least 150 rows high, which the 960-row images from jpeg() are.
        for (int y = img.getHeight() - 150; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int rgb = img.getRGB(x, y);
                // A pixel counts when red and green are above 200 and blue is under 90, so
                // 0xFFFF00 counts and white 0xFFFFFF does not.
                if ((rgb >> 16 & 0xFF) > 200 && (rgb >> 8 & 0xFF) > 200 && (rgb & 0xFF) < 90) {
                    n++;
                }
            }
        }
        return n;
    }

    private static String hms(Date d) {
        // 24-hour time in the JVM's default zone, for example 14:05:09 rather than 2:05:09 PM.
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(d);
    }
}
