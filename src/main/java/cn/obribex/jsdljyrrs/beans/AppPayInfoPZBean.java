/*
 * Holds one fee record for a rescued vehicle: the event and rescue unit it belongs to, the vehicle
 * and its owner, the amount and how it was paid, receipt details, and the tow truck and staff that
 * did the job. All state is plain fields behind getter and setter pairs with no checks, so codes
 * such as paytype and payresult hold whatever the caller sets. Being Serializable, a whole record
 * can be passed between components. compareTo orders a list of records by payresult alone, and no
 * other field affects the order.
 */
package cn.obribex.jsdljyrrs.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * 缴费信息：一辆被救援车辆一条收费记录
 */
public class AppPayInfoPZBean implements Serializable, Comparable<AppPayInfoPZBean> {
    //主键
    private String id;
    //创建时间
    private Date createtime;
    //事件ID
    private String eventid;
    //事件类型
    private int eventtype;
    //事件名称
    private String eventname;
    //事件时间
    private String eventtime;
    //救援单位名称
    private String unitname;
    //救援单位ID
    private String unitid;
    //路段中心ID
    private String sectioncenterid;
    //路段中心名称
    private String sectioncentername;
    //被救援车辆ID
    private String eventcarid;
    //车牌号
    private String licenseplate;
    //车主
    private String owner;
    //车辆类别 1轿车 2客车 3货车 4危化品
    private String category;
    //车型 1-5类车
    private String licensetype;
    //联系电话
    private String contact;
    //金额
    private double payment;
    //支付方式 0txb 1微信 2支付宝 3现金 4券
    private int paytype;
    //支付状态 -1待付款 0待确认 1待发送 2已发送 3已签字
    private int payresult;
    //是否发送电子票据
    private int isbill;
    //票据地址
    private String billaddress;
    //清障车ID
    private String rescarid;
    //清障车车牌
    private String respalte;
    //清障车编号
    private String rescarnumber;
    //清障车类型
    private String rescartype;
    //清障人员ID
    private String resuserid;
    //救援里程
    private double mileage;
    //部门名称
    private String depname;
    //部门ID
    private String depid;
    //收款人工号
    private String createjopnum;
    //交易流水号
    private String worknum;
    //目的地
    private String dest;
    //原始里程
    private double orimileage;
    //原始金额
    private double oripayment;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    public String getEventid() {
        return eventid;
    }

    public void setEventid(String eventid) {
        this.eventid = eventid;
    }

    public int getEventtype() {
        return eventtype;
    }

    public void setEventtype(int eventtype) {
        this.eventtype = eventtype;
    }

    public String getEventname() {
        return eventname;
    }

    public void setEventname(String eventname) {
        this.eventname = eventname;
    }

    /**
     * eventtime is kept as text, not a Date, so ordering it or doing time arithmetic on it needs
     * parsing first; createtime is the only Date field here.
     */
    public String getEventtime() {
        return eventtime;
    }

    public void setEventtime(String eventtime) {
        this.eventtime = eventtime;
    }

    public String getUnitname() {
        return unitname;
    }

    public void setUnitname(String unitname) {
        this.unitname = unitname;
    }

    public String getUnitid() {
        return unitid;
    }

    public void setUnitid(String unitid) {
        this.unitid = unitid;
    }

    public String getSectioncenterid() {
        return sectioncenterid;
    }

    public void setSectioncenterid(String sectioncenterid) {
        this.sectioncenterid = sectioncenterid;
    }

    public String getSectioncentername() {
        return sectioncentername;
    }

    public void setSectioncentername(String sectioncentername) {
        this.sectioncentername = sectioncentername;
    }

    public String getEventcarid() {
        return eventcarid;
    }

    public void setEventcarid(String eventcarid) {
        this.eventcarid = eventcarid;
    }

    public String getLicenseplate() {
        return licenseplate;
    }

    public void setLicenseplate(String licenseplate) {
        this.licenseplate = licenseplate;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * Category codes are Strings, so compare them with equals against "1" to "4", not as numbers.
     */
    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * licensetype is also a String code, so the same string comparison applies.
     */
    public String getLicensetype() {
        return licensetype;
    }

    public void setLicensetype(String licensetype) {
        this.licensetype = licensetype;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public double getPayment() {
        return payment;
    }

    /**
     * payment and oripayment are separate fields with no link in this class: setting one never
     * changes the other, and the same holds for mileage and orimileage.
     */
    public void setPayment(double payment) {
        this.payment = payment;
    }

    /**
     * An unset paytype reads as 0, which is itself one of the listed codes, so 0 cannot mean that
     * no method was chosen.
     */
    public int getPaytype() {
        return paytype;
    }

    public void setPaytype(int paytype) {
        this.paytype = paytype;
    }

    public int getPayresult() {
        return payresult;
    }

    /**
     * compareTo reads this value, so changing it moves the record the next time a list is sorted.
     * A fresh record has payresult 0, not -1, so unless it is set it sorts after the records that
     * are still unpaid.
     */
    public void setPayresult(int payresult) {
        this.payresult = payresult;
    }

    /**
     * isbill is an int flag, not a boolean, and the class places no limit on its values.
     */
    public int getIsbill() {
        return isbill;
    }

    public void setIsbill(int isbill) {
        this.isbill = isbill;
    }

    public String getBilladdress() {
        return billaddress;
    }

    public void setBilladdress(String billaddress) {
        this.billaddress = billaddress;
    }

    public String getRescarid() {
        return rescarid;
    }

    public void setRescarid(String rescarid) {
        this.rescarid = rescarid;
    }

    public String getRespalte() {
        return respalte;
    }

    public void setRespalte(String respalte) {
        this.respalte = respalte;
    }

    public String getRescarnumber() {
        return rescarnumber;
    }

    public void setRescarnumber(String rescarnumber) {
        this.rescarnumber = rescarnumber;
    }

    public String getRescartype() {
        return rescartype;
    }

    public void setRescartype(String rescartype) {
        this.rescartype = rescartype;
    }

    public String getResuserid() {
        return resuserid;
    }

    public void setResuserid(String resuserid) {
        this.resuserid = resuserid;
    }

    /**
     * mileage is a double with no unit check; any value, including a negative one, is stored as
     * given.
     */
    public double getMileage() {
        return mileage;
    }

    public void setMileage(double mileage) {
        this.mileage = mileage;
    }

    public String getDepname() {
        return depname;
    }

    public void setDepname(String depname) {
        this.depname = depname;
    }

    public String getDepid() {
        return depid;
    }

    public void setDepid(String depid) {
        this.depid = depid;
    }

    public String getCreatejopnum() {
        return createjopnum;
    }

    public void setCreatejopnum(String createjopnum) {
        this.createjopnum = createjopnum;
    }

    public String getWorknum() {
        return worknum;
    }

    public void setWorknum(String worknum) {
        this.worknum = worknum;
    }

    public String getDest() {
        return dest;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public double getOrimileage() {
        return orimileage;
    }

    public void setOrimileage(double orimileage) {
        this.orimileage = orimileage;
    }

    public double getOripayment() {
        return oripayment;
    }

    public void setOripayment(double oripayment) {
        this.oripayment = oripayment;
    }

    /**
     * 按支付状态排序：待付款的排在前面，其后依次为待确认、待发送、已发送、已签字
     */
    @Override
    public int compareTo(AppPayInfoPZBean another) {
        // Only payresult is compared. For example, -1 against 2 returns -1, so the unpaid record
        // comes first, and 3 against 1 returns 1.
        if (payresult < another.getPayresult()) {
            return -1;
        } else if (payresult > another.getPayresult()) {
            return 1;
        }
        // Equal statuses return 0 whatever the other fields hold. A stable sort such as
        // Collections.sort then keeps those records in their input order.
        return 0;
    }
}
