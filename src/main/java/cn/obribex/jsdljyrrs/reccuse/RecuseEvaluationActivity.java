/*
 * Shows a rescue worker the timeline and mileage of the current rescue event, and lets them attach
 * a remark before returning to standby. onCreate reads the event, the user and the crew entry held
 * by MyApplication. initView then fills placeholder labels and starts two independent network
 * queries, whose results overwrite those labels on the main thread. The avatar loads only after
 * storage permission is confirmed, either at once or later through onRequestPermissionsResult with
 * request code 1. The plus button opens a popup whose rows dial the dispatch centre or the
 * reporting party, and both rows are handled by the same onClick. Finishing with a remark uploads
 * it first and calls AppManager's finishAllActivity only when the upload succeeds.
 */
package cn.obribex.jsdljyrrs.reccuse;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obribex.jsdljyrrs.BaseActivity;
import cn.obribex.jsdljyrrs.R;
import cn.obribex.jsdljyrrs.beans.EventInfoBean;
import cn.obribex.jsdljyrrs.beans.EventRescueBean;
import cn.obribex.jsdljyrrs.beans.EventRescueUser;
import cn.obribex.jsdljyrrs.beans.PubRoadToPhoneBean;
import cn.obribex.jsdljyrrs.beans.UserInfoBean;
import cn.obribex.jsdljyrrs.net.AppRetrofit;
import cn.obribex.jsdljyrrs.net.HttpObserver;
import cn.obribex.jsdljyrrs.net.HttpSubscriber;
import cn.obribex.jsdljyrrs.net.IApiService;
import cn.obribex.jsdljyrrs.utils.AppManager;
import cn.obribex.jsdljyrrs.utils.DialogUtils;
import cn.obribex.jsdljyrrs.utils.HttpLog;
import cn.obribex.jsdljyrrs.utils.MyApplication;
import cn.obribex.jsdljyrrs.utils.PermissionUtils;
import cn.obribex.jsdljyrrs.utils.PhoneUtils;
import cn.obribex.jsdljyrrs.utils.TimeUtils;
import cn.obribex.jsdljyrrs.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The activity is its own click listener, so the plus button, the popup rows and the finish button
 * all share the switch in onClick, keyed by view id.
 */
public class RecuseEvaluationActivity extends BaseActivity implements View.OnClickListener{

    private ImageView iv_add;
    /**
     * The `_jg` labels show each stage's name with its elapsed time, and their partners show the
     * stage's clock time. The partners are looked up only when the response carries that stage's
     * date.
     */
    private TextView tx_time,tx_mileage,tx_chufa,tx_chufa_jg,
            tx_daoda,tx_daoda_jg,tx_lichang,tx_lichang_jg,
            tx_jietuo,tx_jietuo_jg;
    private EditText add_content;
    private TextView continue_recuse;
    private RelativeLayout relativeLayout_title;
    private ImageView img_icon;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options=null;
    private UserInfoBean userInfoBean = null;
    private String encryptUserId = "";
    private EventInfoBean eventInfoBean = null;//当前处理的事件
    private EventRescueUser eventRescueUser = null;
    private PopupWindow popupWindow;
    private IApiService apiService;
    private Dialog dialog;
    /**
     * Storage permissions are checked before the avatar loads, because the image options cache the
     * picture on disk.
     */
    String[] permission = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recuse_evaluation);
        AppManager.getAppManager().addActivity(this);
        // The service is created before initView runs, because initView starts requests through it
        // straight away.
        apiService = AppRetrofit.getInstance().getRetrofit().create(IApiService.class);
        // These three values come from application-wide state. The event and the user are
        // dereferenced without null checks in both queries, so both must already be set before
        // this screen opens.
        eventInfoBean = MyApplication.getInstance().getEventInfoBean();
        userInfoBean = MyApplication.getInstance().getUserInfoBean();
        eventRescueUser = MyApplication.getInstance().getCarAndUser();
        initView();
    }

    private void initView() {
        initPhone();
        add_content = findViewById(R.id.add_content);
        // A remark saved earlier on the crew entry is prefilled, so reopening the screen shows the
        // text already entered.
        if(eventRescueUser!= null && eventRescueUser.getF_remark() != null){
            add_content.setText(eventRescueUser.getF_remark());
        }
        continue_recuse = findViewById(R.id.continue_recuse);
        tx_time = findViewById(R.id.tx_time);
        // These are placeholder texts, shown until initRecuseInfo and initGpsInfo respond and
        // replace them.
        tx_time.setText("救援用时"+"0"+"分钟");
        tx_mileage = findViewById(R.id.tx_mileage);
        tx_mileage.setText("行驶"+" "+"公里");
        tx_chufa_jg = findViewById(R.id.tx_chufa_jg);
        tx_chufa_jg.setText("出发");
        tx_daoda_jg = findViewById(R.id.tx_daoda_jg);
        tx_daoda_jg.setText("到达");
        tx_lichang_jg = findViewById(R.id.tx_lichang_jg);
        tx_lichang_jg.setText("离场");
        tx_jietuo_jg = findViewById(R.id.tx_jietuo_jg);
        tx_jietuo_jg.setText("解拖");
        iv_add = findViewById(R.id.iv_add);
        relativeLayout_title = findViewById(R.id.relativeLayout_title);
        iv_add.setOnClickListener(this);
        // Request code 1 here must match case 1 in onRequestPermissionsResult. If permission is
        // already granted, the avatar loads now. Otherwise it loads after the user grants it.
        boolean isCheck = PermissionUtils.checkAndApplyfPermissionActivity(RecuseEvaluationActivity.this, this,permission,1);
        if (isCheck){
            initIcon();
        }
        initRecuseInfo();
        initGpsInfo();
    }

    void initPhone() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The avatar loads only when every permission in the request was granted. Any refusal
        // shows a toast naming the permissions instead.
        boolean isCheck = PermissionUtils.checkPermission(grantResults);;
        if(isCheck){
            switch (requestCode){
                case 1:
                    initIcon();
                    break;

                default:
                    break;
            }
        }else{
            PermissionUtils.showPermissionsToast(this,permissions);

        }

    }
    private void initIcon(){
        if(userInfoBean != null) {
            img_icon = findViewById(R.id.img_icon);
            // The user id is Base64-encoded and passed as the query parameter of the avatar
            // request. A failed load shows the default user background, drawn with 30-pixel
            // rounded corners.
            encryptUserId =  Base64.encodeToString(userInfoBean.getUserId().getBytes(), Base64.DEFAULT);
            options=new DisplayImageOptions
                    .Builder()
                    .showImageOnFail(R.mipmap.userbg_default)
                    .cacheOnDisk(true)
                    .displayer(new RoundedBitmapDisplayer(30))
                    .build();
            imageLoader.displayImage("https://photos.example/hr/getUserPhoto?userId="+encryptUserId,img_icon,options);
        }

    }
    //查询救援信息
    private void initRecuseInfo() {
        HttpSubscriber<ResponseBody> subscriber = new HttpSubscriber<>(new HttpObserver<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    // The body is read in full and parsed into EventRescueBean. A null parse
                    // result leaves the placeholders as they are, and a read error is swallowed.
                    String result = new String(responseBody.bytes());
                    EventRescueBean eventRescueBean = JSON.parseObject(result,EventRescueBean.class);
                    if(eventRescueBean != null){
                        showRecuseInfo(eventRescueBean);
                    }
                } catch (IOException e) {
                }
            }
            @Override
            public void onError(String error) {
            }

        }, this);
        Observable<ResponseBody> observable = apiService.queryRecuseInfo(eventInfoBean.getF_eventid(),userInfoBean.getUserId(),userInfoBean.getWorkType());
        // The request runs on the IO scheduler and is observed on the main thread, so
        // showRecuseInfo can touch views directly. The same pattern is used in every request
        // method here.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
    //查询 GPS里程
    private void initGpsInfo(){
        HttpSubscriber<ResponseBody> subscriber = new HttpSubscriber<>(new HttpObserver<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    String result = new String(responseBody.bytes());
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    // Shows two distances, "data" and then "gdData" in brackets, for example
                    // 12.5(13.1). fastjson's getDoubleValue gives 0 when a key is absent.
                    tx_mileage.setText("行驶"+jsonObject.getDoubleValue("data")+"("+ jsonObject.getDoubleValue("gdData")+")"+"公里,仅供参考");

                } catch (IOException e) {
                }
            }
            @Override
            public void onError(String error) {
            }

        }, this);
        Observable<ResponseBody> observable = apiService.queryGpsInfo(eventInfoBean.getF_eventid(),userInfoBean.getUserId(),userInfoBean.getWorkType());
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }
    //显示救援信息
    private void showRecuseInfo(EventRescueBean eventRescueBean) {
        // Every interval is measured from the event's creation time, not from the crew's
        // departure.
        Date dateBegin = eventInfoBean.getF_createtime();
        Date dateEnd = new Date();
        // When rescueState is 9, the total runs until the completion date in the response. In any
        // other state it runs until now, so the figure keeps growing until that state is reached.
        if(eventRescueBean.getRescueState() == 9){
            dateEnd = eventRescueBean.getRescueDate_wancheng();
        }else {
            dateEnd = new Date();
        }
        String minutes = TimeUtils.getMinTnterval(dateBegin,dateEnd);
        tx_time.setText("救援用时"+minutes+"分钟");
        // Each stage is handled on its own. A stage with no date keeps its plain placeholder
        // label, and later stages can still be filled even if an earlier one is missing.
        if(eventRescueBean.getRescueDate_chufa() != null){;
            tx_chufa = findViewById(R.id.tx_chufa);
            tx_chufa.setText(TimeUtils.date2String(eventRescueBean.getRescueDate_chufa(), TimeUtils.DEFAULT_SDF3));
            // The bracketed figure is the interval from event creation to this stage, as returned
            // by TimeUtils.getMinTnterval and labelled in minutes.
            tx_chufa_jg.setText("出发("+TimeUtils.getMinTnterval(dateBegin,eventRescueBean.getRescueDate_chufa())+"分钟)");
        }
        if(eventRescueBean.getRescueDate_daoda() != null){
            tx_daoda = findViewById(R.id.tx_daoda);
            tx_daoda.setText(TimeUtils.date2String(eventRescueBean.getRescueDate_daoda(), TimeUtils.DEFAULT_SDF3));
            tx_daoda_jg.setText("到达("+TimeUtils.getMinTnterval(dateBegin,eventRescueBean.getRescueDate_daoda())+"分钟)");
        }
        if(eventRescueBean.getRescueDate_lichang() != null){
            tx_lichang = findViewById(R.id.tx_lichang);
            tx_lichang.setText(TimeUtils.date2String(eventRescueBean.getRescueDate_lichang(), TimeUtils.DEFAULT_SDF3));
            tx_lichang_jg.setText("离场("+TimeUtils.getMinTnterval(dateBegin,eventRescueBean.getRescueDate_lichang())+"分钟)");
        }
        if(eventRescueBean.getRescueDate_wancheng() != null){
            tx_jietuo = findViewById(R.id.tx_jietuo);
            tx_jietuo.setText(TimeUtils.date2String(eventRescueBean.getRescueDate_wancheng(), TimeUtils.DEFAULT_SDF3));
            tx_jietuo_jg.setText("解拖("+TimeUtils.getMinTnterval(dateBegin,eventRescueBean.getRescueDate_wancheng())+"分钟)");
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.iv_add://加号
                showPopupWindow(iv_add);
                break;
            case R.id.continue_recuse:
                insertLog(userInfoBean.getUserId(), "继续待命"); //插入操作日志
                // With a remark, the stack is closed only after the upload responds. Without one,
                // or without a crew entry to hold it, it closes immediately.
                if(eventRescueUser != null && !TextUtils.isEmpty(add_content.getText())){
                    addReamrk();
                    break;
                }
                AppManager.getAppManager().finishAllActivity();
                break;
            case R.id.rl_lxdd://联系调中
                if(userInfoBean != null){
                    // Only the first dispatch number is dialled, built as the area code followed
                    // by the number. With no list, or an empty one, a toast is shown instead.
                    List<PubRoadToPhoneBean> list = userInfoBean.getPubRoadToPhoneList();
                    if (list != null && list.size() > 0){
                        PubRoadToPhoneBean pubRoadToPhoneBean = list.get(0);
                        PhoneUtils.dial(this,pubRoadToPhoneBean.getF_vc_areacode()+pubRoadToPhoneBean.getF_vc_phonenumber());
                    } else {
                        ToastUtils.showLongToast(this, "未能获取调度中心号码");
                    }
                    // The popup is dismissed only when the user info exists, because both the
                    // lookup and the dismissal sit inside that check.
                    popupWindow.dismiss();
                }
                break;
            case R.id.rl_dsr://联系当事人
                // This uses the same non-empty test as showPopupWindow, which hides this row when
                // the number is missing.
                if(eventInfoBean.getF_vc_fromphonenum() != null && !eventInfoBean.getF_vc_fromphonenum().equals("")){
                    PhoneUtils.dial(this,eventInfoBean.getF_vc_fromphonenum());
                    // A call log entry is written only when a call is actually placed.
                    HttpLog.insertLog(userInfoBean.getUserId(),this);//插入电话日志
                } else {
                    ToastUtils.showLongToast(this, "未能获取当事人号码");
                }
                popupWindow.dismiss();
                break;
        }
    }
    //加号菜单
    private void showPopupWindow(View v){
        /* 获取状态栏高度  */
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible frame equals the status bar height when the window sits below the
        // status bar.
        int statusBarHeight = frame.top;
          /* 设置y轴偏移 */
        int yOffset = statusBarHeight+relativeLayout_title.getHeight()+Dp2Dx(RecuseEvaluationActivity.this,-0);
        int xOffset = Dp2Dx(RecuseEvaluationActivity.this,6);
        View popView = getLayoutInflater().inflate(R.layout.menu_popup_message, null);
        RelativeLayout rl_lxdd = popView.findViewById(R.id.rl_lxdd);
        RelativeLayout rl_dsr = popView.findViewById(R.id.rl_dsr);
        if(eventInfoBean.getF_vc_fromphonenum() != null && !eventInfoBean.getF_vc_fromphonenum().equals("")){
            rl_dsr.setVisibility(View.VISIBLE);
        }else {
            rl_dsr.setVisibility(View.GONE);
        }
        rl_lxdd.setOnClickListener(this);
        rl_dsr.setOnClickListener(this);
        // Passing true makes the popup focusable. With the transparent background set below, a
        // touch outside it dismisses it.
        popupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        //设置透明背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //设置点击popWindow 外部 popWindow 消失
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        // With TOP|RIGHT gravity the x offset is measured in from the right edge, so the popup
        // sits 6 dp inside the screen's right side.
        popupWindow.showAtLocation(v, Gravity.TOP|Gravity.RIGHT,xOffset,yOffset);
    }
    public int Dp2Dx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels, rounding half up for positive values. For example, 6 dp at
        // density 2.0 gives 6 × 2.0 + 0.5 = 12.5, which becomes 12 px. At density 2.75 it gives
        // 17.0, which becomes 17 px.
        return (int) (dpValue * scale + 0.5f);
    }

    //添加备注
    private void addReamrk(){
        // The loading dialog is kept in a field so that both callbacks can dismiss it whatever the
        // outcome.
        dialog = DialogUtils.showLoading(this);
        HttpSubscriber<ResponseBody> subscriber = new HttpSubscriber<>(new HttpObserver<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                dialog.dismiss();
                // On success, AppManager's finishAllActivity is called, the same call used when
                // there is no remark.
                AppManager.getAppManager().finishAllActivity();
            }
            @Override
            public void onError(String error) {
                dialog.dismiss();
                // On failure, only this screen closes and other activities stay open, so the
                // worker is not sent to standby unnoticed.
                finish();
            }

        }, this);
        Map<String, Object> map = new HashMap<>();
        // The body is a JSON string with two keys: f_uid from the crew entry, and remark with the
        // text exactly as typed.
        map.put("f_uid",eventRescueUser.getF_uid());
        map.put("remark",add_content.getText().toString());
        String jsonOBj = JSON.toJSONString(map);
        Observable<ResponseBody> observable = apiService.addRemark(jsonOBj);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
    public void insertLog(String userId,String action) {
        // This is a fire-and-forget action log. Both callbacks ignore the result, so a failed log
        // never blocks the button that triggered it.
        HttpSubscriber<ResponseBody> subscriber = new HttpSubscriber<>(new HttpObserver<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
            }
            @Override
            public void onError(String error) {
            }

        }, this);
        Observable<ResponseBody> observable = apiService.insertLog(userId, action);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
