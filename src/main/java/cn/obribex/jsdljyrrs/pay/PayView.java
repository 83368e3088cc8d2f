package cn.obribex.jsdljyrrs.pay;

import cn.obribex.jsdljyrrs.beans.AppPayInfoPZBean;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * 支付回调类
 */

public interface PayView {

    /**
     * 询证记录，若有则显示支付金额
     *  @param amount   支付总金额
     * @param isAuto 是否智能计算
     */
    void getCalculatorMap(Map amount, boolean isAuto);

    /**
     * 根据流水号查询缴费
     * @param jsonBean json数据
     */
    void doQueryCallBack(JSONObject jsonBean);

    /**
     * 支付交易，跳转支付宝
     * @param jsonBean json数据
     */
    void dotradeCallBack(JSONObject jsonBean, String response);

    /**
     * 删除未支付流水
     * @param result 处理结果
     */
    void delUnpayCallBack(boolean result);

    /**
     * 专门用来更新支付信息的回调
     * @param result 处理结果
     */
    void updatePayInfoCallBack(boolean result);

    /**
     * 初始化支付信息
     * @param list 未支付的支付信息
     * @param isError 是否出错
     */
    void initPayInfoBack(List<AppPayInfoPZBean> list , boolean isError);

    /**
     * 计算费用明细
     * @param appPayInfoBean
     * @param index
     */
    void doCalculator(AppPayInfoPZBean appPayInfoBean, int index);

    /**
     * 调用支付宝支付，先验证安全性
     * @param appPayInfoBean
     * @param index
     */
    void dotrade(AppPayInfoPZBean appPayInfoBean, int index);

    /**
     * 取消缴费
     * @param eventcarid
     */
    void delUnpay(String eventcarid);

    /**
     *  根据carId获取安全课
     * @param appPayInfoBean
     * @param couponId
     */
    void getSecuritieByCarIdCallBack(AppPayInfoPZBean appPayInfoBean, String couponId);
}
