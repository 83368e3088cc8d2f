/*
 * Holds twelve String fields, from the record id through the unit, road center, phone number and
 * creator details to the area code, behind one getter and setter pair each. Nothing is parsed,
 * trimmed or checked, so every value, including the id and the creation time, comes out exactly as
 * it was set.
 */
package cn.obribex.jsdljyrrs.beans;

public class PubRoadToPhoneBean {
	/**
	 * The id is a String like every other field, so any numeric use must parse it first and handle
	 * a null or non-numeric value.
	 */
	private String f_nb_id;
	private String f_vc_unitid;
	private String f_vc_unitname;
	private String f_vc_roadcenterid;
	private String f_vc_roadcentername;
	private String f_vc_phonenumber;
	private String f_vc_createunitid;
	private String f_vc_createunitname;
	private String f_vc_createpersonid;
	private String f_vc_createpersonname;
	/**
	 * The creation time is plain text, not a Date; its format is whatever the caller writes, and
	 * no setter here converts or checks it.
	 */
	private String f_vc_createdatetime;
	private String f_vc_areacode;
	/**
	 * The only constructor takes no arguments and sets nothing, so a new bean has every field null
	 * until it is filled through the setters.
	 */
	public PubRoadToPhoneBean() {
	}
	public String getF_nb_id() {
		return f_nb_id;
	}
	public void setF_nb_id(String f_nb_id) {
		this.f_nb_id = f_nb_id;
	}
	public String getF_vc_unitid() {
		return f_vc_unitid;
	}
	public void setF_vc_unitid(String f_vc_unitid) {
		this.f_vc_unitid = f_vc_unitid;
	}
	public String getF_vc_unitname() {
		return f_vc_unitname;
	}
	public void setF_vc_unitname(String f_vc_unitname) {
		this.f_vc_unitname = f_vc_unitname;
	}
	public String getF_vc_roadcenterid() {
		return f_vc_roadcenterid;
	}
	public void setF_vc_roadcenterid(String f_vc_roadcenterid) {
		this.f_vc_roadcenterid = f_vc_roadcenterid;
	}
	public String getF_vc_roadcentername() {
		return f_vc_roadcentername;
	}
	public void setF_vc_roadcentername(String f_vc_roadcentername) {
		this.f_vc_roadcentername = f_vc_roadcentername;
	}
	public String getF_vc_phonenumber() {
		return f_vc_phonenumber;
	}
	public void setF_vc_phonenumber(String f_vc_phonenumber) {
		this.f_vc_phonenumber = f_vc_phonenumber;
	}
	public String getF_vc_createunitid() {
		return f_vc_createunitid;
	}
	public void setF_vc_createunitid(String f_vc_createunitid) {
		this.f_vc_createunitid = f_vc_createunitid;
	}
	public String getF_vc_createunitname() {
		return f_vc_createunitname;
	}
	public void setF_vc_createunitname(String f_vc_createunitname) {
		this.f_vc_createunitname = f_vc_createunitname;
	}
	public String getF_vc_createpersonid() {
		return f_vc_createpersonid;
	}
	public void setF_vc_createpersonid(String f_vc_createpersonid) {
		this.f_vc_createpersonid = f_vc_createpersonid;
	}
	public String getF_vc_createpersonname() {
		return f_vc_createpersonname;
	}
	public void setF_vc_createpersonname(String f_vc_createpersonname) {
		this.f_vc_createpersonname = f_vc_createpersonname;
	}

	public String getF_vc_createdatetime() {
		return f_vc_createdatetime;
	}
	public void setF_vc_createdatetime(String f_vc_createdatetime) {
		this.f_vc_createdatetime = f_vc_createdatetime;
	}
	public String getF_vc_areacode() {
		return f_vc_areacode;
	}
	public void setF_vc_areacode(String f_vc_areacode) {
		this.f_vc_areacode = f_vc_areacode;
	}
}
