/*
 * Plain mutable holder for one vehicle request record: strings, an application date and an integer
 * state, each read and written only through its own getter and setter pair. No method checks or
 * transforms a value, so whatever a caller or deserializer sets is returned unchanged, and only
 * the default constructor exists.
 */
package cn.obribex.jsdljyrrs.beans;

import java.util.Date;

public class AppCarManageBean {
    /**
     * Identifier of this record itself, separate from the vehicle identifier below, and the only
     * field in the class without a descriptive comment.
     */
    private String f_pk_carmanageid;
    //车辆ID
    private String f_fk_rescue_carid;
    //车牌号
    private String f_vc_rescue_carplate;
    //车牌类型
    private String f_vc_rescue_cartype;
    //申请人
    private String f_vc_applyperson;
    //申请区域
    private String f_vc_applycentername;
    //申请描述
    private String f_vc_applydesc;
    //审核人
    private String f_vc_auditperson;
    //申请时间
    private Date f_dt_applydate;
    //状态 0审核中 1同意 2拒绝
    private int f_in_state;

    public String getF_pk_carmanageid() {
        return f_pk_carmanageid;
    }

    public String getF_fk_rescue_carid() {
        return f_fk_rescue_carid;
    }

    public String getF_vc_rescue_carplate() {
        return f_vc_rescue_carplate;
    }

    public String getF_vc_rescue_cartype() {
        return f_vc_rescue_cartype;
    }

    public String getF_vc_applyperson() {
        return f_vc_applyperson;
    }

    public String getF_vc_applycentername() {
        return f_vc_applycentername;
    }

    public String getF_vc_applydesc() {
        return f_vc_applydesc;
    }

    public String getF_vc_auditperson() {
        return f_vc_auditperson;
    }

    public void setF_pk_carmanageid(String f_pk_carmanageid) {
        this.f_pk_carmanageid = f_pk_carmanageid;
    }

    public void setF_fk_rescue_carid(String f_fk_rescue_carid) {
        this.f_fk_rescue_carid = f_fk_rescue_carid;
    }

    public void setF_vc_rescue_carplate(String f_vc_rescue_carplate) {
        this.f_vc_rescue_carplate = f_vc_rescue_carplate;
    }

    public void setF_vc_rescue_cartype(String f_vc_rescue_cartype) {
        this.f_vc_rescue_cartype = f_vc_rescue_cartype;
    }

    public void setF_vc_applyperson(String f_vc_applyperson) {
        this.f_vc_applyperson = f_vc_applyperson;
    }

    public void setF_vc_applycentername(String f_vc_applycentername) {
        this.f_vc_applycentername = f_vc_applycentername;
    }

    public void setF_vc_applydesc(String f_vc_applydesc) {
        this.f_vc_applydesc = f_vc_applydesc;
    }

    public void setF_vc_auditperson(String f_vc_auditperson) {
        this.f_vc_auditperson = f_vc_auditperson;
    }

    /**
     * Returns the stored Date reference itself, so a caller that mutates it also changes this
     * bean; null until set.
     */
    public Date getF_dt_applydate() {
        return f_dt_applydate;
    }

    /**
     * As a primitive int, a state that was never set reads 0, which the field's code list treats
     * as under review rather than unknown.
     */
    public int getF_in_state() {
        return f_in_state;
    }

    public void setF_dt_applydate(Date f_dt_applydate) {
        this.f_dt_applydate = f_dt_applydate;
    }

    /**
     * Accepts any int without checking it against the three listed codes.
     */
    public void setF_in_state(int f_in_state) {
        this.f_in_state = f_in_state;
    }
}
