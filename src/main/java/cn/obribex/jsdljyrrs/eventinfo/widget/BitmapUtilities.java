/*
 * Downloads a whole image into memory over HTTP and reads its size without decoding pixels. It
 * then picks a power-of-two sample size and decodes a smaller bitmap from the same bytes. A
 * network or decode failure ends in null. The download blocks, so calls belong off the main
 * thread.
 */
package cn.obribex.jsdljyrrs.eventinfo.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片下载与缩略
 */
public class BitmapUtilities {

    /**
     * 从url读取图片，按宽高缩小采样后返回，失败返回null
     */
    public static Bitmap getBitmapThumbnail(String url, int width, int height) {
        byte[] data = download(url);
        if (data == null || data.length == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This bounds-only pass fills outWidth and outHeight without allocating pixels. If the
        // bytes cannot be decoded, both stay -1, the loop is skipped, and the final decode returns
        // null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        int sampleSize = 1;
        // The sample size doubles while the next halving still stays at or above both targets. For
        // example, 2000x1500 aimed at 400x300 goes 1, 2, 4 and stops before 8, since 2000/8 = 250
        // is below 400. The result decodes at 500x375, never below the target.
        while (options.outWidth / (sampleSize * 2) >= width
                && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static byte[] download(String url) {
        HttpURLConnection connection = null;
        InputStream is = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each time out after 5 s. An HTTP error status makes getInputStream
            // throw, which returns null like any other IOException.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            is = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

}
