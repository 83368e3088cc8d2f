/*
 * Holds one rescue vehicle with its unit, department, user, photo bytes and several Boolean flags,
 * and orders vehicles by a single flag. compareTo places beans whose lastChoosed is true before
 * those where it is false and treats every other pair as equal. Sorting a list therefore brings
 * those vehicles to the front, while a stable sort keeps all others in their previous order.
 */
package cn.obribex.jsdljyrrs.beans;

public class RecuseCarBean implements Comparable<RecuseCarBean> {

	private String f_unitname;
	private String f_unitid;//单位id
	private String f_roadcenterid;//支队id
	private String f_departmentid;//部门id
	private String f_departmentname;
	private String f_rescue_carnumber;
	private int f_rescue_cartype;
	private String f_rescue_carid;
	private String f_rescue_plate;
	private String f_rescueuserid;
	public String getF_rescue_plate() {
		return f_rescue_plate;
	}

	public void setF_rescue_plate(String f_rescue_plate) {
		this.f_rescue_plate = f_rescue_plate;
	}
	private String f_rescueusername;
	private String f_createtime;
	/**
	 * The photo array is stored and returned by reference, so writing into an array a caller
	 * passed in or received changes this bean's photo too.
	 */
	private byte[] f_rescue_carphoto;
	/**
	 * These Boolean flags are boxed and start as null, unlike the int fields, which start at 0;
	 * the getters return that null unchanged.
	 */
	private Boolean selected;
	/**
	 * compareTo unboxes this field on both beans, so it must be set on every bean before sorting;
	 * a null here throws NullPointerException.
	 */
	private Boolean lastChoosed;
	private int f_vc_province;
	private int f_worktype;
	private Boolean edit;
	private Boolean checked;
	private int f_in_state;
	
	
	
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

	public String getF_unitname() {
		return f_unitname;
	}

	public void setF_unitname(String f_unitname) {
		this.f_unitname = f_unitname;
	}

	public String getF_unitid() {
		return f_unitid;
	}

	public void setF_unitid(String f_unitid) {
		this.f_unitid = f_unitid;
	}

	public String getF_roadcenterid() {
		return f_roadcenterid;
	}

	public void setF_roadcenterid(String f_roadcenterid) {
		this.f_roadcenterid = f_roadcenterid;
	}

	public String getF_departmentid() {
		return f_departmentid;
	}

	public void setF_departmentid(String f_departmentid) {
		this.f_departmentid = f_departmentid;
	}

	public String getF_departmentname() {
		return f_departmentname;
	}

	public void setF_departmentname(String f_departmentname) {
		this.f_departmentname = f_departmentname;
	}

	public String getF_rescueuserid() {
		return f_rescueuserid;
	}

	public void setF_rescueuserid(String f_rescueuserid) {
		this.f_rescueuserid = f_rescueuserid;
	}

	public String getF_rescueusername() {
		return f_rescueusername;
	}

	public void setF_rescueusername(String f_rescueusername) {
		this.f_rescueusername = f_rescueusername;
	}

	public String getF_createtime() {
		return f_createtime;
	}

	public void setF_createtime(String f_createtime) {
		this.f_createtime = f_createtime;
	}

	public byte[] getF_rescue_carphoto() {
		return f_rescue_carphoto;
	}

	public void setF_rescue_carphoto(byte[] f_rescue_carphoto) {
		this.f_rescue_carphoto = f_rescue_carphoto;
	}

	public String getF_rescue_carid() {
		return f_rescue_carid;
	}

	public void setF_rescue_carid(String f_rescue_carid) {
		this.f_rescue_carid = f_rescue_carid;
	}

	public Boolean getSelected() {
		return selected;
	}

	public void setSelected(Boolean selected) {
		this.selected = selected;
	}

	public Boolean getLastChoosed() {
		return lastChoosed;
	}

	public void setLastChoosed(Boolean lastChoosed) {
		this.lastChoosed = lastChoosed;
	}

	public int getF_vc_province() {
		return f_vc_province;
	}

	public void setF_vc_province(int f_vc_province) {
		this.f_vc_province = f_vc_province;
	}

	public int getF_worktype() {
		return f_worktype;
	}

	public void setF_worktype(int f_worktype) {
		this.f_worktype = f_worktype;
	}

	public Boolean getEdit() {
		return edit;
	}

	public void setEdit(Boolean edit) {
		this.edit = edit;
	}

	public Boolean getChecked() {
		return checked;
	}

	public void setChecked(Boolean checked) {
		this.checked = checked;
	}

	public int getF_in_state() {
		return f_in_state;
	}

	public void setF_in_state(int f_in_state) {
		this.f_in_state = f_in_state;
	}

	/**
	 * Equal flags return 0, which leaves ties to the sort; Collections.sort is stable, so tied
	 * vehicles keep their input order.
	 */
	@Override
	public int compareTo(RecuseCarBean another) {
		boolean choosed1 = this.getLastChoosed();
        boolean choosed2 = another.getLastChoosed();

        // For example, this true and another false gives true XOR false, which is true, and
        // choosed1 is true, so -1 puts this first; false and true gives 1; two equal flags give 0.
        return choosed1 ^ choosed2 ? (choosed1 ? -1 : 1) : 0;
	}
	
}
