/*
 * Fetches the detail of one unpaid item by event id and hands the parsed JSON to the view. The
 * constructor binds the view by casting the context. getUnpaidDetail shows a loading dialog and
 * runs the request on an IO thread. It delivers the result on the main thread, where the dialog is
 * dismissed before the view is called.
 */
package cn.obribex.jsdljyrrs.homepage.module.impl;

import android.app.Dialog;
import android.content.Context;

import cn.obribex.jsdljyrrs.homepage.view.IUnpaidDetailView;
import cn.obribex.jsdljyrrs.net.AppRetrofit;
import cn.obribex.jsdljyrrs.net.HttpObserver;
import cn.obribex.jsdljyrrs.net.HttpSubscriber;
import cn.obribex.jsdljyrrs.net.IApiService;
import cn.obribex.jsdljyrrs.utils.DialogUtils;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UnpaidDetailModuleImpl {
    private Context mContext;
    private IUnpaidDetailView unpaidDetailView;
    private IApiService apiService;
    private Dialog dialog;

    public UnpaidDetailModuleImpl(Context context){
        this.mContext = context;
        // The context must implement IUnpaidDetailView, or this cast throws ClassCastException.
        unpaidDetailView = (IUnpaidDetailView)context;
        apiService = AppRetrofit.getInstance().getRetrofit().create(IApiService.class);
    }

    public void getUnpaidDetail(String eventId){
        dialog = DialogUtils.showLoading(mContext,"加载中");
        HttpSubscriber<ResponseBody> subscriber = new HttpSubscriber<ResponseBody>(new HttpObserver<ResponseBody>() {

            @Override
            public void onError(String code) {
                dialog.dismiss();
                // A failed request reaches the view as null, the same value it gets when the body
                // cannot be read.
                unpaidDetailView.getUnpaidDetail(null);
            }

            @Override
            public void onSuccess(ResponseBody responseBody) {
                dialog.dismiss();
                JSONObject jObj = null;
                try {
                    // The bytes are decoded with the platform default charset and parsed as a
                    // single JSON object.
                    String string = new String(responseBody.bytes());
                    jObj = JSONObject.parseObject(string);
                } catch (IOException e) {
                    e.printStackTrace();
                }finally {
                    // This runs whether or not reading succeeded, so the view is still called,
                    // with null, when reading throws.
                    unpaidDetailView.getUnpaidDetail(jObj);
                }

            }
        },mContext);

        Observable<ResponseBody> observable = apiService.getUnpaidDetail(eventId);
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }
}
