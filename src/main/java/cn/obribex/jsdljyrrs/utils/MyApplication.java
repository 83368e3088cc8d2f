/*
 * Application subclass that holds the single process-wide instance and the session state screens
 * share: the logged-in user, the IMEI, the current event, the chosen car and user, and related
 * lists. getInstance returns null until onCreate has run. Each state field is a plain reference
 * set and read through the accessors, with no copying or synchronization.
 */
package cn.obribex.jsdljyrrs.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.obribex.jsdljyrrs.beans.AppEventRescuedCarBean;
import cn.obribex.jsdljyrrs.beans.EventInfoBean;
import cn.obribex.jsdljyrrs.beans.EventRescueUser;
import cn.obribex.jsdljyrrs.beans.UserInfoBean;

import com.uuzuche.lib_zxing.ZApplication;

import java.util.List;

public class MyApplication extends ZApplication {

    private static MyApplication instance;

    private UserInfoBean userInfoBean;

    /**
     * Holds "000" until setImei stores another value.
     */
    private String imei = "000";

    private EventRescueUser carAndUser = null;

    private EventInfoBean eventInfoBean = null;

    private List<EventRescueUser> carAndUserList = null;

    public static MyApplication getInstance() {
        return instance;
    }

    private List<AppEventRescuedCarBean> rescuedCarList = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set right after super.onCreate, before any Activity starts, so screens can rely on
        // getInstance.
        instance = this;
    }

    /**
     * 每隔15秒发送一次LOCATION_CLOCK广播
     */
    private void createAlarm() {
        Intent intent = new Intent("LOCATION_CLOCK");
        // Request code 0 and the fixed action give the same PendingIntent on each call, so calling
        // again replaces the alarm instead of adding one.
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // 开始时间
        long firstime = System.currentTimeMillis();

        // RTC_WAKEUP uses wall-clock time and wakes the device; the first broadcast is due
        // immediately.
        am.setRepeating(AlarmManager.RTC_WAKEUP, firstime, 15000, sender);
    }

    public UserInfoBean getUserInfoBean() {
        return userInfoBean;
    }

    public void setUserInfoBean(UserInfoBean userInfoBean) {
        this.userInfoBean = userInfoBean;
    }

    public EventInfoBean getEventInfoBean() {
        return eventInfoBean;
    }

    public void setEventInfoBean(EventInfoBean eventInfoBean) {
        this.eventInfoBean = eventInfoBean;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public EventRescueUser getCarAndUser() {
        return carAndUser;
    }

    public void setCarAndUser(EventRescueUser carAndUser) {
        this.carAndUser = carAndUser;
    }

    public List<EventRescueUser> getCarAndUserList() {
        return carAndUserList;
    }

    public void setCarAndUserList(List<EventRescueUser> carAndUserList) {
        this.carAndUserList = carAndUserList;
    }

    public List<AppEventRescuedCarBean> getRescuedCarList() {
        return rescuedCarList;
    }

    public void setRescuedCarList(List<AppEventRescuedCarBean> rescuedCarList) {
        this.rescuedCarList = rescuedCarList;
    }
}
