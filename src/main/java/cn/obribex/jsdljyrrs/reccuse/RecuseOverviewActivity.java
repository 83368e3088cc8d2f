/*
 * Shows a summary of the current rescue for the logged-in user: total elapsed time, the time of
 * each stage, and the distance driven. It also lets the user add a remark or call the dispatch
 * center or the reporting party. onCreate takes the shared event, user and car-and-user beans from
 * MyApplication, then initView fires two independent network requests whose callbacks fill the
 * labels on the main thread. The avatar loads only once storage permission is held, either right
 * away or after the permission result. Leaving through the continue button may first post the
 * remark, and the screen closes once that request ends, whether it succeeds or fails.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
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
 * 救援总览
 */
public class RecuseOverviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The time and mileage labels start with placeholder text set in initView and are overwritten
     * when the server replies.
     */
    private TextView tx_time,tx_mileage,continue_recuse; //用时  行驶里程
    /**
     * The plain stage fields show each stage's timestamp and are looked up only when that stage's
     * date is present; the _jg fields show the minutes since event creation for each stage.
     */
    private TextView tx_chufa,tx_daoda,tx_lichang,tx_jietuo,tx_chufa_jg,tx_daoda_jg,tx_lichang_jg,tx_jietuo_jg;
    private ImageView iv_add;

    /**
     * Loading dialog shown while the remark is posted; each addReamrk call replaces it.
     */
    private Dialog dialog;
    private IApiService apiService;

    private ImageView img_icon;

    private ImageLoader imageLoader =ImageLoader.getInstance();
    private DisplayImageOptions options = null;

    private UserInfoBean userInfoBean =null;
    private String encryptUserId = "";
    /**
     * Read once in onCreate; initRecuseInfo and initGpsInfo dereference this and userInfoBean
     * without a null check, so both must be set before this screen opens.
     */
    private EventInfoBean eventInfoBean = null;
    /**
     * May be null; then no saved remark is prefilled and continuing skips posting a remark.
     */
    private EventRescueUser eventRescueUser = null;
    private EditText add_content;
    /**
     * Created anew on every tap of iv_add; the call-option handlers dismiss the most recent one.
     */
    private PopupWindow popupWindow;
    private RelativeLayout relativeLayout_title;
    /**
     * Storage permissions checked with request code 1 before the avatar is loaded.
     */
    String permission[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recuse_overview);
        AppManager.getAppManager().addActivity(this);
        // Built before initView because initRecuseInfo and initGpsInfo use it at once.
        apiService = AppRetrofit.getInstance().getRetrofit().create(IApiService.class);
        eventInfoBean = MyApplication.getInstance().getEventInfoBean();
        userInfoBean = MyApplication.getInstance().getUserInfoBean();
        eventRescueUser = MyApplication.getInstance().getCarAndUser();
        initView();

    }

    private void initView() {
        initPhone();
        add_content= findViewById(R.id.add_content);
        if(eventRescueUser!=null && eventRescueUser.getF_remark()!=null) {
            add_content.setText(eventRescueUser.getF_remark());
        }
        continue_recuse= findViewById(R.id.continue_recuse);
        tx_time= findViewById(R.id.tx_time);
        tx_time.setText("救援用时"+"0"+"分钟");
        tx_mileage= findViewById(R.id.tx_mileage);
        tx_mileage.setText("行驶"+" "+"公里" );
        tx_chufa_jg = findViewById(R.id.tx_chufa_jg);
        tx_daoda_jg = findViewById(R.id.tx_daoda_jg);
        tx_lichang_jg = findViewById(R.id.tx_lichang_jg);
        tx_jietuo_jg = findViewById(R.id.tx_jietuo_jg);
        iv_add= findViewById(R.id.iv_add);
        relativeLayout_title= findViewById(R.id.relativeLayout_title);
        iv_add.setOnClickListener(this);
        // Returns true when the permissions are already held; otherwise a request is raised and
        // the avatar is loaded from onRequestPermissionsResult instead.
        boolean flag = PermissionUtils.checkAndApplyfPermissionActivity(this, this, permission, 1);
        if (flag) {   //有权限
            initIcon();
        }
        // Both requests run whether or not permission was granted; they update different labels,
        // so their completion order does not matter.
        initRecuseInfo();
        initGpsInfo();
    }

    void initPhone() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 loads the avatar; on a denial a toast names the permissions and the
        // avatar view keeps its layout default.
        if (PermissionUtils.checkPermission(grantResults)) {//permission granted
            switch (requestCode) {
                case 1:
                    initIcon();//有权限
                    break;
            }
        } else {
            PermissionUtils.showPermissionsToast(this, permissions);
        }
    }

    //有权限,则才进行获取头像
    private void initIcon() {
        if (null != userInfoBean) {

            img_icon = findViewById(R.id.img_icon);
            // The user id is Base64-encoded with the DEFAULT flag and appended as the userId query
            // value.
            encryptUserId = Base64.encodeToString(userInfoBean.getUserId().getBytes(), Base64.DEFAULT);
            // On a load failure the default user image is shown; images are cached on disk and
            // drawn with rounded corners of radius 30.
            options = new DisplayImageOptions.Builder().
                    showImageOnFail(R.mipmap.userbg_default).
                    cacheOnDisk(true).
                    displayer(new RoundedBitmapDisplayer(30)).
                    build();
            imageLoader.displayImage("https://photos.example/staff/hr/getUserPhoto?userId=" + encryptUserId, img_icon, options);
        }
    }

    /**
     * 救援信息
     */
    private void initRecuseInfo(){
        HttpSubscriber subscriber =new HttpSubscriber(new HttpObserver<ResponseBody>(){
            @Override
            public void onError(String error) {
            }

            @Override
            public void onSuccess(ResponseBody body) {
                try {
                    // Reads the whole body as a string in the platform default charset and maps it
                    // onto EventRescueBean; a read failure is swallowed and the labels keep their
                    // initial text.
                    String str = new String(body.bytes());
                    EventRescueBean bean = JSON.parseObject(str, EventRescueBean.class);
                    if(bean!=null) {
                        showRecuseInfo(bean);
                    }
                }catch (IOException e){
                }
            }
        },this);
        // The request is keyed by event id, user id and work type; it runs on the IO scheduler and
        // is observed on the main thread, so the callback may touch views.
        Observable<ResponseBody> observable = apiService.queryRecuseInfo(eventInfoBean.getF_eventid(),userInfoBean.getUserId(),userInfoBean.getWorkType());
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    private void initGpsInfo(){
        HttpSubscriber subscriber = new HttpSubscriber(new HttpObserver<ResponseBody>() {
            @Override
            public void onError(String error) {
            }

            @Override
            public void onSuccess(ResponseBody body) {
                try {
                    String str=new String(body.bytes());
                    // fastjson's getDoubleValue yields 0 for a missing key; for data 12.5 and
                    // gdData 13.1 the label shows 12.5 followed by 13.1 in parentheses.
                    JSONObject json=JSONObject.parseObject(str);
                    tx_mileage.setText("行驶"+json.getDoubleValue("data")+"("+
                            json.getDoubleValue("gdData")+")公里,仅供参考");
                }catch (IOException e){
                }
            }
        },this);

        Observable<ResponseBody> observable = apiService.queryGpsInfo(
                eventInfoBean.getF_eventid(),
                userInfoBean.getUserId() ,
                userInfoBean.getWorkType());
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    //展示救援信息
    private void showRecuseInfo(EventRescueBean eventRescueBean) {
        // Every duration on this screen is measured from the event's creation time.
        Date createTime = eventInfoBean.getF_createtime();

        // Defaults to now, so an unfinished rescue shows the time elapsed so far.
        Date tempDate = new Date();
        //已结束则采用结束时间
        if(eventRescueBean.getRescueState() ==9)
            tempDate = eventRescueBean.getRescueDate_wancheng();
        // A finished rescue created at 10:00 and completed at 10:45 stops counting at 10:45
        // instead of growing each time the screen is opened.
        String time= TimeUtils.getMinTnterval(createTime,tempDate);
        tx_time.setText("救援用时"+time+"分钟");
        // Each stage is filled only when its date exists, so stages not yet reached keep their
        // layout defaults.
        if(eventRescueBean.getRescueDate_chufa()!=null) {
            tx_chufa = findViewById(R.id.tx_chufa);
            tx_chufa.setText(TimeUtils.date2String(
                    eventRescueBean.getRescueDate_chufa(),
                    TimeUtils.DEFAULT_SDF3));
            tx_chufa_jg.setText("出发"+"("+TimeUtils.getMinTnterval(createTime,eventRescueBean.getRescueDate_chufa())+"分钟)");
        }

        if(eventRescueBean.getRescueDate_daoda()!=null) {
            tx_daoda = findViewById(R.id.tx_daoda);
            tx_daoda.setText(TimeUtils.date2String(
                    eventRescueBean.getRescueDate_daoda(),
                    TimeUtils.DEFAULT_SDF3));
            tx_daoda_jg.setText("到达"+"("+TimeUtils.getMinTnterval(createTime,eventRescueBean.getRescueDate_daoda())+"分钟)");
        }

        if(eventRescueBean.getRescueDate_lichang()!=null) {
            tx_lichang = findViewById(R.id.tx_lichang);
            tx_lichang.setText(TimeUtils.date2String(
                    eventRescueBean.getRescueDate_lichang(),
                    TimeUtils.DEFAULT_SDF3));
            tx_lichang_jg.setText("离场"+"("+TimeUtils.getMinTnterval(createTime,eventRescueBean.getRescueDate_lichang())+"分钟)");
        }

        if(eventRescueBean.getRescueDate_wancheng()!=null) {
            tx_jietuo = findViewById(R.id.tx_jietuo);
            tx_jietuo.setText(TimeUtils.date2String(
                    eventRescueBean.getRescueDate_wancheng(),
                    TimeUtils.DEFAULT_SDF3));
            tx_jietuo_jg.setText("解拖"+"("+TimeUtils.getMinTnterval(createTime,eventRescueBean.getRescueDate_wancheng())+"分钟)");
        }
    }

    @Override
    public void onClick(View v) {

        // Handles the activity's own views and also the popup rows, which register this activity
        // as their listener.
        switch (v.getId()) {


            case R.id.img_back:
                this.finish();
                break;

            case R.id.iv_add:
                showPopupWindow(iv_add);
                break;

            case R.id.continue_recuse:
                // The break inside the branch keeps finish from running here; addReamrk closes the
                // activity itself once its request ends.
                if(eventRescueUser != null && !TextUtils.isEmpty(add_content.getText())){
                    addReamrk();//添加 备注
                    break;
                }
                finish();
                break;

            case R.id.rl_lxdd:
                if(null != userInfoBean) {
                    List<PubRoadToPhoneBean> list=userInfoBean.getPubRoadToPhoneList();
                    if (list != null && list.size() > 0) {
                        // Only the first configured number is dialled, formed by joining its area
                        // code and phone number.
                        PubRoadToPhoneBean pubRoadToPhoneBean = list.get(0);
                        PhoneUtils.dial(this, pubRoadToPhoneBean.getF_vc_areacode() + pubRoadToPhoneBean.getF_vc_phonenumber());
                    } else {
                        ToastUtils.showLongToast(this, "未能获取调度中心号码");
                    }
                    popupWindow.dismiss();
                }
                break;

            case R.id.rl_dsr:
                // Same test that decides in showPopupWindow whether this row is visible; dialling
                // also records a log entry through HttpLog.
                if(eventInfoBean.getF_vc_fromphonenum()!=null && !eventInfoBean.getF_vc_fromphonenum().equals("")){
                    PhoneUtils.dial(this,eventInfoBean.getF_vc_fromphonenum());
                    HttpLog.insertLog(userInfoBean.getUserId(),this);
                }else {
                    ToastUtils.showLongToast(this,"未能获取当事人号码");
                }
                popupWindow.dismiss();
                break;
        }
    }

    private void showPopupWindow(View view) {
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // Places the popup just under the title bar: the top of the visible frame, which lies
        // below the status bar, plus the title height; the added dp term is zero.
        int yOffset = rectangle.top + relativeLayout_title.getHeight() + Dp2Dx(this, 0);


        // Inset 6 dp from the right edge, because the gravity below anchors the popup to the
        // top-right.
        int xOffset =Dp2Dx(this, 6);

        View contentView = getLayoutInflater().inflate(R.layout.menu_popup_message,null);
        RelativeLayout rl_lxdd= contentView.findViewById(R.id.rl_lxdd);
        RelativeLayout rl_dsr= contentView.findViewById(R.id.rl_dsr);
        // The call-the-party row is shown only when the event has a non-empty caller number.
        if(eventInfoBean.getF_vc_fromphonenum()!=null && !eventInfoBean.getF_vc_fromphonenum().equals("") ){
            rl_dsr.setVisibility(View.VISIBLE);
        }else{
            rl_dsr.setVisibility(View.GONE);
        }
        rl_lxdd.setOnClickListener(this);
        rl_dsr.setOnClickListener(this);

        // The focusable flag, outside-touchable setting and transparent background let a touch
        // outside the popup or the back key close it.
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.showAtLocation(view,
                Gravity.RIGHT | Gravity.TOP, xOffset, yOffset);

    }

    /*
* 根据手机的分辨率从 dp 的单位 转成为 px(像素)
*/
    public int Dp2Dx(Context context, float dpValue) {
        // Rounds to the nearest pixel by adding 0.5 before truncating: 6 dp at density 1.5 gives
        // 9.0 + 0.5 = 9.5, which becomes 9; at density 2 it gives 12.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 添加备注
     */
    private void addReamrk(){

        // Shown before the request starts; both callbacks dismiss it and close the screen, so a
        // failed remark is not retried.
        dialog = DialogUtils.showLoading(this);
        HttpSubscriber subscriber = new HttpSubscriber(new HttpObserver<ResponseBody>() {
            @Override
            public void onError(String error) {
                dialog.dismiss();
                finish();
            }

            @Override
            public void onSuccess(ResponseBody responseBody) {
                dialog.dismiss();
                finish();
            }
        }, this);

        // fastjson serializes the map into one JSON object with keys f_uid and remark, which is
        // passed to the API as a single string.
        Map<String,Object> map = new HashMap<>();
        map.put("f_uid",eventRescueUser.getF_uid());
        map.put("remark",add_content.getText().toString());
        String json = JSON.toJSONString(map);
        Observable<ResponseBody> observable = apiService.addRemark(json);
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }
    //插入日志
    public void insertLog(String userId,String action)  {
        HttpSubscriber subscriber = new HttpSubscriber(new HttpObserver<ResponseBody>() {
            @Override
            public void onError(String error) {
            }
            @Override
            public void onSuccess(ResponseBody responseBody) {
            }
        }, this);

        Observable<ResponseBody> observable = apiService.insertLog(userId, action);
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
