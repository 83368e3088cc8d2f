/*
 * Holds four values, a rescueId, an opType code, a free-text desc and a clientType code, with
 * plain accessors; the two ints read 0 when never set.
 */
package cn.obribex.jsdljyrrs.beans;

public class EmptyingPoastBean {

    private String rescueId;

    private int opType;

    private String desc;

    private int clientType;

    public String getRescueId() {
        return rescueId;
    }

    public void setRescueId(String rescueId) {
        this.rescueId = rescueId;
    }

    public int getOpType() {
        return opType;
    }

    public void setOpType(int opType) {
        this.opType = opType;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getClientType() {
        return clientType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }
}
