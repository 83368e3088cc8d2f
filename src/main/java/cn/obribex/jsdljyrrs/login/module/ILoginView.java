/*
 * Callbacks through which the login model returns the password-login user and the update
 * information to its screen.
 */
package cn.obribex.jsdljyrrs.login.module;

import cn.obribex.jsdljyrrs.beans.AppVersionBean;
import cn.obribex.jsdljyrrs.beans.UserInfoBean;

/**
 * @描述 :View
 */

public interface ILoginView {
    void loginSuccess(UserInfoBean userInfoBean);
    void versionCheck(AppVersionBean appVersionBean);
    void savePass(String username,String password);
}
