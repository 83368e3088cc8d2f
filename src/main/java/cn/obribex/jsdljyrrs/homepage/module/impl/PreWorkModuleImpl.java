/*
 * Runs the pre-work screen's two server calls and reports results to the Context, which must
 * implement IPreWorkView. Each method builds its own IApiService before subscribing, so either can
 * be called first, and both run the request on the RxJava io scheduler with delivery on the main
 * thread.
 */
package cn.obribex.jsdljyrrs.homepage.module.impl;

import android.app.Dialog;
import android.content.Context;

import cn.obribex.jsdljyrrs.homepage.module.IPreWorkModule;
import cn.obribex.jsdljyrrs.homepage.view.IPreWorkView;
import cn.obribex.jsdljyrrs.net.AppRetrofit;
import cn.obribex.jsdljyrrs.net.HttpObserver;
import cn.obribex.jsdljyrrs.net.HttpSubscriber;
import cn.obribex.jsdljyrrs.net.IApiService;
import cn.obribex.jsdljyrrs.utils.DialogUtils;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PreWorkModuleImpl implements IPreWorkModule {
    private Context mContext;
    private IApiService apiService;
    private IPreWorkView preWorkView;
    private Dialog dialog;

    public PreWorkModuleImpl(Context mContext) {
        this.mContext = mContext;
        preWorkView = (IPreWorkView) mContext;
    }

    @Override
    public void getHomeBaseInfo(String userId, int serviceType) {
        apiService = AppRetrofit.getInstance().getRetrofit().create(IApiService.class);
        HttpSubscriber<ResponseBody> httpSubscriber = new HttpSubscriber<>(new HttpObserver<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody value) {
                try {
                    String result = new String(value.bytes());
                    // The reply must be a JSON object; it is handed over as a plain map, and a
                    // read failure or failed request sends nothing to the view.
                    Map<String,Object> homeInfo = (Map) JSON.parse(result);
                    preWorkView.getHomeBaseInfo(homeInfo);
               } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
            }
        }, mContext);

        Observable<ResponseBody> observable = apiService.getHomeBaseInfo(userId, serviceType);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpSubscriber);
    }

    @Override
    public void working(String map) {
        apiService = AppRetrofit.getInstance().getRetrofit().create(IApiService.class);
        // Stored in a field that the anonymous callbacks below dismiss.
        dialog = DialogUtils.showLoading(mContext);
        HttpSubscriber<ResponseBody> httpSubscriber = new HttpSubscriber<>(new HttpObserver<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody value) {
                try {
                    String result = new String(value.bytes());
                    // gotoWork receives the server text on success, the read exception's message
                    // if the body can't be read, or the error message from onError, so the view
                    // must tell these apart by content.
                    preWorkView.gotoWork(result);
                } catch (IOException e) {
                    e.printStackTrace();
                    preWorkView.gotoWork(e.getMessage());
                } finally {
                    // The finally block closes the dialog even if gotoWork throws.
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(String msg) {
                dialog.dismiss();
                preWorkView.gotoWork(msg);
            }
        }, mContext);
        Observable<ResponseBody> observable = apiService.gotoWork(map);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpSubscriber);
    }
}
