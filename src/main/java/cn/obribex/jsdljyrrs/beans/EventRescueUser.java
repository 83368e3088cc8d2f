/*
 * Carries one person attached to a rescue, together with the vehicle and unit details recorded for
 * them, as flat fields with one getter and one setter each. Values are stored and returned
 * unchanged, so the bean only moves data between whatever fills it and whatever reads it.
 */
package cn.obribex.jsdljyrrs.beans;

public class EventRescueUser {
	/**
	 * 现场救援人员 实体Bean
	 */
	private String f_uid;
	private String f_eventid; //事件id
	private String f_rescueid; //救援id
	private String f_rescue_username; //救援人姓名
	private String f_rescue_userid; //用户id
	private String f_rescue_plate;
	private String f_rescue_carnumber;
	/**
	 * The car type and the unit type are ints, so an unset value reads as 0 rather than null.
	 */
	private int f_rescue_cartype;
	private String f_rescue_carid;
	private String f_remark; //备注
	private int f_rescue_unittype; //救援单位类型
	/**
	 * Kept as a String, not a boolean, so any text passes through; the code that writes it and the
	 * code that compares it must agree on the values used.
	 */
	private String f_rescue_isloginuser;
	
	
	/**
	 * Declared after the other fields, with its accessors listed first; this placement has no
	 * effect on behaviour.
	 */
	private String f_rescue_deptid;
	public String getF_rescue_deptid() {
		return f_rescue_deptid;
	}
	public void setF_rescue_deptid(String f_rescue_deptid) {
		this.f_rescue_deptid = f_rescue_deptid;
	}
	public String getF_uid() {
		return f_uid;
	}
	public void setF_uid(String f_uid) {
		this.f_uid = f_uid;
	}
	public String getF_eventid() {
		return f_eventid;
	}
	public void setF_eventid(String f_eventid) {
		this.f_eventid = f_eventid;
	}
	public String getF_rescueid() {
		return f_rescueid;
	}
	public void setF_rescueid(String f_rescueid) {
		this.f_rescueid = f_rescueid;
	}
	public String getF_rescue_username() {
		return f_rescue_username;
	}
	public void setF_rescue_username(String f_rescue_username) {
		this.f_rescue_username = f_rescue_username;
	}
	public String getF_rescue_userid() {
		return f_rescue_userid;
	}
	public void setF_rescue_userid(String f_rescue_userid) {
		this.f_rescue_userid = f_rescue_userid;
	}
	public String getF_rescue_plate() {
		return f_rescue_plate;
	}
	public void setF_rescue_plate(String f_rescue_plate) {
		this.f_rescue_plate = f_rescue_plate;
	}
	public String getF_rescue_carnumber() {
		return f_rescue_carnumber;
	}
	public void setF_rescue_carnumber(String f_rescue_carnumber) {
		this.f_rescue_carnumber = f_rescue_carnumber;
	}
	public int getF_rescue_cartype() {
		return f_rescue_cartype;
	}
	public void setF_rescue_cartype(int f_rescue_cartype) {
		this.f_rescue_cartype = f_rescue_cartype;
	}
	public String getF_rescue_carid() {
		return f_rescue_carid;
	}
	public void setF_rescue_carid(String f_rescue_carid) {
		this.f_rescue_carid = f_rescue_carid;
	}
	public String getF_remark() {
		return f_remark;
	}
	public void setF_remark(String f_remark) {
		this.f_remark = f_remark;
	}
	public int getF_rescue_unittype() {
		return f_rescue_unittype;
	}
	public void setF_rescue_unittype(int f_rescue_unittype) {
		this.f_rescue_unittype = f_rescue_unittype;
	}
	public String getF_rescue_isloginuser() {
		return f_rescue_isloginuser;
	}
	public void setF_rescue_isloginuser(String f_rescue_isloginuser) {
		this.f_rescue_isloginuser = f_rescue_isloginuser;
	}

}
