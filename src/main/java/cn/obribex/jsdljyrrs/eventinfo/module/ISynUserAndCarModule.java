/*
 * Declares six void operations: car sync and status lookup by department id, and requests for
 * accepting missions, accepting Fenliu missions, deleting cars and remote start.
 */
package cn.obribex.jsdljyrrs.eventinfo.module;

import com.alibaba.fastjson.JSONObject;

public interface ISynUserAndCarModule {

    void synCar(String deptId);

    void acceptMission(String requestBody);

    void getOnlineAndCarsInfo(String deptId);

    void delCars(JSONObject requestObject);

    void acceptFenliuMission(String requestBody);

    void remoteStartCar(JSONObject object);
}
