/*
 * Callback contract that delivers a message string and a map of base information to an
 * implementing view.
 */
package cn.obribex.jsdljyrrs.homepage.view;

import java.util.Map;

public interface IPreWorkView {
    void gotoWork(String msg);

    void getHomeBaseInfo(Map<String, Object> map);
}
