/*
 * Callback through which the consent dialog reports that the user agreed.
 */
package cn.obribex.jsdljyrrs.login;

public interface PrivacyServicesListener {
    public void doSure();
}
