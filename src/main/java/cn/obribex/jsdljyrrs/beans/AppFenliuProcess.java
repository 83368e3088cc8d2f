/*
 * Mutable record of one team's handling of an event: the team, its receiving user, a numeric stage
 * and a timestamp per stage. Nothing here links the stage code to which timestamps are filled;
 * each setter stores its value on its own, so keeping them consistent is up to the caller.
 */
package cn.obribex.jsdljyrrs.beans;

import java.util.Date;

public class AppFenliuProcess {
    /**
     分流表id
     */
    private String      f_id;

    /**
     事件id
     */
    private String f_eventid;
    /**
     分流时间
     */
    private Date        f_ctime;

    /**
     队伍id
     */
    private String       f_teamid;
    /**
     队伍名称
     */
    private String       f_teamname;

    /**
     接待人
     */
    private String      f_recuserid;
    /**
     接待人
     */
    private String      f_recusername;
    /**

     当前状态 0：确认  1 ：接收
     2:待出发；
     3:出发
     4:到达；
     5:处置
     6:车离
     */
    private int            f_state;
    /**
     //确认时间
     */
    private Date  f_querentime;
    /**
     //接收时间
     */
    private Date  f_jieshoutime;
    /**
     //出发时间
     */
    private Date  f_chufatime;
    /**
     //到达时间
     */
    private Date  f_daodatime;
    /**
     //处置时间
     */
    private Date  f_chuzhitime;
    /**
     //通知车离时间
     */
    private Date  f_tongzhichelitime;
    /**
     //车离时间
     */
    private Date  f_chelitime;


    public String getF_id() {
        return f_id;
    }

    public String getF_eventid() {
        return f_eventid;
    }

    public Date getF_ctime() {
        return f_ctime;
    }

    public String getF_teamid() {
        return f_teamid;
    }

    public String getF_teamname() {
        return f_teamname;
    }

    /**
     * Returns the receiving user's identifier; the name is held separately in f_recusername, and
     * nothing keeps the two in step.
     */
    public String getF_recuserid() {
        return f_recuserid;
    }

    public String getF_recusername() {
        return f_recusername;
    }

    /**
     * Primitive int, so an unset stage reads 0, the first code in the state list; there is no
     * value meaning not started.
     */
    public int getF_state() {
        return f_state;
    }

    public Date getF_querentime() {
        return f_querentime;
    }

    public Date getF_jieshoutime() {
        return f_jieshoutime;
    }

    public Date getF_chufatime() {
        return f_chufatime;
    }

    public Date getF_daodatime() {
        return f_daodatime;
    }

    public Date getF_chuzhitime() {
        return f_chuzhitime;
    }

    /**
     * This timestamp has no code of its own in the state list, which goes from disposal straight
     * to departure, so it cannot be inferred from f_state.
     */
    public Date getF_tongzhichelitime() {
        return f_tongzhichelitime;
    }

    public Date getF_chelitime() {
        return f_chelitime;
    }

    public void setF_id(String f_id) {
        this.f_id = f_id;
    }

    public void setF_eventid(String f_eventid) {
        this.f_eventid = f_eventid;
    }

    public void setF_ctime(Date f_ctime) {
        this.f_ctime = f_ctime;
    }

    public void setF_teamid(String f_teamid) {
        this.f_teamid = f_teamid;
    }

    public void setF_teamname(String f_teamname) {
        this.f_teamname = f_teamname;
    }

    public void setF_recuserid(String f_recuserid) {
        this.f_recuserid = f_recuserid;
    }

    public void setF_recusername(String f_recusername) {
        this.f_recusername = f_recusername;
    }

    /**
     * Stores any int, including values outside 0 to 6, and neither fills nor clears the matching
     * stage time.
     */
    public void setF_state(int f_state) {
        this.f_state = f_state;
    }

    public void setF_querentime(Date f_querentime) {
        this.f_querentime = f_querentime;
    }

    public void setF_jieshoutime(Date f_jieshoutime) {
        this.f_jieshoutime = f_jieshoutime;
    }

    public void setF_chufatime(Date f_chufatime) {
        this.f_chufatime = f_chufatime;
    }

    public void setF_daodatime(Date f_daodatime) {
        this.f_daodatime = f_daodatime;
    }

    public void setF_chuzhitime(Date f_chuzhitime) {
        this.f_chuzhitime = f_chuzhitime;
    }

    public void setF_tongzhichelitime(Date f_tongzhichelitime) {
        this.f_tongzhichelitime = f_tongzhichelitime;
    }

    public void setF_chelitime(Date f_chelitime) {
        this.f_chelitime = f_chelitime;
    }
}
