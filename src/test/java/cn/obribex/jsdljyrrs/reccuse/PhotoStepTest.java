/*
 * Tests photos of a rescue step. Tapping a step's picture asks the camera for a full-size file.
 * The returned picture is then uploaded with a yellow watermark and moves the rescue to state 7.
 * Tapping that stored photo opens a viewer that fetches it by its path. The second test checks
 * that nothing is uploaded when the camera returns nothing, the server's state is past the step,
 * or the event is closed. The stamped helper detects the watermark by counting yellow pixels.
 */
package cn.obribex.jsdljyrrs.reccuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.Adapter;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import cn.obribex.jsdljyrrs.R;
import cn.obribex.jsdljyrrs.beans.RecuseImgBean;
import cn.obribex.jsdljyrrs.utils.ImgDialog;
import standin.Store;

public class PhotoStepTest extends RescueJobTest {

    @Test
    public void aStepPhotoIsStampedUploadedAndServedBackFullSize() throws Exception {
        open("10003", "wf123456", "ev-1003");
        tapPicture("item_rescue", 0);
        Intent camera = device.outside();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A file to write must be given here, so the photo comes back full size, unlike the plate
        // photo in RescuedCarTest.
        assertNotNull(camera.getExtras().get(MediaStore.EXTRA_OUTPUT));
        device.camera(picture());

        JSONObject r = store().rescue("ev-1003");
        // One status update is posted, and it moves the stored rescue to state 7.
        assertEquals(7, r.getIntValue("rescueState"));
        assertEquals(1, requests("POST /kg_fksc/appEvent/updateRecuseStu?data="));
        // Picks the event's photo tagged with state 7; get() fails the test if there is none.
        Store.Photo p = store().photos("ev-1003").stream().filter(x -> x.rescueStateImage == 7).findFirst().get();
        assertTrue("watermark", stamped(p.data()));
        assertEquals(hms(r.getDate("rescueDate_shijiu")), text("item_rescue", R.id.time_recuse));

        Adapter pictures = grid("item_rescue").getAdapter();
        // at stays -1 if the photo is not in the grid, and a later match overwrites an earlier
        // one.
        int at = -1;
        for (int i = 0; i < pictures.getCount(); i++) {
            if (p.photoId.equals(((RecuseImgBean) pictures.getItem(i)).getPhotoId())) {
                at = i;
            }
        }
        tapPicture("item_rescue", at);
        assertTrue(device.dialog() instanceof ImgDialog);
        // The viewer fetches the picture once by the photo's stored path.
        assertEquals(1, requests("/kg_fksc/pubevent/showPic?objName=" + p.path));
    }

    @Test
    public void nothingIsUploadedWithoutAPhotoWhenTheServerIsPastTheStepOrTheEventIsClosed() throws Exception {
        open("10003", "wf123456", "ev-1003");
        tapPicture("item_rescue", 0);
        // A null result is a cancelled camera, which leads to no upload.
        device.camera(null);
        // Counted after the cancel, so the two toasts expected below come from the two refused
        // taps.
        int toasts = device.toasts().size();

        // another crew member's phone has already reported leaving the scene
        store().rescue("ev-1003").put("rescueState", 8);
        tapPicture("item_rescue", 0);
        assertNull(device.outside());
        store().closeEvent("ev-1003");
        tapPicture("item_departure", 0);
        assertNull(device.outside());

        assertEquals(toasts + 2, device.toasts().size());
        // Three state checks, one per tap, including the cancelled one; no tap posts an update.
        assertEquals(3, requests("getRecuseStu?eventId=ev-1003"));
        assertEquals(0, requests("updateRecuseStu"));
        assertEquals(8, store().rescue("ev-1003").getIntValue("rescueState"));
    }

    /** Yellow text on the bottom of the blue camera picture. */
    private static boolean stamped(byte[] jpeg) {
        Bitmap b = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int yellow = 0;
        // Samples every other row and column of the bottom 150 rows. The picture's base colour
        // (90, 140, 200) fails the red test, so only watermark text counts, and more than 100
        // sampled hits are needed.
        for (int y = b.getHeight() - 150; y < b.getHeight(); y += 2) {
            for (int x = 0; x < b.getWidth(); x += 2) {
                int c = b.getPixel(x, y);
                if (Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) < 100) {
                    yellow++;
                }
            }
        }
        return yellow > 100;
    }
}
