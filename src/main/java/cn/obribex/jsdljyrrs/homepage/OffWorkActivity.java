/*
 * The on-duty home screen lists the rescue events for the user's road centre and starts the GPS
 * report service. onCreate builds the views from the user held by MyApplication and starts the
 * service. onStart and pull-to-refresh both ask IOffWorkModule for events, and the module answers
 * through the IWorkView callbacks getEventList and getEventListErr. Tapping an event stores it and
 * asks whether it has been accepted; getAcceptStu then opens the rescue screen or the accept
 * screen. An overflow popup leads to event creation, severe-weather creation, a QR code, unpaid
 * orders and the protocol pages. Back asks for confirmation before stopping the service and ending
 * the process.
 */
package cn.obribex.jsdljyrrs.homepage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import cn.obribex.jsdljyrrs.severeweather.SwTypeActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obribex.jsdljyrrs.BaseActivity;
import cn.obribex.jsdljyrrs.R;
import cn.obribex.jsdljyrrs.beans.EventInfoBean;
import cn.obribex.jsdljyrrs.beans.UserInfoBean;
import cn.obribex.jsdljyrrs.eventinfo.AcceptRecuseActivity;
import cn.obribex.jsdljyrrs.eventinfo.module.ISynUserAndCarModule;
import cn.obribex.jsdljyrrs.homepage.module.IOffWorkModule;
import cn.obribex.jsdljyrrs.homepage.module.impl.OffWorkModuleImpl;
import cn.obribex.jsdljyrrs.homepage.view.IWorkView;
import cn.obribex.jsdljyrrs.homepage.widget.EventListAdapter;
import cn.obribex.jsdljyrrs.homepage.widget.QrCodeDialog;
import cn.obribex.jsdljyrrs.login.PrivacyServicesWebActivity;
import cn.obribex.jsdljyrrs.reccuse.RecuseActivity;
import cn.obribex.jsdljyrrs.service.GpsTcpReportService;
import cn.obribex.jsdljyrrs.severeweather.SwRescueActivity;
import cn.obribex.jsdljyrrs.utils.DialogUtils;
import cn.obribex.jsdljyrrs.utils.IOnClickListener;
import cn.obribex.jsdljyrrs.utils.MyApplication;
import cn.obribex.jsdljyrrs.utils.ServiceUtils;

import com.baoyz.widget.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

//首页-待命中

public class OffWorkActivity extends BaseActivity implements PullRefreshLayout.OnRefreshListener, IWorkView, AdapterView.OnItemClickListener, View.OnClickListener {

    //待命
    private Button offworkbutton;
    //出警列表
    private ListView event_listview;
    /**
     * Wraps meventList itself, so the list is changed in place and the adapter is then told to
     * redraw.
     */
    private EventListAdapter eventListAdapter;
    /**
     * Created once in initViews and never replaced, because the adapter keeps this exact instance.
     */
    private List<EventInfoBean> meventList = null;
    private PullRefreshLayout layout;

    private IOffWorkModule offWorkModule;
    private ISynUserAndCarModule synUserAndCarModule;

    private String roadCenterId = "";
    private TextView toolbar_title;
    private ImageView iv_add;
    private RelativeLayout rl_title;

    private UserInfoBean userInfoBean = null;
    /**
     * The last tapped event; getAcceptStu reads its type, so onItemClick must set it before the
     * acceptance result arrives.
     */
    private EventInfoBean eventInfoBean = null;

    TextView icon_red;
    TextView text;
    ImageView iv_2;


    private QrCodeDialog qrCodeDialog;
    /**
     * The most recent overflow popup; every popup menu action dismisses it first if it is still
     * showing.
     */
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_off_work);
        // initViews must come first: onStart and onRefresh use offWorkModule and userInfoBean,
        // which are set there.
        initViews();
        startService();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The severe-weather type list opens; super is still called so default menu handling runs
        // as well.
        if (item.getItemId() == R.id.menu_sw_type) {
            startActivity(new Intent(this, SwTypeActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, so the list reloads after returning from any
        // opened screen.
        offWorkModule.getEventList(roadCenterId, userInfoBean.getWorkType());
    }

    void initViews() {
        meventList = new ArrayList<>();
        userInfoBean = MyApplication.getInstance().getUserInfoBean();
        roadCenterId = userInfoBean.getRoadCenterId();
        // The module gets this activity as its view and reports results back through the IWorkView
        // callbacks.
        offWorkModule = new OffWorkModuleImpl(this);
        offworkbutton = findViewById(R.id.offworkbutton);
        event_listview = findViewById(R.id.swipe_listView);


        iv_add = findViewById(R.id.iv_add);
        rl_title = findViewById(R.id.rl_title);
        event_listview.setOnItemClickListener(this);
        iv_add.setOnClickListener(this);
        eventListAdapter = new EventListAdapter(this, meventList);
        event_listview.setAdapter(eventListAdapter);
        layout = findViewById(R.id.swipe_swipe);
        layout.setOnRefreshListener(this);
        // Style 0 is passed straight to PullRefreshLayout.
        layout.setRefreshStyle(0);
    }

    @Override
    public void onClick(View v) {
        // Handles iv_add and the items of the popup inflated in popupOverflowMenu, which all
        // register this activity as their listener.
        switch (v.getId()) {
            case R.id.iv_add:
                popupOverflowMenu(iv_add);
                break;
            case R.id.offworkbutton:
                // Disabled to block repeated requests; offworkcallback enables it again only when
                // the reply lacks "success".
                offworkbutton.setClickable(false);
                offWorkModule.offWork();
                break;
            case R.id.layout_create:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Intent intent = new Intent(this, CreateEventActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_bw_create:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                CreateSevereWeaActivity.newIntence(this);
                break;
            case R.id.layout_qrcode:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                qrCodeDialog = new QrCodeDialog();
                qrCodeDialog.show(getSupportFragmentManager(), "qrCodeDialog");
                break;
            case R.id.alpha_bt:
                // This entry starts the next screen before dismissing the popup; the other entries
                // dismiss first, but both steps happen either way.
                UnpaidActivity.newIntence(this);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                break;
            case R.id.layout_userprotocol:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                startActivity(new Intent(this, PrivacyServicesWebActivity.class));
                break;
            // Opens the same PrivacyServicesWebActivity as the user-protocol entry, with no extras
            // to tell them apart.
            case R.id.layout_yszc:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                startActivity(new Intent(this, PrivacyServicesWebActivity.class));
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key, super.onKeyDown is skipped and false is returned, so the screen is
        // left only through the dialog's confirm button.
        boolean isInterceptBack = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DialogUtils.showdDoublelickPrompt(this, "提示", "确定退出?", "取消", "确定", new IOnClickListener() {
                @Override
                public void onConfirm() {
                    // The GPS report service is stopped only if it is running, and before finish,
                    // because the process ends right after.
                    if (ServiceUtils.isServiceRunning(OffWorkActivity.this, GpsTcpReportService.class.getName())) {
                        ServiceUtils.stopService(OffWorkActivity.this, GpsTcpReportService.class.getName());
                    }
                    finish();
                    // Ends the whole process, not just this activity.
                    System.exit(0);
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            isInterceptBack = super.onKeyDown(keyCode, event);
        }
        return isInterceptBack;
    }


    /**
     * 下拉
     */
    @Override
    public void onRefresh() {
        offWorkModule.getEventList(roadCenterId, userInfoBean.getWorkType());
    }


    @Override
    public void getEventList(List<EventInfoBean> eventList) {
        // The list is cleared before adding, so a null result leaves an empty list rather than
        // stale events.
        meventList.clear();
        if (eventList != null) {
            meventList.addAll(eventList);
        }
        eventListAdapter.refressView();
        // The refresh spinner is stopped on success here and on failure in getEventListErr.
        layout.setRefreshing(false);
    }

    @Override
    public void getEventListErr(Exception exception) {
        layout.setRefreshing(false);
    }

    @Override
    public void getAcceptStu(String res) {
        // Only the exact string "true" opens a rescue screen; any other reply opens
        // AcceptRecuseActivity.
        if (res.equals("true")) {
            Class calss = RecuseActivity.class;
            if (this.eventInfoBean.getF_typeid().equals("4")) { //恶劣天气为4
                calss = SwRescueActivity.class;
            }
            Intent intent = new Intent(this, calss);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, AcceptRecuseActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void offworkcallback(String res) {
        // A substring test: any reply without "success" re-enables the button, and on success it
        // stays disabled.
        if (!res.contains("success")) {
            offworkbutton.setClickable(true);
        }
    }

    /**
     * 查看事件是否被接单
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The event is kept both in this field, for getAcceptStu, and in the MyApplication
        // singleton.
        eventInfoBean = meventList.get(position);
        MyApplication.getInstance().setEventInfoBean(eventInfoBean);
        offWorkModule.isAccepted(eventInfoBean.getF_eventid());
    }

    private void startService() {
        // The service starts only when it is not running yet, so reopening this screen does not
        // start it twice.
        boolean flag = ServiceUtils.isServiceRunning(this, GpsTcpReportService.class.getName());
        if (!flag) {
            Intent intent = new Intent(this, GpsTcpReportService.class);
            // From Android 8.0 on, a background start needs startForegroundService, after which
            // the service must call startForeground within a few seconds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        } else {
        }
    }

    //自定义弹出对话框
    public void popupOverflowMenu(View view) {
        Rect frame = new Rect();
        // The top of the visible display frame is the status bar height used in yOffset.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // yOffset is the status bar height (frame.top) plus the title bar height, so the popup
        // opens just below the title. For example, 72 px + 144 px = 216 px.
        int yOffset = frame.top + rl_title.getHeight() + Dp2Dx(this, -0.0F);
        // About 6 dp from the right edge; at density 2.75 this is 16.5 + 0.5 = 17 px.
        int xOffset = Dp2Dx(this, 6.0F);

        //获取页面布局
        View popView = getLayoutInflater().inflate(R.layout.menu_popup, null);
        RelativeLayout button = popView.findViewById(R.id.alpha_bt);
        // Only with mobile pay enabled does the unpaid entry get its highlight, red badge and
        // click listener; otherwise tapping it does nothing.
        if (userInfoBean.isUseMobilePay()) { //启用pos
            text = popView.findViewById(R.id.text);
            text.setTextColor(getResources().getColor(R.color.popup_text));
            icon_red = popView.findViewById(R.id.icon_red);
            icon_red.setVisibility(View.VISIBLE);
            iv_2 = popView.findViewById(R.id.iv_2);
            iv_2.setImageDrawable(getResources().getDrawable(R.mipmap.unpaid));
            button.setOnClickListener(this);
        }

        RelativeLayout btn_create = popView.findViewById(R.id.layout_create);
        btn_create.setVisibility(View.VISIBLE);
        btn_create.setOnClickListener(this);

        RelativeLayout layout_bw_create = popView.findViewById(R.id.layout_bw_create);
        layout_bw_create.setOnClickListener(this);

        RelativeLayout layout_qrcode = popView.findViewById(R.id.layout_qrcode);
        layout_qrcode.setOnClickListener(this);

        RelativeLayout layout_userprotocol = popView.findViewById(R.id.layout_userprotocol);
        layout_userprotocol.setOnClickListener(this);

        RelativeLayout layout_yszc = popView.findViewById(R.id.layout_yszc);
        layout_yszc.setOnClickListener(this);


        //创建PopupWindow实例
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //设置动画效果
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        //设置位置：距右侧 xOffset，距顶部 yOffset
        popupWindow.showAtLocation(view, Gravity.RIGHT | Gravity.TOP, xOffset, yOffset);
    }

    /**
     * 将dp转为dx
     *
     * @param context
     * @param dp
     * @return
     */
    public int Dp2Dx(Context context, float dp) {
        // Scales dp by the screen density and adds 0.5 before truncation, which rounds positive
        // values to the nearest pixel; -0.0 becomes (int) 0.5 = 0.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
