/*
 * Runs car sync and network requests for a screen whose Context also implements ISynCarView. Each
 * call builds an Rx observable from the Retrofit IApiService, subscribes on the io scheduler,
 * delivers on the main thread through HttpSubscriber, and passes the decoded response to a view
 * callback. synCar compares the stored car count with the server's. Only when the two differ and
 * the server count is non-zero does getServiceCarlist replace the department's stored cars. Every
 * public call except synCar shows a loading dialog kept in the shared dialog field; each new call
 * replaces that field, and each callback dismisses whatever dialog the field holds at that moment.
 */
package cn.obribex.jsdljyrrs.eventinfo.module.impl;

import android.app.Dialog;
import android.content.Context;

import cn.obribex.jsdljyrrs.beans.RecuseCarBean;
import cn.obribex.jsdljyrrs.db.CarInfoDBHelper;
import cn.obribex.jsdljyrrs.eventinfo.module.ISynUserAndCarModule;
import cn.obribex.jsdljyrrs.eventinfo.widget.ISynCarView;
import cn.obribex.jsdljyrrs.net.AppRetrofit;
import cn.obribex.jsdljyrrs.net.HttpObserver;
import cn.obribex.jsdljyrrs.net.HttpSubscriber;
import cn.obribex.jsdljyrrs.net.IApiService;
import cn.obribex.jsdljyrrs.utils.DialogUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SynUserAndCarModuleImpl implements ISynUserAndCarModule {

    /**
     * Stored car count for the department passed to synCar, read before the server count request
     * so onSuccess can compare the two.
     */
    private int localCarCount = 0;
    private int netCarCount = 0;
    private Dialog dialog;
    private Context mContext;
    private CarInfoDBHelper carInfoDBHelper;
    private IApiService apiService;
    private ISynCarView synCarView;
    /**
     * Department id from the latest synCar call; getServiceCarlist uses it for both the download
     * and the local delete, so synCar must set it before that method runs.
     */
    private String deptId = "";
    private Map json = null;

    public SynUserAndCarModuleImpl(Context context) {
        this.mContext = context;
        carInfoDBHelper = new CarInfoDBHelper(context);
        apiService = AppRetrofit.getInstance().getRetrofit().create(IApiService.class);
        // The Context must implement ISynCarView or this cast throws ClassCastException; every
        // result callback goes to this same object.
        synCarView = (ISynCarView) context;

    }


    @Override
    public void synCar(String deptid) {
        deptId = deptid;
        // Read synchronously before the request starts; the comparison in onSuccess uses this
        // snapshot.
        localCarCount = carInfoDBHelper.getCarCount(deptid);
        HttpObserver<String>   httpObserver = new HttpObserver<String>() {
            // On failure nothing happens: this method opens no dialog, and the view gets no
            // updateList call.
            @Override
            public void onError(String s) {
            }

            @Override
            public void onSuccess(String totalCar) {
                // The server sends the total as a string, which Integer.parseInt converts for the
                // comparison.
                netCarCount = Integer.parseInt(totalCar);
                //当服务器车辆数为0 或者服务器车辆数量等于本地车辆数量时不需要下载车辆
                if (netCarCount != 0 && netCarCount != localCarCount) {
                    getServiceCarlist();
                } else {
                    synCarView.updateList();
                }
            }
        };
        Observable<String> observable = apiService.getCarNum(deptid);
        HttpSubscriber<String> httpSubscriber = new HttpSubscriber<String>(httpObserver, mContext);
        observable.subscribeOn(Schedulers.io())                 //在io线程执行订阅事件
                .observeOn(AndroidSchedulers.mainThread())         //在主线程观察订阅后的响应事件
                .subscribe(httpSubscriber);
    }

    //接受任务
    @Override
    public void acceptMission(String requestBody) {
        // The dialog is stored in the shared field before the request is sent, and both callbacks
        // below dismiss it.
        dialog = DialogUtils.showLoading(mContext);


        HttpObserver<ResponseBody> observer = new HttpObserver<ResponseBody>() {
            @Override
            public void onError(String s) {
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseBody responseBody) {
                dialog.dismiss();
                try {
                    // The body is decoded with the platform default charset and passed on
                    // unparsed; on IOException only the stack trace is printed and resultAccept is
                    // not called.
                    String res = new String(responseBody.bytes());
                    synCarView.resultAccept(res);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        Observable<ResponseBody> observable = apiService.acceptMission(requestBody);
        HttpSubscriber<ResponseBody> httpSubscriber = new HttpSubscriber<ResponseBody>(observer, mContext);




        observable.subscribeOn(Schedulers.io())                 //在io线程执行订阅事件
                .observeOn(AndroidSchedulers.mainThread())         //在主线程观察订阅后的响应事件
                .subscribe(httpSubscriber);






    }


    //下载车辆列表
    private void getServiceCarlist() {
        // Called only from synCar's success path, after synCar has set deptId.
        dialog = DialogUtils.showLoading(mContext, "车辆下载中，请稍后");

        HttpObserver<ResponseBody> observer = new HttpObserver<ResponseBody>() {
            @Override
            public void onError(String s) {
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    String res = new String(responseBody.bytes());
                    // Parsing comes before the delete, so a body that fastjson cannot parse as a
                    // RecuseCarBean array leaves the stored rows as they were.
                    List<RecuseCarBean> list = JSONArray.parseArray(res, RecuseCarBean.class);
                    //在这里更新数据库
                    //删除数据库中相应的
                    carInfoDBHelper.deleteByDeptId(deptId);
                    carInfoDBHelper.addCarsInfos(list);
                    // The dialog closes only after the database write; the catch below also closes
                    // it, and in that case updateList is not called.
                    dialog.dismiss();
                    synCarView.updateList();
                } catch (Exception e) {
                    e.printStackTrace();
                    dialog.dismiss();
                }
            }
        };



        Observable<ResponseBody> observable = apiService.downLoadCar(deptId);
        HttpSubscriber<ResponseBody> httpSubscriber = new HttpSubscriber<ResponseBody>(observer, mContext);
        observable.subscribeOn(Schedulers.io())                 //在io线程执行订阅事件
                .observeOn(AndroidSchedulers.mainThread())         //在主线程观察订阅后的响应事件
                .subscribe(httpSubscriber);


    }


    /**
     * 矫正车辆在线状态和人数在线状态
     */
    @Override
    public void getOnlineAndCarsInfo(String deptId) {
        // The deptId parameter shadows the field, so this method neither reads nor changes the
        // value getServiceCarlist uses.
        dialog = DialogUtils.showLoading(mContext, "请稍后");

        HttpObserver<ResponseBody> observer = new HttpObserver<ResponseBody>() {
            @Override
            public void onError(String s) {
                dialog.dismiss();
                // A null argument tells the view the request failed, so the view's callback must
                // accept null.
                synCarView.getOnlineAndCarsInfoCallBack(null);
            }

            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    String res = new String(responseBody.bytes());
                    // If reading or parsing throws, the view gets no callback at all, not even
                    // null; the finally block still closes the dialog.
                    JSONObject json = JSONObject.parseObject(res);
                    synCarView.getOnlineAndCarsInfoCallBack(json);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dialog.dismiss();
                }

            }
        };
        Observable<ResponseBody> observable = apiService.getUsersAndCarsInfo(deptId);
        HttpSubscriber<ResponseBody> httpSubscriber = new HttpSubscriber<ResponseBody>(observer, mContext);
        observable.subscribeOn(Schedulers.io())                 //在io线程执行订阅事件
                .observeOn(AndroidSchedulers.mainThread())         //在主线程观察订阅后的响应事件
                .subscribe(httpSubscriber);
    }


    /**
     * 删除车辆信息
     */
    @Override
    public void delCars(JSONObject jsonObject) {

        // Same flow as getOnlineAndCarsInfo: null on request failure, the parsed JSON object on
        // success, and no callback if parsing throws.
        dialog = DialogUtils.showLoading(mContext, "请稍后");

        HttpObserver<ResponseBody> observer = new HttpObserver<ResponseBody>() {
            @Override
            public void onError(String s) {
                dialog.dismiss();
                synCarView.delCarsCallBack(null);
            }

            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    String res = new String(responseBody.bytes());
                    JSONObject json = JSONObject.parseObject(res);
                    synCarView.delCarsCallBack(json);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dialog.dismiss();
                }

            }
        };
        Observable<ResponseBody> observable = apiService.delCar(jsonObject);
        HttpSubscriber<ResponseBody> httpSubscriber = new HttpSubscriber<ResponseBody>(observer, mContext);
        observable.subscribeOn(Schedulers.io())                 //在io线程执行订阅事件
                .observeOn(AndroidSchedulers.mainThread())         //在主线程观察订阅后的响应事件
                .subscribe(httpSubscriber);
    }


    /**
     * 分流接口
     * @param requestBody
     */
    @Override
    public void acceptFenliuMission(String requestBody) {

        // Unlike acceptMission, this method parses the reply into a JSONObject before passing it
        // to the view.
        dialog = DialogUtils.showLoading(mContext);

        HttpObserver<ResponseBody> observer = new HttpObserver<ResponseBody>() {
            @Override
            public void onError(String s) {
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseBody responseBody) {
                // The dialog is dismissed before parsing, so it closes even if parseObject throws;
                // only IOException is caught here, so any other exception propagates out of
                // onSuccess.
                dialog.dismiss();
                try {
                    String res = new String(responseBody.bytes());
                    JSONObject json = JSONObject.parseObject(res);
                    synCarView.fenliuAccept(json);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };


        Observable<ResponseBody> observable = apiService.acceptFenliuMission(requestBody);
        HttpSubscriber<ResponseBody> httpSubscriber = new HttpSubscriber<ResponseBody>(observer, mContext);
        observable.subscribeOn(Schedulers.io())                 //在io线程执行订阅事件
                .observeOn(AndroidSchedulers.mainThread())         //在主线程观察订阅后的响应事件
                .subscribe(httpSubscriber);
    }


    /**
     * 远程启动车辆
     * @param json
     */
    @Override
    public void remoteStartCar(JSONObject json) {
        // Same flow as acceptFenliuMission: the parsed reply goes to remoteStartCar on the view,
        // and a failed request gets no callback.
        dialog = DialogUtils.showLoading(mContext, "启动中...");

        HttpObserver<ResponseBody> observer = new HttpObserver<ResponseBody>() {
            @Override
            public void onError(String s) {
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseBody responseBody) {
                dialog.dismiss();
                try {
                    String res = new String(responseBody.bytes());
                    JSONObject object = JSONObject.parseObject(res);
                    synCarView.remoteStartCar(object);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };

        Observable<ResponseBody> observable = apiService.remoteStartCar(json);
        HttpSubscriber<ResponseBody> httpSubscriber = new HttpSubscriber<ResponseBody>(observer, mContext);

        observable.subscribeOn(Schedulers.io())                 //在io线程执行订阅事件
                .observeOn(AndroidSchedulers.mainThread())         //在主线程观察订阅后的响应事件
                .subscribe(httpSubscriber);


    }


}
