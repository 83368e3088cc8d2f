/*
 * Holds one position fix for a vehicle: longitude and latitude as doubles, and speed, heading,
 * height, time and flags as text. Apart from the usual accessor pairs, id, timeMillisecond, isSend
 * and status have setters only, so this class lets them be written but not read back.
 */
package cn.obribex.jsdljyrrs.beans;

import java.io.Serializable;

/**
 * 一条定位记录: 实时上报, 失败时存入 t_gpsinfo 待补传; 可作为 Serializable 放进 Intent。
 */
public class GpsInfo implements Serializable {

    /**
     * Matches the autoincrement id column of t_gpsinfo. It is 0 until set, because an int defaults
     * to 0.
     */
    private int id;
    private String carNumber;//车辆编号
    private String carPlate;//车牌
    private double longitude;//经度
    /**
     * longitude and latitude default to 0.0 when unset, which is itself a valid coordinate, so 0.0
     * cannot mark a missing fix.
     */
    private double latitude;//纬度
    private String orientation;//方向角
    /**
     * Speed and the other readings are strings, so any arithmetic on them needs parsing first.
     */
    private String speed;//速度 km/h
    private String time;//定位时间(库中 gpsTime 列)
    /**
     * Holds the same instant as time, but as epoch milliseconds. t_gpsinfo has no column for it,
     * nor for isSend or status, so those three values are not kept in the table.
     */
    private long timeMillisecond;//定位时间毫秒
    private String recordSpeed;//行车记录仪速度
    private String height;//高程
    private String isWork;//是否正在执行任务
    private String imei;//imei号
    private String isSend;//是否已发送
    private int status;//是否首次上报: 1 首次, 0 非首次

    public void setId(int id) {
        this.id = id;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public String getCarPlate() {
        return carPlate;
    }

    public void setCarPlate(String carPlate) {
        this.carPlate = carPlate;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTimeMillisecond(long timeMillisecond) {
        this.timeMillisecond = timeMillisecond;
    }

    public String getRecordSpeed() {
        return recordSpeed;
    }

    public void setRecordSpeed(String recordSpeed) {
        this.recordSpeed = recordSpeed;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getIsWork() {
        return isWork;
    }

    public void setIsWork(String isWork) {
        this.isWork = isWork;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setIsSend(String isSend) {
        this.isSend = isSend;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
