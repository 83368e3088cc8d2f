package cn.obribex.jsdljyrrs.reccuse;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.obribex.jsdljyrrs.JobTest;
import cn.obribex.jsdljyrrs.R;
import cn.obribex.jsdljyrrs.beans.EventInfoBean;
import cn.obribex.jsdljyrrs.reccuse.widget.ItemView;
import standin.StandIns;

/** Rescue jobs: open an accepted event from the on-duty list and read its timeline rows. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class RescueJobTest extends JobTest {

    /** Logs in and opens this event from the on-duty list; the rescue timeline is then on top. */
    protected RecuseActivity open(String user, String password, String eventId) {
        login(user, password);
        openRow(eventId);
        return device.activity(RecuseActivity.class);
    }

    protected void openRow(String eventId) {
        ListView list = device.find("swipe_listView", ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (eventId.equals(((EventInfoBean) list.getAdapter().getItem(i)).getF_eventid())) {
                device.item("swipe_listView", i);
                return;
            }
        }
        throw new AssertionError("no row for " + eventId);
    }

    protected ItemView row(String rowId) {
        return device.find(rowId, ItemView.class);
    }

    protected String text(String rowId, int viewId) {
        return ((TextView) row(rowId).findViewById(viewId)).getText().toString();
    }

    protected GridView grid(String rowId) {
        return row(rowId).findViewById(R.id.photolist);
    }

    /** Taps picture n of a step row through the device. */
    protected void tapPicture(String rowId, int n) {
        GridView g = grid(rowId);
        for (int k = 0; device.find("photolist#" + k) != null; k++) {
            if (device.find("photolist#" + k) == g) {
                device.item("photolist#" + k, n);
                return;
            }
        }
        throw new AssertionError(rowId + " shows no pictures");
    }

    /** What the camera sees: an 800x600 JPEG of one colour. */
    protected String picture() throws IOException {
        Bitmap b = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(90, 140, 200));
        File f = File.createTempFile("camera", ".jpg");
        f.deleteOnExit();
        try (OutputStream os = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        return f.getPath();
    }

    /** How many requests so far went to a path containing this. */
    protected long requests(String part) {
        return StandIns.requests().stream().filter(r -> r.contains(part)).count();
    }

    protected static String hms(Date d) {
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(d);
    }

    protected boolean shown(String idName) {
        View v = device.find(idName);
        return v != null;
    }
}
