/*
 * Drives one rescue event's timeline screen for the logged-in worker, keyed on a numeric step
 * state (2, 5, 6, 7, 8, 9) that the server reports. Once permissions are granted, initViews binds
 * the rows and starts location and a one-minute timer. Each resume asks RecuseModuleImpl for the
 * event detail, and its callbacks (getEventDetail, uploadSuccess, autoSuccess) all end in
 * loadRecuseStu, which rebuilds the per-step photo lists and row states. Moving forward takes a
 * tap on the type-1 tile at position 0 of the due row, a server check in getRecuseStu, a camera
 * shot stamped by addMark, and an upload built from setConditionMap. From state 2 the step can
 * also advance on its own when a location fix reports a speed of at least 1.4. The fields
 * recuseStu, locationFlag and photoFlag are shared by these paths, so changing one path affects
 * the others.
 */
package cn.obribex.jsdljyrrs.reccuse;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obribex.jsdljyrrs.BaseActivity;
import cn.obribex.jsdljyrrs.R;
import cn.obribex.jsdljyrrs.beans.AppEventDetailBean;
import cn.obribex.jsdljyrrs.beans.AppEventRescuedCarBean;
import cn.obribex.jsdljyrrs.beans.EventInfoBean;
import cn.obribex.jsdljyrrs.beans.EventPhotoBean;
import cn.obribex.jsdljyrrs.beans.EventRescueBean;
import cn.obribex.jsdljyrrs.beans.EventRescueUser;
import cn.obribex.jsdljyrrs.beans.GpsInfo;
import cn.obribex.jsdljyrrs.beans.PubRoadToPhoneBean;
import cn.obribex.jsdljyrrs.beans.RecuseImgBean;
import cn.obribex.jsdljyrrs.beans.UserInfoBean;
import cn.obribex.jsdljyrrs.constants.ApiConstant;
import cn.obribex.jsdljyrrs.homepage.widget.QrCodeDialog;
import cn.obribex.jsdljyrrs.pay.F2FPayActivity;
import cn.obribex.jsdljyrrs.reccuse.module.RecuseModuleImpl;
import cn.obribex.jsdljyrrs.reccuse.widget.DialogListener;
import cn.obribex.jsdljyrrs.reccuse.widget.ItemView;
import cn.obribex.jsdljyrrs.reccuse.widget.RecuseView;
import cn.obribex.jsdljyrrs.reccuse.widget.RescuedCarTypeDialog;
import cn.obribex.jsdljyrrs.reccuse.widget.RescuedCarType_tDialog;
import cn.obribex.jsdljyrrs.service.LocationService;
import cn.obribex.jsdljyrrs.utils.AppManager;
import cn.obribex.jsdljyrrs.utils.DialogUtils;
import cn.obribex.jsdljyrrs.utils.Gps;
import cn.obribex.jsdljyrrs.utils.HttpLog;
import cn.obribex.jsdljyrrs.utils.IOnClickListener;
import cn.obribex.jsdljyrrs.utils.ImgDialog;
import cn.obribex.jsdljyrrs.utils.MyApplication;
import cn.obribex.jsdljyrrs.utils.PermissionUtils;
import cn.obribex.jsdljyrrs.utils.PhoneUtils;
import cn.obribex.jsdljyrrs.utils.PositionUtil;
import cn.obribex.jsdljyrrs.utils.ServiceUtils;
import cn.obribex.jsdljyrrs.utils.StringUtils;
import cn.obribex.jsdljyrrs.utils.TimeUtils;
import cn.obribex.jsdljyrrs.utils.ToastUtils;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves three roles: it is the RecuseView that RecuseModuleImpl answers into, the DialogListener
 * that the car-type dialogs and rows call back, and the click handler for the menu entries and the
 * finish button.
 */
public class RecuseActivity extends BaseActivity implements RecuseView, DialogListener, View.OnClickListener {
    private ImageView img_back, iv_add;
    /**
     * The timeline rows in step order; item_alarm also tells onResume whether initViews has bound
     * the views yet.
     */
    private ItemView item_alarm, item_delivers, item_receive, item_setOut, item_reach, item_rescue, item_departure, item_complete;
    /**
     * Rows for the two side outcomes; they stay hidden unless initfkOrksStu finds the matching
     * flag set.
     */
    private ItemView item_fangkong, item_kongshi;
    private RelativeLayout relativeLayout_title;
    private UserInfoBean userInfoBean = null;
    private EventInfoBean eventInfoBean = null;
    private PopupWindow popupWindow;

    /**
     * Formats every step's clock time; all use of it in the shown code is on the main thread.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    /**
     * Filled by initAlarm and read by initDelivers, so initAlarm must run first, as getEventDetail
     * does.
     */
    private String createTime = "";
    private QrCodeDialog qrCodeDialog;
    /**
     * savePhoto sets the path and file before each camera launch; onActivityResult checks whether
     * the file exists to decide whether a photo was taken.
     */
    private String photoFilePath = "";
    private File photoFile = null;
    private RecuseModuleImpl recuseModuleImpl;
    private AppEventDetailBean eventDetailBean = null;
    /**
     * The entry of the event's user list whose rescue user id matches the logged-in user;
     * setConditionMap and onActivityResult read it, so they depend on loadRecuseStu having found a
     * match.
     */
    private EventRescueUser carAndUser = null;
    private List<EventPhotoBean> listPic = null;
    /**
     * Event creation time and the base for every elapsed-time string, including the timer's minute
     * refresh.
     */
    private Date createDate = null;
    private EventRescueBean recuseBean = null;
    private TextView finish_recuse;
    // rescue state code as reported by the server
    private int recuseStu = 2;

    /**
     * Clock time of each finished step; a field is overwritten only when the server sends a date,
     * so an old value survives a reload that sends none.
     */
    private String rescueDate_chufa = "";
    private String rescueDate_daoda = "";
    private String rescueDate_shijiu = "";
    private String rescueDate_lichang = "";
    private String rescueDate_jietuo = "";
    private String rescueDate_fangkong = "";
    private String rescueDate_kongshi = "";

    /**
     * Elapsed time from createDate to each step's date, computed alongside the matching
     * rescueDate_ field.
     */
    private String temp_chufa = "";
    private String temp_daoda = "";
    private String temp_shijiu = "";
    private String temp_lichang = "";
    private String temp_jietuo = "";
    private String temp_fangkong = "";
    private String temp_kongshi = "";

    /**
     * Per-step photo lists, recreated on every loadRecuseStu. A RecuseImgBean of image type 1
     * inserted at index 0 is the tile the click handlers treat as "take the next photo"; stored
     * photos use type 2.
     */
    private List<RecuseImgBean> pic_chufa = null;
    private List<RecuseImgBean> pic_daoda = null;
    private List<RecuseImgBean> pic_shijiu = null;
    private List<RecuseImgBean> pic_lichang = null;
    private List<RecuseImgBean> pic_jietuo = null;

    private RecuseImgBean recuseImgBean = null;

    /**
     * Row captions chosen by initWorkType; for work types 2 to 4 the fifth stays empty.
     */
    private String txt_firLink = "";
    private String txt_secLink = "";
    private String txt_thrLink = "";
    private String txt_fouLink = "";
    private String txt_fifLink = "";
    /**
     * Passed to item_reach.initRescuedCar; initWorkType sets it to true only for work type 1.
     */
    private boolean flag_initRescuedCar = false;

    /**
     * Last successful AMap fix; setConditionMap sends it after conversion, and addMark stamps the
     * raw values.
     */
    private double longitude = 0.0;
    private double latitude = 0.0;

    private double speed = 0.0;

    /**
     * Decides what a successful fix does: when true, the speed check may advance to state 5; when
     * false, updates stop and the camera opens.
     */
    private boolean locationFlag = true;

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private Dialog dialog = null;

    /**
     * Requested with code 1 in onCreate; a refusal of this request finishes the activity.
     */
    String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Drives the minute refresh through handler. A cancelled java.util.Timer throws on any later
     * schedule, so once state 9 or onDestroy cancels it, it cannot be restarted.
     */
    private final Timer timer = new Timer();

    private ImgDialog imgDialog = null;

    private AppEventRescuedCarBean appEventRescuedCarBean = null;
    private RescuedCarTypeDialog carTypeDialog = null;
    private RescuedCarType_tDialog carType_tDialog = null;

    /**
     * Set by the getPayInfo callback; it picks the finish button's caption and where a click on it
     * leads.
     */
    private boolean flag_paycof = false;
    private List<EventRescueUser> listCarAndUser = null;

    /**
     * Re-derived on every load from the leaveOff and changtong dates; while either is set, only
     * the rows up to the current step are shown and the menu hides rl_fk and rl_ks.
     */
    private boolean flag_fangkong = false;
    private boolean flag_kongshi = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recuse);
        AppManager.getAppManager().addActivity(this);
        // Returns true when everything is already granted; otherwise the answer comes back through
        // onRequestPermissionsResult with code 1, which runs initViews there.
        boolean flag = PermissionUtils.checkAndApplyfPermissionActivity(this, this, permission, 1);
        if (flag) {

            initViews();
        }
    }

    /**
     * The step taps clear this flag so that the resume after returning from the camera does not
     * start a second detail query while the upload begun in onActivityResult is still running;
     * uploadSuccess reloads the rows instead.
     */
    private boolean photoFlag = true;

    @Override
    protected void onResume() {
        super.onResume();
        // The module is rebuilt only if it is missing; initViews also replaces it, so the instance
        // it creates is the one used afterwards.
        if (recuseModuleImpl == null) {
            recuseModuleImpl = new RecuseModuleImpl(this);
        }
        if (eventInfoBean == null) {

            eventInfoBean = MyApplication.getInstance().getEventInfoBean();
        }

        if (userInfoBean == null) {

            userInfoBean = MyApplication.getInstance().getUserInfoBean();
        }

        // The flag is reset straight after this check, so only the next resume is skipped. Until
        // initViews has run there are no rows to fill; the resume after the permission answer asks.
        if (photoFlag && item_alarm != null) {
            recuseModuleImpl.queryEventDetail(eventInfoBean.getF_eventid(), userInfoBean.getUserId(), userInfoBean.getWorkType());
        }
        photoFlag = true;
    }


    void initViews() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        // Every field is bound only when phone-state permission is granted; otherwise views stay
        // null, and onResume's item_alarm check keeps it from querying.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // Must come before any detail load, because loadRecuseStu calls
            // locationClient.startLocation in state 2.
            initLocation();
            recuseModuleImpl = new RecuseModuleImpl(this);
           eventInfoBean = MyApplication.getInstance().getEventInfoBean();
           userInfoBean = MyApplication.getInstance().getUserInfoBean();
            img_back = findViewById(R.id.img_back);
            item_alarm = findViewById(R.id.item_alarm);
            item_delivers = findViewById(R.id.item_delivers);
            item_receive = findViewById(R.id.item_receive);
            item_setOut = findViewById(R.id.item_setOut);
            item_reach = findViewById(R.id.item_reach);
            item_rescue = findViewById(R.id.item_rescue);
            item_departure = findViewById(R.id.item_departure);
            item_complete = findViewById(R.id.item_complete);
            item_fangkong = findViewById(R.id.item_fangkong);
            item_kongshi = findViewById(R.id.item_kongshi);

            iv_add = findViewById(R.id.iv_add);
            relativeLayout_title = findViewById(R.id.relativeLayout_title);

            iv_add.setOnClickListener(this);
            // The order matters: initPhoneAndBtn binds finish_recuse, which loadRecuseStu and
            // getPayInfo later write; initWorkType reads item_ rows that are bound above.
            initPhoneAndBtn();
            initWorkType();
            // Must be set before scheduling, because the timer's first tick runs at once and
            // handler reads createDate.
            createDate = eventInfoBean.getF_createtime();
            initClick();
            // The task only posts a message, so the row update runs on the main thread, where the
            // Handler was created.
            task = new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(1);
                }
            };
            // First run immediately, then every 60 * 1000 = 60000 ms.
            timer.schedule(task, 0, 60 * 1000);
        }
    }

    /**
     * Sets the captions per work type. Type 1 gets five captions, hides every step and side row
     * until loadRecuseStu shows them, and asks for pay settings. Types 2, 3 and 4 behave
     * identically: four captions, with the complete row hidden. Any other value leaves the
     * captions empty.
     */
    void initWorkType() {
        switch (userInfoBean.getWorkType()) {
            case 1:
                txt_firLink = "\u51fa\u53d1";
                txt_secLink = "\u5230\u8fbe";
                txt_thrLink = "\u65bd\u6551";
                txt_fouLink = "\u79bb\u573a";
                txt_fifLink = "\u89e3\u62d6";
                flag_initRescuedCar = true;
                item_setOut.setVisibility(View.GONE);
                item_reach.setVisibility(View.GONE);
                item_rescue.setVisibility(View.GONE);
                item_departure.setVisibility(View.GONE);
                item_complete.setVisibility(View.GONE);
                item_fangkong.setVisibility(View.GONE);
                item_kongshi.setVisibility(View.GONE);
                // The answer arrives in the getPayInfo(boolean) callback below.
                recuseModuleImpl.getPayInfo(userInfoBean.getRoadCenterId());
                break;
            case 2:
                txt_firLink = "\u51fa\u53d1";
                txt_secLink = "\u5230\u8fbe";
                txt_thrLink = "\u5904\u7f6e";
                txt_fouLink = "\u64a4\u79bb";
                item_complete.setVisibility(View.GONE);
                flag_initRescuedCar = false;
                break;
            case 3:
                txt_firLink = "\u51fa\u53d1";
                txt_secLink = "\u5230\u8fbe";
                txt_thrLink = "\u5904\u7f6e";
                txt_fouLink = "\u64a4\u79bb";
                item_complete.setVisibility(View.GONE);
                flag_initRescuedCar = false;
                break;
            case 4:
                txt_firLink = "\u51fa\u53d1";
                txt_secLink = "\u5230\u8fbe";
                txt_thrLink = "\u5904\u7f6e";
                txt_fouLink = "\u64a4\u79bb";
                item_complete.setVisibility(View.GONE);
                flag_initRescuedCar = false;
                break;
            default:
                break;
        }
    }

    void initPhoneAndBtn() {
        finish_recuse = findViewById(R.id.finish_recuse);
        // F_state is parsed as an int, so a non-numeric value throws NumberFormatException. This
        // only sets a first guess; loadRecuseStu applies the same >= 9 rule to the server state
        // once detail arrives.
        if (Integer.parseInt(eventInfoBean.getF_state()) >= 9) {
            finish_recuse.setVisibility(View.VISIBLE);
        } else {
            finish_recuse.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.iv_add:
                showPopupWindow(iv_add);
                break;
            case R.id.finish_recuse:
                // Without a pay configuration the finish click logs the action, opens the
                // evaluation screen and closes this one; with one, it opens the payment screen and
                // stays open.
                if(!flag_paycof){
                    recuseModuleImpl.insertLog(userInfoBean.getUserId(), "\u7ed3\u675f\u6e05\u969c");
                    Intent rintent = new Intent(this, RecuseEvaluationActivity.class);
                    startActivity(rintent);
                    finish();
                }else{
                    Intent intent = new Intent(this, F2FPayActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.layout_qrcode:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                qrCodeDialog = new QrCodeDialog();
                qrCodeDialog.show(getSupportFragmentManager(), "qrCodeDialog");
                break;
            case R.id.layout_signature:
                popupWindow.dismiss();
                SignatureActivity.newIntence(this);
                break;
            case R.id.rl_lxdd:
                // Only the first dispatch-centre entry is used; its area code and number are
                // joined with no separator before dialling.
                if (userInfoBean != null) {
                    List<PubRoadToPhoneBean> list = userInfoBean.getPubRoadToPhoneList();
                    if (list != null && list.size() > 0) {
                        PubRoadToPhoneBean pubRoadToPhoneBean = list.get(0);
                        PhoneUtils.dial(this, pubRoadToPhoneBean.getF_vc_areacode() + pubRoadToPhoneBean.getF_vc_phonenumber());
                    } else {
                        ToastUtils.showLongToast(this, "\u672a\u80fd\u83b7\u53d6\u8c03\u5ea6\u4e2d\u5fc3\u53f7\u7801");
                    }
                }
                break;
            case R.id.rl_dsr:
                // A null or empty caller number only toasts; the menu is dismissed in both cases.
                if (eventInfoBean.getF_vc_fromphonenum() == null || eventInfoBean.getF_vc_fromphonenum().equals("")) {
                    ToastUtils.showLongToast(this, "\u672a\u80fd\u83b7\u53d6\u5f53\u4e8b\u4eba\u53f7\u7801");
                } else {
                    PhoneUtils.dial(this, eventInfoBean.getF_vc_fromphonenum());
                    HttpLog.insertLog(userInfoBean.getUserId(),this);
                }
                popupWindow.dismiss();

                break;
            case R.id.rl_fk:
                popupWindow.dismiss();
                EmptyingActivity.newIntence(this);
                break;
            case R.id.rl_ks:
                popupWindow.dismiss();
                DeadheadActivity.newIntence(this);
                break;
            // Logs the same action text as the finish button but leaves this activity open beneath
            // the overview.
            case R.id.rl_overview:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                recuseModuleImpl.insertLog(userInfoBean.getUserId(), "\u7ed3\u675f\u6e05\u969c");
                Intent intent = new Intent(RecuseActivity.this, RecuseOverviewActivity.class);
                startActivity(intent);
                break;
        }
    }


    /**
     * Places the menu just below the title bar: offset_y is the top of the visible frame plus the
     * title height (Dp2Dx(this, -0) adds 0), and with Gravity.RIGHT, offset_x is measured from the
     * right edge. For example, 6 dp at density 3 gives 18 px.
     */
    private void showPopupWindow(View v) {

        Rect visibleFrame = new Rect();

        getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);

        int offset_y = visibleFrame.top + relativeLayout_title.getHeight() + Dp2Dx(this, -0);
        int offset_x = Dp2Dx(this, 6);

        View contentView = getLayoutInflater().inflate(R.layout.menu_popup_lodding, null);
        RelativeLayout layout_signature = contentView.findViewById(R.id.layout_signature);
        RelativeLayout rl_overview = contentView.findViewById(R.id.rl_overview);
        RelativeLayout layout_lxdd = contentView.findViewById(R.id.rl_lxdd);
        RelativeLayout rl_dsr = contentView.findViewById(R.id.rl_dsr);
        RelativeLayout rl_fk = contentView.findViewById(R.id.rl_fk);
        RelativeLayout rl_ks = contentView.findViewById(R.id.rl_ks);
        RelativeLayout layout_qrcode = contentView.findViewById(R.id.layout_qrcode);

        // the caller entry is only offered when the caller's number is known
        if (eventInfoBean.getF_vc_fromphonenum() == null || eventInfoBean.getF_vc_fromphonenum().equals("")) {
            rl_dsr.setVisibility(View.GONE);
        } else {
            rl_dsr.setVisibility(View.VISIBLE);
        }
        layout_signature.setVisibility(View.GONE);

        rl_fk.setVisibility(View.GONE);
        rl_ks.setVisibility(View.GONE);
        // For work type 1 with no side outcome, the entries depend on the state: below 6, only
        // rl_fk; at 6, both; 7 or 8, only rl_ks; 9 and above, neither. For example, recuseStu 7
        // shows only rl_ks.
        if (userInfoBean.getWorkType() == 1 && !flag_fangkong && !flag_kongshi) {
            if (recuseStu < 6) {
                rl_fk.setVisibility(View.VISIBLE);
            } else if (recuseStu == 6) {
                rl_fk.setVisibility(View.VISIBLE);
                rl_ks.setVisibility(View.VISIBLE);
            } else if (recuseStu < 9) {
                rl_ks.setVisibility(View.VISIBLE);
            }
        }

        layout_lxdd.setOnClickListener(this);
        rl_dsr.setOnClickListener(this);
        rl_fk.setOnClickListener(this);
        rl_ks.setOnClickListener(this);
        layout_qrcode.setOnClickListener(this);
        layout_signature.setOnClickListener(this);
        rl_overview.setOnClickListener(this);

        // Focusable together with a transparent background and outside touch lets a tap outside
        // dismiss the menu.
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, offset_x, offset_y);

    }


    /**
     * Converts dp to px rounded to the nearest pixel: 6 dp at density 2.75 gives 16.5 + 0.5 = 17
     * after truncation.
     */
    public int Dp2Dx(Context context, float dp) {
        final float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    void initAlarm() {
        createTime = TimeUtils.date2String(eventInfoBean.getF_createtime(), SDF);
        String eventType = eventInfoBean.getF_typeid();
        // The alarm is the origin of the timeline, so its elapsed time is passed as the fixed
        // "00:00".
        item_alarm.initAlarm(eventType, "00:00", createTime, eventInfoBean.getF_eventname(), eventInfoBean.getF_accidentdesc());
    }

    void initDelivers(List<AppEventRescuedCarBean> rescuedCars) {
        item_delivers.initDelivers(createTime, rescuedCars);
    }

    /**
     * A null acceptDate leaves the receive clock time empty; the interval is still computed from
     * the creation time and that value.
     */
    void initReceive(Date acceptDate) {
        String receiveTime = "";
        if (acceptDate != null) {
            receiveTime = TimeUtils.date2String(acceptDate, SDF);
        }
        String intervalTime = TimeUtils.getTimeTnterval(eventInfoBean.getF_createtime(), acceptDate);
        String lon = eventInfoBean.getF_vc_longitude();
        String lat = eventInfoBean.getF_vc_latitude();
        String typeId = eventInfoBean.getF_typeid();
        item_receive.initReceive(typeId, receiveTime, intervalTime, lon, lat);
    }


    private TimerTask task;
    // refreshes the elapsed time of the current step once a minute
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The message content is ignored; each tick recomputes the time since createDate and
            // writes it to the row of the step now in progress. States 2 and 5 to 8 map to setOut
            // through complete, state 9 stops the timer, and any other state does nothing.
            String time = TimeUtils.getTimeTnterval(createDate, new Date());
            switch (recuseStu) {
                case 2:
                    item_setOut.updateTime(time);
                    break;
                case 5:
                    item_reach.updateTime(time);
                    break;
                case 6:
                    item_rescue.updateTime(time);
                    break;
                case 7:
                    item_departure.updateTime(time);
                    break;
                case 8:
                    item_complete.updateTime(time);
                    break;
                case 9:
                    timer.cancel();
                    break;
            }
            super.handleMessage(msg);
        }
    };



    /**
     * Each step row's listener works the same way. A tap on position 0 while it holds the type-1
     * tile raises recuseStu to the next state in advance and asks the server for its current
     * state, so getRecuseStu can compare the two. A tap on any other position opens that stored
     * photo.
     */
    void initClick() {
        item_setOut.setItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0 && pic_chufa.get(0).getImgType() == 1) {
                    // Unlike the other rows, the set-out tap leaves photoFlag unchanged and opens
                    // no photo on other positions. Because recuseStu becomes 5, getRecuseStu
                    // routes to autoRecuseStu instead of the camera.
                    recuseStu = 5;
                    locationFlag = false;

                    stopGdLocation();

                    recuseModuleImpl.getRecuseStu(eventInfoBean.getF_eventid(), userInfoBean.getWorkType());

                }
            }
        });
        item_reach.setItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0 && pic_daoda.get(0).getImgType() == 1) {
                    recuseStu = 6;
                    locationFlag = false;
                    photoFlag = false;
                    recuseModuleImpl.getRecuseStu(eventInfoBean.getF_eventid(), userInfoBean.getWorkType());
                } else if (pic_daoda != null && pic_daoda.size() > 0) {
                    loadImg(pic_daoda.get(position).getPath());
                }

            }
        });
        item_rescue.setItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0 && pic_shijiu.get(0).getImgType() == 1) {
                    recuseStu = 7;
                    locationFlag = false;
                    photoFlag = false;
                    recuseModuleImpl.getRecuseStu(eventInfoBean.getF_eventid(), userInfoBean.getWorkType());

                } else if (pic_shijiu != null && pic_shijiu.size() > 0) {
                    loadImg(pic_shijiu.get(position).getPath());
                }
            }
        });
        item_departure.setItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0 && pic_lichang.get(0).getImgType() == 1) {
                    recuseStu = 8;
                    locationFlag = false;
                    photoFlag = false;
                    recuseModuleImpl.getRecuseStu(eventInfoBean.getF_eventid(), userInfoBean.getWorkType());

                } else if (pic_lichang != null && pic_lichang.size() > 0) {
                    loadImg(pic_lichang.get(position).getPath());
                }

            }
        });

        item_complete.setItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // If the detail has no rescued cars, a prompt appears first: confirm proceeds to
                // state 9, and cancel leaves recuseStu unchanged. With cars present it proceeds
                // straight away.
                if (position == 0 && pic_jietuo.get(0).getImgType() == 1) {
                    List<AppEventRescuedCarBean> list = eventDetailBean.getCarList();
                    if (list == null || list.size() == 0) {
                        DialogUtils.showdDoublelickPrompt(RecuseActivity.this, "\u63d0\u793a", "\u672a\u6dfb\u52a0\u88ab\u6551\u63f4\u8f66\u8f86\uff0c\u7ed3\u6848\u540e\u65e0\u6cd5\u6536\u8d39\uff01", "\u53bb\u6dfb\u52a0", "\u5ffd\u7565", new IOnClickListener() {


                            @Override
                            public void onCancel() {


                            }

                            @Override
                            public void onConfirm() {
                                recuseStu = 9;
                                locationFlag = false;
                                photoFlag = false;
                                recuseModuleImpl.getRecuseStu(eventInfoBean.getF_eventid(), userInfoBean.getWorkType());

                            }
                        });
                    } else {
                        recuseStu = 9;
                        locationFlag = false;
                        photoFlag = false;
                        recuseModuleImpl.getRecuseStu(eventInfoBean.getF_eventid(), userInfoBean.getWorkType());
                    }
                } else if (pic_jietuo != null && pic_jietuo.size() > 0) {
                    loadImg(pic_jietuo.get(position).getPath());
                }
            }
        });

    }


    /**
     * Uses permission request code 2; if the camera permission has to be asked for,
     * onRequestPermissionsResult repeats this launch. savePhoto must run before the launch so the
     * intent carries EXTRA_OUTPUT, and result code 1 marks a step photo.
     */
    void getCamera() {
        boolean flag = PermissionUtils.checkAndApplyfPermissionActivity(this, this, new String[]{Manifest.permission.CAMERA}, 2);
        if (flag) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            savePhoto(intent);
            startActivityForResult(intent, 1);
        }

    }

    private void savePhoto(Intent intent) {
        String basepath = getApplicationContext().getExternalFilesDir(ApiConstant.IMG_EVENT).getAbsolutePath();
        // The name is the current epoch milliseconds plus .jpg, inside the app's external files
        // folder for ApiConstant.IMG_EVENT.
        photoFilePath = basepath + File.separator + System.currentTimeMillis() + ".jpg";
        photoFile = new File(photoFilePath);
        Uri outPutFileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            outPutFileUri = FileProvider.getUriForFile(this, "cn.obribex.jsdljyrrs.fileProvider", photoFile);
        } else {
            outPutFileUri = Uri.fromFile(photoFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutFileUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (photoFile != null && photoFile.exists()) {

                // addMark rewrites the file in place, so the file added below already carries the
                // stamp.
                addMark(photoFilePath, recuseStu, userInfoBean.getUsername(),
                        eventInfoBean.getF_eventname(), carAndUser.getF_rescue_plate());
                List<File> files = new ArrayList<>();
                files.add(photoFile);
                dialog = DialogUtils.showLoading(this, "\u4e0a\u4f20\u4e2d...");
                // setConditionMap is read now, so rescueStateImage carries the raised recuseStu
                // set by the step tap.
                recuseModuleImpl.updateRecuseStu(files, setConditionMap());

            } else {
                // no photo taken: step back to the previous state
                switch (recuseStu) {
                    // For example, a reach tap raised 5 to 6; with no photo it drops back to 5, so
                    // the timer and menu match the server again.
                    case 5:
                        recuseStu = 2;
                        break;
                    case 6:

                        recuseStu = 5;
                        break;
                    case 7:
                        recuseStu = 6;
                        break;
                    case 8:
                        recuseStu = 7;
                        break;
                    case 9:
                        recuseStu = 8;
                        break;
                }
                Toast.makeText(RecuseActivity.this, "\u6ca1\u6709\u7167\u7247", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 2) {
            // Request 2 was launched without EXTRA_OUTPUT, so the camera returns only a small
            // thumbnail in the "data" extra. It is re-encoded as JPEG at quality 100 and Base64
            // text, and sent for recognition; the answer arrives in xszsbCallBack. Base64.NO_CLOSE
            // matters only for streams, so the text is wrapped like the default encoding.
            if(data != null){
                try {
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    if (bitmap != null) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        String imageBase64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_CLOSE);
                        dialog = DialogUtils.showLoading(this, "\u8bc6\u522b\u4e2d...");
                        recuseModuleImpl.xszsb(imageBase64,userInfoBean.getUserId());
                    }
                } catch (Exception e) {
                }
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 covers the startup permissions, code 2 a step photo and code 3 a licence photo.
        // On refusal every code shows the toast, but only code 1 closes the screen.
        if (PermissionUtils.checkPermission(grantResults)) {
            switch (requestCode) {
                case 1:
                    initViews();
                    break;
                case 2:
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    savePhoto(intent);
                    startActivityForResult(intent, 1);
                    break;
                case 3:
                    Intent intent3 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent3, 2);
                    break;
                default:
                    break;
            }
        } else {


            PermissionUtils.showPermissionsToast(this, permissions);
            switch (requestCode) {
                case 1:
                    finish();
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * Builds the upload and auto-advance parameters. The latest fix is passed to
     * PositionUtil.gcj_To_Gps84 with latitude first, and the WG values are sent. rescueStateImage
     * is the current recuseStu. carAndUser must already be set by loadRecuseStu.
     */
    private Map<String, Object> setConditionMap() {
        Map<String, Object> map = new HashMap<>();


        Gps gps = PositionUtil.gcj_To_Gps84(latitude,longitude);
        map.put("eventId", carAndUser.getF_eventid());
        map.put("eventType", eventInfoBean.getF_typeid());
        map.put("eventTime", eventInfoBean.getF_createtime());
        map.put("eventName", eventInfoBean.getF_eventname());
        map.put("rescueStateImage", recuseStu);
        map.put("longitude", gps.getWgLon());
        map.put("latitude", gps.getWgLat());
        map.put("userId", userInfoBean.getUserId());
        map.put("userName", userInfoBean.getUsername());
        map.put("unitName", userInfoBean.getUnitname());
        map.put("roadCenterId", userInfoBean.getRoadCenterId());
        map.put("roadCenterName", userInfoBean.getRoadCenterName());
        map.put("rescueId", carAndUser.getF_rescueid());
        map.put("carPlate", carAndUser.getF_rescue_plate());
        map.put("carNum", carAndUser.getF_rescue_carnumber());
        map.put("clientType",userInfoBean.getWorkType());
        return map;

    }


    private void loadRecuseStu(AppEventDetailBean detailBean) {
        eventDetailBean = detailBean;

        if (eventDetailBean != null) {

            // Distance and estimated arrival are filled before the step rows are rebuilt.
            initDistanceAndDate(detailBean.getF_expectedDistance(), detailBean.getF_estiarrivaldate());

            listCarAndUser = eventDetailBean.getListCarAndUser();

            // The first user whose rescue user id equals the logged-in id wins; if none matches,
            // carAndUser keeps its previous value, which is null on the first load.
            for (EventRescueUser user : listCarAndUser) {
                if (user.getF_rescue_userid().equals(userInfoBean.getUserId())) {
                    carAndUser = user;
                    break;
                }
            }

            MyApplication.getInstance().setCarAndUser(carAndUser);
            MyApplication.getInstance().setCarAndUserList(listCarAndUser);
            // Starts the location service unless this user's plate appears in the ListHsj entries.
            startService(carAndUser, eventDetailBean.getListHsj());

            MyApplication.getInstance().setRescuedCarList(eventDetailBean.getCarList());
            recuseBean = eventDetailBean.getRecuseBean();
            // The server state replaces any value raised locally by a tap, so every reload matches
            // what the server holds.
            recuseStu = recuseBean.getRescueState();
            if (recuseStu >= 9) {
                finish_recuse.setVisibility(View.VISIBLE);
            } else {
                finish_recuse.setVisibility(View.GONE);
            }
            listPic = eventDetailBean.getListPic();
            // Fresh lists on every load, so repeated reloads never duplicate photos or type-1
            // tiles.
            pic_chufa = new ArrayList<>();
            pic_daoda = new ArrayList<>();
            pic_shijiu = new ArrayList<>();
            pic_lichang = new ArrayList<>();
            pic_jietuo = new ArrayList<>();
            // For each step date present, its clock time and its elapsed time since createDate are
            // refreshed; the wancheng date feeds the jietuo fields.
            if (recuseBean.getRescueDate_chufa() != null) {
                rescueDate_chufa = TimeUtils.date2String(recuseBean.getRescueDate_chufa(), SDF);
                temp_chufa = TimeUtils.getTimeTnterval(createDate, recuseBean.getRescueDate_chufa());
            }
            if (recuseBean.getRescueDate_daoda() != null) {
                rescueDate_daoda = TimeUtils.date2String(recuseBean.getRescueDate_daoda(), SDF);
                temp_daoda = TimeUtils.getTimeTnterval(createDate, recuseBean.getRescueDate_daoda());
            }
            if (recuseBean.getRescueDate_shijiu() != null) {
                rescueDate_shijiu = TimeUtils.date2String(recuseBean.getRescueDate_shijiu(), SDF);
                temp_shijiu = TimeUtils.getTimeTnterval(createDate, recuseBean.getRescueDate_shijiu());
            }
            if (recuseBean.getRescueDate_lichang() != null) {
                rescueDate_lichang = TimeUtils.date2String(recuseBean.getRescueDate_lichang(), SDF);
                temp_lichang = TimeUtils.getTimeTnterval(createDate, recuseBean.getRescueDate_lichang());
            }
            if (recuseBean.getRescueDate_wancheng() != null) {
                rescueDate_jietuo = TimeUtils.date2String(recuseBean.getRescueDate_wancheng(), SDF);
                temp_jietuo = TimeUtils.getTimeTnterval(createDate, recuseBean.getRescueDate_wancheng());
            }
            // A leaveOff date sets flag_fangkong and a changtong date sets flag_kongshi; both are
            // cleared again when the date is absent.
            if (recuseBean.getRescueDate_leaveOff() != null) {
                flag_fangkong = true;
                rescueDate_fangkong = TimeUtils.date2String(recuseBean.getRescueDate_leaveOff(), SDF);
                temp_fangkong = TimeUtils.getTimeTnterval(createDate, recuseBean.getRescueDate_leaveOff());
            } else {
                flag_fangkong = false;

            }
            if (recuseBean.getRescueDate_changtong() != null) {
                flag_kongshi = true;
                rescueDate_kongshi = TimeUtils.date2String(recuseBean.getRescueDate_changtong(), SDF);
                temp_kongshi = TimeUtils.getTimeTnterval(createDate, recuseBean.getRescueDate_changtong());
            } else {
                flag_kongshi = false;
            }
            if (listPic != null && listPic.size() > 0) {
                // Stored photos are grouped by the state they were taken at: 5 set-out, 6 reach, 7
                // rescue, 8 departure, 9 complete. Other states are ignored, and every stored
                // photo gets image type 2.
                for (EventPhotoBean bean : listPic) {
                    switch (bean.getRescueStateImage()) {
                        case 5:
                            recuseImgBean = new RecuseImgBean(2, true, bean.getPhotoId(), bean.getPhotoPath());
                            pic_chufa.add(recuseImgBean);
                            break;
                        case 6:
                            recuseImgBean = new RecuseImgBean(2, true, bean.getPhotoId(), bean.getPhotoPath());
                            pic_daoda.add(recuseImgBean);
                            break;
                        case 7:
                            recuseImgBean = new RecuseImgBean(2, true, bean.getPhotoId(), bean.getPhotoPath());
                            pic_shijiu.add(recuseImgBean);
                            break;
                        case 8:
                            recuseImgBean = new RecuseImgBean(2, true, bean.getPhotoId(), bean.getPhotoPath());
                            pic_lichang.add(recuseImgBean);
                            break;
                        case 9:
                            recuseImgBean = new RecuseImgBean(2, true, bean.getPhotoId(), bean.getPhotoPath());
                            pic_jietuo.add(recuseImgBean);
                            break;

                    }
                }
            }
        }
        // F_typeid must be numeric, or parseInt throws.
        int eventType = Integer.parseInt(eventInfoBean.getF_typeid());
        // Location-driven advancing stays off unless the normal state-2 path below turns it back
        // on.
        locationFlag = false;
        // Per state, rows before the last finished step get status 0, the last finished step gets
        // 1 and the rest get 2. The type-1 tile goes into the list of the row whose photo is due,
        // and updateTime on the in-progress row shows the live elapsed time at once, without
        // waiting for the next tick.
        switch (recuseStu) {
            case 2:
                // Without a side outcome, all five rows are shown and the set-out row gets the
                // tile; continuous location updates start so the speed check can advance to state
                // 5.
                if (!flag_fangkong && !flag_kongshi) {
                    recuseImgBean = new RecuseImgBean(1, true, "", "", "");
                    pic_chufa.add(0, recuseImgBean);
                    showLine();
                    item_setOut.initRecuse(eventType, 2, txt_firLink, rescueDate_chufa, temp_chufa, false, pic_chufa);
                    item_setOut.updateTime(TimeUtils.getTimeTnterval(createDate, new Date()));
                    item_reach.initRecuse(eventType, 2, txt_secLink, rescueDate_daoda, temp_daoda, true, pic_daoda);
                    item_rescue.initRecuse(eventType, 2, txt_thrLink, rescueDate_shijiu, temp_shijiu, true, pic_shijiu);
                    item_departure.initRecuse(eventType, 2, txt_fouLink, rescueDate_lichang, temp_lichang, true, pic_lichang);
                    item_complete.initRecuse(eventType, 2, txt_fifLink, rescueDate_jietuo, temp_jietuo, true, pic_jietuo);
                    locationFlag = true;
                    locationClient.startLocation();
                } else {
                    // With a side outcome while still waiting, no step row is shown, only the side
                    // rows.
                    item_setOut.setVisibility(View.GONE);
                    item_reach.setVisibility(View.GONE);
                    item_rescue.setVisibility(View.GONE);
                    item_departure.setVisibility(View.GONE);
                    item_complete.setVisibility(View.GONE);
                    initfkOrksStu();
                }
                break;
            case 5:
                if (!flag_fangkong && !flag_kongshi) {
                    // State 5: set-out is the last finished step and reach gets the tile; location
                    // updates stop because later steps advance by photo.
                    recuseImgBean = new RecuseImgBean(1, true, "", "");
                    pic_daoda.add(0, recuseImgBean);
                    showLine();
                    item_setOut.initRecuse(eventType, 1, txt_firLink, rescueDate_chufa, temp_chufa, false, pic_chufa);
                    item_reach.initRecuse(eventType, 2, txt_secLink, rescueDate_daoda, temp_daoda, true, pic_daoda);
                    item_reach.updateTime(TimeUtils.getTimeTnterval(createDate, new Date()));
                    item_rescue.initRecuse(eventType, 2, txt_thrLink, rescueDate_shijiu, temp_shijiu, true, pic_shijiu);
                    item_departure.initRecuse(eventType, 2, txt_fouLink, rescueDate_lichang, temp_lichang, true, pic_lichang);
                    item_complete.initRecuse(eventType, 2, txt_fifLink, rescueDate_jietuo, temp_jietuo, true, pic_jietuo);
                    locationFlag = false;
                    stopGdLocation();
                } else {
                    item_setOut.setVisibility(View.VISIBLE);
                    item_reach.setVisibility(View.GONE);
                    item_rescue.setVisibility(View.GONE);
                    item_departure.setVisibility(View.GONE);
                    item_complete.setVisibility(View.GONE);
                    item_setOut.initRecuse(eventType, 1, txt_firLink, rescueDate_chufa, temp_chufa, false, pic_chufa);
                    initfkOrksStu();
                }
                break;
            case 6:
                if (!flag_fangkong && !flag_kongshi) {
                    // State 6: one tile object is inserted into three lists; from here on the
                    // reach row also shows the estimated against the actual arrival and the
                    // rescued-car list.
                    recuseImgBean = new RecuseImgBean(1, true, "", "");
                    pic_daoda.add(0, recuseImgBean);
                    pic_shijiu.add(0, recuseImgBean);
                    pic_lichang.add(0, recuseImgBean);
                    showLine();
                    item_setOut.initRecuse(eventType, 0, txt_firLink, rescueDate_chufa, temp_chufa, false, pic_chufa);
                    item_reach.initRecuse(eventType, 1, txt_secLink, rescueDate_daoda, temp_daoda, true, pic_daoda);
                    item_reach.initarrivaldate(detailBean.getF_estiarrivaldate(),recuseBean.getRescueDate_daoda());
                    item_reach.initRescuedCar(eventDetailBean.getCarList(),flag_initRescuedCar);
                    item_rescue.initRecuse(eventType, 2, txt_thrLink, rescueDate_shijiu, temp_shijiu, true, pic_shijiu);
                    item_rescue.updateTime(TimeUtils.getTimeTnterval(createDate, new Date()));
                    item_departure.initRecuse(eventType, 2, txt_fouLink, rescueDate_lichang, temp_lichang, true, pic_lichang);
                    item_complete.initRecuse(eventType, 2, txt_fifLink, rescueDate_jietuo, temp_jietuo, true, pic_jietuo);
                    // From state 6 on the location service is stopped.
                    stopService();
                } else {
                    item_setOut.setVisibility(View.VISIBLE);
                    item_reach.setVisibility(View.VISIBLE);
                    item_rescue.setVisibility(View.GONE);
                    item_departure.setVisibility(View.GONE);
                    item_complete.setVisibility(View.GONE);
                    item_setOut.initRecuse(eventType, 0, txt_firLink, rescueDate_chufa, temp_chufa, false, pic_chufa);
                    item_reach.initRecuse(eventType, 1, txt_secLink, rescueDate_daoda, temp_daoda, true, pic_daoda);
                    item_reach.initarrivaldate(detailBean.getF_estiarrivaldate(),recuseBean.getRescueDate_daoda());
                    item_reach.initRescuedCar(eventDetailBean.getCarList(),flag_initRescuedCar);
                    initfkOrksStu();
                }
                break;
            case 7:
                if (!flag_fangkong && !flag_kongshi) {

                    recuseImgBean = new RecuseImgBean(1, true, "", "");
                    pic_shijiu.add(0, recuseImgBean);
                    pic_lichang.add(0, recuseImgBean);
                    showLine();
                    item_setOut.initRecuse(eventType, 0, txt_firLink, rescueDate_chufa, temp_chufa, false, pic_chufa);
                    item_reach.initRecuse(eventType, 0, txt_secLink, rescueDate_daoda, temp_daoda, true, pic_daoda);
                    item_reach.initarrivaldate(detailBean.getF_estiarrivaldate(),recuseBean.getRescueDate_daoda());
                    item_reach.initRescuedCar(eventDetailBean.getCarList(),flag_initRescuedCar);
                    item_rescue.initRecuse(eventType, 1, txt_thrLink, rescueDate_shijiu, temp_shijiu, true, pic_shijiu);
                    item_departure.initRecuse(eventType, 2, txt_fouLink, rescueDate_lichang, temp_lichang, true, pic_lichang);
                    item_departure.updateTime(TimeUtils.getTimeTnterval(createDate, new Date()));
                    item_complete.initRecuse(eventType, 2, txt_fifLink, rescueDate_jietuo, temp_jietuo, true, pic_jietuo);
                    stopService();
                } else {
                    item_setOut.setVisibility(View.VISIBLE);
                    item_reach.setVisibility(View.VISIBLE);
                    item_rescue.setVisibility(View.VISIBLE);
                    item_departure.setVisibility(View.GONE);
                    item_complete.setVisibility(View.GONE);
                    item_setOut.initRecuse(eventType, 0, txt_firLink, rescueDate_chufa, temp_chufa, false, pic_chufa);
                    item_reach.initRecuse(eventType, 0, txt_secLink, rescueDate_daoda, temp_daoda, true, pic_daoda);
                    item_reach.initarrivaldate(detailBean.getF_estiarrivaldate(),recuseBean.getRescueDate_daoda());
                    item_reach.initRescuedCar(eventDetailBean.getCarList(),flag_initRescuedCar);
                    item_rescue.initRecuse(eventType, 1, txt_thrLink, rescueDate_shijiu, temp_shijiu, true, pic_shijiu);
                    initfkOrksStu();

                }
                break;
            case 8:
                // In states 8 and 9, the rescue row gets true for its sixth argument only when it
                // holds stored photos, where the other rows pass a literal true.
                boolean flag = false;
                if (pic_shijiu.size() > 0) {
                    flag = true;
                }
                if (!flag_fangkong && !flag_kongshi) {
                    recuseImgBean = new RecuseImgBean(1, true, "", "");
                    pic_lichang.add(0, recuseImgBean);
                    pic_jietuo.add(0, recuseImgBean);
                    showLine();
                    item_setOut.initRecuse(eventType, 0, txt_firLink, rescueDate_chufa, temp_chufa, false, pic_chufa);
                    item_reach.initRecuse(eventType, 0, txt_secLink, rescueDate_daoda, temp_daoda, true, pic_daoda);
                    item_reach.initarrivaldate(detailBean.getF_estiarrivaldate(),recuseBean.getRescueDate_daoda());
                    item_reach.initRescuedCar(eventDetailBean.getCarList(),flag_initRescuedCar);
                    item_rescue.initRecuse(eventType, 0, txt_thrLink, rescueDate_shijiu, temp_shijiu, flag, pic_shijiu);
                    item_departure.initRecuse(eventType, 1, txt_fouLink, rescueDate_lichang, temp_lichang, true, pic_lichang);
                    item_complete.initRecuse(eventType, 2, txt_fifLink, rescueDate_jietuo, temp_jietuo, true, pic_jietuo);
                    item_complete.updateTime(TimeUtils.getTimeTnterval(createDate, new Date()));
                } else {
                    // With a side outcome, the rows up to the current step stay visible and the
                    // rest are hidden before the side rows are filled.
                    item_setOut.setVisibility(View.VISIBLE);
                    item_reach.setVisibility(View.VISIBLE);
                    item_rescue.setVisibility(View.VISIBLE);
                    item_departure.setVisibility(View.VISIBLE);
                    item_complete.setVisibility(View.GONE);
                    item_setOut.initRecuse(eventType, 0, txt_firLink, rescueDate_chufa, temp_chufa, false, pic_chufa);
                    item_reach.initRecuse(eventType, 0, txt_secLink, rescueDate_daoda, temp_daoda, true, pic_daoda);
                    item_reach.initarrivaldate(detailBean.getF_estiarrivaldate(),recuseBean.getRescueDate_daoda());
                    item_reach.initRescuedCar(eventDetailBean.getCarList(),flag_initRescuedCar);
                    item_rescue.initRecuse(eventType, 0, txt_thrLink, rescueDate_shijiu, temp_shijiu, flag, pic_shijiu);
                    item_departure.initRecuse(eventType, 1, txt_fouLink, rescueDate_lichang, temp_lichang, true, pic_lichang);
                    initfkOrksStu();
                }
                break;
            case 9:
                boolean flagjt = false;
                if (pic_shijiu.size() > 0) {
                    flagjt = true;
                }
                // State 9 adds a tile to the complete row only without a side outcome; all rows
                // are shown with their final statuses either way.
                if (!flag_fangkong && !flag_kongshi) {
                    recuseImgBean = new RecuseImgBean(1, true, "", "");
                    pic_jietuo.add(0, recuseImgBean);
                }
                showLine();
                item_setOut.initRecuse(eventType, 0, txt_firLink, rescueDate_chufa, temp_chufa, false, pic_chufa);
                item_reach.initRecuse(eventType, 0, txt_secLink, rescueDate_daoda, temp_daoda, true, pic_daoda);
                item_reach.initarrivaldate(detailBean.getF_estiarrivaldate(),recuseBean.getRescueDate_daoda());
                item_reach.initRescuedCar(eventDetailBean.getCarList(),flag_initRescuedCar);
                item_rescue.initRecuse(eventType, 0, txt_thrLink, rescueDate_shijiu, temp_shijiu, flagjt, pic_shijiu);
                item_departure.initRecuse(eventType, 0, txt_fouLink, rescueDate_lichang, temp_lichang, true, pic_lichang);
                item_complete.initRecuse(eventType, 0, txt_fifLink, rescueDate_jietuo, temp_jietuo, true, pic_jietuo);
                initfkOrksStu();
                stopService();
                break;
        }
    }


    private void initDistanceAndDate(String distance, Date estiarrivaldate) {
        item_receive.initDistance(distance);
        item_setOut.initEstiarrivaldate(estiarrivaldate);
    }

    private void showLine() {
        item_setOut.setVisibility(View.VISIBLE);
        item_reach.setVisibility(View.VISIBLE);
        item_rescue.setVisibility(View.VISIBLE);
        item_departure.setVisibility(View.VISIBLE);
        item_complete.setVisibility(View.VISIBLE);
    }
    /**
     * Shows each side row whose flag is set, and also shows the finish button and stops the
     * location service. States 2 to 8 call it only when a side outcome exists, while state 9 calls
     * it every time.
     */
    private void initfkOrksStu() {
        if (flag_fangkong) {
            item_fangkong.initFangkong(eventInfoBean.getF_typeid(), temp_fangkong, rescueDate_fangkong, recuseBean.getRescueDesc_leaveOff());
            item_fangkong.setVisibility(View.VISIBLE);

        }
        if (flag_kongshi) {
            item_kongshi.initKongshi(eventInfoBean.getF_typeid(), temp_kongshi, rescueDate_kongshi, recuseBean.getRescueDesc_changtong());
            item_kongshi.setVisibility(View.VISIBLE);

        }
        finish_recuse.setVisibility(View.VISIBLE);
        stopService();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the AMap client and stops the minute refresh when the screen goes away.
        destroyLocation();
        timer.cancel();
        System.out.println("==================================destroy");
    }

    @Override
    public void getEventDetail(AppEventDetailBean detailBean) {
        // The order matters: initAlarm sets createTime before initDelivers reads it; the step rows
        // come last.
        initAlarm();
        initDelivers(detailBean.getCarList());
        initReceive(detailBean.getF_event_chuli_date());
        loadRecuseStu(detailBean);
    }

    @Override
    public void uploadSuccess(AppEventDetailBean eventDetailBean) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // A null detail means the upload gave no fresh state, so the user is told to reopen the
        // event rather than have the rows rebuilt.
        if (eventDetailBean != null) {
            ToastUtils.showLongToast(this, "\u4e0a\u4f20\u6210\u529f");
            loadRecuseStu(eventDetailBean);
        } else {
            ToastUtils.showLongToast(this, "\u8bf7\u8fd4\u56de\u4e8b\u4ef6\u5217\u8868\uff0c\u91cd\u65b0\u8fdb\u5165");
        }
    }

    @Override
    public void uploadFail() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        ToastUtils.showLongToast(this, "\u4e0a\u4f20\u5931\u8d25,\u8bf7\u91cd\u8bd5");
    }

    @Override
    public void autoSuccess(AppEventDetailBean eventDetailBean) {
        // Same as uploadSuccess, minus dismissing a loading dialog, since the automatic path does
        // not show one here.
        if (eventDetailBean != null) {
            ToastUtils.showLongToast(this, "\u4e0a\u4f20\u6210\u529f");
            loadRecuseStu(eventDetailBean);
        } else {
            ToastUtils.showLongToast(this, "\u8bf7\u8fd4\u56de\u4e8b\u4ef6\u5217\u8868\uff0c\u91cd\u65b0\u8fdb\u5165");
        }

    }

    @Override
    public void autoFail() {
        ToastUtils.showLongToast(this, "\u4e0a\u4f20\u5931\u8d25");
        // Falls back to the waiting state and restarts continuous updates so the speed check can
        // fire again.
        recuseStu = 2;
        locationFlag = true;
        locationClient.startLocation();
    }

    @Override
    public void delRescuedCar(AppEventRescuedCarBean bean) {
        // Kept in a field so the confirm callback can read the car after this method returns.
        appEventRescuedCarBean = bean;
        DialogUtils.showdDoublelickPrompt(RecuseActivity.this, "\u5220\u9664\u63d0\u793a", "\u8f66\u724c\u53f7:" + bean.getF_licenseplate(), "\u53d6\u6d88", "\u786e\u5b9a", new IOnClickListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                if (appEventRescuedCarBean != null) {
                    recuseModuleImpl.delRescuedCar(appEventRescuedCarBean.getF_eventid(), appEventRescuedCarBean.getF_id());
                }
            }
        });
    }

    @Override
    public void delRescuedCarSuccess(List<AppEventRescuedCarBean> list) {
        // The shared list in MyApplication is updated before the reach row refreshes, so both show
        // the same cars; the add callback below does the same.
        MyApplication.getInstance().setRescuedCarList(list);
        item_reach.refRescuedCar(list);

    }

    @Override
    public void addRescuedCar(String carplate, String type, int type_t) {
        recuseModuleImpl.addRescuedCar(eventInfoBean.getF_eventid(), carplate, type, type_t);
    }

    @Override
    public void addRescuedCarSuccess(List<AppEventRescuedCarBean> list) {
        MyApplication.getInstance().setRescuedCarList(list);
        item_reach.refAfterAddSucc(list);

    }

    @Override
    public void selectCarType(String type_txt) {
        // The dialog is shown first and then moved to the bottom at full width with zero padding;
        // settext dismisses it once a type is picked.
        carTypeDialog = new RescuedCarTypeDialog(this, R.style.rescuedcarDialog, type_txt);
        carTypeDialog.show();
        Window window = carTypeDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.translateSty);
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    @Override
    public void selectCarType_t(String type_txt) {
        carType_tDialog = new RescuedCarType_tDialog(this, R.style.rescuedcarDialog,type_txt);
        carType_tDialog.show();
        Window window = carType_tDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.translateSty);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    @Override
    public void getPayInfo(boolean flag) {

        // True switches the finish button to the pay caption and makes its click open
        // F2FPayActivity.
        flag_paycof = flag;
        if (flag) {
            finish_recuse.setText("\u6536\u8d39");
        } else {
            finish_recuse.setText("\u7ed3\u675f\u6551\u63f4");
        }
    }

    private void startService(EventRescueUser eventRescueUser, List<JSONObject> jsons) {
        // Starts the service by default, including when the user or list is missing; a single
        // F_VC_CARPLATE equal to the user's plate is enough to skip it.
        boolean doup = true;
        if (eventRescueUser != null && jsons != null && jsons.size() > 0) {
            for (JSONObject json : jsons) {
                String p = eventRescueUser.getF_rescue_plate();
                String hsjp = json.getString("F_VC_CARPLATE");
                if (p.equals(hsjp)) {
                    doup = false;
                }
            }
        }
        if (doup) {
            // A service that is already running is not started a second time.
            boolean flag = ServiceUtils.isServiceRunning(this, LocationService.class.getName());
            if (!flag) {
                Intent intent = new Intent(this, LocationService.class);
                // From Android O, startForegroundService is used in place of startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
            }

        }
    }

    private void stopService() {
        // Stops the service only when it is running, so repeated calls from several states are
        // harmless.
        boolean flag = ServiceUtils.isServiceRunning(this, LocationService.class.getName());
        if (flag) {
            Intent intent = new Intent(this, LocationService.class);
            stopService(intent);
        }
    }

    private void startGdLocation() {
        dialog = DialogUtils.showLoading(this, "\u5b9a\u4f4d\u4e2d...");
        locationClient.startLocation();
    }

    private void stopGdLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void destroyLocation() {
        if (null != locationClient) {
            // Nulling the client after onDestroy keeps stopGdLocation and destroyLocation from
            // touching a released client.
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    private void initLocation() {
        // Uses the application context so the client does not hold this activity; the listener
        // field is already set at construction.
        locationClient = new AMapLocationClient(getApplicationContext());
        locationOption = getDefaultOption();
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(locationListener);
    }

    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            if (null != loc) {
                StringBuffer sb = new StringBuffer();
                // Any successful fix refreshes the coordinates used by setConditionMap and
                // addMark, whatever the mode.
                if (loc.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    longitude = loc.getLongitude();
                    latitude = loc.getLatitude();

                    // moving faster than walking speed counts as having set out
                    if (locationFlag) {
                        // The threshold is in metres per second, about 5 km/h; updates stop first
                        // so only one automatic advance is sent per start.
                        if (loc.getSpeed() >= 1.4) {
                            locationClient.stopLocation();
                            recuseStu = 5;
                            recuseModuleImpl.autoRecuseStu(setConditionMap());

                        }
                    } else {

                        stopGdLocation();
                        getCamera();
                    }
                    System.out.println("============" + loc.getLatitude());
                    System.out.println("============" + loc.getLongitude());
                } else {
                    // On error the AMap error info is shown to the user in a toast.
                    sb.append("\u5b9a\u4f4d\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\n");
                    sb.append("\u9519\u8bef\u4fe1\u606f:" + loc.getErrorInfo() + "\n");
                    System.out.print(sb.toString());
                    ToastUtils.showLongToast(RecuseActivity.this, sb.toString());
                }
            }
        }
    };

    protected BroadcastReceiver gpsStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to the "show_gps_info" action and shows the sender's time and latitude
            // in a short toast.
            if (intent.getAction().equals("show_gps_info")) {
                GpsInfo gpsInfo = (GpsInfo) intent.getSerializableExtra("gpsInfo");
                ToastUtils.init(true);
                ToastUtils.showShortToastSafe(RecuseActivity.this, gpsInfo.getTime() + "\n" + gpsInfo.getLatitude());

            }

        }
    };


    /**
     * High-accuracy mode, GPS preferred, 5000 ms HTTP timeout, one fix per 1000 ms, continuous
     * rather than a single fix, no address lookup and no cached fixes. setLocationProtocol is
     * static, so it applies to every client in the process.
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mOption.setGpsFirst(true);
        mOption.setHttpTimeOut(5000);
        mOption.setInterval(1000);
        mOption.setNeedAddress(false);
        mOption.setOnceLocation(false);
        mOption.setOnceLocationLatest(false);
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        mOption.setSensorEnable(false);
        mOption.setWifiScan(true);
        mOption.setLocationCacheEnable(false);
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);
        return mOption;
    }


    @Override
    public void getRecuseStu(int stu) {
        // The server's state decides the next move: 10 means the event is closed, and -1 means the
        // query failed.
        if (stu == 10) {
            ToastUtils.showLongToast(this, "\u5f53\u524d\u4e8b\u4ef6\u5df2\u7ed3\u6848");
        } else {
            if (stu == -1) {
                ToastUtils.showLongToast(this, "getRecuseStu:error\u8bf7\u8fd4\u56de\u4e8b\u4ef6\u5217\u8868\uff0c\u91cd\u65b0\u8fdb\u5165");
            } else {
                // The locally raised state must not be below the server's. For example, local 6
                // against server 5 opens the camera, while local 6 against server 7, where the
                // event advanced elsewhere, asks for a reload. Local 5 advances without a photo.
                if (recuseStu >= stu) {
                    if (recuseStu == 5) {

                        recuseModuleImpl.autoRecuseStu(setConditionMap());
                    } else {
                        getCamera();
                    }
                } else {
                    ToastUtils.showLongToast(this, "\u8bf7\u8fd4\u56de\u4e8b\u4ef6\u5217\u8868\uff0c\u91cd\u65b0\u8fdb\u5165");
                }
            }
        }

    }



    private ImageLoader imageLoader = null;
    private DisplayImageOptions options = null;

    /**
     * Shows a stored photo full-width after download. The loader caches in memory and on disk, so
     * opening the same photo again can skip the network. The loading dialog shown at start is
     * dismissed on failure or completion.
     */
    private void loadImg(String path) {
        imageLoader = ImageLoader.getInstance();

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        imageLoader.loadImage("https://images.example/kg_fksc/pubevent/showPic?objName=" + path, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                dialog = DialogUtils.showLoading(RecuseActivity.this, "\u4e0b\u8f7d\u4e2d...");
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                dialog.dismiss();
                ToastUtils.showLongToast(RecuseActivity.this, "\u4e0b\u8f7d\u5931\u8d25");

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (dialog.isShowing()){
                    dialog.dismiss();
                }
                if (bitmap != null) {
                    imgDialog = new ImgDialog(RecuseActivity.this, R.style.transparentBgDialog, bitmap);
                    Window window = imgDialog.getWindow();
                    window.getDecorView().setPadding(0, 0, 0, 0);
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    window.setAttributes(layoutParams);
                    imgDialog.show();

                }

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

    }

    @Override
    public void settext(String txt) {
        // Closes the type picker before its choice is written into the reach row; settext_t does
        // the same for the second picker.
        if(carTypeDialog!= null && carTypeDialog.isShowing()){
            carTypeDialog.dismiss();
        }
        item_reach.settext(txt);
    }

    @Override
        public void settext_t(String txt) {
        if(carType_tDialog != null && carType_tDialog.isShowing()){
            carType_tDialog.dismiss();
        }
        item_reach.settext_t(txt);
    }

    // stamps user, state, event, plate, coordinates and time onto the photo file
    private void addMark(String photo_path, int rescue_stu, String user_name, String accident_name, String car_plate) {
        // RGB_565 uses 2 bytes per pixel instead of 4, and inMutable is required because a Canvas
        // can only draw on a mutable bitmap.
        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inPreferredConfig = Bitmap.Config.RGB_565;
        ops.inPurgeable = true;
        ops.inInputShareable = true;
        ops.inMutable = true;
        Bitmap m_TmpBitmap = BitmapFactory.decodeFile(photo_path, ops);

        // If decoding fails, the file is left unstamped and is uploaded as it is.
        if (m_TmpBitmap != null) {
            String m_StateName = "";
            // States 5 to 9 each get a label; any other state leaves a blank label between the
            // names.
            if (rescue_stu == 5) {
                m_StateName = "\u51fa\u53d1";
            } else if (rescue_stu == 6) {
                m_StateName = "\u5230\u8fbe";
            } else if (rescue_stu == 7) {
                m_StateName = "\u65bd\u6551";
            } else if (rescue_stu == 8) {
                m_StateName = "\u79bb\u573a";
            } else if (rescue_stu == 9) {
                m_StateName = "\u89e3\u62d6";
            }
            // First line: user, state label, event name and plate, joined by single spaces.
            String m_MarkText = user_name + " " + m_StateName + " " + accident_name + " " + car_plate;
            Canvas cv = new Canvas(m_TmpBitmap);
            Typeface font = Typeface.create("\u5b8b\u4f53", Typeface.NORMAL);
            // black outline first, then yellow fill on top
            TextPaint textPaint = new TextPaint();
            textPaint.setColor(Color.BLACK);
            textPaint.setTypeface(font);
            textPaint.setTextSize(75);
            textPaint.setStrokeWidth(5);
            textPaint.setStyle(Paint.Style.STROKE);
            // Text size 75 px at x = 10; the first line's baseline sits 125 px above the bottom
            // and the second line's 40 px, so both lines stay inside the image. Text longer than
            // the width is cut off at the right edge.
            cv.drawText(m_MarkText, 10, m_TmpBitmap.getHeight() - 125, textPaint);

            TextPaint textPaint1 = new TextPaint();
            textPaint1.setColor(Color.YELLOW);
            textPaint1.setTypeface(font);
            textPaint1.setTextSize(75);
            cv.drawText(m_MarkText, 10, m_TmpBitmap.getHeight() - 125, textPaint1);

            m_MarkText = "\u5750\u6807\uff1a ";
            // The raw AMap longitude and latitude are stamped, followed by the current time in
            // TimeUtils' default format.
            m_MarkText = m_MarkText + longitude + " " + latitude + "  " + TimeUtils.date2String(new Date());

            TextPaint textPaint2 = new TextPaint();
            textPaint2.setColor(Color.BLACK);
            textPaint2.setTypeface(font);
            textPaint2.setTextSize(75);
            textPaint2.setStrokeWidth(5);
            textPaint2.setStyle(Paint.Style.STROKE);
            cv.drawText(m_MarkText, 10, m_TmpBitmap.getHeight() - 40, textPaint2);
            TextPaint textPaint3 = new TextPaint();
            textPaint3.setColor(Color.YELLOW);
            textPaint3.setTypeface(font);
            textPaint3.setTextSize(75);
            cv.drawText(m_MarkText, 10, m_TmpBitmap.getHeight() - 40, textPaint3);
            cv.save();
            cv.restore();
            // The original JPEG is overwritten with the stamped image, then the pixels are
            // released.
            dumpBitmap(m_TmpBitmap, photo_path);
            m_TmpBitmap.recycle();

        }
    }

    /**
     * Writes the bitmap as JPEG at quality 85 over the given path. If the file cannot be opened,
     * nothing is written and no error reaches the caller; the finally block closes the stream on
     * every path.
     */
    private static void dumpBitmap(Bitmap b, String pathString) {
        if (b != null) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(pathString);
                b.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                return;
            } catch (IOException e) {
                try {
                    if (fos != null) {
                        fos.close();
                        return;
                    }
                    return;
                } catch (IOException logOrIgnore) {
                    return;
                }
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException logOrIgnore2) {
                }
            }
        }

    }
    @Override
    public void getLicense() {
        // Uses permission request code 3, so a late grant reaches the code-3 branch; no
        // EXTRA_OUTPUT is set, so the result carries only a thumbnail.
        boolean flag = PermissionUtils.checkAndApplyfPermissionActivity(this, this, new String[]{Manifest.permission.CAMERA}, 3);
        if (flag) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, 2);
        }
    }
    private void getBitmap(String photo_path) {
        // Re-encodes the file at quality 85 with no marks, with the same decode options as
        // addMark.
        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inPreferredConfig = Bitmap.Config.RGB_565;
        ops.inPurgeable = true;
        ops.inInputShareable = true;
        ops.inMutable = true;
        Bitmap m_TmpBitmap = BitmapFactory.decodeFile(photo_path, ops);

        if (m_TmpBitmap != null) {
            dumpBitmap(m_TmpBitmap, photo_path);
            m_TmpBitmap.recycle();

        }
    }

    /**
     * Reads the whole file, sized by available(), into one array and returns its Base64 text; any
     * exception yields null.
     */
    public static String imageToBase64(String path) {
        InputStream is = null;
        byte[] data = null;
        String result = null;
        try{
            is = new FileInputStream(path);
            data = new byte[is.available()];
            is.read(data);
            result = Base64.encodeToString(data, Base64.NO_CLOSE);
        } catch(Exception e) {
            e.printStackTrace();
        }
        finally{
            if(null !=is){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    public void xszsbCallBack(String carPlate) {
        // The recognition dialog is dismissed first, whatever the result; an empty plate leaves
        // the reach row's plate unchanged.
        if(dialog!= null){
            dialog.dismiss();
        }
        if(!StringUtils.isEmpty(carPlate)){
            item_reach.settext_plate(carPlate);
        }
    }
}
