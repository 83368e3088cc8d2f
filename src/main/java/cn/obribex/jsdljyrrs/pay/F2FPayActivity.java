/*
 * Runs on-site collection of rescue fees: it lists one payment row per rescued vehicle, lets the
 * operator adjust mileage and price, then charges by scanned payment code, cash or coupon through
 * F2FPayModule. It starts in one of two modes. With an AppToBePaidBean extra, it loads a single
 * unpaid record through UnpaidDetailModuleImpl. Otherwise it reads the current event, user and
 * vehicles from MyApplication and asks F2FPayModule for the event's pay list. Module replies come
 * back through the PayView and IUnpaidDetailView callbacks, which refill payInfoList in place, and
 * selectedIndex names the row that the trade, query and update paths act on.
 */
package cn.obribex.jsdljyrrs.pay;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obribex.jsdljyrrs.BaseActivity;
import cn.obribex.jsdljyrrs.R;
import cn.obribex.jsdljyrrs.beans.AppEventRescuedCarBean;
import cn.obribex.jsdljyrrs.beans.AppPayInfoPZBean;
import cn.obribex.jsdljyrrs.beans.AppToBePaidBean;
import cn.obribex.jsdljyrrs.beans.EventInfoBean;
import cn.obribex.jsdljyrrs.beans.EventRescueUser;
import cn.obribex.jsdljyrrs.beans.PubRoadToPhoneBean;
import cn.obribex.jsdljyrrs.beans.UserInfoBean;
import cn.obribex.jsdljyrrs.homepage.module.impl.UnpaidDetailModuleImpl;
import cn.obribex.jsdljyrrs.homepage.view.IUnpaidDetailView;
import cn.obribex.jsdljyrrs.homepage.widget.QrCodeDialog;
import cn.obribex.jsdljyrrs.net.HttpConfig;
import cn.obribex.jsdljyrrs.pay.module.F2FPayModule;
import cn.obribex.jsdljyrrs.pay.widget.CalculatorDialog;
import cn.obribex.jsdljyrrs.pay.widget.PayInfoAdapter;
import cn.obribex.jsdljyrrs.pay.widget.PaySureDialog;
import cn.obribex.jsdljyrrs.reccuse.RecuseEvaluationActivity;
import cn.obribex.jsdljyrrs.utils.AppManager;
import cn.obribex.jsdljyrrs.utils.DialogUtils;
import cn.obribex.jsdljyrrs.utils.HttpLog;
import cn.obribex.jsdljyrrs.utils.IOnClickListener;
import cn.obribex.jsdljyrrs.utils.MyApplication;
import cn.obribex.jsdljyrrs.utils.PermissionUtils;
import cn.obribex.jsdljyrrs.utils.PhoneUtils;
import cn.obribex.jsdljyrrs.utils.StringUtils;
import cn.obribex.jsdljyrrs.utils.TimeUtils;
import cn.obribex.jsdljyrrs.utils.ToastUtils;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baoyz.widget.PullRefreshLayout;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener, refresh listener and listener for both dialogs, so dialog
 * actions and module replies all land back in this instance's shared fields.
 */
public class F2FPayActivity extends BaseActivity implements View.OnClickListener, PayView,
        PaySureDialog.PaySureDialogListener, CalculatorDialog.CalculatorDialogListener, PullRefreshLayout.OnRefreshListener, IUnpaidDetailView {
    private ListView payInfo_listview;
    private BridgeWebView webView;
    private PullRefreshLayout layout;

    private TextView plate; //车牌号
    private TextView time;  //事件时间
    private TextView e_name;  //事件警单编号
    private TextView r_user;  //司机姓名
    private TextView button_over_task, continue_recuse;

    private QrCodeDialog qrCodeDialog;
    private PaySureDialog paySureDialog = null;
    private CalculatorDialog calculatorDialog = null;

    private UserInfoBean userInfoBean = null;
    private EventInfoBean eventInfoBean = null;   //单事件非list
    /**
     * Rescue vehicle and crew entry whose car, plate and user fields are copied into every trade
     * request and new pay row. In unpaid mode it is the carAndUserlist entry flagged isloginuser
     * "1".
     */
    private EventRescueUser carAndUser = null;//单事件中的

    private List<EventRescueUser> carAndUserlist = null;
    private List<AppEventRescuedCarBean> rescuedCarList = null;  //被救援车辆，清障车
    /**
     * Working copy that updateAppPayInfo builds before writing the calculator's values into the
     * selected row.
     */
    private List<AppPayInfoPZBean> pzPayInfoList = null; //缴费信息表创建是使用
    private PayInfoAdapter payInfoAdapter = null;
    /**
     * Created once in initBoth and handed to the adapter. Later code clears and refills it instead
     * of reassigning it, so the adapter keeps showing the same instance.
     */
    private List<AppPayInfoPZBean> payInfoList = null;//缴费信息表页面显示使用
    private F2FPayModule f2FPayModule;
    private UnpaidDetailModuleImpl unpaidDetailModuleImpl;

    /**
     * Index into payInfoList of the row last chosen in dotrade or doCalculator. It is null until
     * then and is unboxed by every method that reads a row through it.
     */
    private Integer selectedIndex = null;
    /**
     * Channel sent as paytype by setConditionjson. startScan sets it, and a scanned code's prefix
     * can switch it between 1 and 2 in onActivityResult.
     */
    private int payType = 2;
    private ImageView iv_add;   // 菜单按钮
    private RelativeLayout relativeLayout_title;
    private LinearLayout layout_webview;  // webView
    private ProgressBar progressBar;  //进度条
    /**
     * Guards the one-time setup and page load of the charging-standard WebView.
     */
    private boolean flag_web_firstload = true;//web第一次创建

    /**
     * Request code for scanning a payment code; its result is handled in onActivityResult.
     */
    public static final int REQUEST_CODE = 111;
    /**
     * Request code for scanning a coupon; its result is traded with paytype 4.
     */
    public static final int REQUEST_CODE_JUAN = 112;
    /**
     * Has the value 1, the same request code startScan uses for the camera permission, so its case
     * in onRequestPermissionsResult opens the payment scanner.
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 1;
    private PopupWindow popupWindow;

    /**
     * Camera permission checked before either scanner opens.
     */
    private static String[] permission = {Manifest.permission.CAMERA};
    /**
     * Storage permissions requested in unpaid mode under request code 2.
     */
    private static String[] permission_read = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Non-null selects the unpaid mode. Every reload path branches on it to pick the right loader.
     */
    private AppToBePaidBean appToBePaidBean = null;
    /**
     * Request body for the unpaid detail, built only in unpaid mode and reused by every reload in
     * that mode.
     */
    private JSONObject json_con = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // Registers the activity with AppManager's activity list.
        AppManager.getAppManager().addActivity(this);

        appToBePaidBean = (AppToBePaidBean) getIntent().getSerializableExtra("appToBePaidBean");
        if (appToBePaidBean != null) {
            // Request code 2 ties the grant result to a second getUnpaidDetail call in
            // onRequestPermissionsResult.
            PermissionUtils.checkAndApplyfPermissionActivity(this, this, permission_read, 2);
            userInfoBean = MyApplication.getInstance().getUserInfoBean();
            // initBoth must run before the adapter is built, because it creates payInfoList and
            // finds the list view.
            initBoth();  //实例化控件及其他
            payInfoAdapter = new PayInfoAdapter(this, payInfoList, 1);
            payInfo_listview.setAdapter(payInfoAdapter);
            // The finish-rescue button is hidden in unpaid mode; it gets no click listener here.
            continue_recuse.setVisibility(View.INVISIBLE);
            unpaidDetailModuleImpl = new UnpaidDetailModuleImpl(this);
            // Identifies the record by rescued car id and event id, along with the current user.
            json_con = new JSONObject();
            json_con.put("rescuedCarId", appToBePaidBean.getF_id());
            json_con.put("eventId", appToBePaidBean.getF_eventid());
            json_con.put("userInfoBean", userInfoBean);
            unpaidDetailModuleImpl.getUnpaidDetail(json_con.toString());
        } else {
            // Order matters here. initView loads eventInfoBean and carAndUserlist from
            // MyApplication, and initBaseInfo then reads them.
            initBoth();
            initView();
            initBaseInfo();
        }
    }

    /**
     * Pulls the current event, user and rescue crew from MyApplication. It requests the pay list
     * only when at least one rescued vehicle exists; otherwise it shows a toast and the list stays
     * empty.
     */
    private void initView() {
        payInfoAdapter = new PayInfoAdapter(this, payInfoList, 2);
        payInfo_listview.setAdapter(payInfoAdapter);
        eventInfoBean = MyApplication.getInstance().getEventInfoBean();
        userInfoBean = MyApplication.getInstance().getUserInfoBean();
        carAndUser = MyApplication.getInstance().getCarAndUser();
        carAndUserlist = MyApplication.getInstance().getCarAndUserList();
        rescuedCarList = MyApplication.getInstance().getRescuedCarList();
        continue_recuse.setOnClickListener(this);//绑定按钮

        if (rescuedCarList != null && rescuedCarList.size() > 0) {
            f2FPayModule.getPayInfo(eventInfoBean.getF_eventid());
        } else {
            ToastUtils.showLongToast(this, "未添加被救援车辆");
        }
    }

    /**
     * Binds the views and creates the objects both modes need: the pull-to-refresh layout, the
     * charging-standard web panel, the menu button, payInfoList and F2FPayModule.
     */
    private void initBoth() {
        layout = findViewById(R.id.swipe_swipe);
        layout.setOnRefreshListener(this);
        layout.setRefreshStyle(0);
        layout_webview = findViewById(R.id.layout_webview);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        iv_add = findViewById(R.id.iv_add);
        relativeLayout_title = findViewById(R.id.relativeLayout_title);
        iv_add.setOnClickListener(this);

        payInfo_listview = findViewById(R.id.payInfo_listview);
        payInfoList = new ArrayList<>();
        continue_recuse = findViewById(R.id.continue_recuse);
        f2FPayModule = new F2FPayModule(this);
    }

    /**
     * Fills the event header from eventInfoBean and carAndUserlist. Both must already be set,
     * either by initView or by getUnpaidDetail from the server reply.
     */
    private void initBaseInfo() {
        plate = findViewById(R.id.plate);
        time = findViewById(R.id.time);
        e_name = findViewById(R.id.e_name);
        r_user = findViewById(R.id.r_user);
        //实例化数据
        time.setText(TimeUtils.date2String(eventInfoBean.getF_createtime(), TimeUtils.DEFAULT_SDF));
        // Splits the event name on runs of whitespace and drops the first word. For example, "X Y
        // Z" becomes "Y Z", and a one-word name gives an empty label.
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


        e_name.setText(sbf.toString());
        String t_plate = "";
        //设置车牌号
        StringBuffer sbffer = new StringBuffer();
        // Only the last entry's plate survives in t_plate, while every entry's user name is
        // appended with a trailing space.
        for (EventRescueUser user : carAndUserlist) {
            t_plate = user.getF_rescue_carnumber();
            // A non-empty plate is upper-cased and split after two characters: "ab1234" gives
            // prefix "AB" and rest "1234", shown as "AB•1234". Because replace removes every
            // occurrence of the prefix, "AB1AB" gives "AB•1". Without a plate, the car number is
            // shown as is.
            if (user.getF_rescue_plate() != null && !"".equals(user.getF_rescue_plate())) {
                String temp_char = user.getF_rescue_plate().toUpperCase();
                String temp_pre = temp_char.substring(0, 2);
                String temp_h = temp_char.replace(temp_pre, "");
                t_plate = temp_pre + "•" + temp_h;
            }

            sbffer.append(user.getF_rescue_username() + " ");
        }

        plate.setText(" " + t_plate + " ");
        r_user.setText(sbffer.toString());

    }

    /**
     * Handles the back arrow, the menu button, the finish-rescue button and the popup rows. The
     * popup rows are bound in showPopupWindow, so popupWindow is set by the time they fire.
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            // Back first closes the charging-standard panel and restores the menu button; only
            // when the panel is closed does it finish the activity.
            case R.id.img_back:
                if (layout_webview.getVisibility() == View.VISIBLE) {
                    layout_webview.setVisibility(View.GONE);
                    iv_add.setVisibility(View.VISIBLE);
                } else {
                    finish();
                }
                break;
            case R.id.iv_add:
                showPopupWindow(iv_add);
                break;
            case R.id.continue_recuse: //结束清障
                // The action is logged before the evaluation screen opens.
                f2FPayModule.insertLog(userInfoBean.getUserId(), "结束清障");
                Intent intent = new Intent(F2FPayActivity.this, RecuseEvaluationActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_qrcode: //二维码
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                qrCodeDialog = new QrCodeDialog();
                qrCodeDialog.show(getSupportFragmentManager(), "qrCodeDialog");
                break;
            case R.id.rl_lxdd: //联系调度
                // Dials the area code plus number of the first dispatch entry on the user's
                // record. The popup is dismissed only when userInfoBean is present.
                if(userInfoBean != null){
                    List<PubRoadToPhoneBean> list = userInfoBean.getPubRoadToPhoneList();
                    if(list != null && list.size() > 0){
                        PubRoadToPhoneBean pubRoadToPhoneBean = list.get(0);
                        PhoneUtils.dial(this, pubRoadToPhoneBean.getF_vc_areacode() + pubRoadToPhoneBean.getF_vc_phonenumber());
                    }else{
                        ToastUtils.showLongToast(this, "未能获取调度中心号码");
                    }
                    popupWindow.dismiss();
                }

                break;
            case R.id.rl_dsr:  //当事人
                // This row is only shown when the caller phone exists; after dialing, the call is
                // logged through HttpLog.
                if (eventInfoBean.getF_vc_fromphonenum() != null && !eventInfoBean.getF_vc_fromphonenum().equals("")) {
                    PhoneUtils.dial(F2FPayActivity.this,
                            eventInfoBean.getF_vc_fromphonenum());
                    HttpLog.insertLog(userInfoBean.getUserId(),F2FPayActivity.this);
                } else {
                    ToastUtils.showLongToast(this, "未能获取当事人号码");
                }
                popupWindow.dismiss();
                break;
            case R.id.rl_sfbz: //收费标准
                // The page is loaded only on the first open, and later opens just show the
                // existing WebView. The menu button is hidden while the panel is up and brought
                // back by back navigation.
                if (layout_webview.getVisibility() == View.GONE) {
                    if (flag_web_firstload) {
                        webView.setWebChromeClient(new MyWebCromeClient());
                        webView.loadUrl(HttpConfig.serverUrl(QrCodeDialog.CHARGING_STANDARD_URL));
                        webView.getSettings().setSupportZoom(true);  //设置支持缩放
                        flag_web_firstload = false;
                    }
                    layout_webview.setVisibility(View.VISIBLE);
                    popupWindow.dismiss();
                    iv_add.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    /**
     * Drives progressBar from page-load progress and hides it at 100. Since the page loads only
     * once, the bar is not shown again.
     */
    private class MyWebCromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                //加载完毕进度条消失
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setProgress(newProgress);
                //更新进度
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Builds a fresh menu popup on each tap and keeps it in popupWindow so the row handlers in
     * onClick can dismiss it. The party-call row is shown and bound only when the event has a
     * caller phone number.
     */
    private void showPopupWindow(View view) {
        //自定义布局layout
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // yOffset is the vertical distance below the visible frame top plus the title bar.
        // xOffset (6dp), with Gravity.RIGHT, is an inset from the right edge.
        int yOffset = frame.top + relativeLayout_title.getHeight() + Dp2Dx(this, 0.0f);
        // At density 2.0 this is (int)(12.0 + 0.5) = 12 pixels.
        int xOffset = Dp2Dx(this, 6.0f);

        //1、加载布局文件
        @SuppressLint("InflateParams") View popView = getLayoutInflater().inflate(R.layout.menu_popup_sfbz, null);
        //2、获取到建议的控件
        RelativeLayout rl_sfbz = popView.findViewById(R.id.rl_sfbz);
        RelativeLayout rl_lxdd = popView.findViewById(R.id.rl_lxdd);
        RelativeLayout rl_dsr = popView.findViewById(R.id.rl_dsr);
        RelativeLayout layout_qrcode = popView.findViewById(R.id.layout_qrcode);
        //设置按钮点击事件
        if (eventInfoBean != null && eventInfoBean.getF_vc_fromphonenum() != null && !eventInfoBean.getF_vc_fromphonenum().equals("")) {  //如果没有当事人号码，隐藏按钮
            rl_dsr.setVisibility(View.VISIBLE);
            rl_dsr.setOnClickListener(this);
        } else {
            rl_dsr.setVisibility(View.GONE);
        }

        rl_lxdd.setOnClickListener(this);
        rl_sfbz.setOnClickListener(this);
        layout_qrcode.setOnClickListener(this);
        //3、创建一个popwindow
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //给popwindow设置一个透明背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //让popwindow的内容获取焦点
        popupWindow.setFocusable(true);
        // The transparent background together with outside-touchable lets a tap outside the popup
        // dismiss it.
        popupWindow.setOutsideTouchable(true);

        //设置popwindow的出场动画
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);

        //4、将布局显示在指定的位置
        popupWindow.showAtLocation(view, Gravity.RIGHT | Gravity.TOP, xOffset, yOffset);
    }

    /**
     * Converts dp to pixels, rounding to the nearest whole pixel. For example, 6dp at density 1.5
     * gives (int)(9.0 + 0.5) = 9.
     */
    public int Dp2Dx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Receives scanner results. In the extras, result_type 1 carries the decoded text in
     * result_string, and 2 means decoding failed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("wc", "1111111111111111111111111111111111111111");
        if (requestCode == REQUEST_CODE) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle.getInt("result_type") == 1) {
                    JSONObject json;
                    String result = bundle.getString("result_string");
                    // A payment code must be 18 characters, and its first two characters choose
                    // the channel. "28…" sets payType 2 and "10" to "15" set payType 1, the values
                    // startScan labels 支付宝收款 and 微信收款. Any other prefix stops with a toast before
                    // any trade.
                    if (StringUtils.length(result) == 18) {
                        String temp = result.substring(0, 2);
                        if (temp.equals("28")) {
                            payType = 2;
                        } else if (temp.equals("10") || temp.equals("11") || temp.equals("12") || temp.equals("13") || temp.equals("14") || temp.equals("15")) {
                            payType = 1;
                        } else {
                            Toast.makeText(F2FPayActivity.this, "请扫描微信或支付宝付款码", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // setConditionjson reads payType, so payType must be set before this call.
                        json = setConditionjson(result);
                        f2FPayModule.doTrade(json);
                    } else {
                        Toast.makeText(F2FPayActivity.this, "请扫描微信或支付宝付款码", Toast.LENGTH_LONG).show();
                    }
                } else if (bundle.getInt("result_type") == 2) {
                    Toast.makeText(F2FPayActivity.this, "解析二维码失败", Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == REQUEST_CODE_JUAN) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle.getInt("result_type") == 1) {
                    // The scanned coupon text becomes the authcode, and paytype is forced to 4
                    // after setConditionjson, overriding the 0 or payType it wrote.
                    JSONObject json = setConditionjson(bundle.getString("result_string"));
                    json.put("paytype", 4);
                    f2FPayModule.doTrade(json);

                } else if (bundle.getInt("result_type") == 2) {
                    Toast.makeText(F2FPayActivity.this, "解析二维码失败", Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    /**
     * Stops the refresh spinner and closes an open calculator whether or not the call failed. On
     * success it replaces the list contents in place, so the adapter's list stays the same
     * instance.
     */
    @Override
    public void initPayInfoBack(List<AppPayInfoPZBean> payList, boolean errFlag) {
        layout.setRefreshing(false);
        if (calculatorDialog != null && calculatorDialog.isVisible()) {
            calculatorDialog.dismiss();
        }
        if (!errFlag) {
            payInfoList.clear();
            payInfoList.addAll(payList);
            payInfoAdapter.refressView();
        }
    }

    @Override
    public void dotrade(AppPayInfoPZBean appPayInfoBean, int index) {
        selectedIndex = index;
        if (appPayInfoBean != null) {
            switch (appPayInfoBean.getPayresult()) {
                case -1: //待付款
                    showMsgDialog(appPayInfoBean);
                    break;
                case 0: //待确认
                    // Sends the row's unitid, worknum and paytype plus the user's deptid; the
                    // reply comes back through doQueryCallBack.
                    AppPayInfoPZBean bean = payInfoList.get(selectedIndex);
                    f2FPayModule.getPayState(bean.getUnitid(), bean.getWorknum(),
                            bean.getPaytype(), userInfoBean.getDeptid());
                    break;
                case 1: //待发送
                    ToastUtils.showLongToast(this, "发送票据");
                    break;
                case 2: //已发送
                    showMsgDialog(appPayInfoBean);
                    break;
                case 3: //已签字
                    showMsgDialog(appPayInfoBean);
                    break;
            }
        }
    }

    @Override
    public void doCalculator(AppPayInfoPZBean appPayInfoBean, int index) {
        if (appPayInfoBean.getPayresult() == -1) {
            selectedIndex = index;
            showCalculatorDialog(appPayInfoBean);
        }
    }

    @Override
    public void getCalculatorMap(Map map, boolean isAuto) {
        if (isAuto) {
            if (map != null) {
                if ((int) map.get("code") == 0) {
                    calculatorDialog.intelligentMileageAndPrice(Double.parseDouble(map.get
                                    ("mileage").toString()),
                            StringUtils.double2dou(map.get("price").toString()));
                } else {
                    ToastUtils.showLongToast(getApplicationContext(), (map.get("errmsg")).toString());
                }
            } else {
                calculatorDialog.initCheckBox();
            }
        } else {
            if ((int) map.get("code") == 0) {
            }
        }
    }

    @Override
    public void dotradeCallBack(JSONObject json, String res) {
        if (paySureDialog != null && paySureDialog.isVisible()) {
            paySureDialog.dismiss();
        }
        if (json != null) {

            //刷新
            Bundle bundle = new Bundle();
            // The amount is captured from the selected row before any reload is requested.
            bundle.putDouble("price", payInfoList.get(selectedIndex).getPayment());
            JSONArray jsonarray = json.getJSONArray("paylist");
            List<AppPayInfoPZBean> aplist = JSONObject.parseArray(jsonarray.toJSONString(), AppPayInfoPZBean.class);
            // The reload runs only when paylist parses to a list; the parsed rows themselves are
            // not used here.
            if (aplist != null) {
                if (appToBePaidBean != null) {
                    unpaidDetailModuleImpl.getUnpaidDetail(json_con.toString());
                } else {
                    f2FPayModule.getPayInfo(eventInfoBean.getF_eventid());
                }
            }

            if (json.get("return_code").toString().equals("SUCCESS")) {

                Intent intent = new Intent(F2FPayActivity.this, F2FPaySuccessActivity.class);

                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("支付失败")
                        .setContentText(json.get("return_msg").toString())
                        .show();
            }
        } else {
            if (appToBePaidBean != null) {
                unpaidDetailModuleImpl.getUnpaidDetail(json_con.toString());
            } else {
                f2FPayModule.getPayInfo(eventInfoBean.getF_eventid());
            }
        }
    }

    @Override
    public void doQueryCallBack(JSONObject json) {
        if (json != null) {
            AppPayInfoPZBean bean = json.getJSONObject("payinfo").toJavaObject(AppPayInfoPZBean.class);
            payInfoList.set(selectedIndex, bean);
            payInfoAdapter.refressSingleView(selectedIndex, payInfo_listview);
            if (json.get("return_code").toString().equals("SUCCESS")) {
                Intent intent = new Intent(F2FPayActivity.this, F2FPaySuccessActivity.class);
                Bundle bundle = new Bundle();
                bundle.putDouble("price", bean.getPayment());
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                if (appToBePaidBean != null) {
                    unpaidDetailModuleImpl.getUnpaidDetail(json_con.toString());
                } else {
                    f2FPayModule.getPayInfo(eventInfoBean.getF_eventid());
                }
            }

        } else {
            if (appToBePaidBean != null) {
                unpaidDetailModuleImpl.getUnpaidDetail(json_con.toString());
            } else {
                f2FPayModule.getPayInfo(eventInfoBean.getF_eventid());
            }

        }
    }

    @Override
    public void updatePayInfoCallBack(boolean result) {
        if (result) {
            if (calculatorDialog != null) {
                calculatorDialog.dismiss();
            }
            showMsgDialog(payInfoList.get(selectedIndex));

        } else {
            ToastUtils.showLongToast(this, "保存失败");
        }
    }

    @Override
    public void delUnpay(String eventcarid) {
        DialogUtils.showdDoublelickPrompt(this, "提示", "确定删除?", "取消", "确定",
                new IOnClickListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        AppEventRescuedCarBean bean = new AppEventRescuedCarBean();
                        bean.setF_id(eventcarid);
                        bean.setF_pay_stu(1);
                        bean.setF_pay_delid(userInfoBean.getUserId());
                        f2FPayModule.delUnpay(JSONObject.toJSONString(bean));
                    }
                });
    }

    @Override
    public void delUnpayCallBack(boolean result) {
        if (result) {
            finish();
        } else {
            ToastUtils.showLongToast(this, "删除失败请重试");
        }
    }

    @Override
    public void getSecuritieByCarIdCallBack(AppPayInfoPZBean appPayInfoBean, String couponId) {
        paySureDialog = new PaySureDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("payInfo", appPayInfoBean);
        bundle.putString("couponId", couponId); //券Id
        paySureDialog.setArguments(bundle);
        paySureDialog.show(getSupportFragmentManager(), "paySureDialog");
        paySureDialog.setPaySureDialogListener(this);
    }

    /**
     * Shows no dialog itself. It starts the coupon lookup, whose reply opens PaySureDialog in
     * getSecuritieByCarIdCallBack.
     */
    private void showMsgDialog(AppPayInfoPZBean appPayInfoBean) {
        f2FPayModule.getSecuritieByCar(appPayInfoBean); //获取券list
    }

    /**
     * Creates a new dialog each time and keeps it in calculatorDialog so later callbacks can fill
     * or dismiss it.
     */
    private void showCalculatorDialog(AppPayInfoPZBean appPayInfoBean) {
        calculatorDialog = new CalculatorDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("payInfo", appPayInfoBean);
        calculatorDialog.setArguments(bundle);
        calculatorDialog.show(getSupportFragmentManager(), "calculatorDialog");
        calculatorDialog.setCalculatorDialogListener(this);
    }

    @Override
    public void startScan(int pay_type) {
        payType = pay_type;
        boolean flag;
        if (payType == 1 || payType == 2) {
            // A true result opens the scanner now. Otherwise the grant arrives in
            // onRequestPermissionsResult under code 1 and the scanner opens there.
            flag = PermissionUtils.checkAndApplyfPermissionActivity(this, this, permission, 1);
            if (flag) {
                Intent intent = new Intent(F2FPayActivity.this, CaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        } else if (payType == 3) {
            JSONObject json = setConditionjson("");
            f2FPayModule.doTrade(json);
        } else if (payType == 4) {
            // Same pattern as above, but under code 3, which leads to the coupon scanner.
            flag = PermissionUtils.checkAndApplyfPermissionActivity(this, this, permission, 3);
            if (flag) {
                Intent intent = new Intent(F2FPayActivity.this, CaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE_JUAN);
            }
        }
        // Each channel is logged with its label; an unknown value logs an empty label.
        String pay_str = "";
        switch (pay_type) {
            case 1:
                pay_str = "微信收款";
                break;
            case 2:
                pay_str = "支付宝收款";
                break;
            case 3:
                pay_str = "现金收款";
                break;
            case 4:
                pay_str = "劵支付";
                break;
        }
        f2FPayModule.insertLog(userInfoBean.getUserId(), pay_str);
    }

    @Override
    public void payByJuanId(String juanId) {
        JSONObject json = setConditionjson(juanId);
        json.put("paytype", 4);
        f2FPayModule.doTrade(json);
    }

    @Override
    public void intelligentCalculate(AppPayInfoPZBean appPayInfoBean, double mileage) {
        f2FPayModule.intelligentCalculate(setConditionMap(appPayInfoBean, mileage), true);
    }

    @Override
    public void updateAppPayInfo(String phone_num, double mileage, double price) {
        pzPayInfoList = new ArrayList<>();
        pzPayInfoList.addAll(payInfoList);
        pzPayInfoList.get(selectedIndex).setPayment(price);
        pzPayInfoList.get(selectedIndex).setMileage(mileage);
        pzPayInfoList.get(selectedIndex).setContact(phone_num);
        payInfoList.clear();
        payInfoList.addAll(pzPayInfoList);
        payInfoAdapter.refressSingleView(selectedIndex, payInfo_listview);
        AppEventRescuedCarBean bean = new AppEventRescuedCarBean();
        bean.setF_id(payInfoList.get(selectedIndex).getEventcarid());
        bean.setF_mileage(mileage);
        bean.setF_mobile(phone_num);
        bean.setF_money(price);
        f2FPayModule.updatePayInfo(JSONObject.toJSONString(bean));
    }

    @Override
    public void onRefresh() {
        if (appToBePaidBean != null) {
            unpaidDetailModuleImpl.getUnpaidDetail(json_con.toString());
        } else {
            f2FPayModule.getPayInfo(eventInfoBean.getF_eventid());
        }
    }

    /**
     * Query map of vehicle type, event id and user id for a calculation without mileage.
     */
    private Map<String, Object> setCondition(int licensetype) {
        Map<String, Object> map = new HashMap<>();
        map.put("rescuedCarType", licensetype);
        map.put("eventId", eventInfoBean.getF_eventid());
        map.put("userId", userInfoBean.getUserId());
        return map;
    }

    /**
     * Integer.parseInt throws NumberFormatException when the row's licensetype is not a
     * whole-number string.
     */
    private Map<String, Object> setConditionMap(AppPayInfoPZBean appPayInfoBean, double mileage) {
        Map<String, Object> map = new HashMap<>();
        map.put("rescuedCarType", Integer.parseInt(appPayInfoBean.getLicensetype()));
        map.put("eventId", eventInfoBean.getF_eventid());
        map.put("userId", userInfoBean.getUserId());
        map.put("mileage", mileage);
        return map;
    }

    /**
     * Builds the trade request from the event, the user, the selected row and the rescue crew.
     * selectedIndex, eventInfoBean, userInfoBean and carAndUser must all be set, and eventtype is
     * parsed from the event's type id as an int.
     */
    private JSONObject setConditionjson(String result) {
        JSONObject json = new JSONObject();
        json.put("eventid", eventInfoBean.getF_eventid());
        json.put("eventtype", Integer.parseInt(eventInfoBean.getF_typeid()));
        json.put("eventname", eventInfoBean.getF_eventname());
        json.put("eventtime", TimeUtils.date2String(eventInfoBean.getF_createtime(), TimeUtils.DEFAULT_SDF));
        json.put("roadid", eventInfoBean.getF_vc_roadid());
        json.put("position", eventInfoBean.getF_str_position());
        json.put("positionbm", eventInfoBean.getF_str_mileage());
        json.put("unitid", userInfoBean.getUnitid());
        json.put("unitname", userInfoBean.getUnitname());
        json.put("sectioncenterid", eventInfoBean.getF_sectioncenterid());
        json.put("sectioncentername", eventInfoBean.getF_sectioncentername());
        json.put("eventcarid", payInfoList.get(selectedIndex).getEventcarid());
        json.put("licenseplate", payInfoList.get(selectedIndex).getLicenseplate());
        json.put("category", payInfoList.get(selectedIndex).getCategory());
        json.put("licensetype", payInfoList.get(selectedIndex).getLicensetype());
        json.put("contact", payInfoList.get(selectedIndex).getContact());
        json.put("payment", payInfoList.get(selectedIndex).getPayment());
        // A non-empty code with isF_pay_usetxb set sends paytype 0 and the user id as
        // terminalcode. An empty code, as for cash, or the flag being off sends payType instead.
        if (!"".equals(result) && userInfoBean.isF_pay_usetxb()) {
            json.put("paytype", 0);
            json.put("terminalcode", userInfoBean.getUserId());
        } else {
            json.put("paytype", payType);
        }

        json.put("rescarid", carAndUser.getF_rescue_carid());
        json.put("respalte", carAndUser.getF_rescue_plate());
        json.put("rescarnumber", carAndUser.getF_rescue_carnumber());
        json.put("rescartype", carAndUser.getF_rescue_cartype());
        json.put("resuserid", carAndUser.getF_uid());
        json.put("mileage", payInfoList.get(selectedIndex).getMileage());
        json.put("depid", userInfoBean.getDeptid());
        json.put("depname", userInfoBean.getDeptname());
        json.put("createjopnum", userInfoBean.getUserId());
        json.put("createjopname", userInfoBean.getUsername());
        // Holds the scanned payment text, the coupon id, or an empty string for cash.
        json.put("authcode", result);
        json.put("orimileage", payInfoList.get(selectedIndex).getOrimileage());
        json.put("oripayment", payInfoList.get(selectedIndex).getOripayment());
        return json;
    }

    /**
     * Makes sure the list has one row per rescued vehicle. For a null input every vehicle gets a
     * new row; otherwise only vehicles whose id matches no row's eventcarid are added. The list is
     * then sorted by AppPayInfoPZBean's natural order.
     */
    private List<AppPayInfoPZBean> getPayListByCars(List<AppPayInfoPZBean> payList) {
        if (payList == null) {
            payList = new ArrayList<>();
            for (AppEventRescuedCarBean bean : rescuedCarList) {
                // New rows start unpaid (payresult -1) with zero payment and mileage and a fresh
                // UUID, copying event, unit and rescue crew data.
                AppPayInfoPZBean appPayInfoPZBean = new AppPayInfoPZBean();
                appPayInfoPZBean.setId(StringUtils.getUUID());
                appPayInfoPZBean.setCreatetime(null);
                appPayInfoPZBean.setEventid(eventInfoBean.getF_eventid());
                appPayInfoPZBean.setEventtype(Integer.parseInt(eventInfoBean.getF_typeid()));
                appPayInfoPZBean.setEventname(eventInfoBean.getF_eventname());
                appPayInfoPZBean.setEventtime(TimeUtils.date2String(eventInfoBean.getF_createtime(), TimeUtils.DEFAULT_SDF));
                appPayInfoPZBean.setUnitname(userInfoBean.getUnitname());
                appPayInfoPZBean.setUnitid(userInfoBean.getUnitid());
                appPayInfoPZBean.setSectioncenterid(eventInfoBean.getF_sectioncenterid());
                appPayInfoPZBean.setSectioncentername(eventInfoBean.getF_sectioncentername());
                appPayInfoPZBean.setEventcarid(bean.getF_id());
                appPayInfoPZBean.setLicenseplate(bean.getF_licenseplate());
                appPayInfoPZBean.setOwner("");
                appPayInfoPZBean.setCategory(bean.getF_category());
                appPayInfoPZBean.setLicensetype(String.valueOf(bean.getF_car_type()));
                appPayInfoPZBean.setContact(eventInfoBean.getF_vc_fromphonenum());
                appPayInfoPZBean.setPayment(0.0);
                appPayInfoPZBean.setPaytype(1);
                appPayInfoPZBean.setPayresult(-1);
                appPayInfoPZBean.setIsbill(1); //是否发送电子票据
                appPayInfoPZBean.setBilladdress("");
                appPayInfoPZBean.setRescarid(carAndUser.getF_rescue_carid());
                appPayInfoPZBean.setRespalte(carAndUser.getF_rescue_plate());
                appPayInfoPZBean.setRescarnumber(carAndUser.getF_rescue_carnumber());
                appPayInfoPZBean.setRescartype(String.valueOf(carAndUser.getF_rescue_cartype()));
                appPayInfoPZBean.setResuserid(carAndUser.getF_uid());
                appPayInfoPZBean.setMileage(0.0);
                appPayInfoPZBean.setDepname(userInfoBean.getDeptname());
                appPayInfoPZBean.setDepid(userInfoBean.getDeptid());
                appPayInfoPZBean.setCreatejopnum(userInfoBean.getUserId());
                appPayInfoPZBean.setWorknum("");
                appPayInfoPZBean.setDest("");
                payList.add(appPayInfoPZBean);
            }
        } else {
            for (AppEventRescuedCarBean bean : rescuedCarList) {
                boolean isHave = false;
                for (AppPayInfoPZBean paBean : payList) {
                    // Matching uses equals on eventcarid, so each existing row must carry a
                    // non-null eventcarid.
                    if (paBean.getEventcarid().equals(bean.getF_id())) {
                        isHave = true;
                        break;
                    }
                }
                if (!isHave) {
                    AppPayInfoPZBean appPayInfoPZBean = new AppPayInfoPZBean();
                    appPayInfoPZBean.setId(StringUtils.getUUID());
                    appPayInfoPZBean.setCreatetime(null);
                    appPayInfoPZBean.setEventid(eventInfoBean.getF_eventid());
                    appPayInfoPZBean.setEventtype(Integer.parseInt(eventInfoBean.getF_typeid()));
                    appPayInfoPZBean.setEventname(eventInfoBean.getF_eventname());
                    appPayInfoPZBean.setEventtime(TimeUtils.date2String(eventInfoBean.getF_createtime(), TimeUtils.DEFAULT_SDF));
                    appPayInfoPZBean.setUnitname(userInfoBean.getUnitname());
                    appPayInfoPZBean.setUnitid(userInfoBean.getUnitid());
                    appPayInfoPZBean.setSectioncenterid(eventInfoBean.getF_sectioncenterid());
                    appPayInfoPZBean.setSectioncentername(eventInfoBean.getF_sectioncentername());
                    appPayInfoPZBean.setEventcarid(bean.getF_id());
                    appPayInfoPZBean.setLicenseplate(bean.getF_licenseplate());
                    appPayInfoPZBean.setOwner("");
                    appPayInfoPZBean.setCategory(bean.getF_category());
                    appPayInfoPZBean.setLicensetype(String.valueOf(bean.getF_car_type()));
                    appPayInfoPZBean.setContact(eventInfoBean.getF_vc_fromphonenum());
                    appPayInfoPZBean.setPayment(0.0);
                    appPayInfoPZBean.setPaytype(1);
                    appPayInfoPZBean.setPayresult(-1);
                    appPayInfoPZBean.setIsbill(1); //是否发送电子票据
                    appPayInfoPZBean.setBilladdress("");
                    appPayInfoPZBean.setRescarid(carAndUser.getF_rescue_carid());
                    appPayInfoPZBean.setRespalte(carAndUser.getF_rescue_plate());
                    appPayInfoPZBean.setRescarnumber(carAndUser.getF_rescue_carnumber());
                    appPayInfoPZBean.setRescartype(String.valueOf(carAndUser.getF_rescue_cartype()));
                    appPayInfoPZBean.setResuserid(carAndUser.getF_uid());
                    appPayInfoPZBean.setMileage(0.0);
                    appPayInfoPZBean.setDepname(userInfoBean.getDeptname());
                    appPayInfoPZBean.setDepid(userInfoBean.getDeptid());
                    appPayInfoPZBean.setCreatejopnum(userInfoBean.getUserId());
                    appPayInfoPZBean.setWorknum("");
                    appPayInfoPZBean.setDest("");
                    payList.add(appPayInfoPZBean);

                }
            }
        }
        Collections.sort(payList);
        return payList;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        if (layout_webview.getVisibility() == View.VISIBLE) {
            layout_webview.setVisibility(View.GONE);
            iv_add.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void getUnpaidDetail(JSONObject json) {
        layout.setRefreshing(false);
        if (json != null) {
            if (json.getJSONArray("carAndUserlist") != null) {
                String str = json.getJSONArray("carAndUserlist").toJSONString();
                carAndUserlist = JSONArray.parseArray(str, EventRescueUser.class);
                // Takes the first entry whose isloginuser is "1". If none matches, carAndUser
                // keeps its earlier value.
                for (EventRescueUser appEventRescueUserBean : carAndUserlist) {
                    if (appEventRescueUserBean.getF_rescue_isloginuser() != null) {
                        if (appEventRescueUserBean.getF_rescue_isloginuser().equals("1")) {
                            carAndUser = appEventRescueUserBean;
                            break;
                        }
                    }
                }

            }
            if (json.get("eventInfoBean") != null) {
                eventInfoBean = JSONObject.toJavaObject(json.getJSONObject("eventInfoBean"), EventInfoBean.class);
                payInfoAdapter.setBean(eventInfoBean);
                initBaseInfo();
            }
            // The list is reduced to this one row.
            if (json.get("appPayInfoPZBean") != null) {
                AppPayInfoPZBean bean = JSONObject.toJavaObject(json.getJSONObject("appPayInfoPZBean"), AppPayInfoPZBean.class);
                payInfoList.clear();
                payInfoList.add(bean);
                payInfoAdapter.refressView();
            }
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionUtils.checkPermission(grantResults)) {
            switch (requestCode) {
                case REQUEST_EXTERNAL_STORAGE:
                    Intent intent = new Intent(F2FPayActivity.this, CaptureActivity.class);
                    startActivityForResult(intent, REQUEST_CODE);
                    break;
                case 2:
                    unpaidDetailModuleImpl.getUnpaidDetail(json_con.toString());
                    break;
                case 3:
                    Intent intent1 = new Intent(F2FPayActivity.this, CaptureActivity.class);
                    startActivityForResult(intent1, REQUEST_CODE_JUAN);
                    break;
            }
        } else {
            PermissionUtils.showPermissionsToast(this, permissions);
        }
    }
}
