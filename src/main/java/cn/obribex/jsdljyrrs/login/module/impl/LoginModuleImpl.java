/*
 * Implements the login model for an Android screen: each of the four entry points shows a loading
 * dialog, issues a Retrofit call through IApiService on the IO scheduler, and handles the raw
 * response body on the main thread. The three login paths parse the body into UserInfoBean, check
 * the work type and, for type 1, the road-center fields, trim the phone list, and store the user
 * in MyApplication. Code and phone login then start an activity chosen by isWorking, while
 * password login hands the user to ILoginView.loginSuccess. versionCheck parses an AppVersionBean
 * and passes it to ILoginView.versionCheck.
 */
package cn.obribex.jsdljyrrs.login.module.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import cn.obribex.jsdljyrrs.beans.AppVersionBean;
import cn.obribex.jsdljyrrs.beans.PubRoadToPhoneBean;
import cn.obribex.jsdljyrrs.beans.UserInfoBean;
import cn.obribex.jsdljyrrs.homepage.OffWorkActivity;
import cn.obribex.jsdljyrrs.homepage.WorkActivity;
import cn.obribex.jsdljyrrs.login.module.ILoginModule;
import cn.obribex.jsdljyrrs.login.module.ILoginView;
import cn.obribex.jsdljyrrs.net.AppRetrofit;
import cn.obribex.jsdljyrrs.net.HttpObserver;
import cn.obribex.jsdljyrrs.net.HttpSubscriber;
import cn.obribex.jsdljyrrs.net.IApiService;
import cn.obribex.jsdljyrrs.utils.ActivitySkipUtil;
import cn.obribex.jsdljyrrs.utils.DialogUtils;
import cn.obribex.jsdljyrrs.utils.MyApplication;
import cn.obribex.jsdljyrrs.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @描述 :ModelImpl
 */

public class LoginModuleImpl implements ILoginModule {
    //上下文对象
    private Context mContext;
    /**
     * Shared by all four requests: each call replaces it, and the callbacks read the field when
     * they run, so they dismiss the dialog shown by the most recent call.
     */
    private Dialog dialog;
    private ILoginView iloginView;
    /**
     * Reassigned by every request method just before it is subscribed.
     */
    private Observable<ResponseBody> observable = null;
    private IApiService apiService;
    /**
     * Holds the last parsed version result, set in versionCheck just before it is passed to the
     * view.
     */
    private AppVersionBean appVersionBean;

    /**
     * The context must implement ILoginView, or the cast throws ClassCastException; the success
     * handlers also cast it to Activity to start the next screen.
     */
    public LoginModuleImpl(Context mContext) {
        this.mContext = mContext;
        this.iloginView= (ILoginView) mContext;
        //创建代理对象
        apiService=AppRetrofit.getInstance().getRetrofit().create(IApiService.class);
    }

    /**
     *  微信登录
     */
    @Override
    public void wxlogin(String code,int province) {
        // The dialog is dismissed first thing in both callbacks, so it is gone before any toast or
        // navigation.
        dialog = DialogUtils.showLoading(mContext);
        HttpSubscriber<ResponseBody> subscriber = new HttpSubscriber<ResponseBody>(new HttpObserver<ResponseBody>() {
            @Override
            public void onError(String error) {
                // Failure only closes the dialog; no toast is shown here and nothing is stored in
                // MyApplication.
                dialog.dismiss();
            }
            @Override
            public void onSuccess(ResponseBody responseBody) {
                dialog.dismiss();
                try {
                    // Reads the whole body and decodes it with the platform default charset;
                    // OkHttp's bytes() consumes the body, so it can be read only once.
                    String msg = new String(responseBody.bytes());
                    UserInfoBean userInfoBean = JSONObject.parseObject(msg, UserInfoBean.class);
                    // A null result from parsing means no matching user: it ends with a toast, and
                    // nothing is stored.
                    if (userInfoBean != null) {
                        // Work type 0 blocks login; type 1 also needs both road-center id and
                        // name, while any other nonzero type skips that check and the phone-list
                        // trimming.
                        if (userInfoBean.getWorkType() != 0){
                            if(1 == userInfoBean.getWorkType()){
                                if (userInfoBean.getRoadCenterId() != null && userInfoBean.getRoadCenterName() != null){

                                    List<PubRoadToPhoneBean> listPhone = null;
                                    List<PubRoadToPhoneBean> list = userInfoBean.getPubRoadToPhoneList();
                                    // Keeps only the first entry whose area code is non-null: for
                                    // [A without code, B with code, C with code] the list becomes
                                    // [B]; if no entry has a code, listPhone stays null and the
                                    // list is replaced by null. A null or empty list is left as it
                                    // is.
                                    if(list != null && list.size() > 0){
                                        for (PubRoadToPhoneBean bean: list) {
                                            if(bean.getF_vc_areacode()!= null){
                                                listPhone = new ArrayList<PubRoadToPhoneBean>();
                                                listPhone.add(bean);
                                                break;
                                            }
                                        }

                                        userInfoBean.setPubRoadToPhoneList(listPhone);
                                    }


                                    // The user is stored globally before navigating; isWorking
                                    // true opens OffWorkActivity and false opens WorkActivity.
                                    MyApplication.getInstance().setUserInfoBean(userInfoBean);
                                    if (userInfoBean.isWorking()) {
                                        //上班
                                        ActivitySkipUtil.skipAnotherActivity((Activity) mContext, OffWorkActivity.class);
                                    }else {
                                        //休息
                                        ActivitySkipUtil.skipAnotherActivity((Activity)mContext, WorkActivity.class);
                                    }
                                }else {
                                    // In this branch nothing is stored and no activity starts.
                                    ToastUtils.showLongToast(mContext,"请通知管理员完善teamconfig配置");
                                }
                            }else {
                                MyApplication.getInstance().setUserInfoBean(userInfoBean);

                                if (userInfoBean.isWorking()) {
                                    //上班
                                    ActivitySkipUtil.skipAnotherActivity((Activity) mContext, OffWorkActivity.class);
                                }else {
                                    //休息
                                    ActivitySkipUtil.skipAnotherActivity((Activity)mContext, WorkActivity.class);
                                }
                            }
                        }else {
                            //没有配置此人岗位类别
                            ToastUtils.showLongToast(mContext,"请通知管理员完善岗位类别");
                        }
                    }else {
                        //未找到此人信息
                        ToastUtils.showLongToast(mContext,"非企业成员无法登录");
                    }
                } catch (Exception e) {
                    // Also catches failures from reading the body and from starting the activity,
                    // all reported with the same parse-error toast.
                    ToastUtils.showLongToast(mContext,"解析错误");
                }


            }
        },mContext);
        // Code and province go to apiService.login; subscribeOn(io) runs the call off the main
        // thread, and observeOn(mainThread) delivers the callbacks where the dialog, toasts and
        // activity starts can run.
        observable = apiService.login(code,province);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    @Override
    public void versionCheck() {
        // Fetches update information for the view; no navigation or session change happens in this
        // method.
        dialog = DialogUtils.showLoading(mContext);
        HttpSubscriber<ResponseBody> subscriber = new HttpSubscriber<ResponseBody>(new HttpObserver<ResponseBody>() {
            @Override
            public void onError(String error) {
                // On failure the view's versionCheck is never called, so the view receives no
                // result.
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseBody responseBody) {
                // Unlike the login handlers, the dialog is dismissed only after parsing and the
                // view callback; because the dismissal sits outside the try, it runs whether or
                // not parsing throws.
                try {
                    String msg = new String(responseBody.bytes());
                    appVersionBean= JSON.parseObject(msg, AppVersionBean.class);
                    // An exception thrown by the view's own versionCheck is caught below and shown
                    // as the parse-error toast.
                    iloginView.versionCheck(appVersionBean);
                }catch (Exception e){
                    ToastUtils.showLongToast(mContext,"解析错误");
                }
                dialog.dismiss();
            }
        },mContext);
        // The argument is fixed rather than taken from a parameter, so every check sends the same
        // value.
        observable=apiService.checkUpdate(String.valueOf(32));
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber) ;
    }

    /**
     *  手机号登录
     */
    @Override
    public void phonelogin(String phone) {
        // The flow matches wxlogin, with the phone number sent to apiService.phoneLogin. It uses
        // the same work-type checks, phone-list trimming, global store and activity choice by
        // isWorking.
        dialog = DialogUtils.showLoading(mContext);
        HttpSubscriber<ResponseBody> subscriber = new HttpSubscriber<ResponseBody>(new HttpObserver<ResponseBody>() {
            @Override
            public void onError(String error) {
                dialog.dismiss();
            }
            @Override
            public void onSuccess(ResponseBody responseBody) {
                dialog.dismiss();
                try {
                    String msg = new String(responseBody.bytes());
                    UserInfoBean userInfoBean = JSONObject.parseObject(msg, UserInfoBean.class);
                    if (userInfoBean != null) {


                        if (userInfoBean.getWorkType() != 0){
                            if(1 == userInfoBean.getWorkType()){
                                if (userInfoBean.getRoadCenterId() != null && userInfoBean.getRoadCenterName() != null){

                                    //手机号规范
                                    List<PubRoadToPhoneBean> listPhone = null;
                                    List<PubRoadToPhoneBean> list = userInfoBean.getPubRoadToPhoneList();
                                    // Uses the same first-coded-entry rule as wxlogin: a non-empty
                                    // list with no area codes becomes null.
                                    if(list != null && list.size() > 0){
                                        for (PubRoadToPhoneBean bean: list) {
                                            if(bean.getF_vc_areacode()!= null){
                                                listPhone = new ArrayList<PubRoadToPhoneBean>();
                                                listPhone.add(bean);
                                                break;
                                            }
                                        }

                                        userInfoBean.setPubRoadToPhoneList(listPhone);
                                    }


                                    MyApplication.getInstance().setUserInfoBean(userInfoBean);
                                    if (userInfoBean.isWorking()) {
                                        //上班
                                        ActivitySkipUtil.skipAnotherActivity((Activity) mContext, OffWorkActivity.class);
                                    }else {
                                        //休息
                                        ActivitySkipUtil.skipAnotherActivity((Activity)mContext, WorkActivity.class);
                                    }
                                }else {
                                    ToastUtils.showLongToast(mContext,"请通知管理员完善teamconfig配置");
                                }
                            }else {
                                // A nonzero work type other than 1 is stored and routed without
                                // the road-center check, and its phone list keeps every entry.
                                MyApplication.getInstance().setUserInfoBean(userInfoBean);

                                if (userInfoBean.isWorking()) {
                                    //上班
                                    ActivitySkipUtil.skipAnotherActivity((Activity) mContext, OffWorkActivity.class);
                                }else {
                                    //休息
                                    ActivitySkipUtil.skipAnotherActivity((Activity)mContext, WorkActivity.class);
                                }
                            }
                        }else {
                            //没有配置此人岗位类别
                            ToastUtils.showLongToast(mContext,"请通知管理员完善岗位类别");
                        }

                    }else {
                        //未找到此人信息
                        ToastUtils.showLongToast(mContext,"非企业成员无法登录");
                    }
                } catch (Exception e) {
                    // Exceptions from navigation are caught here too and shown as the parse-error
                    // toast.
                    ToastUtils.showLongToast(mContext,"解析错误");
                }


            }
        },mContext);
        observable = apiService.phoneLogin(phone);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     *  登录
     */
    @Override
    public void login(String username, final String password) {
        // Password login does not navigate itself but reports success through
        // ILoginView.loginSuccess, and a null bean is reported as a wrong account or password.
        dialog = DialogUtils.showLoading(mContext);
        HttpSubscriber<ResponseBody> subscriber = new HttpSubscriber<ResponseBody>(new HttpObserver<ResponseBody>() {
            @Override
            public void onError(String error) {
                dialog.dismiss();
            }
            @Override
            public void onSuccess(ResponseBody responseBody) {
                dialog.dismiss();
                try {
                    String msg = new String(responseBody.bytes());
                    UserInfoBean userInfoBean = JSONObject.parseObject(msg, UserInfoBean.class);
                    if (userInfoBean != null) {
                        // Copies the entered password into the bean before it is stored in
                        // MyApplication; password is final so the anonymous observer can capture
                        // it.
                        userInfoBean.setPassword(password);

                        if (userInfoBean.getWorkType() != 0){
                            if(1 == userInfoBean.getWorkType()){
                                if (userInfoBean.getRoadCenterId() != null && userInfoBean.getRoadCenterName() != null){

                                    //手机号规范
                                    List<PubRoadToPhoneBean> listPhone = null;
                                    List<PubRoadToPhoneBean> list = userInfoBean.getPubRoadToPhoneList();
                                    // Uses the same trimming as the other login paths: at most the
                                    // first entry with a non-null area code survives, or null if
                                    // none has one.
                                    if(list != null && list.size() > 0){
                                        for (PubRoadToPhoneBean bean: list) {
                                            if(bean.getF_vc_areacode()!= null){
                                                listPhone = new ArrayList<PubRoadToPhoneBean>();
                                                listPhone.add(bean);
                                                break;
                                            }
                                        }

                                       userInfoBean.setPubRoadToPhoneList(listPhone);
                                    }


                                    MyApplication.getInstance().setUserInfoBean(userInfoBean);
                                    // The view receives the same instance that was just stored
                                    // globally, with the password and trimmed phone list already
                                    // set.
                                    iloginView.loginSuccess(userInfoBean);
                                }else {
                                    ToastUtils.showLongToast(mContext,"请通知管理员完善teamconfig配置");
                                }
                            }else {
                                MyApplication.getInstance().setUserInfoBean(userInfoBean);
                                // Work types other than 0 and 1 reach the view without the
                                // road-center check.
                                iloginView.loginSuccess(userInfoBean);
                            }
                        }else {
                            //没有配置此人岗位类别
                            ToastUtils.showLongToast(mContext,"请通知管理员完善岗位类别");
                        }

                    }else {
                        //登录失败 密码错误
                        ToastUtils.showLongToast(mContext,"账号或密码错误!");
                    }
                } catch (Exception e) {
                    // Exceptions thrown by loginSuccess also land here and show the parse-error
                    // toast.
                    ToastUtils.showLongToast(mContext,"解析错误");
                }
            }
        },mContext);
        // Both username and password are sent to loginByPass.
        observable = apiService.loginByPass(username,password);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
