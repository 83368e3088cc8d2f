/*
 * Lets a signed-in user file a severe-weather report for a road stretch: weather type and detail,
 * minimum visibility, suggested control level, start and optional end stake positions, and a
 * free-text note. onCreate asks for location permission, starts continuous AMap positioning, and
 * loads the parameter lists and managed roads from the server, which fill the selection lists and
 * the road-number-to-name map. The picker dialogs share one list holder, and setData routes each
 * result back by its dialog title. A position counts only when its road number is in roadMap, and
 * it is then shown as a "K km+m" stake. Submit checks the required fields, posts one JSON message,
 * and clears the positions and control level on success.
 */
package cn.obribex.jsdljyrrs.homepage;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obribex.jsdljyrrs.BaseActivity;
import cn.obribex.jsdljyrrs.R;
import cn.obribex.jsdljyrrs.beans.UserInfoBean;
import cn.obribex.jsdljyrrs.homepage.widget.weather.MyJSONObject;
import cn.obribex.jsdljyrrs.homepage.widget.weather.WeatherDialog;
import cn.obribex.jsdljyrrs.net.AppRetrofit;
import cn.obribex.jsdljyrrs.net.HttpObserver;
import cn.obribex.jsdljyrrs.net.HttpSubscriber;
import cn.obribex.jsdljyrrs.net.IApiService;
import cn.obribex.jsdljyrrs.utils.DialogUtils;
import cn.obribex.jsdljyrrs.utils.ILocationOnClickListener;
import cn.obribex.jsdljyrrs.utils.MyApplication;
import cn.obribex.jsdljyrrs.utils.PermissionUtils;
import cn.obribex.jsdljyrrs.utils.ToastUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Serves as its own click listener, picker-dialog callback, note-length watcher and touch
 * listener, so one instance owns all selection state below.
 */
public class CreateSevereWeaActivity extends BaseActivity implements View.OnClickListener, WeatherDialog.BaseDataDialogListener, TextWatcher, View.OnTouchListener {

    /**
     * Holds the free-text note, whose length is mirrored in tx_contant_length as "n/100".
     */
    private EditText add_content;
    private TextView tx_contant_length, tx_weather, tx_level, tx_distance, tx_weather_detail;
    private TextView tx_start_position, tx_end_position;
    /**
     * This is the most recently opened picker; each showUpDialog call replaces it.
     */
    private WeatherDialog weatherDialog;
    /**
     * This is the view of the open start/end position dialog; setData writes a picked road into
     * it, so it must belong to the dialog currently shown.
     */
    private View dialogView;
    private LinearLayout layout_audio;
    private UserInfoBean userInfoBean = null;
    /**
     * Top-level weather types are cpList entries of pType "theweatherin" whose pValue is a single
     * character.
     */
    private List<JSONObject> weatherTypeList = null;
    private List<JSONObject> distanceList = null;
    /**
     * Always starts with a "--请选择--" placeholder (pValue 0) once cpList has loaded, so index 0 is
     * the unselected level.
     */
    private List<JSONObject> levelList = null;
    /**
     * All weather details, whose pValue is longer than one character and whose first character
     * names the parent type.
     */
    private List<JSONObject> weatherTypeDetailList = null;
    /**
     * Only the details of the currently chosen weather type; it is rebuilt on every type change.
     */
    private List<JSONObject> weatherTempList = null;
    /**
     * Shared list holder handed to every picker; callers must set its list immediately before
     * showUpDialog.
     */
    private MyJSONObject myJSONObject = new MyJSONObject();
    /**
     * Current selections from the pickers; each is a cpList entry whose pValue is submitted as an
     * int.
     */
    private JSONObject defJson_weather = null;
    private JSONObject defJson_distance = null;
    private JSONObject defJson_level = null;
    private JSONObject defJson_weather_detail = null;
    /**
     * Stake positions from the coordinate lookup or from a manual confirm; a present "roadname"
     * key means initLocationVal has accepted the road.
     */
    private JSONObject defjson_start_location = null;
    private JSONObject defjson_end_location = null;
    /**
     * Raw managed road segments from the server; one road number may appear in several segments.
     */
    private JSONArray roadInfo = null;
    /**
     * Maps each managed road number to the name from its first segment; it stays null if no roads
     * were returned.
     */
    private Map<String, String> roadMap = null;

    /**
     * Last successful fix, sent to the stake lookup; these remain 0.0 until the first fix arrives.
     */
    private double longitude = 0.0;
    private double latitude = 0.0;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private boolean hasLocationPermission = false;
    /**
     * Both location permissions are requested together under request code 1.
     */
    String[] permission = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Cleared on the first successful fix so that the automatic start-position match runs only
     * once per activity.
     */
    private boolean flag_pipei = true;



    /**
     * Positioning may start before the views are bound; its first fix only triggers a network
     * lookup, whose result arrives later on the main thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_severe_wea);
        // Returns true when already granted; otherwise the answer comes later in
        // onRequestPermissionsResult with code 1.
        hasLocationPermission = PermissionUtils.checkAndApplyfPermissionActivity(this, this, permission, 1);
        if (hasLocationPermission) {
            initLocation();
        }
        initUi();
    }


    /**
     * Starts the base-data request before binding views; this is safe because the result is posted
     * to the main thread and cannot run until onCreate has returned.
     */
    private void initUi() {
        userInfoBean = MyApplication.getInstance().getUserInfoBean();
        // Requires a logged-in user, because getUserId is called on the bean without a null check.
        getParamandRoads(userInfoBean.getUserId());
        tx_start_position = findViewById(R.id.tx_start_position);
        tx_end_position = findViewById(R.id.tx_end_position);
        tx_weather = findViewById(R.id.tx_weather);
        tx_distance = findViewById(R.id.tx_distance);
        tx_level = findViewById(R.id.tx_level);
        tx_weather_detail = findViewById(R.id.tx_weather_detail);
        add_content = findViewById(R.id.add_content);
        tx_contant_length = findViewById(R.id.tx_contant_length);
        layout_audio = findViewById(R.id.layout_audio);
        layout_audio.setOnTouchListener(this);
        add_content.addTextChangedListener(this);

        tx_start_position.setOnClickListener(this);
        tx_end_position.setOnClickListener(this);

    }

    /**
     * Launcher helper; the activity needs no extras.
     */
    public static void newIntence(Activity activity) {
        Intent mIntent = new Intent(activity, CreateSevereWeaActivity.class);
        activity.startActivity(mIntent);
    }


    /**
     * Dispatches by view id; the picker cases load the matching list into myJSONObject and pass
     * the title that setData later uses to route the result.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.img_back:
                finish();
                break;
            // Tapping a position first looks up the stake for the latest fix, and the edit dialog
            // opens when that lookup answers.
            case R.id.tx_start_position:
                getCoordToKMm("start");
                break;
            case R.id.tx_end_position:
                getCoordToKMm("end");
                break;
            // The title strings here must match those in setData exactly, or the picked value is
            // ignored.
            case R.id.layout_weather:
                myJSONObject.setJsonList(weatherTypeList);
                showUpDialog("天气情况");
                break;
            case R.id.layout_weather_detail:
                myJSONObject.setJsonList(weatherTempList);
                showUpDialog("天气情况明细");
                break;
            case R.id.layout_distance:
                myJSONObject.setJsonList(distanceList);
                showUpDialog("最低能见度");
                break;
            case R.id.layout_level:
                myJSONObject.setJsonList(levelList);
                showUpDialog("建议管制等级");
                break;
            case R.id.img_create:
                checkCommitSWData();
                break;
        }
    }

    /**
     * Opens the edit dialog prefilled with the current start position, which may be a fresh
     * unconfirmed lookup, an accepted position, or null.
     */
    private void showStartP() {
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_update_location, null);
        DialogUtils.updateLocationDialog(dialogView, this, defjson_start_location, new ILocationOnClickListener() {
            @Override
            public void onCancel() {
                // A looked-up position that was not confirmed has no road name yet: like the
                // automatic match, it is kept only on a managed road, and shown; else dropped.
                if (defjson_start_location != null && defjson_start_location.getString("roadname") == null) {
                    JSONObject lookup = defjson_start_location;
                    defjson_start_location = null;
                    tx_start_position.setText("");
                    initLocationVal("start", lookup, false);
                }
            }

            // The entered values are written into the stored object before initLocationVal checks
            // the road, so they stay stored even when the road is rejected and the text is not
            // updated.
            @Override
            public void onConfirm(String roadNum, String roadName, String km, String m) {
                if (defjson_start_location == null) {
                    defjson_start_location = new JSONObject();
                }
                defjson_start_location.put("roadnum", roadNum);
                defjson_start_location.put("roadname", roadName);
                defjson_start_location.put("km", km);
                defjson_start_location.put("m", m);
                initLocationVal("start", defjson_start_location, false);
            }

            // Offers every managed road in a picker titled "路线"; setData copies the choice into
            // the open dialog's road fields. Entries follow the map's iteration order, and nothing
            // opens while roadMap is null.
            @Override
            public void onRoadCheck() {
                if (roadMap != null) {
                    List<JSONObject> list = new ArrayList<>();
                    for (Map.Entry<String, String> entry : roadMap.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        System.out.println(key + ":" + value);
                        JSONObject json = new JSONObject();
                        json.put("roadnum", key);
                        json.put("roadname", value);
                        // pText is the label the picker shows, such as road number "G1" and name
                        // "Ring" giving "G1Ring".
                        json.put("pText", key + value);
                        list.add(json);
                    }
                    myJSONObject.setJsonList(list);
                    showUpDialog("路线");
                }
            }
        });
    }


    /**
     * Same flow as showStartP, but it reads and writes the end position and tx_end_position.
     */
    private void showEndP() {
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_update_location, null);
        DialogUtils.updateLocationDialog(dialogView, this, defjson_end_location, new ILocationOnClickListener() {
            @Override
            public void onCancel() {
                // A looked-up position that was not confirmed has no road name yet: like the
                // automatic match, it is kept only on a managed road, and shown; else dropped.
                if (defjson_end_location != null && defjson_end_location.getString("roadname") == null) {
                    JSONObject lookup = defjson_end_location;
                    defjson_end_location = null;
                    tx_end_position.setText("");
                    initLocationVal("end", lookup, false);
                }
            }

            @Override
            public void onConfirm(String roadNum, String roadName, String km, String m) {
                if (defjson_end_location == null) {
                    defjson_end_location = new JSONObject();
                }
                defjson_end_location.put("roadnum", roadNum);
                defjson_end_location.put("roadname", roadName);
                defjson_end_location.put("km", km);
                defjson_end_location.put("m", m);
                initLocationVal("end", defjson_end_location, false);
            }

            @Override
            public void onRoadCheck() {
                if (roadMap != null) {
                    List<JSONObject> list = new ArrayList<>();
                    for (Map.Entry<String, String> entry : roadMap.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        System.out.println(key + ":" + value);
                        JSONObject json = new JSONObject();
                        json.put("roadnum", key);
                        json.put("roadname", value);
                        json.put("pText", key + value);
                        list.add(json);
                    }
                    myJSONObject.setJsonList(list);
                    showUpDialog("路线");
                }
            }
        });
    }


    /**
     * Fetches one JSON body shaped as {"roads":[...], "params":{"cpList":[...]}}, which feeds the
     * road map and all picker lists.
     */
    private void getParamandRoads(String userId) {
        HttpSubscriber<ResponseBody> subscriber = new HttpSubscriber<>(new HttpObserver<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    String str = new String(responseBody.bytes());
                    JSONObject json = JSONObject.parseObject(str);
                    // roadInfo is kept whole because checkIsManaged reads each segment's mileage
                    // range, while roadMap keeps only names.
                    roadInfo = json.getJSONArray("roads");
                    JSONArray arr = json.getJSONObject("params").getJSONArray("cpList");
                    // Order matters: the lists must exist before initData reads their first
                    // entries.
                    resolvRoad();
                    resolvCplist(arr);
                    initData();
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtils.showLongToast(CreateSevereWeaActivity.this, "获取基础数据异常!");
                }
            }

            @Override
            public void onError(String message) {
                ToastUtils.showLongToast(CreateSevereWeaActivity.this, "获取基础数据异常!");
            }
        }, this);
        // The request runs on the IO scheduler, and both callbacks run on the main thread, so they
        // may touch views.
        Observable<ResponseBody> observable = AppRetrofit.getInstance().getRetrofit().create(IApiService.class).getParamandRoads(userId);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * Leaves roadMap null when the roads array is missing or empty, so every later position is
     * then rejected.
     */
    private void resolvRoad() {
        if (roadInfo != null && roadInfo.size() > 0) {
            roadMap = new WeakHashMap<>();
            for (Object obj : roadInfo) {
                JSONObject json = (JSONObject) obj;
                String roadnum = json.getString("f_roadnum");
                // Duplicate road numbers keep the first name seen; later segments of the same road
                // add nothing.
                if (!roadMap.containsKey(roadnum)) {
                    roadMap.put(roadnum, json.getString("f_roadname"));
                }
            }
        }
    }

    /**
     * Splits cpList by pType into weather types, weather details, visibility and control levels;
     * entries of other types are ignored. With an empty or missing array the lists stay null.
     */
    private void resolvCplist(JSONArray arr) {
        if (arr != null && !arr.isEmpty()) {
            weatherTypeList = new ArrayList<JSONObject>();
            distanceList = new ArrayList<JSONObject>();
            levelList = new ArrayList<JSONObject>();
            // The placeholder is also the default selection, so an untouched level submits 0.
            defJson_level = new JSONObject();
            defJson_level.put("pType", "levelofcontrol");
            defJson_level.put("pValue", 0);
            defJson_level.put("pText", "--请选择--");
            levelList.add(defJson_level);
            weatherTypeDetailList = new ArrayList<JSONObject>();
            for (Object obj : arr) {
                JSONObject json = (JSONObject) obj;
                if (json.getString("pType").equals("theweatherin")) {
                    // A one-character pValue such as "2" is a type; a longer one such as "21" is a
                    // detail of type "2".
                    if (json.getString("pValue").length() == 1) {
                        weatherTypeList.add(json);
                    } else {
                        weatherTypeDetailList.add(json);
                    }
                }
                if (json.getString("pType").equals("minimumvisibility")) {
                    distanceList.add(json);
                }
                if (json.getString("pType").equals("levelofcontrol")) {
                    levelList.add(json);
                }
            }
        }
    }


    /**
     * Defaults to the first weather type and first visibility entry; get(0) needs at least one of
     * each, and the visibility list has no placeholder.
     */
    private void initData() {
        defJson_weather = weatherTypeList.get(0);
        defJson_distance = distanceList.get(0);
        tx_weather.setText(defJson_weather.getString("pText").trim());
        tx_distance.setText(defJson_distance.getString("pText").trim());
        // defJson_level is still the placeholder here, so this shows "--请选择--".
        tx_level.setText(defJson_level.getString("pText").trim());
        initWeatherDetail(defJson_weather);

    }


    /**
     * Keeps the details whose first pValue character equals the type's pValue; for type "2",
     * details "21" and "23" match and "31" does not. Selects the first match.
     */
    private void initWeatherDetail(JSONObject weather) {
        weatherTempList = new ArrayList<JSONObject>();
        for (JSONObject json : weatherTypeDetailList) {
            if (weather.getString("pValue").equals(String.valueOf(json.getString("pValue").charAt(0)))) {
                weatherTempList.add(json);
            }
        }
        // Needs at least one detail per chosen type; an empty result makes get(0) throw.
        defJson_weather_detail = weatherTempList.get(0);
        tx_weather_detail.setText(defJson_weather_detail.getString("pText").trim());
    }


    /**
     * Creates a new dialog each time, titled by title and showing the list currently in
     * myJSONObject.
     */
    private void showUpDialog(String title) {
        weatherDialog = new WeatherDialog();
        Bundle bundle = new Bundle();
        // The same holder object goes into the bundle each time, so its list must not change until
        // the dialog has read it.
        bundle.putSerializable("list", myJSONObject);
        bundle.putString("title", title);
        weatherDialog.setArguments(bundle);
        weatherDialog.show(getSupportFragmentManager(), "dialog");
        weatherDialog.setBaseDataDialogListener(this);
    }

    /**
     * Routes a picked entry by dialog title; a new weather type also rebuilds the detail list and
     * resets the detail to its first entry.
     */
    @Override
    public void setData(String title, JSONObject json) {
        if (title.equals("天气情况")) {
            defJson_weather = json;
            tx_weather.setText(defJson_weather.getString("pText").trim());
            initWeatherDetail(defJson_weather);
        } else if (title.equals("最低能见度")) {
            defJson_distance = json;
            tx_distance.setText(defJson_distance.getString("pText").trim());
        } else if (title.equals("建议管制等级")) {
            defJson_level = json;
            tx_level.setText(defJson_level.getString("pText").trim());
        } else if (title.equals("天气情况明细")) {
            defJson_weather_detail = json;
            tx_weather_detail.setText(defJson_weather_detail.getString("pText").trim());
        } else if (title.equals("路线")) {
            // Fills only the open position dialog's road fields; the stored position changes when
            // that dialog is confirmed.
            TextView tx_roadnum = dialogView.findViewById(R.id.tx_roadnum);
            tx_roadnum.setText(json.getString("roadnum").trim());
            TextView tx_roadname = dialogView.findViewById(R.id.tx_roadname);
            tx_roadname.setText(json.getString("roadname").trim());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Counter shows the length, so "abc" gives "3/100"; past 100 characters it keeps its last
     * value.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String val = s.toString();
        if (val.length() <= 100) {
            tx_contant_length.setText((val.length()) + "/100");
        }
    }


    /**
     * Consumes every touch on layout_audio; no action is taken for any event type.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return true;
    }


    /**
     * A segment spans start km*1000 + m to end km*1000 + m; start 12 km 300 m and end 20 km 0 m
     * give 12300..20000, so mileage 15500 is managed. Both bounds are inclusive.
     */
    private boolean checkIsManaged(String roadNum, int mileage) {
        boolean isManaged = false;
        if (roadInfo != null && roadInfo.size() > 0) {
            for (Object obj : roadInfo) {
                JSONObject json = (JSONObject) obj;
                int start_ori_mileage = json.getIntValue("f_startpoint") * 1000 + json.getIntValue("f_startpoint_mileage");
                int end_ori_mileage = json.getIntValue("f_endpoint") * 1000 + json.getIntValue("f_endpoint_mileage");
                if (json.getString("f_roadnum").equals(roadNum)) {
                    // Segments can run with descending stakes, such as 20000 down to 12300, so the
                    // bounds are swapped in that case.
                    if (start_ori_mileage < end_ori_mileage) {
                        if (mileage >= start_ori_mileage && mileage <= end_ori_mileage) {
                            return true;
                        }
                    } else {
                        if (mileage <= start_ori_mileage && mileage >= end_ori_mileage) {
                            return true;
                        }
                    }
                }
            }

        }
        // Reached when no segment of roadNum contains the mileage or roadInfo is empty; the result
        // is false.
        return isManaged;
    }


    /**
     * Requires a start position, weather type with detail, and visibility; each missing one shows
     * its own toast and stops the submit. The end position and the note are optional.
     */
    private void checkCommitSWData() {
        if (defjson_start_location == null) {
            ToastUtils.showLongToast(this, "请填写起点位置");
            return;
        }
        if (defJson_weather == null || defJson_weather_detail == null) {
            ToastUtils.showLongToast(this, "请填写天气情况");
            return;
        }
        if (defJson_distance == null) {
            ToastUtils.showLongToast(this, "请填写能见度");
            return;
        }
        // Envelope fields are fixed for this report kind; the report itself goes nested under
        // "json".
        JSONObject json = new JSONObject();
        json.put("msgType", "8");
        json.put("operType", "BadWether");
        json.put("infoFrom", "app");
        JSONObject subJson = new JSONObject();
        // Without an end position, the end stake is sent as empty strings.
        String endKm = "";
        String endM = "";
        if (defjson_end_location != null) {
            endKm = defjson_end_location.getString("km");
            endM = defjson_end_location.getString("m");
        }
        subJson.put("upTime", "");
        subJson.put("roadCenterId", "");
        subJson.put("upUserId", userInfoBean.getUserId());
        subJson.put("upUserName", userInfoBean.getUsername());
        subJson.put("upUnitId", userInfoBean.getUnitid());
        subJson.put("upUnitName", userInfoBean.getUnitname());
        subJson.put("phone", userInfoBean.getUserId());
        // 管制等级被重置后按未选择(0)提交
        subJson.put("ctrLevel", defJson_level != null ? defJson_level.getIntValue("pValue") : 0);
        subJson.put("roadNum", defjson_start_location.getString("roadnum"));
        subJson.put("roadName", defjson_start_location.getString("roadname"));
        subJson.put("startKM", defjson_start_location.getString("km"));
        subJson.put("startMI", defjson_start_location.getString("m"));
        subJson.put("endKM", endKm);
        subJson.put("endMI", endM);
        // pValue strings are sent as ints, so a detail "21" becomes 21.
        subJson.put("wTypeO", defJson_weather.getIntValue("pValue"));
        subJson.put("wTypeT", defJson_weather_detail.getIntValue("pValue"));
        subJson.put("visibility", defJson_distance.getIntValue("pValue"));
        subJson.put("explain", add_content.getText().toString());
        subJson.put("tcInfo", "");
        subJson.put("hcInfo", "");
        subJson.put("tHub", "");
        json.put("json", subJson);
        commitSWData(json);
    }


    /**
     * Posts the built message; only resultCode "200" counts as success and triggers resetparam,
     * and anything else shows the same error toast.
     */
    private void commitSWData(JSONObject jsonStr) {
        HttpSubscriber<ResponseBody> subscriber = new HttpSubscriber<>(new HttpObserver<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    String str = new String(responseBody.bytes());
                    JSONObject json = JSONObject.parseObject(str);
                    if (json != null && json.getString("resultCode").equals("200")) {
                        ToastUtils.showLongToast(CreateSevereWeaActivity.this, "提交成功!");
                        resetparam();
                    } else {
                        ToastUtils.showLongToast(CreateSevereWeaActivity.this, "提交数据异常!");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtils.showLongToast(CreateSevereWeaActivity.this, "提交数据异常!");
                }
            }

            @Override
            public void onError(String message) {
                ToastUtils.showLongToast(CreateSevereWeaActivity.this, "提交数据异常!");
            }
        }, this);
        Observable<ResponseBody> observable = AppRetrofit.getInstance().getRetrofit().create(IApiService.class).commitSWData(jsonStr);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Clears only the positions, control level and note; weather, detail and visibility stay
     * selected for the next report, and no automatic start match runs again.
     */
    private void resetparam() {
        defjson_start_location = null;
        defjson_end_location = null;
        defJson_level = null;
        // Shows the placeholder text from levelList[0]; nulling defJson_level makes
        // checkCommitSWData submit ctrLevel 0.
        tx_level.setText(levelList.get(0).getString("pText").trim());
        add_content.setText("");
        tx_start_position.setText("");
        tx_end_position.setText("");
    }


    /**
     * Positioning keeps running with the options below until onDestroy stops it, and every fix
     * refreshes the coordinates used by manual lookups.
     */
    private void initLocation() {
        locationClient = new AMapLocationClient(getApplicationContext());
        locationOption = getDefaultOption();
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(locationListener);
        locationClient.startLocation();
    }

    /**
     * Failed fixes and null locations are ignored, so the coordinates keep their previous values.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location != null) {
                StringBuffer sb = new StringBuffer();
                if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                    // 仅首次定位成功时自动匹配起点桩号
                    if (flag_pipei) {
                        flag_pipei = false;
                        getCoordToKMmAuto("start");
                    }

                }
            }
        }
    };

    /**
     * Continuous high-accuracy fixes every 5 s without address lookup; setLocationProtocol is
     * static, so it applies to every client, not only this option.
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
        mOption.setGpsFirst(true);//设置gps优先
        mOption.setHttpTimeOut(5000);//设置网络请求超时时间
        mOption.setInterval(5000);//设置定位间隔
        mOption.setNeedAddress(false);//不返回逆地理地址信息
        mOption.setOnceLocation(false);//非单次定位
        mOption.setOnceLocationLatest(true);//等待wifi刷新
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        mOption.setSensorEnable(false);//不使用传感器
        mOption.setWifiScan(true); //开启wifi扫描
        mOption.setLocationCacheEnable(false); //不使用缓存定位
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);//设置逆地理信息的语言
        return mOption;
    }


    /**
     * Result goes through initLocationVal with auto set, so a match on an unmanaged road warns the
     * user instead of filling the field. Network errors are silent.
     */
    public void getCoordToKMmAuto(final String type) {
        HttpSubscriber<ResponseBody> subscriber = new HttpSubscriber<>(new HttpObserver<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    String str = new String(responseBody.bytes());
                    JSONObject json = JSONObject.parseObject(str);
                    if (json != null) {
                        if (json.getString("code").equals("0")) {
                            // A "code" of "0" marks a matched stake; the response body itself
                            // becomes the position object.
                            initLocationVal(type,json,true);
                        } else {
                            ToastUtils.showLongToast(CreateSevereWeaActivity.this, "当前位置未匹配到桩号");
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
            }
        }, this);
        // The stake lookup takes longitude and latitude as strings plus a service key.
        Observable<ResponseBody> observable = AppRetrofit.getInstance().getRetrofit().create(IApiService.class).getCoordToKMm(String.valueOf(longitude), String.valueOf(latitude), "YOUR_SERVICE_KEY");
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Stores the raw match without road validation, then opens the matching edit dialog; an
     * unmanaged road is only checked when the dialog is confirmed or cancelled.
     */
    public void getCoordToKMm(final String type) {
        HttpSubscriber<ResponseBody> subscriber = new HttpSubscriber<>(new HttpObserver<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    String str = new String(responseBody.bytes());
                    JSONObject json = JSONObject.parseObject(str);
                    if (json != null) {
                        if (json.getString("code").equals("0")) {
                            switch (type) {
                                case "start":
                                    // Stored without "roadname", which is how the dialog's
                                    // onCancel recognises an unconfirmed lookup.
                                    defjson_start_location = json;
                                    break;
                                case "end":
                                    defjson_end_location = json;
                                    break;
                            }
                        } else {
                            ToastUtils.showLongToast(CreateSevereWeaActivity.this, "当前位置未匹配到桩号");
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after a match, a non-zero code or a read failure, so the dialog opens
                    // with whatever position is stored. It does not run when the request itself
                    // fails through onError.
                    switch (type) {
                        case "start":
                            showStartP();
                            break;
                        case "end":
                            showEndP();
                            break;
                    }
                }
            }

            @Override
            public void onError(String message) {
            }
        }, this);
        Observable<ResponseBody> observable = AppRetrofit.getInstance().getRetrofit().create(IApiService.class).getCoordToKMm(String.valueOf(longitude), String.valueOf(latitude), "YOUR_SERVICE_KEY");
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * auto is true only for the automatic match. A manual confirm with a road outside roadMap
     * returns silently, and the displayed text is left unchanged.
     */
    private void initLocationVal(String type, JSONObject json, boolean auto) {
        // Accepts the position only if its road number is in roadMap, then stores it for type and
        // shows the formatted stake.
        String roadNum = json.getString("roadnum");
        if (roadMap == null || !roadMap.containsKey(roadNum)) {
            if (auto) {
                ToastUtils.showLongToast(this, "当前匹配路线不在管辖范围内，请手动修改");
            }
            return;
        }
        String roadName = roadMap.get(roadNum);
        // Writes the name into the given object, which marks it as accepted for the cancel check
        // in the position dialogs.
        json.put("roadname", roadName);
        // Shows for example "G1Ring K12+300" from roadnum "G1", name "Ring", km "12" and m "300".
        StringBuffer sbf = new StringBuffer();
        sbf.append(roadNum);
        sbf.append(roadName);
        sbf.append(" ");
        sbf.append("K");
        sbf.append(json.getString("km"));
        sbf.append("+");
        sbf.append(json.getString("m"));
        // An unknown type updates neither position, though the road name has already been written
        // into json.
        switch (type) {
            case "start":
                defjson_start_location = json;
                tx_start_position.setText(sbf.toString());
                break;
            case "end":
                defjson_end_location = json;
                tx_end_position.setText(sbf.toString());
                break;
        }
    }


    /**
     * Only request code 1 is handled; a grant starts positioning late, and a denial leaves the
     * stake fields to be filled by hand.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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

    /**
     * The client keeps delivering fixes until stopped here, so it must be stopped and released
     * with the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
    }
}
