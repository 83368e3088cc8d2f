/*
 * Receives the unpaid list as beans, or null when the request or the body read fails.
 */
package cn.obribex.jsdljyrrs.homepage.view;

import cn.obribex.jsdljyrrs.beans.AppToBePaidBean;

import java.util.List;

public interface IUnpaidView {
    void getUnpaidList(List<AppToBePaidBean> jsonbeans);
}
