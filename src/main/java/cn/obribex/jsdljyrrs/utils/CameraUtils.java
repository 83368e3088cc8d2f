package cn.obribex.jsdljyrrs.utils;

import android.content.Intent;
import android.provider.MediaStore;

/**
 * Description: 相机工具类
 */
public class CameraUtils {

    /**
     * 打开系统相机; 未指定输出文件, 照片以缩略图放在返回 Intent 的 "data" 中
     */
    public static Intent getOpenCameraIntent() {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    }
}
