/*
 * Loads the list of unpaid items for the current user's department and road center and passes it
 * to the view as beans. The constructor reads the user info from the application singleton once,
 * so every call to getUnpaidList uses that snapshot. Each call shows a loading dialog and requests
 * on an IO thread. On the main thread it dismisses the dialog and then hands the view either the
 * parsed list or null.
 */
package cn.obribex.jsdljyrrs.homepage.module.impl;

import android.app.Dialog;
import android.content.Context;

import cn.obribex.jsdljyrrs.beans.AppToBePaidBean;
import cn.obribex.jsdljyrrs.beans.UserInfoBean;
import cn.obribex.jsdljyrrs.homepage.view.IUnpaidView;
import cn.obribex.jsdljyrrs.net.AppRetrofit;
import cn.obribex.jsdljyrrs.net.HttpObserver;
import cn.obribex.jsdljyrrs.net.HttpSubscriber;
import cn.obribex.jsdljyrrs.net.IApiService;
import cn.obribex.jsdljyrrs.utils.DialogUtils;
import cn.obribex.jsdljyrrs.utils.MyApplication;

import com.alibaba.fastjson.JSONArray;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UnpaidModuleImpl {
    private Context mContext;
    private IUnpaidView unpaidView;
    private IApiService apiService;

    private Dialog dialog;
    /**
     * This is the snapshot taken at construction. It must be non-null before getUnpaidList runs,
     * because both ids are read from it.
     */
    private UserInfoBean userInfoBean = null;

    public UnpaidModuleImpl(Context context){
        this.mContext = context;
        this.unpaidView = (IUnpaidView)context;
        this.userInfoBean = MyApplication.getInstance().getUserInfoBean();
        apiService = AppRetrofit.getInstance().getRetrofit().create(IApiService.class);
    }

    public void getUnpaidList(){
        String deptId = userInfoBean.getDeptid();
        String unitId = userInfoBean.getRoadCenterId();
        dialog = DialogUtils.showLoading(mContext,"加载中");
        HttpSubscriber<ResponseBody> subscriber = new HttpSubscriber<ResponseBody>(new HttpObserver<ResponseBody>() {

            @Override
            public void onError(String code) {
                dialog.dismiss();
                // A failed request reaches the view as a null list.
                unpaidView.getUnpaidList(null);
            }

            @Override
            public void onSuccess(ResponseBody responseBody) {
                dialog.dismiss();
                List<AppToBePaidBean> jsonbeans = null;
                try {
                    String string = new String(responseBody.bytes());
                    // The body must be a JSON array whose elements map onto AppToBePaidBean. If
                    // reading throws an IOException, the list stays null.
                    jsonbeans = JSONArray.parseArray(string, AppToBePaidBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                }finally {
                    unpaidView.getUnpaidList(jsonbeans);
                }
            }
        },mContext);

        // The department id goes first and the road center id second.
        Observable<ResponseBody> observable = apiService.getUnpaidList(deptId,unitId);
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);

    }

}
