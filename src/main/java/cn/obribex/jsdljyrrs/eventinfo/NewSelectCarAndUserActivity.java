/*
 * Lets the logged-in user pick one rescue car and the people who go with it for the current event,
 * then sends the acceptance to the server; it also files requests to delete cars and asks for a
 * remote start of the chosen car. onStart asks SynUserAndCarModuleImpl for online people and cars,
 * and the getOnlineAndCarsInfoCallBack reply fills listCar and listPartenr and binds both grids.
 * Until that reply, neither grid has an adapter or a tap listener. Selection state lives in flags
 * on the beans themselves, which the adapters redraw on refressView, while recuseCarBean holds the
 * one chosen car. Server replies return through the ISynCarView callbacks, which show dialogs or
 * move on to the rescue screens.
 */
package cn.obribex.jsdljyrrs.eventinfo;

import android.Manifest;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obribex.jsdljyrrs.BaseActivity;
import cn.obribex.jsdljyrrs.R;
import cn.obribex.jsdljyrrs.beans.AppCarManageBean;
import cn.obribex.jsdljyrrs.beans.EventInfoBean;
import cn.obribex.jsdljyrrs.beans.EventRescueUser;
import cn.obribex.jsdljyrrs.beans.PartnerBean;
import cn.obribex.jsdljyrrs.beans.PubRoadToPhoneBean;
import cn.obribex.jsdljyrrs.beans.RecuseCarBean;
import cn.obribex.jsdljyrrs.beans.UserInfoBean;
import cn.obribex.jsdljyrrs.db.UserInfoDBHelper;
import cn.obribex.jsdljyrrs.eventinfo.module.ISynUserAndCarModule;
import cn.obribex.jsdljyrrs.eventinfo.module.impl.SynUserAndCarModuleImpl;
import cn.obribex.jsdljyrrs.eventinfo.widget.ISynCarView;
import cn.obribex.jsdljyrrs.eventinfo.widget.NewSelectCarAdapter;
import cn.obribex.jsdljyrrs.eventinfo.widget.NewSelectUserAdapter;
import cn.obribex.jsdljyrrs.reccuse.RecuseActivity;
import cn.obribex.jsdljyrrs.severeweather.SwRescueActivity;
import cn.obribex.jsdljyrrs.utils.AppManager;
import cn.obribex.jsdljyrrs.utils.DialogUtils;
import cn.obribex.jsdljyrrs.utils.HttpLog;
import cn.obribex.jsdljyrrs.utils.IDelOnClickListener;
import cn.obribex.jsdljyrrs.utils.MyApplication;
import cn.obribex.jsdljyrrs.utils.PermissionUtils;
import cn.obribex.jsdljyrrs.utils.PhoneUtils;
import cn.obribex.jsdljyrrs.utils.StringUtils;
import cn.obribex.jsdljyrrs.utils.ToastUtils;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 实现人与车信息展示及选择逻辑
 */


public class NewSelectCarAndUserActivity extends BaseActivity implements AdapterView.OnItemClickListener, ISynCarView, View.OnClickListener {


    /*车辆视图*/
    private GridView gridview_car;

    /*人视图*/
    private GridView gridview_user;
    /**
     * People shown in the user grid, rebuilt from each online reply; their selected flags decide
     * who is sent when the next step is pressed.
     */
    private List<PartnerBean> listPartenr = null;
    private UserInfoBean userInfoBean = null;
    private EventInfoBean eventInfoBean = null;
    private NewSelectUserAdapter adapter = null;
    /**
     * Created anew in every onStart and used for every server call here; its replies come back to
     * this activity through the ISynCarView methods.
     */
    private ISynUserAndCarModule synUserAndCarModuleImpl = null;

    private static UserInfoDBHelper userInfoDBHelper = null;
    /**
     * The one car chosen for the mission, or null when none is chosen; onStart and entering delete
     * mode both clear it, so the next step and remote start refuse to run until a car is tapped
     * again.
     */
    private RecuseCarBean recuseCarBean = null;
    private EventRescueUser rescueUser = null;
    /**
     * Built when the next step is pressed and read again in resultAccept, to find out whether the
     * login user is among the people sent.
     */
    private List<EventRescueUser> listRecuser = null;
    private SharedPreferences mSharePreferences;
    /**
     * Name of a per-user preferences file, so each login keeps its own last car and last people.
     */
    private String spId = "";
    //车辆列表
    private List<RecuseCarBean> listCar;
    private ImageView img_back, iv_add, remote_boot, btn_addcar, btn_delcar, btn_delcar_sure;
    private TextView nextstep;
    private LinearLayout nextstep_layout, latout_remote_boot;
    private RelativeLayout relativeLayout_title;

    private NewSelectCarAdapter selectCarAdapter;
    private PopupWindow popupWindow;
    /**
     * Cars checked for deletion, gathered when the delete is confirmed; a new empty set is created
     * on entering delete mode and after a failed delete reply.
     */
    private Set<AppCarManageBean> appCarManageBeans = null;
    /**
     * carChecked becomes true on the first normal car tap and is what the fixed-unit people toggle
     * checks before showing the next-step button.
     */
    private boolean peopleChecked = false, carChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the user and event from the application object; both must already be set, since
        // userInfoBean is dereferenced below without a null check.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_car_and_user_new);
        AppManager.getAppManager().addActivity(this);
        userInfoDBHelper = new UserInfoDBHelper(this);
        userInfoBean = MyApplication.getInstance().getUserInfoBean();
        eventInfoBean = MyApplication.getInstance().getEventInfoBean();
        img_back = findViewById(R.id.img_back);
        nextstep = findViewById(R.id.nextstep);
        iv_add = findViewById(R.id.iv_add);
        btn_addcar=findViewById(R.id.btn_addcar);
        btn_delcar=findViewById(R.id.btn_delcar);
        btn_delcar_sure=findViewById(R.id.btn_delcar_sure);
        btn_addcar.setOnClickListener(this);
        btn_delcar.setOnClickListener(this);
        btn_delcar_sure.setOnClickListener(this);

        relativeLayout_title = findViewById(R.id.relativeLayout_title);
        iv_add.setOnClickListener(this);
        nextstep_layout = findViewById(R.id.nextstep_layout);
        // For example, a user id of 42 gives the file name "kgapp42".
        spId = "kgapp" + userInfoBean.getUserId();
        mSharePreferences = this.getSharedPreferences(spId, Context.MODE_PRIVATE);
        //权限
        PermissionUtils.checkAndApplyfPermissionActivity(this, this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);

        // The remote-start row and its listener are only looked up when the user may use remote
        // start, so remote_boot stays null otherwise.
        if (userInfoBean.isUseRemoteBoot()) {
            latout_remote_boot = findViewById(R.id.latout_remote_boot);
            latout_remote_boot.setVisibility(View.VISIBLE);
            remote_boot = findViewById(R.id.remote_boot);
            remote_boot.setOnClickListener(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        recuseCarBean = null;
        // Hides the next step and leaves delete mode, because the chosen car was just cleared and
        // the grids are about to be reloaded.
        nextstep_layout.setVisibility(View.INVISIBLE);
        btn_delcar_sure.setVisibility(View.GONE);
        btn_delcar.setVisibility(View.VISIBLE);
        synUserAndCarModuleImpl = new SynUserAndCarModuleImpl(this);
        // The answer arrives later in getOnlineAndCarsInfoCallBack, which builds both grids.
        synUserAndCarModuleImpl.getOnlineAndCarsInfo(userInfoBean.getDeptid());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.iv_add:
                showPopupWindow(iv_add);
                break;
            case R.id.nextstep:
                // Nothing is sent without a car; each selected person becomes one EventRescueUser
                // row carrying the same car data.
                if (recuseCarBean != null) {
                    listRecuser = new ArrayList<EventRescueUser>();
                    Set<String> personIds = new HashSet<String>();
                    // For this fixed unit id the login user is not forced into the list, so the
                    // first selected person in list order is flagged as the login user instead.
                    if (userInfoBean.getUnitid().equals("ff80818159af9032015a12582dc50019")) {
                        for (PartnerBean partnerBean : listPartenr) {
                            if (partnerBean.isSelected()) {
                                rescueUser = new EventRescueUser();
                                rescueUser.setF_eventid(eventInfoBean.getF_eventid());
                                rescueUser.setF_rescue_carnumber(recuseCarBean.getF_rescue_carnumber());
                                rescueUser.setF_rescue_cartype(recuseCarBean.getF_rescue_cartype());
                                rescueUser.setF_rescue_plate(recuseCarBean.getF_rescue_plate());
                                rescueUser.setF_rescue_carid(recuseCarBean.getF_rescue_carid());
                                rescueUser.setF_rescue_userid(partnerBean.getId());
                                rescueUser.setF_rescue_username(partnerBean.getName());
                                rescueUser.setF_rescue_unittype(userInfoBean.getWorkType());
                                rescueUser.setF_rescueid("");
                                rescueUser.setF_rescue_deptid(userInfoBean.getDeptid());
                                rescueUser.setF_rescue_isloginuser("0");
                                listRecuser.add(rescueUser);
                                personIds.add(partnerBean.getId());
                            }
                        }
                        listRecuser.get(0).setF_rescue_isloginuser("1");
                    } else {
                        // For every other unit, the row whose person id equals the login user id
                        // is flagged "1" and every other row "0".
                        for (PartnerBean partnerBean : listPartenr) {
                            if (partnerBean.isSelected()) {
                                rescueUser = new EventRescueUser();
                                rescueUser.setF_eventid(eventInfoBean.getF_eventid());
                                rescueUser.setF_rescue_carnumber(recuseCarBean.getF_rescue_carnumber());
                                rescueUser.setF_rescue_cartype(recuseCarBean.getF_rescue_cartype());
                                rescueUser.setF_rescue_plate(recuseCarBean.getF_rescue_plate());
                                rescueUser.setF_rescue_carid(recuseCarBean.getF_rescue_carid());
                                rescueUser.setF_rescue_userid(partnerBean.getId());
                                rescueUser.setF_rescue_username(partnerBean.getName());
                                rescueUser.setF_rescue_unittype(userInfoBean.getWorkType());
                                rescueUser.setF_rescueid("");
                                rescueUser.setF_rescue_deptid(userInfoBean.getDeptid());
                                if (userInfoBean.getUserId().equals(partnerBean.getId())) {
                                    rescueUser.setF_rescue_isloginuser("1");
                                } else {
                                    rescueUser.setF_rescue_isloginuser("0");
                                }
                                listRecuser.add(rescueUser);
                                personIds.add(partnerBean.getId());
                            }
                        }
                    }
                    // 取得SharedPreferences.Editor 对象
                    SharedPreferences.Editor editor = mSharePreferences.edit();
                    editor.putString("car", recuseCarBean.getF_rescue_carid());
                    editor.putStringSet("person", personIds);
                    editor.commit();
                    HashMap<String, Object> map = new HashMap();
                    map.put("eventId", eventInfoBean.getF_eventid());
                    map.put("userId", userInfoBean.getUserId());
                    map.put("clientType", userInfoBean.getWorkType());
                    map.put("departmentid", userInfoBean.getF_vc_teamconfigid());
                    // The people rows travel as a JSON string nested inside the outer JSON map.
                    map.put("listUser", JSONObject.toJSONString(listRecuser));
                    // Event type id "4" goes to acceptFenliuMission, whose reply comes back in
                    // fenliuAccept; every other type goes to acceptMission, replying in
                    // resultAccept.
                    if (eventInfoBean.getF_typeid().equals("4")) {
                        //分流
                        synUserAndCarModuleImpl.acceptFenliuMission(JSONObject.toJSONString(map));
                    } else {
                        synUserAndCarModuleImpl.acceptMission(JSONObject.toJSONString(map));
                    }

                } else {
                    ToastUtils.showLongToast(this, "请选择车辆");
                }
                break;
            // Enters delete mode: the chosen car is dropped, each car is marked editable, and the
            // confirm button replaces the delete button, which also switches car taps over to
            // checking in onItemClick.
            case R.id.btn_delcar:
                recuseCarBean = null;
                nextstep_layout.setVisibility(View.INVISIBLE);
                btn_delcar_sure.setVisibility(View.VISIBLE);
                btn_delcar.setVisibility(View.GONE);
                for (RecuseCarBean bean : listCar) {
                    bean.setSelected(false);
                    bean.setEdit(true);
                }
                selectCarAdapter.refressView();
                // The confirm branch adds to this set without creating it, so it depends on this
                // step having run first.
                appCarManageBeans = new HashSet<>();
                break;
            case R.id.btn_addcar:
                Intent intent = new Intent(this, AddCarActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_delcar_sure:
                // The confirm text is the prefix followed by each checked car's label and a
                // separator; two checked cars with labels A and B give the prefix plus "A、B、".
                StringBuffer cars=new StringBuffer();
                cars.append("确认删除");
                for(RecuseCarBean bean:listCar){
                    if(bean.getChecked()!=null&&bean.getChecked()){
                        String carplate=bean.getF_rescue_carnumber();
                        // A car's label is its plate when the plate is not empty, otherwise its
                        // car number; the same rule picks the plate sent in the request.
                        if(!StringUtils.isEmpty(bean.getF_rescue_plate())){
                            carplate=bean.getF_rescue_plate();
                        }
                        //车辆
                        AppCarManageBean  appCarManageBean=new AppCarManageBean();
                        appCarManageBean.setF_fk_rescue_carid(bean.getF_rescue_carid());
                        // The applying centre is the user's short name, falling back to the unit
                        // name when the short name is an empty string.
                        appCarManageBean.setF_vc_applycentername(!"".equals(userInfoBean.getShortname())?userInfoBean.getShortname():userInfoBean.getUnitname());
                        appCarManageBean.setF_vc_applyperson(userInfoBean.getUsername());
                        appCarManageBean.setF_vc_rescue_carplate(carplate);
                        appCarManageBean.setF_vc_rescue_cartype(getType(bean.getF_rescue_cartype()));
                        appCarManageBeans.add(appCarManageBean);
                        if(!StringUtils.isEmpty(bean.getF_rescue_plate())){
                            cars.append(bean.getF_rescue_plate()+"、");
                        }else{
                            cars.append(bean.getF_rescue_carnumber()+"、");
                        }
                    }
                }
                // With nothing checked, no dialog is shown and the screen simply leaves delete
                // mode.
                if(appCarManageBeans!=null&&appCarManageBeans.size()>0){
                    DialogUtils.showdEditDialog(cars.toString(), this, new IDelOnClickListener() {
                        @Override
                        public void onCancel() {
                            for(RecuseCarBean bean:listCar){
                                bean.setSelected(false);
                                bean.setEdit(false);
                                bean.setChecked(false);
                            }
                            selectCarAdapter.refressView();
                            btn_delcar_sure.setVisibility(View.GONE);
                            btn_delcar.setVisibility(View.VISIBLE);
                        }
                        @Override
                        public void onConfirm(String desc) {
                            //提交
                            for(AppCarManageBean appCarManageBean:appCarManageBeans){
                                appCarManageBean.setF_vc_applydesc(desc);
                            }
                            JSONObject json=new JSONObject();
                            json.put("appCarManageBeans",appCarManageBeans);
                            json.put("deptId",userInfoBean.getDeptid());
                            // The reply arrives in delCarsCallBack, which can put the screen back
                            // into delete mode if the request fails.
                            synUserAndCarModuleImpl.delCars(json);
                            btn_delcar_sure.setVisibility(View.GONE);
                            btn_delcar.setVisibility(View.VISIBLE);
                        }
                    });
                }else{
                    for(RecuseCarBean bean:listCar){
                        bean.setSelected(false);
                        bean.setEdit(false);
                        bean.setChecked(false);
                    }
                    selectCarAdapter.refressView();
                    btn_delcar_sure.setVisibility(View.GONE);
                    btn_delcar.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.remote_boot:
                if (recuseCarBean != null) {
                    JSONObject json = new JSONObject();
                    // Only the chosen car's plate is sent; the reply comes back in remoteStartCar.
                    json.put("plate", recuseCarBean.getF_rescue_plate());
                    synUserAndCarModuleImpl.remoteStartCar(json);
                } else {
                    ToastUtils.showLongToast(this, "请选择车辆");
                }
                break;
            // Reached from a row of the popup built in showPopupWindow, whose rows use this
            // activity as their click listener.
            case R.id.rl_lxdd:
                if (userInfoBean != null) {
                    List<PubRoadToPhoneBean> list = userInfoBean.getPubRoadToPhoneList();
                    if (list != null && list.size() > 0) {
                        PubRoadToPhoneBean pubRoadToPhoneBean = list.get(0);
                        // Dials the first dispatch entry only, joining its area code and number;
                        // any further entries are not offered.
                        PhoneUtils.dial(this, pubRoadToPhoneBean.getF_vc_areacode() + pubRoadToPhoneBean.getF_vc_phonenumber());
                        popupWindow.dismiss();
                    } else {
                        ToastUtils.showLongToast(this, "未能获取调度中心号码");
                        popupWindow.dismiss();
                    }
                }
                break;
            case R.id.rl_dsr:
                // Dials the event caller's number and logs the call through HttpLog; with no
                // number only a toast is shown, and the popup closes in both cases.
                if (eventInfoBean.getF_vc_fromphonenum() != null && !eventInfoBean.getF_vc_fromphonenum().equals("")) {
                    PhoneUtils.dial(this, eventInfoBean.getF_vc_fromphonenum());
                    popupWindow.dismiss();
                    HttpLog.insertLog(userInfoBean.getUserId(), this);
                } else {
                    ToastUtils.showLongToast(this, "未能获取当事人号码");
                }
                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a fresh popup each time and stores it in popupWindow, so the popup row handlers in
     * onClick can dismiss the one currently shown.
     */
    private void showPopupWindow(View view) {
        //计算偏移值
        Rect frame = new Rect();
        NewSelectCarAndUserActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int top = frame.top;
        // Places the popup just under the title bar: the visible frame's top, such as a status bar
        // height, plus the title height, plus a zero dp offset.
        int offsetY = top + relativeLayout_title.getHeight() + Dp2Dx(NewSelectCarAndUserActivity.this, -0.0f);
        int offsetX = Dp2Dx(NewSelectCarAndUserActivity.this, 6.0f);
        View popView = getLayoutInflater().inflate(R.layout.menu_popup_message, null);
        RelativeLayout rl_lxdd = popView.findViewById(R.id.rl_lxdd);
        RelativeLayout rl_dsr = popView.findViewById(R.id.rl_dsr);
        // The caller row is only shown when the event has a non-empty caller number.
        if (eventInfoBean.getF_vc_fromphonenum() != null && !eventInfoBean.getF_vc_fromphonenum().equals(""))
            rl_dsr.setVisibility(View.VISIBLE);
        else rl_dsr.setVisibility(View.GONE);
        rl_lxdd.setOnClickListener(this);
        rl_dsr.setOnClickListener(this);
        // The transparent background and outside-touchable setting let a tap outside the popup
        // close it.
        popupWindow = new PopupWindow(popView, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, offsetX, offsetY);
    }

    /**
     * Converts dp to whole pixels, rounding to nearest; 6 dp at density 2.0 gives 6 × 2.0 + 0.5 =
     * 12.5, cut to 12 px.
     */
    public int Dp2Dx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Called from the load callback after initCarView; a null array gives an empty people grid.
     */
    public void initUserView(JSONArray arrOnline) {
        gridview_user = findViewById(R.id.gridview_user);
        gridview_user.setOnItemClickListener(this);

        //设置人员数据
        setDataWithoutCache(arrOnline);

        setGridView();
    }


    /**
     * Expects listCar to have been set by the load callback, since the loop below walks it.
     */
    void initCarView() {
        gridview_car = findViewById(R.id.gridview_car);
        gridview_car.setOnItemClickListener(this);

        //根据缓存标记上次选择的车辆
        if (userInfoBean != null && !"".equals(userInfoBean.getDeptid())) {
            String carId = mSharePreferences.getString("car", "");
            for (RecuseCarBean carBean : listCar) {
                if (!"".equals(carId) && carId.equals(carBean.getF_rescue_carid())) {
                    carBean.setLastChoosed(true);
                } else {
                    carBean.setLastChoosed(false);
                }
                carBean.setSelected(false);
            }
            Collections.sort(listCar);
        }

        gridview_car.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // The adapter is built on the sorted list, so grid positions match listCar indexes in
        // onItemClick.
        selectCarAdapter = new NewSelectCarAdapter(getApplicationContext(), listCar);
        gridview_car.setAdapter(selectCarAdapter);
    }

    private void setData(JSONArray arrOnline) {
        Set<String> set = new HashSet<String>();
        set.add(userInfoBean.getUserId());
        if (listPartenr == null) {
            listPartenr = userInfoDBHelper.queryUserByDeptId(userInfoBean.getDeptid(), mSharePreferences.getStringSet("person", set), userInfoBean.getUserId());
        }
        Map map = new HashMap();
        for (int i = 0; i < arrOnline.size(); i++) {
            map.put((((JSONObject) arrOnline.get(i)).getString("f_rescueuserid")), "");
        }
        for (int j = 0; j < listPartenr.size(); j++) {
            PartnerBean pBean = listPartenr.get(j);
            if (!userInfoBean.getUnitid().equals("ff80818159af9032015a12582dc50019")) {
                if (userInfoBean.getUserId().equals(pBean.getId()))
                    pBean.setSelected(true);
            }
            if (map.containsKey(pBean.getId()))
                pBean.setOnline(true);
        }
        try {
            Collections.sort(listPartenr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //根据在线人员数据设置人员列表，不使用缓存
    private void setDataWithoutCache(JSONArray arrOnline) {
        listPartenr = arrOnline == null ? new ArrayList<PartnerBean>()
                : JSONArray.parseArray(arrOnline.toJSONString(), PartnerBean.class);


        for (PartnerBean partnerBean : listPartenr) {
            partnerBean.setDepartmentId(userInfoBean.getDeptid());
            partnerBean.setDepartmentName(userInfoBean.getDeptname());
            partnerBean.setSelected(false);
            partnerBean.setLastChoosed(false);
            // Outside the fixed unit id, the login user starts selected and cannot be deselected
            // in onItemClick, so the list sent always includes them when they are online.
            if (!userInfoBean.getUnitid().equals("ff80818159af9032015a12582dc50019")) {
                if (userInfoBean.getUserId().equals(partnerBean.getId()))
                    partnerBean.setSelected(true);
            }

        }
        // A failure while sorting is printed and does not stop the grid from being built.
        try {
            Collections.sort(listPartenr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setGridView() {
        // Column width is 70 dp turned into pixels, for example 70 × 3.0 = 210 px at density 3.0,
        // and columns then stretch to fill the row.
        int length = 70;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int itemWidth = (int) (length * density);

        gridview_user.setColumnWidth(itemWidth);
        gridview_user.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        adapter = new NewSelectUserAdapter(getApplicationContext(), listPartenr);
        gridview_user.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.gridview_user:
                PartnerBean partnerBean = listPartenr.get(position);
                // For the fixed unit id anyone may be toggled, and the next-step button shows only
                // when at least one person is selected and a car has been tapped before.
                if (userInfoBean.getUnitid().equals("ff80818159af9032015a12582dc50019")) {
                    if (partnerBean.isSelected()) {
                        partnerBean.setSelected(false);
                        partnerBean.setLastChoosed(false);
                    } else {
                        partnerBean.setSelected(true);
                        partnerBean.setLastChoosed(true);
                    }

                    try {
                        Collections.sort(listPartenr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    adapter.refressView();
                    boolean selectUser = false;
                    for (PartnerBean partnerBean1 : listPartenr) {
                        if (partnerBean1.isSelected()) {
                            selectUser = true;
                            break;
                        }
                    }
                    if (selectUser && carChecked) {

                        nextstep_layout.setVisibility(View.VISIBLE);

                    } else {
                        nextstep_layout.setVisibility(View.INVISIBLE);
                    }
                } else {
                    /** 登录用户本人始终选中，其他人员切换选中状态 */
                    if (!userInfoBean.getUserId().equals(partnerBean.getId())) {
                        if (partnerBean.isSelected()) {
                            partnerBean.setSelected(false);
                            partnerBean.setLastChoosed(false);
                        } else {
                            partnerBean.setSelected(true);
                            partnerBean.setLastChoosed(true);
                        }

                        try {
                            Collections.sort(listPartenr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        adapter.refressView();
                    }
                }
                break;
            case R.id.gridview_car:
                // In delete mode a tap toggles the car's checked mark for deletion. It does not
                // select the car and leaves the chosen car as it was.
                if (btn_delcar_sure.getVisibility()== View.VISIBLE) {
                    RecuseCarBean tappedCar = listCar.get(position);
                    // Cars whose state is 2 cannot be checked for deletion or chosen for a
                    // mission.
                    if (tappedCar.getF_in_state() != 2) {
                        if(tappedCar.getChecked()!=null&&tappedCar.getChecked()){
                            tappedCar.setChecked(false);
                        }else{
                            tappedCar.setChecked(true);
                        }
                        selectCarAdapter.refressView();
                    }
                } else {
                    if (listCar.get(position).getF_in_state() != 2) {
                        recuseCarBean = listCar.get(position);
                        // Tapping the already chosen car does nothing more; otherwise the
                        // selection moves to this car alone and the next step appears if any
                        // person is selected.
                        if (!recuseCarBean.getSelected()) {
                            for (RecuseCarBean bean : listCar) {
                                bean.setSelected(false);
                            }
                            recuseCarBean.setSelected(true);
                            selectCarAdapter.refressView();

                            boolean selectUser = false;
                            for (PartnerBean partnerBean1 : listPartenr) {
                                if (partnerBean1.isSelected()) {
                                    selectUser = true;
                                    break;
                                }
                            }
                            if (selectUser) {
                                nextstep_layout.setVisibility(View.VISIBLE);
                            } else {
                                nextstep_layout.setVisibility(View.INVISIBLE);
                            }
                        }
                        carChecked = true;
                    }
                }
                break;
        }
    }


    @Override
    public void updateList() {
    }

    @Override
    public void resultAccept(String str) {
        if (str.contains("success") || str.contains("accepted")) {
            boolean selectSelf = false;
            if (listRecuser != null && listRecuser.size() > 0) {
                for (EventRescueUser eventRescueUser : listRecuser) {
                    if (eventRescueUser.getF_rescue_userid().equals(userInfoBean.getUserId())) {
                        selectSelf = true;
                        break;
                    }
                }
            }
            // If the login user went out, the screen opens the rescue screen for this event and
            // closes every activity in the app manager; otherwise a success dialog shows and every
            // activity is closed 2000 ms later.
            if (selectSelf) {
                Intent intent = new Intent(this, RecuseActivity.class);
                intent.putExtra("eventInfoBean", eventInfoBean);
                startActivity(intent);
                AppManager.getAppManager().finishAllActivity();
            } else {
                new SweetAlertDialog(NewSelectCarAndUserActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText("接收成功,两秒后返回列表!")
                        .show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppManager.getAppManager().finishAllActivity();
                    }
                }, 2000);
            }

        } else if (str.contains("samecar")) {
            ToastUtils.showLongToast(NewSelectCarAndUserActivity.this, "," + "当前选择车辆已出车,请选择其他车辆");
        } else {
            // Any other reply is shown as a warning with its double quotes removed.
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("接收任务失败")
                    .setContentText(str.replace("\"", ""))
                    .show();
        }

    }

    @Override
    public void getOnlineAndCarsInfoCallBack(JSONObject json) {
        JSONArray arrOnline = null;
        // No cars, or a failed load, leave an empty grid rather than the previous load's cars.
        listCar = new ArrayList<RecuseCarBean>();
        //先加载车辆 再加载人员
        if (json != null) {
            arrOnline = json.getJSONArray("online");
            JSONArray arrRescuecar = json.getJSONArray("rescuecar");
            if (arrRescuecar != null && arrRescuecar.size() > 0) {
                listCar = JSONArray.parseArray((arrRescuecar).toString(), RecuseCarBean.class);
            }
        } else {
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            sweetAlertDialog.setTitleText("人员及车辆加载失败");
            sweetAlertDialog.show();
        }
        // Cars are built before people, matching the order in the existing comment.
        initCarView();
        initUserView(arrOnline);
    }

    @Override
    public void delCarsCallBack(JSONObject object) {
        // A null reply means the request failed: the screen goes back into delete mode with all
        // checks cleared and a new empty set ready for another try.
        if(object==null){
            ToastUtils.showLongToast(this,"提交数据失败");
            btn_delcar_sure.setVisibility(View.VISIBLE);
            btn_delcar.setVisibility(View.GONE);
            for(RecuseCarBean bean:listCar){
                bean.setSelected(false);
                bean.setEdit(true);
                bean.setChecked(false);
            }
            selectCarAdapter.refressView();
            appCarManageBeans=new HashSet<>();
        }else{
            // Code 10000 is treated as success: each car in the result updates the state of the
            // car with the same id, so a car the server now reports in state 2 can no longer be
            // tapped.
            if(object.getIntValue("resCode")==10000){
                //成功
                ToastUtils.showLongToast(this,"已提交删除申请");
                List<RecuseCarBean> tempList=JSONObject.parseArray(object.getJSONArray("result").toJSONString(),RecuseCarBean.class);
                // Cars missing from the result keep their flags as they were; the delete buttons
                // were already reset in onConfirm.
                for(RecuseCarBean bean:listCar){
                    for(RecuseCarBean temp:tempList){
                        if(bean.getF_rescue_carid().equals(temp.getF_rescue_carid())){
                            bean.setF_in_state(temp.getF_in_state());
                            bean.setSelected(false);
                            bean.setEdit(false);
                            bean.setChecked(false);
                            break;
                        }
                    }
                }
                selectCarAdapter.refressView();
                return;
            }else {
                // Any other code shows the server's resDesc and returns to delete mode as in the
                // null case.
                ToastUtils.showLongToast(this,object.getString("resDesc"));
                btn_delcar_sure.setVisibility(View.VISIBLE);
                btn_delcar.setVisibility(View.GONE);
                for (RecuseCarBean bean : listCar) {
                    bean.setSelected(false);
                    bean.setEdit(true);
                    bean.setChecked(false);
                }
                selectCarAdapter.refressView();
                appCarManageBeans=new HashSet<>();
            }
        }
    }

    /**
     * 分流接受
     *
     * @param json
     */
    @Override
    public void fenliuAccept(JSONObject json) {
        if (json != null) {
            if (json.getIntValue("resCode") == 10000) {
                String res = json.getString("result");
                // Unlike resultAccept, the result must equal each word exactly; success opens the
                // SwRescueActivity screen and closes every activity, and any other result under
                // code 10000 shows nothing.
                if (res.equals("success") || res.equals("accepted")) {
                    Intent intent = new Intent(this, SwRescueActivity.class);
                    intent.putExtra("eventInfoBean", eventInfoBean);
                    startActivity(intent);
                    AppManager.getAppManager().finishAllActivity();
                } else if (res.equals("samecar")) {
                    ToastUtils.showLongToast(this, "," + "当前选择车辆已出车,请选择其他车辆");
                }
            } else {
                ToastUtils.showLongToast(this, json.getString("resDesc"));
            }
        } else {
            ToastUtils.showLongToast(this, "," + "服务器异常请联系管理员");
        }
    }

    /**
     * 远程启动回调
     *
     * @param json
     */
    @Override
    public void remoteStartCar(JSONObject json) {
        if (json != null) {
            // Code 1 in the nested result shows its message as success; any other code shows the
            // same message as a warning.
            JSONObject result = json.getJSONObject("result");
            if (result.getIntValue("code") == 1) {
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
                sweetAlertDialog.setTitleText(result.getString("msg"));
                sweetAlertDialog.show();
            } else {
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
                sweetAlertDialog.setTitleText(result.getString("msg"));
                sweetAlertDialog.show();
            }
        } else {
            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            sweetAlertDialog.setTitleText("请求失败");
            sweetAlertDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Maps car type numbers 1 to 12 to the labels used in the delete request; any other number
     * gives an empty string.
     */
    private String getType(int type){
        String carType="";
        switch (type) {
            case 1:
                carType = "重型清障车";
                break;
            case 2:
                carType = "中型清障车";
                break;
            case 3:
                carType = "轻型清障车";
                break;
            case 4:
                carType = "背托清障车";
                break;
            case 5:
                carType = "25T吊车";
                break;
            case 6:
                carType = "32T吊车";
                break;
            case 7:
                carType = "50T吊车";
                break;
            case 8:
                carType = "100T吊车";
                break;
            case 9:
                carType = "150T吊车";
                break;
            case 10:
                carType = "25T平板车";
                break;
            case 11:
                carType = "50T平板车";
                break;
            case 12:
                carType = "其他";
                break;
        }
        return carType;
    }

}
