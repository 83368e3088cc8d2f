package cn.obribex.jsdljyrrs.severeweather.beans;

import cn.obribex.jsdljyrrs.beans.RecuseImgBean;

/**
 * 分流处置图片列表项：imgType 1 拍照占位图，2 已上传的照片。The same item as the rescue's photo list.
 */
public class SwImgBean extends RecuseImgBean {

    public SwImgBean() {
    }

    public SwImgBean(int imgType, boolean flagGps, String photoId, String path) {
        super(imgType, flagGps, photoId, path);
    }
}
