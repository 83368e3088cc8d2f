/*
 * The standby screen shows the user's unit, task statistics and managed roads, and starts a work
 * shift. onCreate stops LocationService, then initView finds the views and asks IPreWorkModule for
 * the home statistics. The module answers through getHomeBaseInfo, which fills the progress view,
 * counters, mileage and road list. Pressing the work button sends the user's details as JSON
 * through working, and gotoWork either opens OffWorkActivity or re-enables the button and shows
 * the server reply. Back asks for confirmation, stops GpsTcpReportService if it is running and
 * ends the process.
 */
package cn.obribex.jsdljyrrs.homepage;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.obribex.jsdljyrrs.BaseActivity;
import cn.obribex.jsdljyrrs.R;
import cn.obribex.jsdljyrrs.beans.UserInfoBean;
import cn.obribex.jsdljyrrs.homepage.module.IPreWorkModule;
import cn.obribex.jsdljyrrs.homepage.module.impl.PreWorkModuleImpl;
import cn.obribex.jsdljyrrs.homepage.view.IPreWorkView;
import cn.obribex.jsdljyrrs.homepage.widget.RoadManageAdapter;
import cn.obribex.jsdljyrrs.homepage.widget.ShowPercentView;
import cn.obribex.jsdljyrrs.service.GpsTcpReportService;
import cn.obribex.jsdljyrrs.service.LocationService;
import cn.obribex.jsdljyrrs.utils.ActivitySkipUtil;
import cn.obribex.jsdljyrrs.utils.DialogUtils;
import cn.obribex.jsdljyrrs.utils.IOnClickListener;
import cn.obribex.jsdljyrrs.utils.LogUtils;
import cn.obribex.jsdljyrrs.utils.MyApplication;
import cn.obribex.jsdljyrrs.utils.ServiceUtils;
import cn.obribex.jsdljyrrs.utils.ToastUtils;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *   1. 待岗界面
 *        1. 显示任务进度和总里程
 *        2. 显示当前待岗
 */

public class WorkActivity extends BaseActivity implements IPreWorkView {

    private Button workButton;
    private ShowPercentView showPercentView;


    private TextView tx_unitinfo;//单位信息
    private TextView recuse_count ;//累计接警任务;
    private TextView recuse_km ;//累计巡逻里程
    private ListView listroad;

    private RoadManageAdapter roadManageAdapter;
    private IPreWorkModule preWorkModule;

    private UserInfoBean userInfoBean = null;
    /**
     * Holds the raw "roadManages" entry from the statistics map, cast without checking element
     * types.
     */
    private List<JSONObject> list = null;

    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work);
        // LocationService is stopped before the views are built; GpsTcpReportService is left to
        // OffWorkActivity to start.
        stopService();
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.d("WorkActivity:onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.d("WorkActivity:onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.d("WorkActivity:onDestroy");
    }

    void initView() {
        //任务进度显示
        showPercentView = findViewById(R.id.myShowPercentView);
        listroad = findViewById(R.id.listroad);
        recuse_count = findViewById(R.id.val_recuse_count);
        recuse_km = findViewById(R.id.recuse_km);
        userInfoBean = MyApplication.getInstance().getUserInfoBean();
        tx_unitinfo = findViewById(R.id.tx_unitinfo);
        workButton = findViewById(R.id.workbutton);
        if (userInfoBean != null) {
            tx_unitinfo.setText(userInfoBean.getShortname() + "·" + userInfoBean.getDeptname());
        }
        preWorkModule = new PreWorkModuleImpl(this);
        // The statistics arrive later in getHomeBaseInfo; without user info none are asked for.
        if (userInfoBean != null) {
            preWorkModule.getHomeBaseInfo(userInfoBean.getUserId(), userInfoBean.getWorkType());
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.workbutton:
                // Disabled until gotoWork reports the result, so one press sends one request.
                workButton.setClickable(false);
                getDatails();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isInterceptBack = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DialogUtils.showdDoublelickPrompt(this,"提示","确定退出?","取消","确定",new IOnClickListener() {
                @Override
                public void onConfirm() {
                    // The GPS report service is stopped only if it is running, then the activity
                    // finishes and the whole process ends.
                    if (ServiceUtils.isServiceRunning(WorkActivity.this,GpsTcpReportService.class.getName())){
                        ServiceUtils.stopService(WorkActivity.this,GpsTcpReportService.class.getName());
                    }
                    finish();
                    System.exit(0);
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            // Only non-back keys reach the default handling; back returns false after showing the
            // dialog.
            isInterceptBack = super.onKeyDown(keyCode, event) ;
        }
        return isInterceptBack ;
    }

    /**
     * 参数
     */
    public void getDatails() {
        // A null road centre is sent as an empty string, so f_roadcenterid always holds a string.
        String centerId = "";
        if (userInfoBean.getRoadCenterId() != null) {
            centerId = userInfoBean.getRoadCenterId();
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("f_rescueuserid", userInfoBean.getUserId());
        map.put("f_rescueusername", userInfoBean.getUsername());
        map.put("f_unitid", userInfoBean.getUnitid());
        map.put("f_roadcenterid", centerId);
        map.put("f_departmentid", userInfoBean.getDeptid());
        map.put("f_departmentname", userInfoBean.getDeptname());
        // The map is serialised by fastjson into one JSON object string, for example
        // {"f_unitid":"…",…}.
        preWorkModule.working(JSONObject.toJSONString(map));
    }

    @Override
    public void getHomeBaseInfo(Map<String, Object> map){

        // Only an Integer value is used; any other type, such as a Long or a Double, leaves the
        // value at 0.
        Object obj_min = map.get("minite");
        int min = 0;
        if(obj_min instanceof Integer){
            min = (Integer)obj_min;
        }

        Object obj_count = map.get("count");
        int count = 0;
        if(obj_count instanceof Integer){
            count = (Integer)obj_count;
        }

        Object obj_mile =  map.get("mileage");
        // The minute count is passed straight to the progress view as its percent.
        showPercentView.setPercent(min);
        recuse_count.setText(String.valueOf(count));
        // Shown through toString, so the text is whatever the map holds, for example 12.5 becomes
        // "12.5".
        recuse_km.setText(obj_mile.toString());
        if(map.get("roadManages") != null){
            list = (List)map.get("roadManages");
            // A new adapter is set only for a non-empty list; an empty or missing list leaves the
            // list view as it was.
            if(list != null && list.size() > 0){
                roadManageAdapter = new RoadManageAdapter(this,list);
                listroad.setAdapter(roadManageAdapter);
            }
        }
    }

    @Override
    public void gotoWork(String msg) {
        // A substring test: any reply containing "success" counts as started and opens
        // OffWorkActivity.
        if (msg.contains("success")) {
            ActivitySkipUtil.skipAnotherActivity(this, OffWorkActivity.class);
        } else {
            workButton.setClickable(true);
            ToastUtils.showLongToast(this,"服务器返回:"+msg);
        }
    }

    /**
     * Stops only LocationService, and only when ServiceUtils reports it running.
     */
    private void stopService(){
        boolean flag = ServiceUtils.isServiceRunning(this,LocationService.class.getName());
        if(flag){
            ServiceUtils.stopService(this,LocationService.class.getName());
        }

    }
}
