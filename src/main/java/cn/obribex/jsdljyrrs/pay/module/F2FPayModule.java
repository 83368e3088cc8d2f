/*
 * Sends the pay screen's network requests and hands each result back to the hosting screen. Every
 * public method except insertLog shows a loading dialog, builds a request through the shared
 * IApiService and runs it on the io scheduler. It delivers the result on the Android main thread,
 * closes the dialog and calls the matching PayView callback. The dialog field is shared state:
 * each call overwrites it, and a callback closes whichever dialog the field holds when the
 * response arrives.
 */
package cn.obribex.jsdljyrrs.pay.module;

import android.app.Dialog;
import android.content.Context;

import cn.obribex.jsdljyrrs.beans.AppPayInfoPZBean;
import cn.obribex.jsdljyrrs.net.AppRetrofit;
import cn.obribex.jsdljyrrs.net.HttpObserver;
import cn.obribex.jsdljyrrs.net.HttpSubscriber;
import cn.obribex.jsdljyrrs.net.IApiService;
import cn.obribex.jsdljyrrs.pay.PayView;
import cn.obribex.jsdljyrrs.utils.DialogUtils;
import cn.obribex.jsdljyrrs.utils.LogUtils;
import cn.obribex.jsdljyrrs.utils.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Requires a Context that also implements PayView, because the constructor casts one to the other.
 */
public class F2FPayModule {

    /**
     * Built once per module from the shared Retrofit instance; every request goes through it.
     */
    private IApiService apiService;
    private Context mContext;
    /**
     * Holds the dialog from the most recent call only; callbacks dismiss this field, not a
     * captured copy.
     */
    private Dialog dialog;
    private PayView payView;

    public F2FPayModule(Context mContext) {
        this.mContext = mContext;
        // Throws ClassCastException at construction if the Context is not a PayView.
        payView = (PayView) mContext;
        apiService = AppRetrofit.getInstance().getRetrofit().create(IApiService.class);
    }

    /**
     * Asks the server for the pay records of an event and parses the body as a JSON array of
     * AppPayInfoPZBean.
     */
    public void getPayInfo(String eventId) {
        dialog = DialogUtils.showLoading(mContext, "请稍候...");
        HttpSubscriber<ResponseBody> subscriber = new HttpSubscriber<>(new HttpObserver<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody data) {
                List<AppPayInfoPZBean> payInfoList = null;
                try {
                    // Decodes the body with the platform default charset; bytes() reads and
                    // consumes the whole body.
                    String responseStr = new String(data.bytes());
                    payInfoList = JSONArray.parseArray(responseStr, AppPayInfoPZBean.class);
                } catch (IOException e) {
                    LogUtils.d(e.getMessage());
                    e.printStackTrace();
                    dialog.dismiss();
                }

                dialog.dismiss();
                // The second argument is the error flag: false here, true only from onError.
                payView.initPayInfoBack(payInfoList, false);
            }

            @Override
            public void onError(String errorInfo) {
                dialog.dismiss();
                payView.initPayInfoBack(null, true);
            }
        }, mContext);
        Observable<ResponseBody> observable = apiService.initPayInfo(eventId);
        // Runs the request on the io scheduler and delivers the callbacks on the main thread,
        // where they can touch dialogs and views.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Posts the pay data as one JSON string and returns the server's JSON object as a Map; isAuto
     * is passed through unchanged so the view can tell which trigger started the calculation.
     */
    public void intelligentCalculate(Map<String, Object> paydata, final boolean isAuto) {
        String data = JSON.toJSONString(paydata);
        dialog = DialogUtils.showLoading(mContext, "计算中...");
        HttpSubscriber<ResponseBody> subscriber = new HttpSubscriber<>(new HttpObserver<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody data) {
                try {
                    String responseStr = new String(data.bytes());
                    Map<String, Object> jsonMap = (Map<String, Object>) JSON.parse(responseStr);
                    dialog.dismiss();
                    payView.getCalculatorMap(jsonMap, isAuto);
                } catch (IOException e) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(String errorInfo) {
                // A network error gives the view a null map, so the view must check the map for
                // null before reading it.
                payView.getCalculatorMap(null, isAuto);
                dialog.dismiss();
            }
        }, mContext);
        Observable<ResponseBody> observable = apiService.intelligentCalculate(data);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * On failure, or a body that cannot be read, the view gets a null JSON and the error text in
     * place of the raw response, so callers must check the JSON before reading it.
     */
    public void doTrade(JSONObject map) {
        // Serialized before the dialog is shown, so a serialization failure leaves no dialog open.
        String data = map.toJSONString();
        dialog = DialogUtils.showLoading(mContext, "支付中...");
        HttpSubscriber<ResponseBody> subscriber = new HttpSubscriber<>(new HttpObserver<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody data) {
                JSONObject json;
                try {
                    String responseStr = new String(data.bytes());
                    json = JSONObject.parseObject(responseStr);
                    dialog.dismiss();
                    payView.dotradeCallBack(json, responseStr);
                } catch (IOException e) {
                    dialog.dismiss();
                    payView.dotradeCallBack(null, e.getMessage());
                }
            }

            @Override
            public void onError(String errorInfo) {
                dialog.dismiss();
                payView.dotradeCallBack(null, errorInfo);
            }
        }, mContext);
        Observable<ResponseBody> observable = apiService.toPay(data);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Queries trade status with a JSON body of four keys, e.g.
     * {"unitId":…,"outTradeNo":…,"paytype":1,"depId":…}.
     */
    public void getPayState(String unitid, String outTradeNo, int paytype, String depId) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("unitId", unitid);
        jsonObject.put("outTradeNo", outTradeNo);
        jsonObject.put("paytype", paytype);
        jsonObject.put("depId", depId);
        dialog = DialogUtils.showLoading(mContext, "请稍候...");
        HttpSubscriber<ResponseBody> subscriber = new HttpSubscriber<>(new HttpObserver<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody data) {
                JSONObject responseJson = null;
                try {
                    String responseStr = new String(data.bytes());
                    responseJson = JSONObject.parseObject(responseStr);
                    dialog.dismiss();
                    payView.doQueryCallBack(responseJson);
                } catch (IOException e) {
                    // Neither a read failure nor onError below calls doQueryCallBack; the view
                    // hears only about a successful read.
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(String errorInfo) {
                dialog.dismiss();
            }
        }, mContext);

        Observable<ResponseBody> observable = apiService.getPayState(jsonObject.toJSONString());
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Sends a log entry with no dialog and no callback; both the result and any error are ignored.
     */
    public void insertLog(String userId, String type) {

        HttpSubscriber<ResponseBody> subscriber = new HttpSubscriber<>(new HttpObserver<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody data) {
            }

            @Override
            public void onError(String errorInfo) {
            }
        }, mContext);
        Observable<ResponseBody> observable = apiService.insertLog(userId, type);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * Treats the update as successful only when the body is exactly "true"; anything else, such as
     * "false" or " true", yields false.
     */
    public void updatePayInfo(String params) {
        dialog = DialogUtils.showLoading(mContext, "更新中...");
        HttpSubscriber<ResponseBody> subscriber = new HttpSubscriber<>(new HttpObserver<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody data) {
                boolean result = false;
                try {
                    String responseStr = new String(data.bytes());
                    if (responseStr.equals("true")) {
                        result = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    dialog.dismiss();
                    // The return does not skip finally, so the dialog is dismissed twice and the
                    // view still gets false.
                    return;
                } finally {
                    dialog.dismiss();
                    payView.updatePayInfoCallBack(result);
                }
            }

            @Override
            public void onError(String errorInfo) {
                dialog.dismiss();
                payView.updatePayInfoCallBack(false);
            }
        }, mContext);
        Observable<ResponseBody> observable = apiService.updatePayInfo(params);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same flow as updatePayInfo, but reports through delUnpayCallBack.
     */
    public void delUnpay(String params) {
        dialog = DialogUtils.showLoading(mContext, "删除中...");
        HttpSubscriber<ResponseBody> subscriber = new HttpSubscriber<>(new HttpObserver<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody data) {
                boolean result = false;
                try {
                    String responseStr = new String(data.bytes());
                    if (responseStr.equals("true")) {
                        result = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    dialog.dismiss();
                    return;
                } finally {
                    dialog.dismiss();
                    payView.delUnpayCallBack(result);
                }
            }

            @Override
            public void onError(String errorInfo) {
                dialog.dismiss();
                payView.delUnpayCallBack(false);
            }
        }, mContext);
        Observable<ResponseBody> observable = apiService.updatePayInfo(params);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Fetches a ticket for a pay record's car and unit, and hands it to the view together with the
     * same bean.
     */
    public void getSecuritieByCar(AppPayInfoPZBean appPayInfoBean) {
        dialog = DialogUtils.showLoading(mContext, "请稍后...");
        HttpSubscriber<ResponseBody> subscriber = new HttpSubscriber<>(new HttpObserver<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody data) {
                JSONObject responseJson = null;
                // Starts empty and is replaced only when code is 200 and data is non-empty. For
                // example, {"code":200,"data":"x"} gives "x", while {"code":500} gives "".
                String ticket = "";
                try {
                    String responseStr = new String(data.bytes());
                    responseJson = JSONObject.parseObject(responseStr);
                    if (responseJson.getIntValue("code") == 200) {
                        if (!StringUtils.isEmpty(responseJson.getString("data"))) {
                            ticket = responseJson.getString("data");
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // finally still runs after this return, so the view receives the bean with an
                    // empty ticket.
                    return;
                } finally {
                    dialog.dismiss();
                    payView.getSecuritieByCarIdCallBack(appPayInfoBean, ticket);
                }
            }

            @Override
            public void onError(String errorInfo) {
                payView.getSecuritieByCarIdCallBack(appPayInfoBean, "");
                dialog.dismiss();
            }
        }, mContext);

        // The request key comes from the bean's event car id and unit id.
        Observable<ResponseBody> observable = apiService.getSecuritieByCarId(appPayInfoBean.getEventcarid(), appPayInfoBean.getUnitid());
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

}
