package cn.obribex.jsdljyrrs.severeweather.beans;

/**
 * 分流处置图片列表项：imgType 1 拍照占位图，2 已上传的照片
 */
public class SwImgBean {
    private int imgType;
    private boolean flagGps;
    private String photoId;
    private String path;

    public SwImgBean() {
    }

    public SwImgBean(int imgType, boolean flagGps, String photoId, String path) {
        this.imgType = imgType;
        this.flagGps = flagGps;
        this.photoId = photoId;
        this.path = path;
    }

    public int getImgType() {
        return imgType;
    }

    public void setImgType(int imgType) {
        this.imgType = imgType;
    }

    public boolean isFlagGps() {
        return flagGps;
    }

    public void setFlagGps(boolean flagGps) {
        this.flagGps = flagGps;
    }

    public String getPhotoId() {
        return photoId;
    }

    public String getPath() {
        return path;
    }
}
