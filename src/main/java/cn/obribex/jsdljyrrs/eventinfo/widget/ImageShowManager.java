/*
 * Keeps user images in two layers shared by the whole app through one lazily created instance. The
 * memory layer is an LruCache keyed by URL; the disk layer is PNG files under the app cache
 * directory, each named by the MD5 of its URL. The two layers are filled separately, and reading a
 * bitmap from disk does not put it into memory.
 */
package cn.obribex.jsdljyrrs.eventinfo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 头像缓存：内存(LRU) + 本地硬盘(应用缓存目录)
 */
public class ImageShowManager {

    private static ImageShowManager imageManager = null;

    private LruCache<String, Bitmap> memoryCache;
    private File diskDir;

    private ImageShowManager(Context context) {
        // 内存缓存占可用内存的1/8
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
        diskDir = new File(context.getApplicationContext().getCacheDir(), "userimg");
        if (!diskDir.exists()) {
            diskDir.mkdirs();
        }
    }

    /**
     * Synchronized so that two threads cannot build two instances. Only the first caller's context
     * supplies the cache directory, and that context is not kept afterwards.
     */
    public static synchronized ImageShowManager from(Context context) {
        if (imageManager == null) {
            imageManager = new ImageShowManager(context);
        }
        return imageManager;
    }

    public Bitmap getBitmapFromMemory(String url) {
        return memoryCache.get(url);
    }

    public void putBitmapToMemery(String url, Bitmap bitmap) {
        // LruCache throws on a null key or value, so nulls are dropped here instead.
        if (url != null && bitmap != null) {
            memoryCache.put(url, bitmap);
        }
    }

    public Bitmap getBitmapFormDisk(String url) {
        File file = new File(diskDir, keyOf(url));
        if (!file.exists()) {
            return null;
        }
        // decodeFile returns null when the file cannot be decoded, so that case looks to callers
        // like a cache miss.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public void putBitmapToDisk(String url, Bitmap bitmap) {
        File file = new File(diskDir, keyOf(url));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless and ignores the quality value of 100. An existing file for the same
            // URL is overwritten.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 以url的MD5作为文件名
    private String keyOf(String url) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset. The hex name is always 32 characters;
            // for example, the byte 0x0A becomes "0a".
            byte[] bytes = digest.digest(url.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // The fallback name is the decimal hashCode of the URL, which two different URLs can
            // share.
            return String.valueOf(url.hashCode());
        }
    }

}
