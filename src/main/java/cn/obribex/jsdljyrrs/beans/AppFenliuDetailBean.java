/*
 * Groups one AppFenliuProcess record with its photos and the vehicles and staff tied to it. The
 * three fields are independent, start null and are stored and returned by reference.
 */
package cn.obribex.jsdljyrrs.beans;

import java.util.List;

public class AppFenliuDetailBean {

    private List<EventPhotoBean> listPic;
    private AppFenliuProcess appFenliuProcess;
    private List<EventRescueUser> listCarAndUser;

    public List<EventPhotoBean> getListPic() {
        return listPic;
    }

    public void setListPic(List<EventPhotoBean> listPic) {
        this.listPic = listPic;
    }

    public AppFenliuProcess getAppFenliuProcess() {
        return appFenliuProcess;
    }

    public void setAppFenliuProcess(AppFenliuProcess appFenliuProcess) {
        this.appFenliuProcess = appFenliuProcess;
    }

    public List<EventRescueUser> getListCarAndUser() {
        return listCarAndUser;
    }

    public void setListCarAndUser(List<EventRescueUser> listCarAndUser) {
        this.listCarAndUser = listCarAndUser;
    }
}
