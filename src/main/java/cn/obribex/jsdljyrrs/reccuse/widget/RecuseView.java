/*
 * Callback contract between the rescue screen and its helpers: adapters and presenters call these
 * methods to report recognition, upload, car-list, licence, event-detail and billing results back
 * to the screen.
 */
package cn.obribex.jsdljyrrs.reccuse.widget;

import cn.obribex.jsdljyrrs.beans.AppEventDetailBean;
import cn.obribex.jsdljyrrs.beans.AppEventRescuedCarBean;

import java.util.List;

public interface RecuseView {

	/**
	 * Receives a rescue status code as a bare int; the codes are defined by the implementer.
	 */
	void getRecuseStu(int state);

    //自动获取图片提取信息成功
    void autoSuccess(AppEventDetailBean appEventDetailBean);

    //自动获取图片提取信息失败
    void autoFail();

    //选择车类型
    void selectCarType(String type);

    //选择车辆级别
    void selectCarType_t(String type_t);

    //上传结果
    void uploadSuccess(AppEventDetailBean appEventDetailBean);
    /**
     * Upload failure has no payload, unlike uploadSuccess, which returns the updated event detail.
     */
    void uploadFail();

    //添加救援车辆 返回添加车辆信息
	void addRescuedCarSuccess(List<AppEventRescuedCarBean> carList);
    //删除救援车辆确认提示
    void delRescuedCar(AppEventRescuedCarBean carBean);
    //删除救援车辆
    void delRescuedCarSuccess(List<AppEventRescuedCarBean> carList);

    //获取证照信息
	void getLicense();

    //证照回调
	void xszsbCallBack(String carPlate);

    //获取事件详细
    void getEventDetail(AppEventDetailBean appEventDetailBean);

    //获取计费信息
    void getPayInfo(boolean payFlag);

	//添加救援车辆
	void addRescuedCar(String carPlate, String carType, int carType_t);
}
