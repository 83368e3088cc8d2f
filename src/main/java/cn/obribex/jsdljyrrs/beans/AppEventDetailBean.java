/*
 * Gathers everything held for one event into a single object: an EventRescueBean, photos, assigned
 * vehicles and staff, rescued vehicles, timing estimates and a list of loosely typed fastjson
 * objects. Every field starts null, and each list is stored and returned by reference, so callers
 * share and may mutate the same list instances.
 */
package cn.obribex.jsdljyrrs.beans;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.List;

public class AppEventDetailBean {

    private EventRescueBean recuseBean;
    private List<EventPhotoBean> listPic;
    private List<EventRescueUser> listCarAndUser;
    //计划到达时间
    private Date f_estiarrivaldate;
    /**
     * Kept as a String rather than a number, so nothing here parses it and any unit or formatting
     * travels with the raw value.
     */
    private String f_expectedDistance;
    //事故处理时间
    private Date f_event_chuli_date;
    private List<AppEventRescuedCarBean> carList;//事件与车的信息

    /**
     * Holds fastjson JSONObject entries whose keys this class does not fix, so readers must look
     * up each key and handle its absence themselves.
     */
    private List<JSONObject> listHsj;
    public EventRescueBean getRecuseBean() {
        return recuseBean;
    }

    public void setRecuseBean(EventRescueBean recuseBean) {
        this.recuseBean = recuseBean;
    }

    public List<EventPhotoBean> getListPic() {
        return listPic;
    }

    public void setListPic(List<EventPhotoBean> listPic) {
        this.listPic = listPic;
    }

    public List<EventRescueUser> getListCarAndUser() {
        return listCarAndUser;
    }

    public void setListCarAndUser(List<EventRescueUser> listCarAndUser) {
        this.listCarAndUser = listCarAndUser;
    }

    public Date getF_estiarrivaldate() {
        return f_estiarrivaldate;
    }

    public void setF_estiarrivaldate(Date f_estiarrivaldate) {
        this.f_estiarrivaldate = f_estiarrivaldate;
    }

    public String getF_expectedDistance() {
        return f_expectedDistance;
    }

    public void setF_expectedDistance(String f_expectedDistance) {
        this.f_expectedDistance = f_expectedDistance;
    }

    public Date getF_event_chuli_date() {
        return f_event_chuli_date;
    }

    public void setF_event_chuli_date(Date f_event_chuli_date) {
        this.f_event_chuli_date = f_event_chuli_date;
    }

    public List<AppEventRescuedCarBean> getCarList() {
        return carList;
    }

    public void setCarList(List<AppEventRescuedCarBean> carList) {
        this.carList = carList;
    }

    public List<JSONObject> getListHsj() {
        return listHsj;
    }

    public void setListHsj(List<JSONObject> listHsj) {
        this.listHsj = listHsj;
    }
}
