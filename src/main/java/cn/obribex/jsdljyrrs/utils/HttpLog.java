/*
 * Records on the server that the current user made a call-related action. insertLog first sends an
 * operate log with the user's name, ids, unit and department, then a second request with the
 * userId and the fixed label "当事人电话". Both requests run on the IO scheduler and deliver results on
 * the main thread. Both observers ignore success and error, so failures are silent. The operate
 * type sent depends on which Activity the context is.
 */
package cn.obribex.jsdljyrrs.utils;

import android.content.Context;

import cn.obribex.jsdljyrrs.beans.UserInfoBean;
import cn.obribex.jsdljyrrs.eventinfo.AcceptRecuseActivity;
import cn.obribex.jsdljyrrs.eventinfo.AddCarActivity;
import cn.obribex.jsdljyrrs.eventinfo.NewSelectCarAndUserActivity;
import cn.obribex.jsdljyrrs.net.AppRetrofit;
import cn.obribex.jsdljyrrs.net.HttpObserver;
import cn.obribex.jsdljyrrs.net.HttpSubscriber;
import cn.obribex.jsdljyrrs.net.IApiService;
import cn.obribex.jsdljyrrs.pay.F2FPayActivity;
import cn.obribex.jsdljyrrs.reccuse.RecuseActivity;
import cn.obribex.jsdljyrrs.reccuse.RecuseEvaluationActivity;
import cn.obribex.jsdljyrrs.reccuse.RecuseOverviewActivity;

import com.alibaba.fastjson.JSONObject;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HttpLog {

    /**
     * 插入操作记录
     * @param userId
     * @param mContext
     */
    public static void insertLog(String userId,Context mContext){

        // Dispatched first, but the two requests are independent and may finish in either order.
        // If no user is stored, the operate log is skipped while the second request is still sent.
        insertOperateLog(mContext);

        HttpSubscriber<ResponseBody> httpSubscriber = new HttpSubscriber<>(new HttpObserver<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody model) {
            }

            @Override
            public void onError(String error) {

            }
        }, mContext);
        Observable<ResponseBody> observable = AppRetrofit.getInstance().getRetrofit().create(IApiService.class)
                .insertLog(userId, "当事人电话");

        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(httpSubscriber);
    }

    /**
     * Needs MyApplication's user info; without it nothing is sent. The payload holds name, ids,
     * unit and department, plus the type from getOpType.
     */
    private static void insertOperateLog(Context mContext){
        UserInfoBean userInfoBean = MyApplication.getInstance().getUserInfoBean();
        if(userInfoBean!=null){
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("operateName",userInfoBean.getUsername());
            jsonObject.put("operateId",userInfoBean.getUserId());
            jsonObject.put("unitId",userInfoBean.getUnitid());
            jsonObject.put("unitName",userInfoBean.getUnitname());
            jsonObject.put("deptId",userInfoBean.getDeptid());
            jsonObject.put("deptName",userInfoBean.getDeptname());
            // The context must be the Activity itself; an application context maps to 0.
            jsonObject.put("operateType",getOpType(mContext));

            HttpSubscriber<ResponseBody> httpSubscriber = new HttpSubscriber<>(new HttpObserver<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody model) {
                }

                @Override
                public void onError(String error) {

                }
            }, mContext);
            Observable<ResponseBody> observable = AppRetrofit.getInstance().getRetrofit().create(IApiService.class)
                    .addLxDsrLog(jsonObject);

            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(httpSubscriber);
        }
    }

    // 根据当前页面确定操作类型
    private static int getOpType(Context mContext){
        // 0 means none of the listed screens. The payment screen and the three rescue screens all
        // map to 4, so a RecuseOverviewActivity context yields 4.
        int operateType =  0;
        if(mContext instanceof AcceptRecuseActivity){
            operateType =  1;
        }else if(mContext instanceof NewSelectCarAndUserActivity){
            operateType =  2;
        }else if(mContext instanceof AddCarActivity){
            operateType =  3;
        }else if(mContext instanceof F2FPayActivity){
            operateType =  4;
        }else if(mContext instanceof RecuseActivity){
            operateType =  4;
        }else if(mContext instanceof RecuseEvaluationActivity){
            operateType =  4;
        }else if(mContext instanceof RecuseOverviewActivity){
            operateType =  4;
        }
        return  operateType;
    }
}
