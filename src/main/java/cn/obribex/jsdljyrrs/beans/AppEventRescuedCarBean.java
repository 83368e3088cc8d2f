/*
 * Serializable record of one vehicle attached to an event, carrying plate, category, timestamps,
 * charge, distance, phone and payment details. Every value passes through its getter and setter
 * unchanged. With no declared serialVersionUID, the JVM derives one from the class shape, so any
 * change to its fields or methods changes that value and instances serialized before the change
 * will not deserialize after it.
 */
package cn.obribex.jsdljyrrs.beans;

import java.io.Serializable;
import java.util.Date;

public class AppEventRescuedCarBean implements Serializable {
    //主键
    private String f_id;
    //事件ID
    private String f_eventid;
    //牌照
    private String f_licenseplate;
    //类型
    private String f_category;
    //事件创建时间
    private Date f_createtime;
    //修改时间
    private Date f_updatetime;
    //救援车辆方式 0自有  1外部
    private int f_car_type;
    //金额
    private Double f_money;
    //救援里程
    private Double f_mileage;
    //联系电话
    private String f_mobile;
    //缴费状态  0未缴费  1待清
    private Integer f_pay_stu;
    //缴费单号
    private String f_pay_delid;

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

    public String getF_licenseplate() {
        return f_licenseplate;
    }

    public void setF_licenseplate(String f_licenseplate) {
        this.f_licenseplate = f_licenseplate;
    }

    public String getF_category() {
        return f_category;
    }

    public void setF_category(String f_category) {
        this.f_category = f_category;
    }

    public Date getF_createtime() {
        return f_createtime;
    }

    public void setF_createtime(Date f_createtime) {
        this.f_createtime = f_createtime;
    }

    public Date getF_updatetime() {
        return f_updatetime;
    }

    public void setF_updatetime(Date f_updatetime) {
        this.f_updatetime = f_updatetime;
    }

    /**
     * Primitive int, so an unset vehicle mode reads 0, the same as the own-fleet code in the
     * field's comment.
     */
    public int getF_car_type() {
        return f_car_type;
    }

    public void setF_car_type(int f_car_type) {
        this.f_car_type = f_car_type;
    }

    /**
     * Boxed Double, unlike the primitive fields, so a missing amount stays null and auto-unboxing
     * it into a double throws NullPointerException.
     */
    public Double getF_money() {
        return f_money;
    }

    public void setF_money(Double f_money) {
        this.f_money = f_money;
    }

    public Double getF_mileage() {
        return f_mileage;
    }

    public void setF_mileage(Double f_mileage) {
        this.f_mileage = f_mileage;
    }

    public String getF_mobile() {
        return f_mobile;
    }

    public void setF_mobile(String f_mobile) {
        this.f_mobile = f_mobile;
    }

    /**
     * Boxed Integer, so null is distinct from both listed payment codes and must be checked before
     * unboxing or comparing with an int.
     */
    public Integer getF_pay_stu() {
        return f_pay_stu;
    }

    public void setF_pay_stu(Integer f_pay_stu) {
        this.f_pay_stu = f_pay_stu;
    }

    public String getF_pay_delid() {
        return f_pay_delid;
    }

    public void setF_pay_delid(String f_pay_delid) {
        this.f_pay_delid = f_pay_delid;
    }
}
