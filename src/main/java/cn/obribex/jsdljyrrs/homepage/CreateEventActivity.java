/*
 * Collects a road incident or rescue report and sends it as JSON through CreateEventModuleImpl,
 * which answers through the ICreateView callbacks. On start it checks location permission, starts
 * a single AMap location fix that writes longitude and latitude, and asks for the user's managed
 * road segments. Choosing a road converts the fix to WGS-84 and asks for the nearest stake, and
 * getPositionCallBack fills kilometre and metre. Each change to the stake field asks for the
 * road's direction names, which getRedirect puts on the radio buttons. On submit, roadid, the
 * stake and the chosen direction are checked against the managed segments before the report is
 * sent.
 */
package cn.obribex.jsdljyrrs.homepage;

import android.Manifest;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obribex.jsdljyrrs.BaseActivity;
import cn.obribex.jsdljyrrs.R;
import cn.obribex.jsdljyrrs.beans.UserInfoBean;
import cn.obribex.jsdljyrrs.homepage.module.impl.CreateEventModuleImpl;
import cn.obribex.jsdljyrrs.homepage.view.ICreateView;
import cn.obribex.jsdljyrrs.homepage.widget.InfoFromDialog;
import cn.obribex.jsdljyrrs.homepage.widget.RoadDialog;
import cn.obribex.jsdljyrrs.utils.Gps;
import cn.obribex.jsdljyrrs.utils.MyApplication;
import cn.obribex.jsdljyrrs.utils.PermissionUtils;
import cn.obribex.jsdljyrrs.utils.PositionUtil;
import cn.obribex.jsdljyrrs.utils.ToastUtils;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity itself is the listener for clicks, module replies, both dialogs, the direction
 * radio group and edits to the stake field.
 */
public class CreateEventActivity extends BaseActivity implements View.OnClickListener, ICreateView, InfoFromDialog.InfoFromDialogListener, RoadDialog.RoadDialogListener, RadioGroup.OnCheckedChangeListener, TextWatcher {

    /**
     * Loaded from MyApplication in onCreate; initView and submit read it directly, so it must be
     * set before initView runs.
     */
    private UserInfoBean userInfoBean = null;
    /**
     * Set to 32 in onCreate and sent as a string under "province".
     */
    private int province;

    private TextView img_create;
    private RelativeLayout layout_accident;
    private RelativeLayout layout_rescue;
    private TextView tx_accident;
    private TextView tx_rescue;
    private View viewl;
    private View viewr;

    private EditText add_content;
    private TextView val_from;
    private TextView val_road;
    private EditText val_position;
    private EditText val_mileage;
    private RadioGroup rg;
    private RadioButton radioButton_up;
    private RadioButton radioButton_down;

    private CreateEventModuleImpl createEventModuleImpl;

    private RoadDialog roadDialog;
    private InfoFromDialog infoFromDialog;

    /**
     * Set by getManageRoad to the first managed road and replaced by setRoad; used for stake
     * lookups, direction lookups and the range check.
     */
    private String roadid = "";
    private String roadname = "";
    /**
     * "0" marks the accident tab and "1" the rescue tab, sent as "rescuetype".
     */
    private String typeid = "0";//事件类型
    private String infosources = "";//信息来源
    /**
     * Stays empty until a direction button is checked, and submit refuses while it is empty.
     */
    private String redirect = "";//上下行方向
    private int updown = 0;//上下行 0上行  1下行
    /**
     * Last non-empty direction reply; while null, onCheckedChanged stores the fallback labels
     * 上行/下行.
     */
    private JSONObject json = null;
    private ArrayList<JSONObject> roadList = null;
    private ArrayList<JSONObject> originalList = null;

    /**
     * 0.0 in either coordinate makes setRoad treat the location fix as not yet available; only a
     * successful fix overwrites these.
     */
    private double longitude = 0.0;
    private double latitude = 0.0;
    private double speed = 0.0;
    private boolean locationFlag = true;

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * Requested with request code 1, the code onRequestPermissionsResult handles.
     */
    String permission[] =
            {Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION};
    private boolean hasLocationPermission = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createevent);

        // When this returns false, location is started later from onRequestPermissionsResult once
        // the user grants it.
        hasLocationPermission = PermissionUtils.checkAndApplyfPermissionActivity(CreateEventActivity.this, this, permission, 1);
        if (hasLocationPermission) {
            initLocation();
        }

        userInfoBean = MyApplication.getInstance().getUserInfoBean();
        province = 32;
        createEventModuleImpl = new CreateEventModuleImpl(this);

        img_create = findViewById(R.id.img_create);
        img_create.setOnClickListener(this);
        layout_accident = findViewById(R.id.layout_accident);
        layout_accident.setOnClickListener(this);
        layout_rescue = findViewById(R.id.layout_rescue);
        layout_rescue.setOnClickListener(this);
        tx_accident = findViewById(R.id.tx_accident);
        tx_rescue = findViewById(R.id.tx_rescue);
        viewl = findViewById(R.id.viewl);
        viewr = findViewById(R.id.viewr);

        val_from = findViewById(R.id.val_from);
        val_from.setOnClickListener(this);
        val_position = findViewById(R.id.val_position);
        val_position.addTextChangedListener(this);
        val_mileage = findViewById(R.id.val_mileage);
        add_content = findViewById(R.id.add_content);
        val_road = findViewById(R.id.val_road);
        val_road.setOnClickListener(this);
        rg = findViewById(R.id.rg);
        rg.setOnCheckedChangeListener(this);
        radioButton_up = findViewById(R.id.radioButton_up);
        radioButton_down = findViewById(R.id.radioButton_down);

        // Must come after createEventModuleImpl and val_from are assigned, since initView uses
        // both.
        initView();
    }

    void initView() {
        // The segments arrive in getManageRoad, which preselects the first road.
        createEventModuleImpl.getManageRoad(userInfoBean.getUserId());
        // Work types 1 and 4 both map to source "5". Any other value leaves infosources empty and
        // the label unchanged until the user picks one in InfoFromDialog.
        switch (userInfoBean.getWorkType()) {
            case 1://养护、清障
                infosources = "5";
                val_from.setText("养护/清障");
                break;
            case 2://交巡警
                infosources = "2";
                val_from.setText("交巡警");
                break;
            case 3://路政
                infosources = "3";
                val_from.setText("路政");
                break;
            case 4:
                infosources = "5";
                val_from.setText("养护/清障");
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_create:
                String position = val_position.getText().toString().trim();
                String mileage = val_mileage.getText().toString().trim();
                String content = add_content.getText().toString().trim();

                // Checks run in order road, stake, direction, range; the first failure shows its
                // toast and ends the click.
                if (val_road.getText().toString().trim().isEmpty()) {
                    ToastUtils.showLongToast(CreateEventActivity.this, "路段不能为空");
                    break;
                }
                if (position.isEmpty()) {
                    ToastUtils.showLongToast(CreateEventActivity.this, "桩号不能为空");
                    break;
                }

                if ("".equals(redirect)) {
                    ToastUtils.showLongToast(CreateEventActivity.this, "请选择方向");
                    break;
                }

                // A blank metre field counts as 0 metres.
                int temp_hm = 0;
                if (!"".equals(mileage)) {
                    temp_hm = Integer.parseInt(mileage);
                }
                // Stake is combined into metres along the road, so kilometre 12 with metre 350
                // gives 12 * 1000 + 350 = 12350, the same scale checkIsManaged uses for segment
                // bounds.
                int mile=Integer.parseInt(position)*1000+temp_hm;
                if(!checkIsManaged(roadid,mile)){//判断桩号是否在管辖范围内
                    ToastUtils.showLongToast(CreateEventActivity.this, "桩号不在管辖范围内");
                    break;
                }

                JSONObject json = new JSONObject();
                json.put("roadid", roadid);
                json.put("roadname", roadname);
                json.put("road_km", position);
                json.put("road_m", mileage);
                // updown is always sent as lanetype, while the named direction is sent only below.
                json.put("lanetype", updown);
                json.put("longitude", longitude);
                json.put("latitude", latitude);
                json.put("rescuetype", typeid);
                json.put("rescuestate", "1");
                json.put("creatname", userInfoBean.getUsername());
                json.put("content", content);
                json.put("creatphone", userInfoBean.getUserId());
                json.put("province", String.valueOf(province));
                json.put("infosources", infosources);
                json.put("workType", userInfoBean.getWorkType());
                json.put("fromphonenum", userInfoBean.getUserId());
                // "roaddirectio" is added only when redirect holds a name from the direction
                // reply, not one of the two fallback labels.
                if (!"上行".equals(redirect) && !"下行".equals(redirect)) {
                    json.put("roaddirectio", redirect);
                }

                // The server reply comes back in createCallBack.
                createEventModuleImpl.createEvent(json.toJSONString());
                break;
            case R.id.layout_accident:
                // Switching tabs sets typeid and highlights the chosen label, showing only its
                // underline view.
                typeid = "0";
                tx_accident.setTextColor(Color.parseColor("#FFD200"));
                tx_rescue.setTextColor(Color.parseColor("#FFFFFF"));
                viewl.setVisibility(View.VISIBLE);
                viewr.setVisibility(View.GONE);
                break;
            case R.id.layout_rescue:
                typeid = "1";
                tx_rescue.setTextColor(Color.parseColor("#FFD200"));
                tx_accident.setTextColor(Color.parseColor("#FFFFFF"));
                viewr.setVisibility(View.VISIBLE);
                viewl.setVisibility(View.GONE);
                break;
            case R.id.val_road:
                // The picker gets the list with one entry per road number; roadList is null until
                // a non-empty road list has arrived. The chosen entry comes back through setRoad.
                roadDialog = new RoadDialog();
                Bundle bundle = new Bundle();
                bundle.putSerializable("list", roadList);
                roadDialog.setArguments(bundle);
                roadDialog.setRoadDialogListener(this);
                roadDialog.show(getSupportFragmentManager(), "infoFromDialog");
                break;
            case R.id.val_from:
                // The chosen source comes back through setInfoFrom.
                infoFromDialog = new InfoFromDialog();
                infoFromDialog.setInfoFromDialogListener(this);
                infoFromDialog.show(getSupportFragmentManager(), "infoFromDialog");
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // locationClient exists only if initLocation ran, which needs the location permission.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
    }

    @Override
    public void createCallBack(String res) {
        // Success is recognised only by the reply text containing 成功; the activity then closes.
        // Any other reply leaves the form open for another try.
        if (!"".equals(res) && res.contains("成功")) {
            ToastUtils.showLongToast(this, "创建成功");
            finish();
        } else {
            ToastUtils.showLongToast(this, "创建失败");
        }
    }

    @Override
    public void getManageRoad(List<JSONObject> list) {
        if (list != null && list.size() > 0) {
            List<String> roadNums = new ArrayList<>();
            roadList = new ArrayList<>();
            // originalList keeps every segment for the range check, while roadList keeps only the
            // first entry per f_roadnum for the road picker.
            originalList=new ArrayList<>();
            originalList.addAll(list);
            // Keeps the first entry for each f_roadnum in list order. For segments G2 0–50 km, G2
            // 80–100 km and S1, roadList holds the first G2 and S1, while originalList holds all
            // three.
            for (int i = 0; i < list.size(); i++) {
                String tempName = list.get(i).getString("f_roadnum");
                if (!roadNums.contains(tempName)) {
                    roadNums.add(tempName);
                    roadList.add(list.get(i));
                }
            }
            // Only fills the road field; unlike setRoad it does not ask for a stake position.
            roadid = roadList.get(0).getString("f_roadnum");
            roadname = roadList.get(0).getString("f_roadname");
            val_road.setText(roadid + roadname);
        } else {
            ToastUtils.showLongToast(CreateEventActivity.this, "未能获取管辖路段，请联系管理员");
        }
    }

    @Override
    public void getRedirect(JSONObject json) {
        if (json != null && !json.isEmpty()) {
            this.json = json;
            // Direction names are read from "startDerect" and "endDerect" and shown in brackets
            // after 上行 and 下行.
            radioButton_up.setText("上行(" + json.getString("startDerect") + ")");
            radioButton_down.setText("下行(" + json.getString("endDerect") + ")");
        } else {
            // An empty reply drops the previous road's directions, so a check falls back to 上行/下行.
            this.json = null;
            radioButton_up.setText("上行()");
            radioButton_down.setText("下行()");
        }

    }

    @Override
    public void getPositionCallBack(JSONObject json) {
        // Code "0" marks a found stake. Setting val_position fires onTextChanged, which already
        // requests directions, and the request below runs as well when the field is not empty.
        if (json != null && json.getString("code").equals("0")) {
            val_position.setText(json.getString("km"));
            val_mileage.setText(json.getString("m"));
        }
        String position = val_position.getText().toString().trim();
        if (!position.isEmpty()) {
            // Also runs when no stake was found, using whatever the user typed, so directions
            // follow the newly selected road.
            createEventModuleImpl.getRoadDir(roadid, position);
        }
    }

    @Override
    public void setInfoFrom(int position, String val) {
        // The dialog's position index becomes the source code sent as "infosources".
        infosources = String.valueOf(position);
        val_from.setText(val);
    }

    @Override
    public void setRoad(JSONObject json) {
        roadid = json.getString("f_roadnum");
        roadname = json.getString("f_roadname");
        val_road.setText(roadid + roadname);
        // The fix is converted from GCJ-02 to WGS-84 before the lookup, and longitude is passed
        // before latitude.
        if (0.0 != longitude && 0.0 != latitude) {
            Gps gps = PositionUtil.gcj_To_Gps84(latitude, longitude);
            createEventModuleImpl.getPosition(String.valueOf(gps.getWgLon()), String.valueOf(gps.getWgLat()), roadid);
        } else {
            // hasLocationPermission tells a pending fix apart from a refused permission, so the
            // user gets the matching message.
            if (hasLocationPermission) {
                ToastUtils.showLongToast(this, "请稍后再试");
            } else {
                ToastUtils.showLongToast(this, "未获取位置权限，桩号适配失效");
            }

        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Up stores the server's start direction name with updown 0. Down stores the end direction
        // name with updown 1.
        switch (checkedId) {
            case R.id.radioButton_up:
                if (json != null) {
                    redirect = json.getString("startDerect");
                } else {
                    redirect = "上行";
                }
                updown = 0;

                break;
            case R.id.radioButton_down:
                if (json != null) {
                    redirect = json.getString("endDerect");
                } else {
                    redirect = "下行";
                }
                updown = 1;
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires on every edit, typed or set by getPositionCallBack, even when the trimmed text is
        // empty.
        createEventModuleImpl.getRoadDir(roadid, s.toString().trim());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 初始化并启动定位
     */
    private void initLocation() {
        // Uses the application context, and onDestroy stops and destroys this client.
        locationClient = new AMapLocationClient(getApplicationContext());
        locationOption = getDefaultOption();
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
        // 启动定位
        locationClient.startLocation();
    }

    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption DefaultOption = new AMapLocationClientOption();
        DefaultOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
        DefaultOption.setGpsFirst(true);//设置gps优先
        DefaultOption.setHttpTimeOut(5000);//设置网络请求超时时间，单位毫秒
        DefaultOption.setInterval(1000);//设置定位间隔，单位毫秒
        DefaultOption.setNeedAddress(false);//不返回逆地理地址信息
        // With a single-shot fix the listener gets one result per startLocation, so coordinates
        // are not refreshed later while the screen is open.
        DefaultOption.setOnceLocation(true);//单次定位
        DefaultOption.setOnceLocationLatest(true);//单次定位时获取最近的定位结果
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议为HTTP
        DefaultOption.setSensorEnable(false);//不使用传感器
        DefaultOption.setWifiScan(true);//开启wifi扫描
        DefaultOption.setLocationCacheEnable(false); //不使用缓存定位
        DefaultOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);//设置逆地理信息的语言为默认语言
        return DefaultOption;
    }

    /**
     * 定位结果监听，成功时记录经纬度
     */
    AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // A failed fix changes nothing, so coordinates stay at 0.0 and setRoad asks the user
            // to try again.
            if (aMapLocation != null) {
                StringBuffer sb = new StringBuffer();
                //errCode等于0代表定位成功，其他的为定位失败
                if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    longitude = aMapLocation.getLongitude();
                    latitude = aMapLocation.getLatitude();

                    System.out.println("============" + aMapLocation.getLatitude());
                    System.out.println("============" + aMapLocation.getLongitude());
                }
            }
        }
    };

    /**
     * 权限申请结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granting sets the flag and starts location. Denial leaves the flag false, so setRoad
        // later shows the no-permission message.
        if (PermissionUtils.checkPermission(grantResults)) {
            switch (requestCode) {
                case 1:
                    hasLocationPermission = true;
                    initLocation();
                    break;
            }
        } else {
            PermissionUtils.showPermissionsToast(this, permissions);
            switch (requestCode) {
                case 1:
                    ToastUtils.showLongToast(this, "未获取位置权限，桩号适配失效");
                    break;
            }

        }
    }

    //判断桩号是否在管辖范围内
    private boolean checkIsManaged(String roadNum,int mileage){
        // Turns each segment's start and end stakes into metres and compares them with mileage for
        // matching road numbers only. Bounds are inclusive either way round: start 10 km 500 m
        // (10500) and end 5 km 0 m (5000) is reversed, so 7000 lies inside. Returns false when no
        // segments were loaded or none contain the stake.
        boolean isManaged=false;
        if(originalList!=null&&originalList.size()>0){
            for (JSONObject json:originalList) {
                int start_ori_mileage=json.getIntValue("f_startpoint")*1000+json.getIntValue("f_startpoint_mileage");
                int end_ori_mileage=json.getIntValue("f_endpoint")*1000+json.getIntValue("f_endpoint_mileage");
                if(json.getString("f_roadnum").equals(roadNum)){
                    if(start_ori_mileage<end_ori_mileage){
                        if(mileage>=start_ori_mileage&&mileage<=end_ori_mileage){
                            return true;
                        }
                    }else{
                        // Also handles start equal to end, which then matches only that single
                        // stake.
                        if(mileage<=start_ori_mileage&&mileage>=end_ori_mileage){
                            return true;
                        }
                    }
                }

            }
        }
        return isManaged;
    }

}
