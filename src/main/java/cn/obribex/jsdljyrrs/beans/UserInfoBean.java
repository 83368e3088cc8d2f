/*
 * Holds the signed-in user's identity, unit, department and road-centre ids and names, the team
 * config id, the job type, and the switches that turn payment and remote-start features on. Every
 * field sits behind plain accessors with no checks. Any property that is not set keeps its Java
 * default: null for the strings and the list, 0 for workType, and false for each boolean.
 */
package cn.obribex.jsdljyrrs.beans;

import java.util.List;

/**
 * 登录用户信息, 由登录接口的 JSON 解析而来 (fastjson 按属性名填充)。
 */
public class UserInfoBean {

    private String userId;//用户id(登录账号)
    private String username;//姓名
    private String shortname;//简称
    /**
     * password has a setter but no getter, so it can be filled but is not read back through this
     * class.
     */
    private String password;
    private String unitid;//单位id
    private String unitname;//单位名称
    private String deptid;//部门id
    private String deptname;//部门名称
    private String roadCenterId;//支队id
    private String roadCenterName;//支队名称
    /**
     * The accessors keep the underscore (getF_vc_teamconfigid and setF_vc_teamconfigid). Because
     * the bean is filled by property name, renaming them changes which key binds to this field.
     */
    private String f_vc_teamconfigid;//班组配置id
    /**
     * If this is never set it stays 0, which the field comment lists as not configured.
     */
    private int workType;//岗位类别: 0 未配置, 1 路政支队, 2/3 其他
    private boolean working;//是否在岗
    /**
     * The boolean getter is isF_pay_usetxb, so the property name is f_pay_usetxb.
     */
    private boolean f_pay_usetxb;//是否使用通行宝支付
    private boolean useMobilePay;//是否使用移动支付
    private boolean useRemoteBoot;//是否可远程启动车辆
    /**
     * Stays null unless setPubRoadToPhoneList is called, because no empty list is created here.
     */
    private List<PubRoadToPhoneBean> pubRoadToPhoneList;//调度中心电话

    /**
     * The explicit public no-argument constructor lets the bean be created before its properties
     * are set.
     */
    public UserInfoBean() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getShortname() {
        return shortname;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUnitid() {
        return unitid;
    }

    public void setUnitid(String unitid) {
        this.unitid = unitid;
    }

    public String getUnitname() {
        return unitname;
    }

    public void setUnitname(String unitname) {
        this.unitname = unitname;
    }

    public String getDeptid() {
        return deptid;
    }

    public void setDeptid(String deptid) {
        this.deptid = deptid;
    }

    public String getDeptname() {
        return deptname;
    }

    public void setDeptname(String deptname) {
        this.deptname = deptname;
    }

    public String getRoadCenterId() {
        return roadCenterId;
    }

    public void setRoadCenterId(String roadCenterId) {
        this.roadCenterId = roadCenterId;
    }

    public String getRoadCenterName() {
        return roadCenterName;
    }

    public void setRoadCenterName(String roadCenterName) {
        this.roadCenterName = roadCenterName;
    }

    public String getF_vc_teamconfigid() {
        return f_vc_teamconfigid;
    }

    public void setF_vc_teamconfigid(String f_vc_teamconfigid) {
        this.f_vc_teamconfigid = f_vc_teamconfigid;
    }

    public int getWorkType() {
        return workType;
    }

    public void setWorkType(int workType) {
        this.workType = workType;
    }

    public boolean isWorking() {
        return working;
    }

    public void setWorking(boolean working) {
        this.working = working;
    }

    public boolean isF_pay_usetxb() {
        return f_pay_usetxb;
    }

    public void setF_pay_usetxb(boolean f_pay_usetxb) {
        this.f_pay_usetxb = f_pay_usetxb;
    }

    public boolean isUseMobilePay() {
        return useMobilePay;
    }

    public void setUseMobilePay(boolean useMobilePay) {
        this.useMobilePay = useMobilePay;
    }

    public boolean isUseRemoteBoot() {
        return useRemoteBoot;
    }

    public void setUseRemoteBoot(boolean useRemoteBoot) {
        this.useRemoteBoot = useRemoteBoot;
    }

    public List<PubRoadToPhoneBean> getPubRoadToPhoneList() {
        return pubRoadToPhoneList;
    }

    public void setPubRoadToPhoneList(List<PubRoadToPhoneBean> pubRoadToPhoneList) {
        this.pubRoadToPhoneList = pubRoadToPhoneList;
    }
}
