/*
 * Posts an empty-run or deadhead reason as JSON and reports the parsed reply to the calling screen
 * through EmptyingCallBack, showing a loading dialog while the request runs. The request runs on
 * the io scheduler and the callbacks on the main thread, so the screen can update views in them.
 */
package cn.obribex.jsdljyrrs.reccuse.module;

import android.app.Dialog;
import android.content.Context;

import cn.obribex.jsdljyrrs.beans.EmptyingCallBackbean;
import cn.obribex.jsdljyrrs.net.AppRetrofit;
import cn.obribex.jsdljyrrs.net.HttpObserver;
import cn.obribex.jsdljyrrs.net.HttpSubscriber;
import cn.obribex.jsdljyrrs.net.IApiService;
import cn.obribex.jsdljyrrs.reccuse.widget.EmptyingCallBack;
import cn.obribex.jsdljyrrs.utils.DialogUtils;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Sends the empty-run (opType 1) and deadhead (opType 2) reports. The Context must implement
 * EmptyingCallBack.
 */
public class EmptyingModuleImpl implements IEmptyingModule {

    private Context mContext;
    /**
     * The same object as mContext, seen through its callback interface.
     */
    private EmptyingCallBack callBack;
    private IApiService apiService;

    public EmptyingModuleImpl(Context context) {
        this.mContext = context;
        // The context must also implement EmptyingCallBack, or this cast throws
        // ClassCastException.
        callBack = (EmptyingCallBack) context;
        apiService = AppRetrofit.getInstance().getRetrofit().create(IApiService.class);
    }

    /**
     * 提交放空/空驶原因
     * The reply is {"success":true|false,"msg":...}. Only success true reaches successCallBack;
     * a refusal, an unreadable body or a failed request reaches errorCallBack, and a failed
     * request puts its error text in msg.
     */
    @Override
    public void poastEmptyingDes(String json) {
        // Shown before the request starts; each outcome path dismisses it before calling back.
        final Dialog dialog = DialogUtils.showLoading(mContext, "提交中...");
        HttpObserver<ResponseBody> observer = new HttpObserver<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                EmptyingCallBackbean bean = null;
                // The finally block closes the dialog even when reading the body throws.
                try {
                    String res = new String(responseBody.bytes());
                    bean = JSONObject.parseObject(res, EmptyingCallBackbean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    dialog.dismiss();
                }
                if (bean != null && bean.isSuccess()) {
                    callBack.successCallBack(bean);
                } else {
                    // A body that parses to null is replaced by an empty bean, so errorCallBack
                    // never receives null.
                    if (bean == null) {
                        bean = new EmptyingCallBackbean();
                    }
                    callBack.errorCallBack(bean);
                }
            }

            @Override
            public void onError(String s) {
                dialog.dismiss();
                // Builds a failure bean here because there is no response body to parse.
                EmptyingCallBackbean bean = new EmptyingCallBackbean();
                bean.setSuccess(false);
                bean.setMsg(s);
                callBack.errorCallBack(bean);
            }
        };
        HttpSubscriber<ResponseBody> httpSubscriber = new HttpSubscriber<>(observer, mContext);
        Observable<ResponseBody> observable = apiService.poastSpecialRecuseStu(json);
        // subscribeOn moves the network call off the main thread, and observeOn brings both
        // callbacks back to it, where the dialog and views can be touched.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpSubscriber);
    }
}
