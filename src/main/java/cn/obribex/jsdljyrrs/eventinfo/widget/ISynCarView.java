/*
 * Callbacks the sync module invokes on the main thread; getOnlineAndCarsInfoCallBack and
 * delCarsCallBack receive null when their request fails.
 */
package cn.obribex.jsdljyrrs.eventinfo.widget;

import com.alibaba.fastjson.JSONObject;

public interface ISynCarView {

    //刷新车辆列表
    void updateList();

    //接受任务的回调
    void resultAccept(String res);

    //返回在线员工和在线车辆的信息
    void getOnlineAndCarsInfoCallBack(JSONObject json);


    //删除车辆的回调
    void delCarsCallBack(JSONObject jsonObject);

    //分流的回调
    void fenliuAccept(JSONObject json);

    //远程启动车辆的回调
    void remoteStartCar(JSONObject object);
}
