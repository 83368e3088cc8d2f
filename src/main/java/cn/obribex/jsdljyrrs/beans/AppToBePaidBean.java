/*
 * Serializable record of one vehicle charge awaiting payment, with event, plate, clear rule, fleet
 * mode, amount, distance, contact phone and a departure time. Amount and distance are primitive
 * doubles, so absent values read 0.0 and cannot be told apart from a real zero.
 */
package cn.obribex.jsdljyrrs.beans;

import java.io.Serializable;
import java.util.Date;

public class AppToBePaidBean implements Serializable {
    //主键
    private String f_id;
    //事件ID
    private String f_eventid;
    //类型
    private String f_category;
    //牌照
    private String f_licenseplate;
    //0正常删除(银行),1直接删除(道路),2不能删除
    private int f_cleartype;
    //0自有,1外部
    private int f_car_type;
    //费用
    private double f_money;
    //救援里程数
    private double f_mileage;
    //联系电话
    private String f_mobile;
    //大交通车离时间
    private Date f_da_jttime;

    public String getF_id() {
        return f_id;
    }

    public void setF_id(String f_id) {
        this.f_id = f_id;
    }

    public String getF_eventid() {
        return f_eventid;
    }

    public void setF_eventid(String f_eventid) {
        this.f_eventid = f_eventid;
    }

    public String getF_category() {
        return f_category;
    }

    public void setF_category(String f_category) {
        this.f_category = f_category;
    }

    public String getF_licenseplate() {
        return f_licenseplate;
    }

    public void setF_licenseplate(String f_licenseplate) {
        this.f_licenseplate = f_licenseplate;
    }

    /**
     * The clear rule is an int code from the field's list; an unset bean reads 0, which that list
     * assigns to the bank path.
     */
    public int getF_cleartype() {
        return f_cleartype;
    }

    public void setF_cleartype(int f_cleartype) {
        this.f_cleartype = f_cleartype;
    }

    public int getF_car_type() {
        return f_car_type;
    }

    public void setF_car_type(int f_car_type) {
        this.f_car_type = f_car_type;
    }

    /**
     * A binary double cannot hold most decimal amounts exactly, so summing several amounts can
     * show a tiny error, such as 0.1 + 0.2 giving 0.30000000000000004.
     */
    public double getF_money() {
        return f_money;
    }

    public void setF_money(double f_money) {
        this.f_money = f_money;
    }

    public double getF_mileage() {
        return f_mileage;
    }

    public void setF_mileage(double f_mileage) {
        this.f_mileage = f_mileage;
    }

    public String getF_mobile() {
        return f_mobile;
    }

    public void setF_mobile(String f_mobile) {
        this.f_mobile = f_mobile;
    }

    public Date getF_da_jttime() {
        return f_da_jttime;
    }

    public void setF_da_jttime(Date f_da_jttime) {
        this.f_da_jttime = f_da_jttime;
    }
}
