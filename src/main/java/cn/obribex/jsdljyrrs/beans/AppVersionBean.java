/*
 * Describes one app release: numeric and display versions, download location, notes, date and the
 * lowest version code still supported. The two codes are plain ints that read 0 when absent, while
 * the name is free text.
 */
package cn.obribex.jsdljyrrs.beans;

import java.util.Date;

public class AppVersionBean {

    private int version_code;
    private String version_name;
    private String app_url;
    private String update_desc;
    private int min_support_version_code;
    private Date update_dtae;

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public String getApp_url() {
        return app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public String getUpdate_desc() {
        return update_desc;
    }

    public void setUpdate_desc(String update_desc) {
        this.update_desc = update_desc;
    }

    /**
     * An unset minimum reads 0, lower than any positive version code.
     */
    public int getMin_support_version_code() {
        return min_support_version_code;
    }

    public void setMin_support_version_code(int min_support_version_code) {
        this.min_support_version_code = min_support_version_code;
    }

    /**
     * Accessor names mirror the field spelling, so this property is update_dtae, not update_date.
     */
    public Date getUpdate_dtae() {
        return update_dtae;
    }

    public void setUpdate_dtae(Date update_dtae) {
        this.update_dtae = update_dtae;
    }
}
