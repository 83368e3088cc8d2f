/*
 * Holds one rescue record as plain mutable state: ids tying it to an event, a unit and a user, an
 * integer state, a set of timestamps and free-text notes. Each field is reached only through its
 * own getter and setter, with no validation, no check on the order of the timestamps and no
 * derived value, so callers decide which fields are filled and in what order.
 */
package cn.obribex.jsdljyrrs.beans;

import java.util.Date;

/**
 * 应急救援用户Bean
 */
public class EventRescueBean {
	private String rescueId; //救援id
	private String eventId;  //事件id
	/**
	 * Being a primitive int, the state reads 0 until setRescueState is called; it can never be
	 * null, so 0 cannot be told apart from a record whose state was never set.
	 */
	private int rescueState; //救援状态
	/**
	 * Date is mutable and each setter stores the object it is given, so a caller that later
	 * changes that Date also changes what the getter returns; the same holds for every Date field
	 * here.
	 */
	private Date rescueDate; //救援时间 
	private String rescueReadme; 
	private Date rescueDate_guidui; //归队时间
	private Date rescueDate_leaveOff; //离开(联动、辅助)时间
	private Date rescueDate_changtong; //常规(联动、辅助)时间
	private String unitId; //救援单位ID
	public String getUnitId() {
		return unitId;
	}
	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}
	/**
	 * String ids and names start as null until set, and the getters pass null through, so callers
	 * that compare or parse them must check for null first.
	 */
	private String rescueUserId; //关联用户id
	private String rescueUsername; //用户姓名
	private Date rescueDate_chufa; //出动时间
	private Date rescueDate_daoda; //到达时间
	private Date rescueDate_shijiu; //拾救时间
	private Date rescueDate_lichang; //离场时间
	private Date rescueDate_wancheng; //完成时间 
	private String rescueDesc_leaveOff; //离开描述 
	private String rescueDesc_changtong; //常规描述 
	public Date getRescueDate_chufa() {
		return rescueDate_chufa;
	}
	/**
	 * Nothing links the chufa, daoda, shijiu, lichang and wancheng times to one another: a later
	 * stage may be set before an earlier one, or any of them may be left null.
	 */
	public void setRescueDate_chufa(Date rescueDate_chufa) {
		this.rescueDate_chufa = rescueDate_chufa;
	}
	public Date getRescueDate_daoda() {
		return rescueDate_daoda;
	}
	public void setRescueDate_daoda(Date rescueDate_daoda) {
		this.rescueDate_daoda = rescueDate_daoda;
	}
	public Date getRescueDate_shijiu() {
		return rescueDate_shijiu;
	}
	public void setRescueDate_shijiu(Date rescueDate_shijiu) {
		this.rescueDate_shijiu = rescueDate_shijiu;
	}
	public Date getRescueDate_lichang() {
		return rescueDate_lichang;
	}
	public void setRescueDate_lichang(Date rescueDate_lichang) {
		this.rescueDate_lichang = rescueDate_lichang;
	}
	public Date getRescueDate_wancheng() {
		return rescueDate_wancheng;
	}
	public void setRescueDate_wancheng(Date rescueDate_wancheng) {
		this.rescueDate_wancheng = rescueDate_wancheng;
	}
	public String getRescueUsername() {
		return rescueUsername;
	}
	public void setRescueUsername(String rescueUsername) {
		this.rescueUsername = rescueUsername;
	}
	public String getRescueId() {
		return rescueId;
	}
	public void setRescueId(String rescueId) {
		this.rescueId = rescueId;
	}
	public String getEventId() {
		return eventId;
	}
	public void setEventId(String eventId) {
		this.eventId = eventId;
	}
	public int getRescueState() {
		return rescueState;
	}
	public void setRescueState(int rescueState) {
		this.rescueState = rescueState;
	}
	public Date getRescueDate() {
		return rescueDate;
	}
	public void setRescueDate(Date rescueDate) {
		this.rescueDate = rescueDate;
	}
	public String getRescueReadme() {
		return rescueReadme;
	}
	public void setRescueReadme(String rescueReadme) {
		this.rescueReadme = rescueReadme;
	}
	public Date getRescueDate_guidui() {
		return rescueDate_guidui;
	}
	public void setRescueDate_guidui(Date rescueDate_guidui) {
		this.rescueDate_guidui = rescueDate_guidui;
	}
	public Date getRescueDate_leaveOff() {
		return rescueDate_leaveOff;
	}
	public void setRescueDate_leaveOff(Date rescueDate_leaveOff) {
		this.rescueDate_leaveOff = rescueDate_leaveOff;
	}
	public Date getRescueDate_changtong() {
		return rescueDate_changtong;
	}
	public void setRescueDate_changtong(Date rescueDate_changtong) {
		this.rescueDate_changtong = rescueDate_changtong;
	}
	public String getRescueUserId() {
		return rescueUserId;
	}
	public void setRescueUserId(String rescueUserId) {
		this.rescueUserId = rescueUserId;
	}
	public String getRescueDesc_leaveOff() {
		return rescueDesc_leaveOff;
	}
	public void setRescueDesc_leaveOff(String rescueDesc_leaveOff) {
		this.rescueDesc_leaveOff = rescueDesc_leaveOff;
	}
	public String getRescueDesc_changtong() {
		return rescueDesc_changtong;
	}
	public void setRescueDesc_changtong(String rescueDesc_changtong) {
		this.rescueDesc_changtong = rescueDesc_changtong;
	}
}
