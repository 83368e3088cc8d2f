/*
 * Requests the login screen can make: password, phone or code login, and an update check.
 */
package cn.obribex.jsdljyrrs.login.module;

/**
 * @描述 :Model
 */

public interface ILoginModule {
    void login(String userName,String passWord);//登录
    void phonelogin(String phone);//手机号登录
    void versionCheck();
    void wxlogin(String code,int province);

}
