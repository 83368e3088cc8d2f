/*
 * Sends the event-creation screen's server calls and hands each reply back to the hosting screen
 * through ICreateView callbacks. One Retrofit IApiService, built in the constructor, is reused by
 * all four requests. Each request runs on the RxJava io scheduler and delivers on the Android main
 * thread, which is why the callbacks can touch dialogs and the view directly. Replies are read as
 * text, parsed with fastjson where needed, and passed to the matching callback; failed requests
 * only close their loading dialog, if they have one.
 */
package cn.obribex.jsdljyrrs.homepage.module.impl;

import android.app.Dialog;
import android.content.Context;

import cn.obribex.jsdljyrrs.beans.UserInfoBean;
import cn.obribex.jsdljyrrs.homepage.view.ICreateView;
import cn.obribex.jsdljyrrs.net.AppRetrofit;
import cn.obribex.jsdljyrrs.net.HttpObserver;
import cn.obribex.jsdljyrrs.net.HttpSubscriber;
import cn.obribex.jsdljyrrs.net.IApiService;
import cn.obribex.jsdljyrrs.utils.DialogUtils;
import cn.obribex.jsdljyrrs.utils.MyApplication;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CreateEventModuleImpl {

    private Context mContext;
    private IApiService apiService;
    private ICreateView createView;
    private UserInfoBean userInfoBean = null;

    public CreateEventModuleImpl(Context mContext) {
        this.mContext = mContext;
        // The Context passed in must implement ICreateView, otherwise construction fails with a
        // ClassCastException.
        createView = (ICreateView) mContext;
        userInfoBean = MyApplication.getInstance().getUserInfoBean();
        apiService = AppRetrofit.getInstance().getRetrofit().create(IApiService.class);
    }

    public void createEvent(String map) {
        // Each request dismisses its own loading dialog.
        final Dialog dialog = DialogUtils.showLoading(mContext, "创建中");
        HttpSubscriber<ResponseBody> httpSubscriber = new HttpSubscriber<>(new HttpObserver<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody value) {
                dialog.dismiss();
                // Stays empty if reading the body fails, so createCallBack still runs from the
                // finally block but receives an empty string.
                String result = "";
                try {
                    // Decoded with the platform default charset, which is UTF-8 on Android.
                    result = new String(value.bytes());
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    createView.createCallBack(result);
                }
            }

            @Override
            public void onError(String msg) {
                // On a failed request the view gets no callback; only the dialog closes.
                dialog.dismiss();
            }
        }, mContext);
        Observable<ResponseBody> observable = apiService.createEvent(map);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpSubscriber);
    }

    public void getRoadDir(String roadid, String strposition) {
        // This request shows no loading dialog, and its onError is empty, so a failed request
        // produces no getRedirect call at all.
        HttpSubscriber<ResponseBody> httpSubscriber = new HttpSubscriber<>(new HttpObserver<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody value) {
                // Remains null when the body cannot be read; getRedirect is still called from
                // finally and can therefore receive null.
                JSONObject json = null;
                try {
                    String result = new String(value.bytes());
                    json = JSONObject.parseObject(result);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    createView.getRedirect(json);
                }
            }

            @Override
            public void onError(String msg) {

            }
        }, mContext);
        Observable<ResponseBody> observable = apiService.getdirection(roadid, strposition);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpSubscriber);
    }

    public void getManageRoad(String userid) {
        final Dialog dialog = DialogUtils.showLoading(mContext, "路段加载中");
        HttpSubscriber<ResponseBody> httpSubscriber = new HttpSubscriber<>(new HttpObserver<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody value) {
                dialog.dismiss();
                // null reaches getManageRoad if the body can't be read; otherwise the reply must
                // be a JSON array, each element kept as a raw JSONObject.
                List<JSONObject> list = null;
                try {
                    String result = new String(value.bytes());
                    list = JSONArray.parseArray(result, JSONObject.class);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    createView.getManageRoad(list);
                }
            }

            @Override
            public void onError(String msg) {
                dialog.dismiss();
            }
        }, mContext);
        Observable<ResponseBody> observable = apiService.getManageRoad(userid);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpSubscriber);
    }

    /**
     * Sent as the last argument of every getPosition request.
     */
    private static final String KEY = "YOUR_POSITION_KEY";

    public void getPosition(String lon, String lat, String roadid) {
        final Dialog dialog = DialogUtils.showLoading(mContext, "位置信息加载中");
        HttpSubscriber<ResponseBody> httpSubscriber = new HttpSubscriber<>(new HttpObserver<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody value) {
                dialog.dismiss();
                // Same null-on-read-failure behaviour as getRoadDir, delivered through
                // getPositionCallBack.
                JSONObject json = null;
                try {
                    String result = new String(value.bytes());
                    json = JSONObject.parseObject(result);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    createView.getPositionCallBack(json);
                }
            }

            @Override
            public void onError(String msg) {
                dialog.dismiss();
            }
        }, mContext);
        // Coordinates arrive as strings and are forwarded unchanged together with the road id.
        Observable<ResponseBody> observable = apiService.getPosition(lon, lat, roadid, KEY);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpSubscriber);
    }

}
