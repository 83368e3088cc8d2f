package cn.obribex.jsdljyrrs.constants;

import android.os.Environment;

/**
 * 本地存储路径常量
 */
public class ApiConstant {

    /**
     * 升级安装包下载目录(外部存储上的绝对路径, 由 FileProvider 的 external-path 覆盖)
     */
    public static final String APK_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/jsdljyrrs/apk";

    /**
     * 图片缓存目录名, 传给 getExternalFilesDir
     */
    public static final String IMG_CACHE = "imgcache";

    /**
     * 事件照片目录名, 传给 getExternalFilesDir
     */
    public static final String IMG_EVENT = "imgevent";
}
