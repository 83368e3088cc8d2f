/*
 * Contract for loading home base info and sending the start-work request.
 */
package cn.obribex.jsdljyrrs.homepage.module;

public interface IPreWorkModule {

    void getHomeBaseInfo(String userId, int workType);

    void working(String map);
}
