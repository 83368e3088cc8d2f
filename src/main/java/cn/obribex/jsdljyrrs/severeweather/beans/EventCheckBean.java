/*
 * Holds one event-check record: an id and two flags kept as the strings "true" or "false", which
 * SwTypeActivity reads to set its check boxes and writes on each change.
 */
package cn.obribex.jsdljyrrs.severeweather.beans;

public class EventCheckBean {

    private String id;
    private String showqz;
    private String showfl;



    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShowqz() {
        return showqz;
    }

    public void setShowqz(String showqz) {
        this.showqz = showqz;
    }

    public String getShowfl() {
        return showfl;
    }

    public void setShowfl(String showfl) {
        this.showfl = showfl;
    }
}
