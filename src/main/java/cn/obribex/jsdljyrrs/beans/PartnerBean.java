/*
 * Describes one colleague from the same department, plus three view flags: selected, online and
 * lastChoosed. Its six text fields match the columns of t_userinfo. The three flags have no column
 * there, so they exist only in memory. compareTo looks at lastChoosed only.
 */
package cn.obribex.jsdljyrrs.beans;

/**
 * 同部门人员
 */
public class PartnerBean implements Comparable<PartnerBean> {

    private String id;
    private String name;
    private String uuid;
    private String departmentId;
    private String departmentName;
    private String localImgPath;
    /**
     * selected, online and lastChoosed all start false on each new bean.
     */
    private boolean selected;
    private boolean online;
    private boolean lastChoosed;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getLocalImgPath() {
        return localImgPath;
    }

    public void setLocalImgPath(String localImgPath) {
        this.localImgPath = localImgPath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isLastChoosed() {
        return lastChoosed;
    }

    public void setLastChoosed(boolean lastChoosed) {
        this.lastChoosed = lastChoosed;
    }

    /**
     * 上次选过的人员排在前面，其余保持原有顺序
     */
    @Override
    public int compareTo(PartnerBean another) {
        boolean choosed1 = this.isLastChoosed();
        boolean choosed2 = another.isLastChoosed();

        // The XOR is true only when the two flags differ. If this is true and the other false, the
        // result is -1; if this is false and the other true, it is 1. Equal flags give 0, and a
        // stable sort keeps those beans in their input order.
        return choosed1 ^ choosed2 ? (choosed1 ? -1 : 1) : 0;
    }

}
