/*
 * Shows one road event and the seven steps of its rescue process for the logged-in user, and lets
 * that user photograph a step to move it forward. onCreate reads the event and user from the
 * application singleton, fills the header, starts location and a one-second ticker, then asks the
 * server for the event detail. The detail reply fills the process object, the per-step strings and
 * the photo lists, and getDataCallBack pushes them into the seven step rows. Tapping a row's
 * camera tile runs commitHandleInfo, getRecuseStu, getCamera and onActivityResult; the photo is
 * stamped with text, uploaded with a condition map, and the upload reply goes back through the
 * same detail callback. While the process is at step 5, the ticker also starts polling every five
 * seconds for the leave notice.
 */
package cn.obribex.jsdljyrrs.severeweather;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.support.v4.content.FileProvider;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obribex.jsdljyrrs.BaseActivity;
import cn.obribex.jsdljyrrs.R;
import cn.obribex.jsdljyrrs.beans.AppFenliuDetailBean;
import cn.obribex.jsdljyrrs.beans.AppFenliuProcess;
import cn.obribex.jsdljyrrs.beans.EventInfoBean;
import cn.obribex.jsdljyrrs.beans.EventPhotoBean;
import cn.obribex.jsdljyrrs.beans.EventRescueUser;
import cn.obribex.jsdljyrrs.beans.PubRoadToPhoneBean;
import cn.obribex.jsdljyrrs.beans.UserInfoBean;
import cn.obribex.jsdljyrrs.constants.ApiConstant;
import cn.obribex.jsdljyrrs.net.AppRetrofit;
import cn.obribex.jsdljyrrs.net.HttpObserver;
import cn.obribex.jsdljyrrs.net.HttpSubscriber;
import cn.obribex.jsdljyrrs.net.IApiService;
import cn.obribex.jsdljyrrs.severeweather.beans.SwImgBean;
import cn.obribex.jsdljyrrs.severeweather.widget.ParamMaps;
import cn.obribex.jsdljyrrs.severeweather.widget.SwItemView;
import cn.obribex.jsdljyrrs.utils.DialogUtils;
import cn.obribex.jsdljyrrs.utils.Gps;
import cn.obribex.jsdljyrrs.utils.ImgDialog;
import cn.obribex.jsdljyrrs.utils.MyApplication;
import cn.obribex.jsdljyrrs.utils.PermissionUtils;
import cn.obribex.jsdljyrrs.utils.PhoneUtils;
import cn.obribex.jsdljyrrs.utils.PositionUtil;
import cn.obribex.jsdljyrrs.utils.TimeUtils;
import cn.obribex.jsdljyrrs.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * onClick routes clicks by view id: the back button, the menu button, and the call row of the
 * popup menu, whose listener is set in showPopupWindow.
 */
public class SwRescueActivity extends BaseActivity implements View.OnClickListener {
    // 确认
    private SwItemView makesure;
    // 接收
    private SwItemView accept;
    // 出发
    private SwItemView setOut;
    // 到达
    private SwItemView arrival;
    // 处置
    private SwItemView handle;
    // 通知撤离
    private SwItemView notice_leave;
    // 撤离完毕
    private SwItemView leave;

    /**
     * One display map per step row, built by initMap and rebuilt on every getDataCallBack call
     * before being handed to SwItemView.initStu.
     */
    private Map<String, Object> mapMakesure = null;
    private Map<String, Object> mapNoticeLeave = null;
    private Map<String, Object> mapHandle = null;
    private Map<String, Object> mapArrival = null;
    private Map<String, Object> mapSetOut = null;
    private Map<String, Object> mapAccept = null;
    private Map<String, Object> mapLeave = null;
    /**
     * Photo lists per step. resovlePic creates picSetOut, picArrival, picHandle and picLeave
     * afresh on each detail reply; getDataCallBack then inserts a camera placeholder at index 0 of
     * the open step's list.
     */
    private List<SwImgBean> picMakesure = null;
    private List<SwImgBean> picNoticeLeave = null;
    private List<SwImgBean> picSetOut = null;
    private List<SwImgBean> picArrival = null;
    private List<SwImgBean> picHandle = null;
    private List<SwImgBean> picLeave = null;
    // 当前登录用户信息
    private UserInfoBean userInfoBean;
    /**
     * Both stay at 0.0 until the first successful fix, and commitHandleInfo reads an exact 0.0 as
     * "no position yet".
     */
    private double longitude = 0.0;
    private double latitude = 0.0;

    AMapLocationClient locationClient = null;
    AMapLocationClientOption locationOption = null;
    /**
     * Set from the startup check in onCreate, or to true later when permission request code 1 is
     * granted.
     */
    private boolean permissionGranted = false;

    //权限检测数组
    String[] permission = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * The first car and user entry of the detail reply. It is null until that reply arrives, and
     * it supplies the event id, plate and car number for uploads and the photo stamp.
     */
    private EventRescueUser eventRescueUser;
    /**
     * The step number taken from the server process state (f_state), from 2 to 7 in the cases
     * handled. It picks which row the ticker updates and which rows show as done, and it is
     * compared with the server step before the camera opens.
     */
    private int processStu;
    /**
     * The step a new photo is for: 3, 4, 5 or 7, set by the row click listener. onActivityResult
     * reads it for the stamp label, and setConditionMap sends it as rescueStateImage.
     */
    private int tempProcessStu;

    // 通知撤离定时器
    private Timer noticeLeaveTimer = null;
    /**
     * Task for the leave-notice poll. It is created once, when the handler first sees step 5 with
     * noticeLeaveTimer still null.
     */
    private TimerTask noticeLeaveTask;

    /**
     * savePhoto sets both just before the camera starts, and onActivityResult reads them when the
     * camera returns.
     */
    private String photoFilePath = "";
    private File photoFile = null;
    // 事件对象
    private EventInfoBean eventInfoBean = null;
    // 事件流程表对象
    private Date createTime = null;
    /**
     * The process record from the detail reply. It gives createTime, processStu, the step
     * timestamps and the rescueId used by setConditionMap.
     */
    private AppFenliuProcess appFenliuProcess = null;

    /**
     * Raw photo records from the detail reply, sorted into the per-step lists by resovlePic.
     */
    private List<EventPhotoBean> photosList = null;

    // 加载对话框
    private Dialog dialog;
    // 大图显示
    private ImgDialog imgDialog = null;
    // 异步加载图标
    private ImageLoader imageLoader = null;
    /**
     * Display options are rebuilt on every loadImg call; images are cached in memory and on disk.
     */
    private DisplayImageOptions options = null;

    private RelativeLayout relativeLayout_title;
    private ImageView iv_add;
    /**
     * The menu popup is built anew on every tap of iv_add.
     */
    private PopupWindow popupWindow;

    /**
     * 高德定位服务回调
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (null != aMapLocation) {
                // Only a fix with LOCATION_SUCCESS overwrites the coordinates, so a failed fix
                // keeps the last good position, or 0.0 if there has been none.
                if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    longitude = aMapLocation.getLongitude();
                    latitude = aMapLocation.getLatitude();
                }
            }
        }
    };
    /**
     * Header views bound in initDetailVal and filled once from eventInfoBean; the ticker does not
     * refresh them.
     */
    private TextView type;
    private TextView tx_name;
    private TextView tx_time;
    private TextView tx_level;
    private TextView tx_weather;
    private TextView tx_direction;
    private TextView tx_njd;
    private TextView tx_distance;
    private TextView tx_mins;
    private TextView tx_desc;

    /**
     * The once-a-second ticker started by startTimerTask. The handler cancels it at step 7, and
     * onDestroy cancels it otherwise.
     */
    private Timer timer;
    private TimerTask task;
    /**
     * Created on the main thread with no looper argument, so messages from the Timer thread are
     * handled on the main thread, where views may be touched. The message content is ignored, and
     * each message is one tick.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Elapsed time from the process creation time to now, formatted by TimeUtils. It is
            // recomputed on every tick.
            String time = TimeUtils.getMsTnterval(createTime, new Date());
            // Only the row of the current step shows the running time. For example, with
            // processStu 3 the arrival row is updated each second. Before the detail reply
            // processStu is 0, so no case matches and nothing happens.
            switch (processStu) {
                case 2:
                    SwItemView.updateTime(setOut, time);
                    break;
                case 3:
                    SwItemView.updateTime(arrival, time);
                    break;
                case 4:
                    SwItemView.updateTime(handle, time);
                    break;
                case 5:
                    SwItemView.updateTime(notice_leave, time);
                    // This branch runs on every tick while the step is 5; the null check starts
                    // the poll only once.
                    if (noticeLeaveTimer == null) {
                        noticeLeaveTimer = new Timer();
                        noticeLeaveTask = new TimerTask() {
                            @Override
                            public void run() {
                                queryIsNoticeLeave(eventInfoBean.getF_eventid());
                            }
                        };
                        // No delay, then every 5000 ms. The task runs on the Timer thread, but
                        // queryIsNoticeLeave only builds and subscribes a request whose callback
                        // is delivered on the main thread.
                        noticeLeaveTimer.schedule(noticeLeaveTask, 0, 5000);
                    }
                    break;
                case 6:
                    SwItemView.updateTime(leave, time);
                    break;
                case 7:
                    // At step 7 the ticker stops and the field is cleared, so the null check in
                    // onDestroy skips it.
                    timer.cancel();
                    timer = null;
                    break;
            }
        }
    };
    /**
     * Four strings per step (duration, time, person, desc), filled by the processXxx methods and
     * resovlePic. A step not yet reached keeps the empty strings, which initMap passes on as they
     * are.
     */
    String duration_sure = "";
    String time_sure = "";
    String person_sure = "";
    String desc_sure = "";

    String duration_accept = "";
    String time_accept = "";
    String person_accept = "";
    String desc_accept = "";

    String duration_setOut = "";
    String time_setOut = "";
    String person_setOut = "";
    String desc_setOut = "";

    String duration_arrival = "";
    String time_arrival = "";
    String person_arrival = "";
    String desc_arrival = "";

    String duration_handle = "";
    String time_handle = "";
    String person_handle = "";
    String desc_handle = "";

    /**
     * time_noticeLeave can also be set by queryIsNoticeLeave when the poll sees step 6.
     */
    String duration_noticeLeave = "";
    String time_noticeLeave = "";
    String person_noticeLeave = "";
    String desc_noticeLeave = "";

    String duration_leave = "";
    String time_leave = "";
    String person_leave = "";
    String desc_leave = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sw_rescue);

        // Both beans must already be set in the application singleton: onCreate dereferences them
        // directly, both for the header and for the detail request.
        eventInfoBean = MyApplication.getInstance().getEventInfoBean();
        userInfoBean = MyApplication.getInstance().getUserInfoBean();

        // Views are bound first, because initDetailVal fills them and initSwItemClick sets
        // listeners on the step rows.
        initView();
        initDetailVal();

        // 权限检验
        permissionGranted = PermissionUtils.checkAndApplyfPermissionActivity(this, this, permission, 1);
        // When permission is not yet held, location starts later from onRequestPermissionsResult
        // with request code 1, which matches the code passed here.
        if (permissionGranted) {
            initLocation();
        }

        initSwItemClick();
        // The ticker starts before the detail arrives; until processStu is set from the reply, its
        // ticks change nothing.
        startTimerTask();

        // The detail request runs last; its reply sets up the process state, the step rows and the
        // photo lists.
        getEeventDetail(eventInfoBean.getF_eventid(), userInfoBean.getUserId(), userInfoBean.getWorkType());
    }

    /**
     * 初始化流程控件
     */
    private void initView() {
        // One SwItemView per process step, in the order confirm, accept, set out, arrive, handle,
        // notice leave, leave.
        makesure = findViewById(R.id.makesure);
        accept = findViewById(R.id.accept);
        setOut = findViewById(R.id.setOut);
        arrival = findViewById(R.id.arrival);
        handle = findViewById(R.id.handle);
        notice_leave = findViewById(R.id.notice_leave);
        leave = findViewById(R.id.leave);
        // 标题栏及右上角菜单按钮
        relativeLayout_title = findViewById(R.id.relativeLayout_title);
        iv_add = findViewById(R.id.iv_add);
    }

    /**
     * Event icon in the header. Its background is chosen by f_sfptype in initDetailVal.
     */
    private ImageView img_icon;

    /**
     * 查看详细信息
     */
    private void initDetailVal() {
        img_icon = findViewById(R.id.img_icon);
        type = findViewById(R.id.type);
        tx_name = findViewById(R.id.tx_name);
        tx_time = findViewById(R.id.tx_time);
        tx_level = findViewById(R.id.tx_level);
        tx_weather = findViewById(R.id.tx_weather);
        tx_direction = findViewById(R.id.tx_direction);
        tx_njd = findViewById(R.id.tx_njd);
        tx_distance = findViewById(R.id.tx_distance);
        tx_mins = findViewById(R.id.tx_mins);
        tx_desc = findViewById(R.id.tx_desc);

        // The defaults use the ht colour and icon; only an f_sfptype of exactly 1 switches to the
        // sfz pair, and null keeps the defaults.
        int color = getResources().getColor(R.color.ht);
        int resource = R.mipmap.sw_icon_ht;
        if (eventInfoBean.getF_sfptype() != null && eventInfoBean.getF_sfptype() == 1) {
            color = getResources().getColor(R.color.sfz);
            resource = R.mipmap.sw_icon_sfz;
        }

        // The sfpname subtitle; null becomes an empty string so setText never gets null.
        String subTitle = eventInfoBean.getF_sfpname() != null ? eventInfoBean.getF_sfpname() : "";

        // 方向
        String upDown = "";
        // Any non-null value other than "1" shows 上行, "1" shows 下行, and null leaves the direction
        // empty.
        if (eventInfoBean.getF_vc_upanddown() != null) {
            upDown = "上行";
            if (eventInfoBean.getF_vc_upanddown().equals("1")) {
                upDown = "下行";
            }
        }
        // 方向描述
        String directio = "";
        // The road direction text, if present, is put in parentheses after the up/down label.
        if (eventInfoBean.getF_vc_roaddirectio() != null) {
            directio = "(" + eventInfoBean.getF_vc_roaddirectio() + ")";
        }

        // Builds a stake label and an absolute metre value for each end. For example, str_position
        // "12" with str_mileage "300" gives "K12+300" and start 12300; end "15" with "50" gives "
        // - K15+50" and end 15050. The values must be plain integers, since Long.parseLong throws
        // NumberFormatException otherwise.
        String m_start = "";
        String m_end = "";
        String end_position = eventInfoBean.getF_end_position();
        String end_mileage = eventInfoBean.getF_end_mileage();
        String str_position = eventInfoBean.getF_str_position();
        String str_mileage = eventInfoBean.getF_str_mileage();
        long end = 0;
        // A mileage counts only when its position is present; with no position, that end stays 0
        // and its label stays empty.
        if (end_position != null) {
            m_end = " - K" + end_position;
            end = Long.parseLong(end_position) * 1000;
            if (end_mileage != null) {
                end = end + Long.parseLong(end_mileage);
                m_end = m_end + "+" + end_mileage;
            }
        }
        long start = 0;
        if (str_position != null) {
            m_start = "K" + str_position;
            start = Long.parseLong(str_position) * 1000;
            if (str_mileage != null) {
                start = start + Long.parseLong(str_mileage);
                m_start = m_start + "+" + str_mileage;
            }
        }
        // 获取事件显示图标
        img_icon.setBackgroundResource(resource);
        type.setText(subTitle);
        type.setTextColor(color);
        tx_name.setText(eventInfoBean.getF_vc_roadid() + " " + m_start + m_end);
        tx_time.setText(TimeUtils.date2String(eventInfoBean.getF_createtime(), TimeUtils.DEFAULT_SDF3));
        tx_level.setText(ParamMaps.getLevel(eventInfoBean.getF_controllevel()));
        tx_weather.setText(ParamMaps.getWeather(eventInfoBean.getF_detailedweather()));
        tx_direction.setText(upDown + directio);
        tx_njd.setText(ParamMaps.getNjd(eventInfoBean.getF_minvisibility()));
        // Distance in km, cut to one decimal with ROUND_DOWN. With the ends above, |15050 - 12300|
        // = 2750 m gives 2.7; 99 m gives 0.0.
        BigDecimal distanceMetres = new BigDecimal(Math.abs(end - start));
        BigDecimal metresPerKm = new BigDecimal(1000);
        double distanceKm = distanceMetres.divide(metresPerKm, 1, BigDecimal.ROUND_DOWN).doubleValue();
        // A zero distance shows nothing. This covers both missing ends and any gap under 100 m,
        // since that rounds down to 0.0.
        tx_distance.setText(distanceKm == 0 ? "" : distanceKm + "KM");
        // Minutes since the event was created, computed once here; later ticks do not refresh it.
        tx_mins.setText(TimeUtils.getmins(eventInfoBean.getF_createtime(), new Date()) + "mins");
        if (eventInfoBean.getF_sfpname() != null) {
            tx_desc.setText(eventInfoBean.getF_sfpname());
        }
    }

    /**
     * 定时更新流程耗时
     */
    private void startTimerTask() {
        // Runs on the Timer's own thread, so it only posts to the handler, which does the view
        // work on the main thread.
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        };
        // Starts at once, then every 1000 ms until cancelled at step 7 or in onDestroy.
        timer.schedule(task, 0, 1000);
    }

    /**
     * Only four rows take photos: set out (step 3), arrive (4), handle (5) and leave (7); confirm,
     * accept and notice leave get no listener. The lists read here are created by resovlePic when
     * the detail reply arrives.
     */
    private void initSwItemClick() {
        setOut.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Index 0 holding an imgType 1 bean is the camera placeholder added by
                // getDataCallBack for the open step; tapping it records which step the photo is
                // for and starts the submit checks.
                if (position == 0 && picSetOut.get(0).getImgType() == 1) {
                    tempProcessStu = 3;
                    commitHandleInfo();
                } else {
                    // Any other tile is a stored photo, opened full size from its server path.
                    loadImg(picSetOut.get(position).getPath());
                }
            }
        });

        arrival.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0 && picArrival.get(0).getImgType() == 1) {
                    tempProcessStu = 4;
                    commitHandleInfo();
                } else {
                    loadImg(picArrival.get(position).getPath());
                }
            }
        });

        handle.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0 && picHandle.get(0).getImgType() == 1) {
                    tempProcessStu = 5;
                    commitHandleInfo();
                } else {
                    loadImg(picHandle.get(position).getPath());
                }
            }
        });

        leave.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0 && picLeave.get(0).getImgType() == 1) {
                    tempProcessStu = 7;
                    commitHandleInfo();
                } else {
                    loadImg(picLeave.get(position).getPath());
                }
            }
        });
    }

    /**
     * Downloads a stored photo with Universal Image Loader and shows it in a full-width ImgDialog.
     * A loading dialog stays up from the start of the load until it completes or fails.
     */
    private void loadImg(String url) {
        // 获取图片加载实例
        imageLoader = ImageLoader.getInstance();
        // 设置图片显示样式
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        // The stored path is appended to a fixed image endpoint as its objName parameter.
        imageLoader.loadImage("https://images.example/kg_fksc/pubevent/showPic?objName=" + url, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // The shared dialog field is replaced here, so it always refers to the latest
                // loading dialog.
                dialog = DialogUtils.showLoading(SwRescueActivity.this, "下载中...");
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                dialog.dismiss();
                ToastUtils.showLongToast(SwRescueActivity.this, "下载失败");
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // 取消加载对话框
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // A null bitmap only dismisses the loading dialog; no image is shown.
                if (loadedImage != null) {
                    // 显示Dialog
                    imgDialog = new ImgDialog(SwRescueActivity.this, R.style.transparentBgDialog, loadedImage);
                    Window window = imgDialog.getWindow();
                    // Padding is zeroed and the width set to MATCH_PARENT, so the image spans the
                    // screen width.
                    window.getDecorView().setPadding(0, 0, 0, 0);
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    window.setAttributes(layoutParams);
                    imgDialog.show();
                }
            }

            // A cancelled load does nothing here.
            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * 提交信息
     */
    private void commitHandleInfo() {
        // 验证定位信息
        if (0.0 != longitude && 0.0 != latitude) {
            // 查询事件结案状态
            getRecuseStu(eventInfoBean.getF_eventid(), userInfoBean.getWorkType());
        } else {
            // Reached when either coordinate is still exactly 0.0, meaning no successful fix has
            // arrived yet; no request is made and the camera does not open.
            ToastUtils.showLongToast(this, "未获取位置信息请稍后再试!");
        }
    }

    /**
     * 获取事件结案状态
     */
    public void getRecuseStu(String eventId, int clientType) {
        // Asks the server for the event's current step before any photo is taken. The reply body
        // is a bare integer in text form, and it is handed to getRecuseStuCallBack.
        dialog = DialogUtils.showLoading(SwRescueActivity.this, "请稍候...");
        HttpObserver httpObserver = new HttpObserver<ResponseBody>() {
            @Override
            public void onError(String msg) {
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseBody response) {
                try {
                    // The bytes are decoded with the platform default charset.
                    String responseStr = new String(response.bytes());
                    // Only IOException is caught here; the finally block still dismisses the
                    // dialog however the block ends.
                    int stu = Integer.parseInt(responseStr);
                    getRecuseStuCallBack(stu);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    dialog.dismiss();
                }
            }
        };
        HttpSubscriber<ResponseBody> subscriber = new HttpSubscriber<>(httpObserver, this);
        Observable<ResponseBody> observable = AppRetrofit.getInstance().getRetrofit().create(IApiService.class).getRecuseStu(eventId, clientType);
        // The request runs on the io scheduler, and the observer is called back on the main
        // thread.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 10 means the event is closed and -1 means the query failed; both stop here with a toast. Any
     * other value is the server's current step.
     */
    public void getRecuseStuCallBack(int stu) {
        // 判断事件状态：10-已结案，-1-查询出错
        if (stu == 10) {
            ToastUtils.showLongToast(this, "当前事件已结案");
        } else if (stu == -1) {
            ToastUtils.showLongToast(this, "getRecuseStu:error请返回事件列表，重新进入");
        } else {
            // If the server step is ahead of the step this screen loaded, the user must reload.
            // For example, local 3 with server 4 gives the reload toast, while local 3 with server
            // 3 opens the camera.
            if (processStu < stu) {
                ToastUtils.showLongToast(this, "请返回事件列表，重新进入");
            } else {
                getCamera();
            }
        }
    }

    /**
     * Camera permission uses request code 2. If it is not yet granted, onRequestPermissionsResult
     * starts the same capture intent once it is granted.
     */
    void getCamera() {
        // 权限检验
        String[] permission = new String[]{
                Manifest.permission.CAMERA,};
        boolean flag = PermissionUtils.checkAndApplyfPermissionActivity(this, this, permission, 2);
        if (flag) {
            // The output file is attached before launch, so the camera writes the full-size photo
            // straight to photoFile.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 保存图片，并且文件全路径及文件名到全局变量
            savePhoto(intent);
            // Request code 1 is the only code onActivityResult handles.
            startActivityForResult(intent, 1);
        }
    }

    private void savePhoto(Intent intent) {
        // The file is named by the current time in milliseconds with .jpg, in the app-specific
        // external files directory under ApiConstant.IMG_EVENT.
        photoFilePath = getApplicationContext().getExternalFilesDir(ApiConstant.IMG_EVENT).getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        photoFile = new File(photoFilePath);

        Uri outPutFileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            outPutFileUri = FileProvider.getUriForFile(this, "cn.obribex.jsdljyrrs.fileProvider", photoFile);
        } else {
            outPutFileUri = Uri.fromFile(photoFile);
        }
        // With EXTRA_OUTPUT set, the camera saves to the given Uri and the result intent's data is
        // not needed.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutFileUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not examined; whether the photo file exists decides between upload and the
        // "no photo" toast.
        if (requestCode == 1) {
            if (photoFile != null && photoFile.exists()) {
                // 处理图片
                addMark(photoFilePath, tempProcessStu, userInfoBean.getUsername(),
                        eventInfoBean.getF_eventname(), eventRescueUser.getF_rescue_plate());
                //上传图片
                List<File> files = new ArrayList<>();
                // A single photo per upload. addMark has already overwritten the file with the
                // stamped version.
                files.add(photoFile);
                // The map is built at result time, so it carries the latest coordinates and the
                // step set by the row click.
                Map<String, Object> map = setConditionMap();
                // The upload reply is fed to getEeventDetailCallBack, which rebuilds the step rows
                // from the server state.
                updateFenliuStu(files, map);
            } else {
                ToastUtils.showLongToast(this, "没有选择照片");
            }
        }
    }

    private Map<String, Object> setConditionMap() {
        // Builds the upload condition map; it needs the detail reply already loaded, since it
        // reads eventRescueUser and appFenliuProcess.
        Map<String, Object> map = new HashMap();
        // The current coordinates are passed through PositionUtil.gcj_To_Gps84 before upload,
        // while addMark stamps the unconverted values on the photo.
        Gps gps = PositionUtil.gcj_To_Gps84(latitude, longitude);
        map.put("eventId", eventRescueUser.getF_eventid());
        map.put("eventType", eventInfoBean.getF_typeid());
        map.put("eventTime", eventInfoBean.getF_createtime());
        map.put("eventName", eventInfoBean.getF_eventname());
        // The step this photo records, for example 4 for arrive; resovlePic later sorts photos by
        // this same number.
        map.put("rescueStateImage", tempProcessStu);
        map.put("longitude", gps.getWgLon());
        map.put("latitude", gps.getWgLat());
        map.put("userId", userInfoBean.getUserId());
        map.put("userName", userInfoBean.getUsername());
        map.put("unitName", userInfoBean.getUnitname());
        map.put("roadCenterId", userInfoBean.getRoadCenterId());
        map.put("roadCenterName", userInfoBean.getRoadCenterName());
        // Ties the upload to the process record loaded by the last detail reply.
        map.put("rescueId", appFenliuProcess.getF_id());
        map.put("carPlate", eventRescueUser.getF_rescue_plate());
        map.put("carNum", eventRescueUser.getF_rescue_carnumber());
        map.put("clientType", userInfoBean.getWorkType());
        return map;
    }

    private void addMark(String photo_path, int rescue_stu, String user_name, String accident_name, String car_plate) {
        // Decodes the photo, draws two lines of text near its bottom edge, writes it back to the
        // same path as JPEG, and frees the bitmap.
        BitmapFactory.Options ops = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, halving the memory for a
        // large camera image.
        ops.inPreferredConfig = Bitmap.Config.RGB_565;
        ops.inPurgeable = true;
        ops.inInputShareable = true;
        // A Canvas can only draw on a mutable bitmap, so the decoded bitmap must be mutable to be
        // stamped in place.
        ops.inMutable = true;
        Bitmap m_TmpBitmap = BitmapFactory.decodeFile(photo_path, ops);
        // If the file cannot be decoded, nothing is stamped and the photo is uploaded unchanged.
        if (m_TmpBitmap != null) {
            String m_StateName = "";
            // Labels exist for steps 3, 4, 5 and 7; any other step leaves the label empty, so two
            // spaces sit between the name and the event.
            switch (rescue_stu) {
                case 3:
                    m_StateName = "出发";
                    break;
                case 4:
                    m_StateName = "到达";
                    break;
                case 5:
                    m_StateName = "处置";
                    break;
                case 7:
                    m_StateName = "撤离完毕";
                    break;
            }
            // First line: user name, step label, event name and plate, joined by single spaces,
            // for example "name 到达 event plate" for step 4.
            String m_MarkText = user_name + " " + m_StateName + " " + accident_name + " " + car_plate;
            Canvas cv = new Canvas(m_TmpBitmap);
            //文字词边框
            Typeface font = Typeface.create("宋体", Typeface.NORMAL);
            // Typeface.create falls back to a default family when the named one is not installed.
            TextPaint textPaint = new TextPaint();
            // Each line is drawn twice at the same spot: first a black stroke outline 5 px wide,
            // then a yellow fill on top, so the text stands out on both light and dark photos.
            textPaint.setColor(Color.BLACK);
            textPaint.setTypeface(font);
            textPaint.setTextSize(75);
            textPaint.setStrokeWidth(5);
            textPaint.setStyle(Paint.Style.STROKE);
            // Text is 75 px at x = 10, with baselines 125 px and 40 px above the bottom edge,
            // whatever the photo's resolution.
            cv.drawText(m_MarkText, 10, m_TmpBitmap.getHeight() - 125, textPaint);
            //文字内容
            TextPaint textPaint1 = new TextPaint();
            textPaint1.setColor(Color.YELLOW);
            textPaint1.setTypeface(font);
            textPaint1.setTextSize(75);
            cv.drawText(m_MarkText, 10, m_TmpBitmap.getHeight() - 125, textPaint1);

            // Second line: raw longitude and latitude plus the current time in TimeUtils' default
            // format.
            m_MarkText = "坐标： " + longitude + " " + latitude + "  " + TimeUtils.date2String(new Date());
            //文字词边框
            TextPaint textPaint2 = new TextPaint();
            textPaint2.setColor(Color.BLACK);
            textPaint2.setTypeface(font);
            textPaint2.setTextSize(75);
            textPaint2.setStrokeWidth(5);
            textPaint2.setStyle(Paint.Style.STROKE);
            cv.drawText(m_MarkText, 10, m_TmpBitmap.getHeight() - 40, textPaint2);
            //文字内容
            TextPaint textPaint3 = new TextPaint();
            textPaint3.setColor(Color.YELLOW);
            textPaint3.setTypeface(font);
            textPaint3.setTextSize(75);
            cv.drawText(m_MarkText, 10, m_TmpBitmap.getHeight() - 40, textPaint3);

            cv.save();
            cv.restore();
            // Overwrites the original file, so the photo that gets uploaded is the stamped one.
            dumpBitmap(m_TmpBitmap, photo_path);
            // The pixel memory is released right after writing; the bitmap must not be used after
            // this.
            m_TmpBitmap.recycle();
        }
    }


    /**
     * Writes the bitmap to the given path as JPEG at quality 85; a null bitmap writes nothing.
     */
    public static void dumpBitmap(Bitmap b, String pathString) {
        if (b != null) {
            FileOutputStream fos = null;
            // An IOException while opening or closing the stream is caught and ignored, and the
            // method returns normally either way.
            try {
                fos = new FileOutputStream(pathString);
                b.compress(Bitmap.CompressFormat.JPEG, 85, fos);
            } catch (IOException ex) {
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException ex) {
                }
            }
        }
    }

    /**
     * 根据流程状态更新各节点显示
     */
    private void getDataCallBack() {
        List<SwImgBean> picList = new ArrayList<>();
        // One placeholder bean (imgType 1, GPS flag set) is inserted at index 0 of the open step's
        // list or lists; the row click listeners read index 0 with imgType 1 as the camera tile.
        SwImgBean swImgBean = new SwImgBean();
        swImgBean.setImgType(1);
        swImgBean.setFlagGps(true);
        picList.add(swImgBean);

        // Step n marks the first n rows done. For example, step 4 marks confirm, accept, set out
        // and arrive done. Any other value leaves the maps unchanged but still calls initStu.
        switch (processStu) {
            // Step 2: set out is open, so its list gets the camera tile.
            case 2:
                picSetOut.add(0, swImgBean);
                mapMakesure = initMap("确认", duration_sure, time_sure, person_sure, desc_sure, null, true);
                mapAccept = initMap("接收", duration_accept, time_accept, person_accept, desc_accept, null, true);
                mapSetOut = initMap("出发", duration_setOut, time_setOut, person_setOut, desc_setOut, picSetOut, false);
                mapArrival = initMap("到达", duration_arrival, time_arrival, person_arrival, desc_arrival, picArrival, false);
                mapHandle = initMap("处置", duration_handle, time_handle, person_handle, desc_handle, picHandle, false);
                mapNoticeLeave = initMap("通知撤离", duration_noticeLeave, time_noticeLeave, person_noticeLeave, desc_noticeLeave, picNoticeLeave, false);
                mapLeave = initMap("撤离完毕", duration_leave, time_leave, person_leave, desc_leave, picLeave, false);
                break;
            // Step 3: both set out and arrive get a camera tile, while only set out is marked
            // done.
            case 3:
                picSetOut.add(0, swImgBean);
                picArrival.add(0, swImgBean);
                mapMakesure = initMap("确认", duration_sure, time_sure, person_sure, desc_sure, null, true);
                mapAccept = initMap("接收", duration_accept, time_accept, person_accept, desc_accept, null, true);
                mapSetOut = initMap("出发", duration_setOut, time_setOut, person_setOut, desc_setOut, picSetOut, true);
                mapArrival = initMap("到达", duration_arrival, time_arrival, person_arrival, desc_arrival, picArrival, false);
                mapHandle = initMap("处置", duration_handle, time_handle, person_handle, desc_handle, picHandle, false);
                mapNoticeLeave = initMap("通知撤离", duration_noticeLeave, time_noticeLeave, person_noticeLeave, desc_noticeLeave, picNoticeLeave, false);
                mapLeave = initMap("撤离完毕", duration_leave, time_leave, person_leave, desc_leave, picLeave, false);
                break;
            case 4:
                picArrival.add(0, swImgBean);
                picHandle.add(0, swImgBean);
                mapMakesure = initMap("确认", duration_sure, time_sure, person_sure, desc_sure, null, true);
                mapAccept = initMap("接收", duration_accept, time_accept, person_accept, desc_accept, null, true);
                mapSetOut = initMap("出发", duration_setOut, time_setOut, person_setOut, desc_setOut, picSetOut, true);
                mapArrival = initMap("到达", duration_arrival, time_arrival, person_arrival, desc_arrival, picArrival, true);
                mapHandle = initMap("处置", duration_handle, time_handle, person_handle, desc_handle, picHandle, false);
                mapNoticeLeave = initMap("通知撤离", duration_noticeLeave, time_noticeLeave, person_noticeLeave, desc_noticeLeave, picNoticeLeave, false);
                mapLeave = initMap("撤离完毕", duration_leave, time_leave, person_leave, desc_leave, picLeave, false);
                break;
            // Step 5: handle keeps its camera tile; notice leave is open but has no camera
            // listener, and the ticker starts the leave-notice poll.
            case 5:
                picHandle.add(0, swImgBean);
                mapMakesure = initMap("确认", duration_sure, time_sure, person_sure, desc_sure, null, true);
                mapAccept = initMap("接收", duration_accept, time_accept, person_accept, desc_accept, null, true);
                mapSetOut = initMap("出发", duration_setOut, time_setOut, person_setOut, desc_setOut, picSetOut, true);
                mapArrival = initMap("到达", duration_arrival, time_arrival, person_arrival, desc_arrival, picArrival, true);
                mapHandle = initMap("处置", duration_handle, time_handle, person_handle, desc_handle, picHandle, true);
                mapNoticeLeave = initMap("通知撤离", duration_noticeLeave, time_noticeLeave, person_noticeLeave, desc_noticeLeave, picNoticeLeave, false);
                mapLeave = initMap("撤离完毕", duration_leave, time_leave, person_leave, desc_leave, picLeave, false);
                break;
            // Steps 6 and 7 both put the camera tile on the leave row; step 7 also marks leave
            // done.
            case 6:
                picLeave.add(0, swImgBean);
                mapMakesure = initMap("确认", duration_sure, time_sure, person_sure, desc_sure, null, true);
                mapAccept = initMap("接收", duration_accept, time_accept, person_accept, desc_accept, null, true);
                mapSetOut = initMap("出发", duration_setOut, time_setOut, person_setOut, desc_setOut, picSetOut, true);
                mapArrival = initMap("到达", duration_arrival, time_arrival, person_arrival, desc_arrival, picArrival, true);
                mapHandle = initMap("处置", duration_handle, time_handle, person_handle, desc_handle, picHandle, true);
                mapNoticeLeave = initMap("通知撤离", duration_noticeLeave, time_noticeLeave, person_noticeLeave, desc_noticeLeave, picNoticeLeave, true);
                mapLeave = initMap("撤离完毕", duration_leave, time_leave, person_leave, desc_leave, picLeave, false);
                break;
            case 7:
                picLeave.add(0, swImgBean);
                mapMakesure = initMap("确认", duration_sure, time_sure, person_sure, desc_sure, null, true);
                mapAccept = initMap("接收", duration_accept, time_accept, person_accept, desc_accept, null, true);
                mapSetOut = initMap("出发", duration_setOut, time_setOut, person_setOut, desc_setOut, picSetOut, true);
                mapArrival = initMap("到达", duration_arrival, time_arrival, person_arrival, desc_arrival, picArrival, true);
                mapHandle = initMap("处置", duration_handle, time_handle, person_handle, desc_handle, picHandle, true);
                mapNoticeLeave = initMap("通知撤离", duration_noticeLeave, time_noticeLeave, person_noticeLeave, desc_noticeLeave, picNoticeLeave, true);
                mapLeave = initMap("撤离完毕", duration_leave, time_leave, person_leave, desc_leave, picLeave, true);
                break;
        }
        // All seven rows and their maps go to SwItemView.initStu in one call, in process order.
        SwItemView.initStu(makesure, mapMakesure,
                accept, mapAccept,
                setOut, mapSetOut,
                arrival, mapArrival,
                handle, mapHandle,
                notice_leave, mapNoticeLeave,
                leave, mapLeave);
    }

    /**
     * picList is null for the confirm and accept rows. isDone marks a finished step, and stu is
     * the row label.
     */
    private Map<String, Object> initMap(String stu, String duration, String time, String person, String desc,
                                        List<SwImgBean> picList, boolean isDone) {
        // The keys are string literals, which stay strongly reachable, so this WeakHashMap keeps
        // its entries just as a plain map would.
        Map<String, Object> map = new WeakHashMap<>();
        map.put("stu", stu);
        map.put("duration", duration);
        map.put("time", time);
        map.put("person", person);
        map.put("desc", desc);
        map.put("isDone", isDone);
        map.put("picList", picList);
        return map;
    }

    private void initLocation() {
        //初始化client
        locationClient = new AMapLocationClient(this.getApplicationContext());
        //设置定位参数
        locationOption = getDefaultOption();
        // The client is built on the application context and runs until onDestroy stops it; fixes
        // reach locationListener at the interval set in getDefaultOption.
        locationClient.setLocationOption(locationOption);
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
        //启动定位
        locationClient.startLocation();
    }

    private AMapLocationClientOption getDefaultOption() {
        // High-accuracy mode with GPS first, a 5000 ms network timeout and a 5000 ms interval; no
        // address lookup, sensors or cached fixes.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络
        mOption.setGpsFirst(true);//可选，设置是否gps优先，只在高精度模式下有效
        mOption.setHttpTimeOut(5000);//可选，设置网络请求超时时间
        mOption.setInterval(5000);//可选，设置定位间隔
        mOption.setNeedAddress(false);//可选，设置是否返回逆地理地址信息
        // Continuous location, so the coordinates keep updating while the user waits to take a
        // photo.
        mOption.setOnceLocation(false);//可选，设置是否单次定位
        mOption.setOnceLocationLatest(true);//可选，设置是否等待wifi刷新
        // Set on the class rather than on mOption, so this setting is not part of the returned
        // option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议。可选HTTP或者HTTPS
        mOption.setSensorEnable(false);//可选，设置是否使用传感器
        mOption.setWifiScan(true); //可选，设置是否开启wifi扫描
        mOption.setLocationCacheEnable(false); //可选，设置是否使用缓存定位
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);//可选，设置逆地理信息的语言
        return mOption;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the startup group, which includes location, and code 2 is the camera;
        // PermissionUtils.checkPermission decides whether the results count as granted.
        if (PermissionUtils.checkPermission(grantResults)) {
            switch (requestCode) {
                case 1:
                    permissionGranted = true;
                    initLocation();
                    break;
                case 2:
                    // Same launch as in getCamera, without checking the permission again, since
                    // this branch only runs when it was just granted.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // 保存图片，并且文件全路径及文件名到全局变量
                    savePhoto(intent);
                    startActivityForResult(intent, 1);
                    break;
            }
        } else {
            // On denial, a toast names the missing permission group; location or the camera simply
            // stays off.
            PermissionUtils.showPermissionsToast(this, permissions);
            switch (requestCode) {
                case 1:
                    ToastUtils.showLongToast(this, "未获取位置权限,请授权");
                    break;
                case 2:
                    ToastUtils.showLongToast(this, "未获取相机权限,请授权");
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the call row exists only inside the popup built by
        // showPopupWindow.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.iv_add:
                showPopupWindow(iv_add);
                break;
            case R.id.rl_lxdd:
                // With no user loaded the tap does nothing.
                if (userInfoBean != null) {
                    List<PubRoadToPhoneBean> list = userInfoBean.getPubRoadToPhoneList();
                    if (list != null && list.size() > 0) {
                        // Only the first phone entry is used, and the dialled number is its area
                        // code followed by the number.
                        PubRoadToPhoneBean pubRoadToPhoneBean = list.get(0);
                        PhoneUtils.dial(this, pubRoadToPhoneBean.getF_vc_areacode() + pubRoadToPhoneBean.getF_vc_phonenumber());
                    } else {
                        ToastUtils.showLongToast(this, "未能获取调度中心号码");
                    }
                }
                break;
        }
    }

    /**
     * 弹窗popUpWindow
     */
    private void showPopupWindow(View v) {
        // The top of the visible frame is the status bar height, so offsetY places the popup just
        // below the title bar; with Gravity.RIGHT, offsetX is its gap from the right edge.
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

        View popView;
        // 0 dp, so no extra vertical gap.
        int paddingY = Dp2Dx(this, -0f);
        int paddingX = Dp2Dx(this, 6f);
        // Needs the title bar already laid out, which holds once the user can tap the menu button.
        int offsetY = frame.top + relativeLayout_title.getHeight() + paddingY;
        int offsetX = paddingX;

        // Inflated with a null root, so the popup's size comes from the WRAP_CONTENT values passed
        // to PopupWindow.
        popView = getLayoutInflater().inflate(R.layout.menu_popup_lodding, null);

        RelativeLayout rl_lxdd = popView.findViewById(R.id.rl_lxdd);
        RelativeLayout rl_dsr = popView.findViewById(R.id.rl_dsr);
        RelativeLayout rl_fk = popView.findViewById(R.id.rl_fk);
        RelativeLayout rl_ks = popView.findViewById(R.id.rl_ks);
        RelativeLayout layout_qrcode = popView.findViewById(R.id.layout_qrcode);
        RelativeLayout rl_overview = popView.findViewById(R.id.rl_overview);
        // 隐藏不需要的按钮
        rl_dsr.setVisibility(View.GONE);
        // Only the call row stays visible, and it is the only row given a listener.
        rl_fk.setVisibility(View.GONE);
        rl_ks.setVisibility(View.GONE);
        layout_qrcode.setVisibility(View.GONE);
        rl_overview.setVisibility(View.GONE);
        // 添加事件监听
        rl_lxdd.setOnClickListener(this);

        // Focusable, so it takes key events and a back press closes it.
        popupWindow = new PopupWindow(popView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // The transparent background drawable, together with outside-touchable, lets a tap outside
        // the popup close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        // Anchored to the window through v, at the top-right corner shifted by the offsets above.
        popupWindow.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, offsetX, offsetY);
    }


    /**
     * Converts dp to whole pixels by scaling with the screen density and adding 0.5 before
     * truncating. For example, 6 dp at density 2.75 gives 16.5 + 0.5 = 17 px.
     */
    public int Dp2Dx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // The +0.5 rounds to the nearest pixel for non-negative inputs; 0 dp gives 0.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 查询是否通知撤离
     */
    public void queryIsNoticeLeave(String eventId) {
        // Polled every five seconds from the Timer thread while the step is 5. The reply is a JSON
        // object with stu and time fields.
        HttpObserver httpObserver = new HttpObserver<ResponseBody>() {
            @Override
            public void onError(String msg) {
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseBody response) {
                try {
                    String responseStr = new String(response.bytes());
                    // Parsed with fastjson; a reply without stu 6 leaves all state unchanged and
                    // polling continues.
                    JSONObject jsonObject = JSONObject.parseObject(responseStr);
                    // A reply with stu 6 means the leave notice has been issued. Polling stops,
                    // the local state moves to 6, and the rows are rebuilt. The rows are rebuilt
                    // without reloading the photo lists, so the only change is the placeholder
                    // added to picLeave. A reply that comes after polling has stopped is ignored.
                    if (jsonObject != null && jsonObject.getIntValue("stu") == 6 && noticeLeaveTimer != null) {
                        noticeLeaveTimer.cancel();
                        noticeLeaveTimer = null;
                        processStu = 6;
                        // The time field is read as a Date and formatted like the other step
                        // times.
                        time_noticeLeave = TimeUtils.date2String(jsonObject.getDate("time"), TimeUtils.DEFAULT_SDF3);
                        getDataCallBack();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        HttpSubscriber<ResponseBody> subscriber = new HttpSubscriber<>(httpObserver, this);
        // Only builds and subscribes; the callback is delivered on the main thread, so the state
        // changes above happen there.
        Observable<ResponseBody> observable = AppRetrofit.getInstance().getRetrofit().create(IApiService.class).queryIsNoticeLeave(eventId);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 获取事件详细
     */
    public void getEeventDetail(String eventId, String userId, int clientType) {
        // Loads the full process for this event and user; the reply drives all step rows through
        // getEeventDetailCallBack.
        dialog = DialogUtils.showLoading(this, "请稍候...");
        HttpObserver httpObserver = new HttpObserver<ResponseBody>() {
            @Override
            public void onError(String msg) {
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseBody response) {
                try {
                    String responseStr = new String(response.bytes());
                    // fastjson maps the JSON reply to AppFenliuDetailBean.
                    AppFenliuDetailBean appFenliuDetailBean = JSONObject.parseObject(responseStr, AppFenliuDetailBean.class);
                    getEeventDetailCallBack(appFenliuDetailBean);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    dialog.dismiss();
                }
            }
        };
        HttpSubscriber<ResponseBody> subscriber = new HttpSubscriber<>(httpObserver, this);
        Observable<ResponseBody> observable = AppRetrofit.getInstance().getRetrofit().create(IApiService.class).getEventDetail(eventId, userId, clientType);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    private void getEeventDetailCallBack(AppFenliuDetailBean appFenliuDetailBean) {
        // A null bean leaves the screen as it was.
        if (appFenliuDetailBean != null) {
            // 解析流程表
            photosList = appFenliuDetailBean.getListPic();
            appFenliuProcess = appFenliuDetailBean.getAppFenliuProcess();
            // Only the first car and user entry is used, and the list must have at least one.
            eventRescueUser = appFenliuDetailBean.getListCarAndUser().get(0);

            // The process creation time; every step duration and the ticker are measured from it.
            createTime = appFenliuProcess.getF_ctime();
            // Order matters: the processXxx methods fill the step strings, then resovlePic
            // rebuilds the photo lists and overwrites four person strings, and only then does
            // getDataCallBack add the placeholders and redraw.
            processStu = appFenliuProcess.getF_state();
            // 对流程表对象各个字段进行解析
            processSure();
            processAccept();
            processSetOut();
            processArrival();
            processHandle();
            processNoticeLeave();
            processLeave();
            // 解析照片流程表
            resovlePic();
            // 更新图标布局
            getDataCallBack();
        }
    }

    /**
     * 对流程表各个字段进行解析
     */
    void processSure() {
        // Measures from createTime to itself, so the confirm row shows a zero interval in
        // TimeUtils' format.
        duration_sure = TimeUtils.getMsTnterval(createTime, createTime);
        time_sure = TimeUtils.date2String(createTime, TimeUtils.DEFAULT_SDF3);
        if (eventInfoBean.getF_vc_createname() != null) {
            person_sure = eventInfoBean.getF_vc_createname();
        }
    }

    void processAccept() {
        // Each step method copies its time only when that timestamp is set; a null timestamp keeps
        // the earlier strings, "" at first.
        Date acceptTime = appFenliuProcess.getF_jieshoutime();
        if (acceptTime != null) {
            duration_accept = TimeUtils.getMsTnterval(createTime, acceptTime);
            time_accept = TimeUtils.date2String(acceptTime, TimeUtils.DEFAULT_SDF3);
            // Accept is the only step whose person comes from the rescue user; set out, arrive,
            // handle and leave take theirs from photo uploaders in resovlePic.
            person_accept = eventRescueUser.getF_rescue_username();
        }
    }

    void processSetOut() {
        Date setOutTime = appFenliuProcess.getF_chufatime();
        if (setOutTime != null) {
            duration_setOut = TimeUtils.getMsTnterval(createTime, setOutTime);
            time_setOut = TimeUtils.date2String(setOutTime, TimeUtils.DEFAULT_SDF3);
        }
    }

    void processArrival() {
        Date daoDaTime = appFenliuProcess.getF_daodatime();
        if (daoDaTime != null) {
            duration_arrival = TimeUtils.getMsTnterval(createTime, daoDaTime);
            time_arrival = TimeUtils.date2String(daoDaTime, TimeUtils.DEFAULT_SDF3);
        }
    }

    void processHandle() {
        Date handleTime = appFenliuProcess.getF_chuzhitime();
        if (handleTime != null) {
            duration_handle = TimeUtils.getMsTnterval(createTime, handleTime);
            time_handle = TimeUtils.date2String(handleTime, TimeUtils.DEFAULT_SDF3);
        }
    }

    void processNoticeLeave() {
        Date noticeLeaveTime = appFenliuProcess.getF_tongzhichelitime();
        if (noticeLeaveTime != null) {
            duration_noticeLeave = TimeUtils.getMsTnterval(createTime, noticeLeaveTime);
            time_noticeLeave = TimeUtils.date2String(noticeLeaveTime, TimeUtils.DEFAULT_SDF3);
        }
    }

    void processLeave() {
        Date leaveTime = appFenliuProcess.getF_chelitime();
        if (leaveTime != null) {
            duration_leave = TimeUtils.getMsTnterval(createTime, leaveTime);
            time_leave = TimeUtils.date2String(leaveTime, TimeUtils.DEFAULT_SDF3);
        }
    }

    void resovlePic() {
        // New lists on every call, so placeholders added by an earlier getDataCallBack do not
        // carry over to the redraw.
        picSetOut = new ArrayList<>();
        picArrival = new ArrayList<>();
        picHandle = new ArrayList<>();
        picLeave = new ArrayList<>();
        // The person strings below are reset only when there are photos; with none, they keep
        // their earlier values.
        if (photosList != null && !photosList.isEmpty()) {
            Set<String> setSetOut = new HashSet<>();
            Set<String> setArrival = new HashSet<>();
            Set<String> setHandle = new HashSet<>();
            Set<String> setLeave = new HashSet<>();
            for (EventPhotoBean photo : photosList) {
                // Stored photos are built with type 2, unlike the placeholder's 1, so the click
                // listeners open them instead of the camera.
                SwImgBean swImgBean = new SwImgBean(2, true, photo.getPhotoId(), photo.getPhotoPath());
                // Photos are sorted by the step they were taken for: 3, 4, 5 or 7, the same
                // numbers sent as rescueStateImage. Any other step is dropped.
                switch (photo.getRescueStateImage()) {
                    case 3:
                        picSetOut.add(swImgBean);
                        // A HashSet keeps each uploader once per step.
                        setSetOut.add(photo.getUsername());
                        break;
                    case 4:
                        picArrival.add(swImgBean);
                        setArrival.add(photo.getUsername());
                        break;
                    case 5:
                        picHandle.add(swImgBean);
                        setHandle.add(photo.getUsername());
                        break;
                    case 7:
                        picLeave.add(swImgBean);
                        setLeave.add(photo.getUsername());
                        break;
                }
            }
            // 解析工作人员
            person_setOut = "";
            person_arrival = "";
            person_handle = "";
            person_leave = "";
            // HashSet order is unspecified, so names are joined in no fixed order, each followed
            // by a space. For example, uploads by A, B, A give "A B " or "B A ".
            for (String username : setSetOut) {
                person_setOut = person_setOut + username + " ";
            }
            for (String username : setArrival) {
                person_arrival = person_arrival + username + " ";
            }
            for (String username : setHandle) {
                person_handle = person_handle + username + " ";
            }
            for (String username : setLeave) {
                person_leave = person_leave + username + " ";
            }
        }
    }

    /**
     * 上传处置信息
     */
    public void updateFenliuStu(List<File> files, Map<String, Object> map) {
        // Uploads the photo files and the step data together; the reply carries the refreshed
        // detail under "result".
        dialog = DialogUtils.showLoading(this, "上传中...");
        // The condition map is sent as a single JSON string.
        String conditionStr = JSON.toJSONString(map);
        // 创建MultipartBody.Builder，用于添加请求的数据
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Stays null when there are no files, so the request then carries only the JSON string.
        List<MultipartBody.Part> parts = null;
        // With the single photo from onActivityResult, this loop runs once.
        if (files != null && files.size() > 0) {
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                // 创建RequestBody，用于封装构建RequestBody
                RequestBody imageReq = RequestBody.create(MediaType.parse("image/jpg"), file);
                // Each file becomes a form part named "file", with media type image/jpg and its
                // own file name.
                builder.addFormDataPart("file", file.getName(), imageReq);
            }
            // 添加image字段
            MultipartBody multipartBody = builder.build();
            // The parts are taken from the built body and passed to the API as a list.
            parts = multipartBody.parts();
        }

        HttpObserver httpObserver = new HttpObserver<ResponseBody>() {
            @Override
            public void onError(String msg) {
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseBody response) {
                try {
                    String responseStr = new String(response.bytes());
                    JSONObject returnObj = JSONObject.parseObject(responseStr);
                    // The detail sits under the "result" key and goes through the same callback as
                    // the first load, so the screen redraws from the server's updated state.
                    AppFenliuDetailBean appFenliuDetailBean = JSONObject.parseObject(returnObj.getJSONObject("result").toJSONString(), AppFenliuDetailBean.class);
                    getEeventDetailCallBack(appFenliuDetailBean);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    dialog.dismiss();
                }
            }
        };
        HttpSubscriber<ResponseBody> subscriber = new HttpSubscriber<>(httpObserver, this);
        // Sent on the io scheduler, with the callback on the main thread, as for the other
        // requests.
        Observable<ResponseBody> observable = AppRetrofit.getInstance().getRetrofit().create(IApiService.class).updateFenliuStu(conditionStr, parts);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * This releases the location client and stops the once-a-second tick and the leave-notice polling.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each resource is null-checked: the location client exists only once permission was
        // granted, and the ticker clears itself at step 7.
        if (null != locationClient) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (noticeLeaveTimer != null) {
            noticeLeaveTimer.cancel();
            noticeLeaveTimer = null;
        }
    }
}
