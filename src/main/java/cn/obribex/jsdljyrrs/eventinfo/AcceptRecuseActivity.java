/*
 * Shows one event's details, taken from the application singleton, and lets the user phone the
 * reporter or the dispatch centre. onCreate fills the shared views through initView. Then either
 * initAcc (type ids "0" and "1") or initDetailVal (every other type) overwrites the time and name
 * and shows or hides rows for that kind. A map thumbnail is loaded once storage permissions are
 * held, either at once or from onRequestPermissionsResult with request code 1. The contact icon
 * opens a popup whose rows route back into onClick, which dials and dismisses the popup kept in a
 * field.
 */
package cn.obribex.jsdljyrrs.eventinfo;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obribex.jsdljyrrs.BaseActivity;
import cn.obribex.jsdljyrrs.R;
import cn.obribex.jsdljyrrs.beans.EventInfoBean;
import cn.obribex.jsdljyrrs.beans.PubRoadToPhoneBean;
import cn.obribex.jsdljyrrs.beans.UserInfoBean;
import cn.obribex.jsdljyrrs.severeweather.widget.ParamMaps;
import cn.obribex.jsdljyrrs.utils.AppManager;
import cn.obribex.jsdljyrrs.utils.Gps;
import cn.obribex.jsdljyrrs.utils.HttpLog;
import cn.obribex.jsdljyrrs.utils.MyApplication;
import cn.obribex.jsdljyrrs.utils.PermissionUtils;
import cn.obribex.jsdljyrrs.utils.PhoneUtils;
import cn.obribex.jsdljyrrs.utils.PositionUtil;
import cn.obribex.jsdljyrrs.utils.StringUtils;
import cn.obribex.jsdljyrrs.utils.TimeUtils;
import cn.obribex.jsdljyrrs.utils.ToastUtils;

import com.haozhang.lib.SlantedTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own click listener, so the contact icon and both popup rows share the single onClick
 * switch keyed on view id.
 */
public class AcceptRecuseActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_add;
    private ImageView img_icon, img_back;
    /**
     * Several of these are written twice during onCreate: first by initView, then by initAcc or
     * initDetailVal. The second write is the one shown.
     */
    private TextView type, tx_name, tx_stu, tx_time, tx_level, tx_weather, tx_direction, tx_desc, tx_njd, tx_distance, tx_mins;
    /**
     * Rebuilt on every tap of the contact icon. onClick can dismiss it because its rows only exist
     * inside the popup, so the field is already set when they are clicked.
     */
    private PopupWindow popupWindow;
    //缩略图
    private ImageView gaodeimg;
    /**
     * Gives 24-hour time such as "14:05". It is used only for the provisional time in initView,
     * which both type branches later replace.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm"); //格式化时间
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private LinearLayout linearLayout;
    private RelativeLayout relativeLayout_title;
    private SlantedTextView slantedtextview;
    /**
     * Must be set on the application before this activity starts, because onCreate reads its type
     * id directly.
     */
    private EventInfoBean eventInfoBean = null;
    private UserInfoBean userInfoBean = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_recuse);
        AppManager.getAppManager().addActivity(this);
        // Both beans are read before initView, which depends on them for the event text and the
        // thumbnail.
        eventInfoBean = MyApplication.getInstance().getEventInfoBean();
        userInfoBean = MyApplication.getInstance().getUserInfoBean();
        img_back = findViewById(R.id.img_back);
        initView();
        // 根据eventInfoBean的typeid作出相应改变
        if (eventInfoBean.getF_typeid().equals("0") || eventInfoBean.getF_typeid().equals("1")) {
            // 事故、清障
            initAcc();
        } else {
            // Any type id other than "0" or "1" gets the mileage, visibility, distance and
            // elapsed-time layout.
            initDetailVal();
        }
    }

    private void initDetailVal() {
        tx_njd = findViewById(R.id.tx_njd);
        tx_distance = findViewById(R.id.tx_distance);
        tx_mins = findViewById(R.id.tx_mins);
        // Defaults to the ht colour and icon. An sfptype of exactly 1 switches both to the sfz
        // pair, and null keeps the default.
        int color = getResources().getColor(R.color.ht);
        int resource = R.mipmap.sw_icon_ht;
        if (eventInfoBean.getF_sfptype() != null && eventInfoBean.getF_sfptype() == 1) {
            color = getResources().getColor(R.color.sfz);
            resource = R.mipmap.sw_icon_sfz;
        }
        String subTitle = "";
        if (eventInfoBean.getF_sfpname() != null) {
            subTitle = eventInfoBean.getF_sfpname();
        }
        String upDown = "";
        // Null leaves the direction blank, "1" gives 下行, and any other value gives 上行.
        if (eventInfoBean.getF_vc_upanddown() != null) {
            upDown = "上行";
            if (eventInfoBean.getF_vc_upanddown().equals("1")) {
                upDown = "下行";
            }
        }
        String directio = "";
        if (eventInfoBean.getF_vc_roaddirectio() != null) {
            directio = "(" + eventInfoBean.getF_vc_roaddirectio() + ")";
        }
        String m_start = "", m_end = "";
        String end_position = eventInfoBean.getF_end_position();
        String end_mileage = eventInfoBean.getF_end_mileage();
        String str_position = eventInfoBean.getF_str_position();
        String str_mileage = eventInfoBean.getF_str_mileage();
        // Positions are kilometre posts and mileages are metres past them, so K12+300 becomes
        // 12*1000+300 = 12300 metres. A missing end stays 0, and non-numeric text throws
        // NumberFormatException.
        long end = 0, start = 0;
        if (end_position != null) {
            m_end = " - K" + end_position;
            end = Long.parseLong(end_position) * 1000;
            if (end_mileage != null) {
                end += Long.parseLong(end_mileage);
                m_end += "+" + end_mileage;
            }
        }
        if (str_position != null) {
            m_start = "K" + str_position;
            start = Long.parseLong(str_position) * 1000;
            if (str_mileage != null) {
                start += Long.parseLong(str_mileage);
                m_start += "+" + str_mileage;
            }
        }
        img_icon.setBackgroundResource(resource);
        type.setText(subTitle);
        type.setTextColor(color);
        // For example, road G15 from K12+300 to K15+50 reads "G15 K12+300 - K15+50".
        tx_name.setText(eventInfoBean.getF_vc_roadid() + " " + m_start + m_end);

        tx_time.setText(TimeUtils.date2String(eventInfoBean.getF_createtime(), TimeUtils.DEFAULT_SDF3));
        tx_level.setText(ParamMaps.getLevel(eventInfoBean.getF_controllevel()));
        tx_weather.setText(ParamMaps.getWeather(eventInfoBean.getF_detailedweather()));
        tx_direction.setText(upDown + directio);

        tx_njd.setText(ParamMaps.getNjd(eventInfoBean.getF_minvisibility()));
        // 计算里程
        BigDecimal distanceMetres = new BigDecimal(Math.abs(end - start));
        BigDecimal metresPerKm = new BigDecimal(1000);
        double distanceKm = distanceMetres.divide(metresPerKm, 1, BigDecimal.ROUND_DOWN).doubleValue();
        // A zero distance, as when both stakes coincide or are absent, shows an empty label rather
        // than "0.0KM".
        tx_distance.setText(distanceKm == 0 ? "" : distanceKm + "KM");
        tx_mins.setText(TimeUtils.getmins(eventInfoBean.getF_createtime(), new Date()) + "mins");
        // Only replaces the "描述:" text set by initView when a name is present. Otherwise the
        // accident description stays.
        if (eventInfoBean.getF_sfpname() != null) {
            tx_desc.setText(eventInfoBean.getF_sfpname());
        }
    }

    /**
     * Binds the views shared by both layouts and fills the name, description and time, which the
     * type-specific initialisers may overwrite.
     */
    void initView() {
        initPhone();
        gaodeimg = findViewById(R.id.gaodeimg);//缩略图
        slantedtextview = findViewById(R.id.slantedtextview);//标识图标
        img_icon = findViewById(R.id.img_icon);//图标
        type = findViewById(R.id.type);//类型
        tx_name = findViewById(R.id.tx_name);//名称
        tx_stu = findViewById(R.id.tx_stu);//状态
        tx_time = findViewById(R.id.tx_time);//时间
        tx_level = findViewById(R.id.tx_level);//管制等级
        tx_weather = findViewById(R.id.tx_weather);//天气
        tx_direction = findViewById(R.id.tx_direction);//行进方向
        tx_desc = findViewById(R.id.tx_desc);//描述
        iv_add = findViewById(R.id.iv_add);//联系图标
        linearLayout = findViewById(R.id.linearLayout);
        relativeLayout_title = findViewById(R.id.relativeLayout_title);
        //联系事发人
        iv_add.setOnClickListener(this);
        if (eventInfoBean != null) {
            tx_time.setText(TimeUtils.date2String(eventInfoBean.getF_createtime(), sdf));//时间
            // The first whitespace-separated token is treated as a time and dropped here. For
            // example, "08:30 G15 K12 crash" becomes "G15 K12 crash", rejoined with single spaces.
            String[] arr = eventInfoBean.getF_eventname().split("\\s+");
            StringBuffer sbf = new StringBuffer();
            if (arr != null && arr.length > 0) {
                for (int i = 1; i < arr.length; i++) {
                    if (i == arr.length - 1) {
                        sbf.append(arr[i]);
                    } else {
                        sbf.append(arr[i] + " ");
                    }
                }
            }
            tx_name.setText(sbf.toString());//名称
            tx_desc.setText("描述:" + eventInfoBean.getF_accidentdesc());//描述
            // Empty-string coordinates skip the thumbnail. Null ones pass this check and are
            // handled inside getAddImg.
            if (!"".equals(eventInfoBean.getF_vc_longitude()) && !"".equals(eventInfoBean.getF_vc_latitude())) {
                // Returns true when both storage permissions are already held. Otherwise the
                // request is made with code 1, and the thumbnail is loaded from
                // onRequestPermissionsResult.
                boolean flag = PermissionUtils.checkAndApplyfPermissionActivity(this, AcceptRecuseActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                if (flag) {
                    getAddImg();
                }
            }
        }
    }

    void initPhone() {

        if (eventInfoBean.getF_vc_fromphonenum() != null && !eventInfoBean.getF_vc_fromphonenum().equals("")) {
        }
        if (userInfoBean != null) {
            List<PubRoadToPhoneBean> list = userInfoBean.getPubRoadToPhoneList();
            if (list != null && list.size() > 0) {
            }
        }
    }


    private void initAcc() {
        // Starts with the clearance values for "1", then swaps in the accident colour, icon and
        // titles when the id is "0".
        int color = getResources().getColor(R.color.event_rec);
        int resource = R.mipmap.sw_icon_clear;
        String title = "清障救援";
        String subTitle = "清障";
        if (eventInfoBean.getF_typeid().equals("0")) {
            color = getResources().getColor(R.color.event_acc);
            resource = R.mipmap.sw_icon_acc;
            title = "交通事故";
            subTitle = "事故";
        }
        // Reuses the leading token of the event name, the one initView dropped, as the displayed
        // time.
        String time = eventInfoBean.getF_eventname().split("\\s+")[0];
        String mileage = eventInfoBean.getF_str_mileage();
        String cname = eventInfoBean.getF_vc_createname();
        // 名称单独处理
        StringBuffer sbf = new StringBuffer();
        // For example, road G15, post 12, mileage 300 and creator name C give "G15 K12+300 C". A
        // null creator just leaves a trailing space.
        sbf.append(eventInfoBean.getF_vc_roadid());
        sbf.append(" ");
        sbf.append("K" + eventInfoBean.getF_str_position());
        // A null or empty mileage drops the "+" part.
        if (!StringUtils.isEmpty(mileage)) {
            sbf.append("+" + mileage);
        }
        sbf.append(" ");
        if (cname != null) {
            sbf.append(cname);
        }

        String direction = "上行";
        // Empty, null, or any value other than "1" counts as 上行. The road direction is appended in
        // parentheses as-is.
        if (!StringUtils.isEmpty(eventInfoBean.getF_vc_upanddown()) && eventInfoBean.getF_vc_upanddown().equals("1")) {
            direction = "下行";
        }
        slantedtextview.setSlantedBackgroundColor(color);
        slantedtextview.setText(title);
        img_icon.setBackgroundResource(resource);
        type.setText(subTitle);
        type.setTextColor(color);
        tx_time.setText(time);
        tx_name.setText(sbf.toString());
        tx_direction.setText(direction + "(" + eventInfoBean.getF_vc_roaddirectio() + ")");
        // Accidents and clearances have no control level or weather, so those rows and the linear
        // layout are removed from the layout flow.
        tx_level.setVisibility(View.GONE);
        tx_weather.setVisibility(View.GONE);

        linearLayout.setVisibility(View.GONE);

    }

    /**
     * 权限处理结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the storage request made in initView. Any denial shows a toast naming the
        // permissions, and the thumbnail is not loaded.
        if (PermissionUtils.checkPermission(grantResults)) {// 判断是否授权所有权限
            switch (requestCode) {
                case 1:
                    // 权限
                    getAddImg();
                    break;

                default:
                    break;
            }
        } else {//授权失败
            PermissionUtils.showPermissionsToast(this, permissions);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                //返回
                AppManager.getAppManager().finishActivity(this);
                break;
            case R.id.iv_add:
                //联系事发人或者联系调度中心
                this.showAddPopupWindow(iv_add);
                break;
            case R.id.textView9:
                //选车与用户
                Intent intent = new Intent(this, NewSelectCarAndUserActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_lxdd://联系调度
                // Dials the area code and number of the first dispatch entry only. With no user
                // info, nothing happens and the popup stays open.
                if (userInfoBean != null) {
                    List<PubRoadToPhoneBean> list = userInfoBean.getPubRoadToPhoneList();
                    if (list != null && list.size() > 0) {
                        PubRoadToPhoneBean pubRoadToPhoneBean = list.get(0);
                        PhoneUtils.dial(AcceptRecuseActivity.this, pubRoadToPhoneBean.getF_vc_areacode() + pubRoadToPhoneBean.getF_vc_phonenumber());
                        popupWindow.dismiss();
                    } else {
                        ToastUtils.showLongToast(AcceptRecuseActivity.this, "未能获取调度中心号码");
                        popupWindow.dismiss();
                    }
                }
                break;
            case R.id.rl_dsr://联系事发人
                // After a successful dial, a log entry is written with the user id, so
                // userInfoBean must be non-null on this path.
                if (eventInfoBean.getF_vc_fromphonenum() != null && !eventInfoBean.getF_vc_fromphonenum().equals("")) {
                    PhoneUtils.dial(AcceptRecuseActivity.this, eventInfoBean.getF_vc_fromphonenum());
                    popupWindow.dismiss();
                    HttpLog.insertLog(userInfoBean.getUserId(), AcceptRecuseActivity.this);
                } else {
                    ToastUtils.showLongToast(AcceptRecuseActivity.this, "未能获取当事人号码");
                }
                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    private void showAddPopupWindow(View view) {
        //获取窗口可见区域
        Rect frame = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // Places the popup just below the title bar, measured from the top of the visible window
        // frame. The -0.0 dp adds nothing after rounding.
        int offsetY = frame.top + relativeLayout_title.getHeight() + Dp2Dx(this, -0.0f);
        int offsetX = Dp2Dx(AcceptRecuseActivity.this, 6.0f);

        View popView = getLayoutInflater().inflate(R.layout.menu_popup_message, null);
        RelativeLayout rl_lxdd = popView.findViewById(R.id.rl_lxdd);
        RelativeLayout rl_dsr = popView.findViewById(R.id.rl_dsr);


        // The reporter row is shown only when a non-empty reporter number exists. The dispatch row
        // is always shown.
        if (eventInfoBean.getF_vc_fromphonenum() != null && !eventInfoBean.getF_vc_fromphonenum().equals("")) {
            rl_dsr.setVisibility(View.VISIBLE);
        } else {
            rl_dsr.setVisibility(View.GONE);
        }
        rl_lxdd.setOnClickListener(this);
        rl_dsr.setOnClickListener(this);

        //创建PopupWindow，大小自适应内容
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so that outside touches can dismiss the popup together with
        // setOutsideTouchable.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        //显示PopupWindow
        popupWindow.showAtLocation(view, Gravity.RIGHT | Gravity.TOP, offsetX, offsetY);
    }

    /**
     * 转换dp为px
     *
     * @param context This argument to get density
     * @param dp      Density independent pixels
     * @return Pixels amount
     */
    public int Dp2Dx(Context context, float dp) {
        // Rounds to the nearest pixel. For example, 6 dp at density 3.0 gives 6*3+0.5 = 18.5,
        // truncated to 18.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    //获取当前位置设置缩略图
    public void getAddImg() {
        // Either coordinate missing shows the placeholder image instead of requesting a map.
        if (eventInfoBean.getF_vc_latitude() != null && eventInfoBean.getF_vc_longitude() != null) {
            String icon = "";
            String param = "&zoom=10&traffic=1&size=350*400";
            // Marker icons exist for type ids "0", "1" and "4". Other types send an empty icon
            // field in the marker parameter.
            if (eventInfoBean.getF_typeid().equals("0")) {
                icon = "https://assets.example/kg_fksc/images/app/event.png";
            } else if (eventInfoBean.getF_typeid().equals("1")) {
                icon = "https://assets.example/kg_fksc/images/app/recuse.png";
            } else if (eventInfoBean.getF_typeid().equals("4")) {
                icon = "https://assets.example/kg_fksc/images/app/fenliu_icon.png";
            }
            //84坐标转高德地图
            Gps gps = PositionUtil.gps84_To_Gcj02(Double.parseDouble(eventInfoBean.getF_vc_latitude()), Double.parseDouble(eventInfoBean.getF_vc_longitude()));
            String lon = gps.getWgLon() + "";
            String lat = gps.getWgLat() + "";
            String url = "http://restapi.amap.com/v3/staticmap?markers=-1," + icon + ",0:" + lon + "," + lat + "&key=YOUR_AMAP_KEY" + param;
            // Disk caching means reopening the same event reuses the downloaded map for an
            // identical URL.
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
            imageLoader.displayImage(url, gaodeimg, options);
        } else {
            gaodeimg.setBackgroundResource(R.mipmap.img_map_none);
        }
    }

    private Bitmap bitmap = null;

    //通过Url加载图片
    public Bitmap getImageBitmap(String url) {
        // This local shadows the bitmap field, so the decoded image is only returned and never
        // stored on the activity.
        Bitmap bitmap = null;
        try {
            URL imgUrl = new URL(url);
            // Opens a blocking network stream on the calling thread, so it must be called off the
            // main thread. Any URL or IO failure returns null.
            InputStream is = imgUrl.openStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onDestroy() {
        // The bitmap field is checked before teardown is passed to the superclass.
        if (bitmap != null) {
            if (bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        }
        super.onDestroy();
    }
}
