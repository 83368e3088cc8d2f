package cn.obribex.jsdljyrrs.beans;

/**
 * One stored step photo of an event. rescueStateImage is the rescue state the photo was taken in
 * (5-9 for a rescue, other values for a diversion task); photoId fetches the thumbnail and
 * photoPath the full-size picture.
 */
public class EventPhotoBean {
    //照片ID
    private String photoId;
    //照片存储路径
    private String photoPath;
    //拍照时的救援状态
    private int rescueStateImage;
    //拍照人
    private String username;

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public int getRescueStateImage() {
        return rescueStateImage;
    }

    public void setRescueStateImage(int rescueStateImage) {
        this.rescueStateImage = rescueStateImage;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
