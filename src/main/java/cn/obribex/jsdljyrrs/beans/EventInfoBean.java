/*
 * Serializable description of one road event: identity, type, urgency, text, road, direction,
 * caller phone, location, planned arrival, creation, handling, weather, visibility, control level
 * and emergency plan fields. Almost every value is a String, including coordinates, distance and
 * mileage, so no parsing or range checking happens here and any conversion falls to the reader.
 * Fields are declared in several groups, some after the accessors, but all behave the same way.
 * With no declared serialVersionUID, the JVM derives one from the class shape, so adding a field
 * changes it and instances serialized earlier no longer deserialize.
 */
package cn.obribex.jsdljyrrs.beans;

import java.io.Serializable;
import java.util.Date;

public class EventInfoBean implements Serializable {
    /**
     * ID
     */
    private String f_eventid;
    /**
     *  体名称
     */
    private String f_eventname;
    /**
     *  事件类型
     */
    private String f_typeid;
    /**
     * 事件紧急程度(普通，紧急)
     */
    private String f_state;
    /**
     * 事件描述
     */
    private String f_accidentdesc;
    /**
     * 道路ID
     */
    private String f_vc_roadid;
    /**
     * 道路名称
     */
    private String f_vc_roadname;
    /**
     * 方向
     */
    private String f_vc_roaddirectio;
    /**
     * 来电电话号码
     */
    private String f_vc_fromphonenum;
    /**
     * 里程
     */
    private String f_str_mileage;
    /**
     * 位置
     */
    private String f_str_position;
    /**
     * 经度
     */
    private String f_vc_longitude;
    /**
     * 纬度
     */
    private String f_vc_latitude;
    /**
     * 计划到达时间
     */
    private Date f_estiarrivaldate;
    /**
     * 预计距离 单位：公里
     */
    private String f_expectedDistance;
    /**
     * 创建时间
     */
    private Date f_createtime;
    /**
     * 业务中心ID
     */
    private String f_sectioncenterid;
    /**
     * 业务中心名称;
     */
    private String f_sectioncentername;
    /**
     * 事故处理时间
     */
    private Date f_event_chuli_date;
    /**
     * 上下行
     */
    private String f_vc_upanddown;
    /**
     * 事件创建人
     */
    private String f_vc_createname;
    /**
     * 事件执行情况
     */
    private String f_handle_stu;

    /**
     * Event identifier; AppEventRescuedCarBean, AppToBePaidBean and AppFenliuProcess each carry a
     * field of the same name, f_eventid.
     */
    public String getF_eventid() {
        return f_eventid;
    }

    public void setF_eventid(String f_eventid) {
        this.f_eventid = f_eventid;
    }

    public String getF_eventname() {
        return f_eventname;
    }

    public void setF_eventname(String f_eventname) {
        this.f_eventname = f_eventname;
    }

    public String getF_typeid() {
        return f_typeid;
    }

    public void setF_typeid(String f_typeid) {
        this.f_typeid = f_typeid;
    }

    /**
     * Urgency is a String, not an enum, so the allowed values are whatever fills the bean, and
     * comparisons must use equals rather than ==.
     */
    public String getF_state() {
        return f_state;
    }

    public void setF_state(String f_state) {
        this.f_state = f_state;
    }

    public String getF_accidentdesc() {
        return f_accidentdesc;
    }

    public void setF_accidentdesc(String f_accidentdesc) {
        this.f_accidentdesc = f_accidentdesc;
    }

    public String getF_vc_roadid() {
        return f_vc_roadid;
    }

    public void setF_vc_roadid(String f_vc_roadid) {
        this.f_vc_roadid = f_vc_roadid;
    }

    public String getF_vc_roadname() {
        return f_vc_roadname;
    }

    public void setF_vc_roadname(String f_vc_roadname) {
        this.f_vc_roadname = f_vc_roadname;
    }

    /**
     * Direction and the up/down line further down are stored as separate text fields, and nothing
     * keeps them consistent.
     */
    public String getF_vc_roaddirectio() {
        return f_vc_roaddirectio;
    }

    public void setF_vc_roaddirectio(String f_vc_roaddirectio) {
        this.f_vc_roaddirectio = f_vc_roaddirectio;
    }

    public String getF_vc_fromphonenum() {
        return f_vc_fromphonenum;
    }

    public void setF_vc_fromphonenum(String f_vc_fromphonenum) {
        this.f_vc_fromphonenum = f_vc_fromphonenum;
    }

    public String getF_str_mileage() {
        return f_str_mileage;
    }

    public void setF_str_mileage(String f_str_mileage) {
        this.f_str_mileage = f_str_mileage;
    }

    public String getF_str_position() {
        return f_str_position;
    }

    public void setF_str_position(String f_str_position) {
        this.f_str_position = f_str_position;
    }

    /**
     * Coordinates arrive as text; Double.parseDouble throws NumberFormatException on empty or
     * malformed input and NullPointerException on null.
     */
    public String getF_vc_longitude() {
        return f_vc_longitude;
    }

    public void setF_vc_longitude(String f_vc_longitude) {
        this.f_vc_longitude = f_vc_longitude;
    }

    public String getF_vc_latitude() {
        return f_vc_latitude;
    }

    public void setF_vc_latitude(String f_vc_latitude) {
        this.f_vc_latitude = f_vc_latitude;
    }

    public Date getF_estiarrivaldate() {
        return f_estiarrivaldate;
    }

    public void setF_estiarrivaldate(Date f_estiarrivaldate) {
        this.f_estiarrivaldate = f_estiarrivaldate;
    }

    /**
     * Kilometres per the field comment but held as text, so a value like "12.5" must be parsed
     * before any arithmetic.
     */
    public String getF_expectedDistance() {
        return f_expectedDistance;
    }

    public void setF_expectedDistance(String f_expectedDistance) {
        this.f_expectedDistance = f_expectedDistance;
    }

    public Date getF_createtime() {
        return f_createtime;
    }

    public void setF_createtime(Date f_createtime) {
        this.f_createtime = f_createtime;
    }

    public String getF_sectioncenterid() {
        return f_sectioncenterid;
    }

    /**
     * Centre id and name are separate fields; changing one does not update the other.
     */
    public void setF_sectioncenterid(String f_sectioncenterid) {
        this.f_sectioncenterid = f_sectioncenterid;
    }

    public String getF_sectioncentername() {
        return f_sectioncentername;
    }

    public void setF_sectioncentername(String f_sectioncentername) {
        this.f_sectioncentername = f_sectioncentername;
    }

    /**
     * Handling time and planned arrival are separate Dates returned by reference, so mutating a
     * returned Date changes the bean.
     */
    public Date getF_event_chuli_date() {
        return f_event_chuli_date;
    }

    public void setF_event_chuli_date(Date f_event_chuli_date) {
        this.f_event_chuli_date = f_event_chuli_date;
    }

    public String getF_vc_upanddown() {
        return f_vc_upanddown;
    }

    public void setF_vc_upanddown(String f_vc_upanddown) {
        this.f_vc_upanddown = f_vc_upanddown;
    }

    public String getF_vc_createname() {
        return f_vc_createname;
    }

    public void setF_vc_createname(String f_vc_createname) {
        this.f_vc_createname = f_vc_createname;
    }

    /**
     * Execution status as a String, so its values are set by whatever fills the bean.
     */
    public String getF_handle_stu() {
        return f_handle_stu;
    }

    public void setF_handle_stu(String f_handle_stu) {
        this.f_handle_stu = f_handle_stu;
    }



    private String f_detailedweather; //详细天气

    public String getF_detailedweather() {
        return f_detailedweather;
    }

    public void setF_detailedweather(String f_detailedweather) {
        this.f_detailedweather = f_detailedweather;
    }

    /**
     * Control level and minimum visibility are text, while the plan type is a boxed Integer, so a
     * missing plan type stays null instead of 0.
     */
    private String f_controllevel; //交通组织级别
    private String f_minvisibility;//最小能见度
    private Integer f_sfptype; //紧急预案申请类型
    private String f_sfpname; //紧急预案名称

    public String getF_controllevel() {
        return f_controllevel;
    }

    public void setF_controllevel(String f_controllevel) {
        this.f_controllevel = f_controllevel;
    }

    public String getF_minvisibility() {
        return f_minvisibility;
    }

    public void setF_minvisibility(String f_minvisibility) {
        this.f_minvisibility = f_minvisibility;
    }

    /**
     * Returns null when no plan type was set; unboxing it to int at that point throws
     * NullPointerException.
     */
    public Integer getF_sfptype() {
        return f_sfptype;
    }

    public void setF_sfptype(Integer f_sfptype) {
        this.f_sfptype = f_sfptype;
    }

    public String getF_sfpname() {
        return f_sfpname;
    }

    public void setF_sfpname(String f_sfpname) {
        this.f_sfpname = f_sfpname;
    }

    /**
     * End counterparts of f_str_mileage and f_str_position, also text; nothing compares them with
     * the start values.
     */
    private String f_end_mileage;
    private String f_end_position;

    public String getF_end_mileage() {
        return f_end_mileage;
    }

    public void setF_end_mileage(String f_end_mileage) {
        this.f_end_mileage = f_end_mileage;
    }

    public String getF_end_position() {
        return f_end_position;
    }

    public void setF_end_position(String f_end_position) {
        this.f_end_position = f_end_position;
    }
}
