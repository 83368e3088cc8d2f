/*
 * Lets the logged-in user register a vehicle by photographing it and uploading the image with a
 * JSON description of the vehicle. onCreate reads the user from MyApplication, and initType builds
 * the vehicle-type spinner from that user's work type. Tapping the photo view checks the camera
 * permission and launches the camera; onActivityResult keeps the returned bitmap in mbitmap. The
 * confirm button runs upDateCar, which validates the form, shows a loading dialog, fills
 * recuseCarBean in getBean and then posts it in uploadFile, whose callbacks close the dialog.
 */
package cn.obribex.jsdljyrrs.eventinfo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.obribex.jsdljyrrs.BaseActivity;
import cn.obribex.jsdljyrrs.R;
import cn.obribex.jsdljyrrs.beans.RecuseCarBean;
import cn.obribex.jsdljyrrs.beans.UserInfoBean;
import cn.obribex.jsdljyrrs.net.AppRetrofit;
import cn.obribex.jsdljyrrs.net.HttpObserver;
import cn.obribex.jsdljyrrs.net.HttpSubscriber;
import cn.obribex.jsdljyrrs.net.IApiService;
import cn.obribex.jsdljyrrs.utils.CameraUtils;
import cn.obribex.jsdljyrrs.utils.DialogUtils;
import cn.obribex.jsdljyrrs.utils.MyApplication;
import cn.obribex.jsdljyrrs.utils.PermissionUtils;
import cn.obribex.jsdljyrrs.utils.ToastUtils;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddCarActivity extends BaseActivity {
    private ImageView showcar_view;
    private ImageView img_back;

    private EditText car_plate;
    private EditText car_num;
    private Spinner sp;
    private List<String> list;
    private TextView textView_provice;

    private Bitmap mbitmap = null;
    /**
     * Zero means no type is chosen, and upDateCar refuses to upload while it is zero. For work
     * type 1 it tracks the spinner position; for work types 2 and 3 it is fixed at 1.
     */
    private int selectedCarType = 0;

    private String tx_plate;
    private String tx_num;
    private Dialog dialog;
    private IApiService apiService;
    private UserInfoBean userInfoBean = null;
    private RecuseCarBean recuseCarBean = null;
    /**
     * Prefix that getBean puts in front of a non-empty plate.
     */
    private String tx_province = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_car);

        apiService = AppRetrofit.getInstance().getRetrofit().create(IApiService.class);
        showcar_view = findViewById(R.id.showcar_view);

        car_plate = findViewById(R.id.tx_plate);
        car_num = findViewById(R.id.tx_num);

        // initType calls getWorkType on this object, so it must be read before initType runs.
        userInfoBean = MyApplication.getInstance().getUserInfoBean();

        img_back = findViewById(R.id.img_back);

        initType();

        textView_provice = findViewById(R.id.textView_provice);
        tx_province = getString(R.string.su);
        textView_provice.setText(tx_province);
    }

    //初始化车辆类型
    void initType() {
        list = new ArrayList<>();
        // For work type 1, position 0 is a placeholder, so a position equals its type code.
        // Picking the third entry (position 2) gives selectedCarType 2. Work types 2 and 3 get a
        // single entry and a fixed type of 1. Any other work type leaves the list empty and the
        // type at 0, so upDateCar rejects the upload.
        switch (userInfoBean.getWorkType()) {
            case 1:
                list.add("-请选择-");
                list.add("重型清障车");
                list.add("中型清障车");
                list.add("轻型清障车");
                list.add("背托清障车");
                list.add("25T吊车");
                list.add("32T吊车");
                list.add("50T吊车");
                list.add("100T吊车");
                list.add("150T吊车");
                list.add("25T平板车");
                list.add("50T平板车");
                list.add("其他");
                selectedCarType = 0;
                break;
            case 2:
                list.add("警车");
                selectedCarType = 1;
                break;
            case 3:
                list.add("交通执法车");
                selectedCarType = 1;
                break;
        }
        sp = findViewById(R.id.spinner_cartype);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddCarActivity.this, R.layout.item_spiner, list);
        adapter.setDropDownViewResource(R.layout.spiner_dropdown);
        sp.setAdapter(adapter);

        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only work type 1 copies the position. For the single-entry lists, position 0
                // would otherwise overwrite the fixed type 1 with 0.
                if (1 == userInfoBean.getWorkType()) {
                    selectedCarType = position;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Dispatches clicks by view id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tx_sure:
                upDateCar();
                break;
            case R.id.showcar_view:
                // Request code 1 matches the case in onRequestPermissionsResult. A true result
                // means the photo is taken at once; otherwise that callback takes the photo once
                // the permission is granted.
                boolean flag = PermissionUtils.checkAndApplyfPermissionActivity(this, AddCarActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
                if (flag) {
                    // 拍照
                    takePhoto();
                }
                break;
        }
    }

    private void takePhoto() {
        Intent takePictureIntent = CameraUtils.getOpenCameraIntent();
        // If no app can handle the capture intent, nothing happens and no photo is taken.
        if (takePictureIntent.resolveActivity(this.getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, 1001);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When the permissions are granted, only request code 1 leads to an action; a denial shows
        // a toast that names the permissions.
        if (PermissionUtils.checkPermission(grantResults)) {
            switch (requestCode) {
                case 1:
                    // 拍照
                    takePhoto();
                    break;
            }
        } else {
            PermissionUtils.showPermissionsToast(this, permissions);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1001 matches takePhoto. A cancelled capture leaves any earlier photo and bitmap in
        // place.
        if (1001 == requestCode && resultCode == Activity.RESULT_OK) {
            Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
            showcar_view.setImageBitmap(imageBitmap);
            mbitmap = imageBitmap;
        }
    }

    /**
     * Checks run in this order: photo, then vehicle type, then at least one of plate or number.
     * For example, a photo with type 3, an empty plate and number "A12" passes.
     */
    void upDateCar() {
        tx_plate = car_plate.getText().toString();
        tx_num = car_num.getText().toString();
        if (mbitmap != null) {
            if (0 != selectedCarType) {
                if (TextUtils.isEmpty(tx_plate) && TextUtils.isEmpty(tx_num)) {
                    ToastUtils.showLongToast(this, "请填写车牌号或车辆编号!");
                    return;
                }
                // The dialog is dismissed in onSuccess() and onError().
                dialog = DialogUtils.showLoading(this);
                // getBean must run first, because uploadFile serializes the recuseCarBean it
                // builds.
                getBean();
                uploadFile();
            } else {
                ToastUtils.showLongToast(this, "请选择车辆类型!");
            }
        } else {
            ToastUtils.showLongToast(this, "请拍摄照片!");
        }
    }

    //组装上传的车辆信息
    private void getBean() {
        recuseCarBean = new RecuseCarBean();
        String departmentid = "";
        String departmentname = "";
        String rescueuserid = "";
        String rescueusername = "";
        String roadcenterid = "";
        String unitid = "";
        String unitname = "";
        // These defaults are sent when no user is loaded. With a user, province is always 32 and
        // worktype comes from the user.
        int province = 0;
        int worktype = 1;

        if (userInfoBean != null) {
            departmentid = userInfoBean.getDeptid();
            rescueuserid = userInfoBean.getUserId();
            rescueusername = userInfoBean.getUsername();
            departmentname = userInfoBean.getDeptname();
            roadcenterid = userInfoBean.getRoadCenterId();
            unitid = userInfoBean.getUnitid();
            unitname = userInfoBean.getUnitname();
            province = 32;
            worktype = userInfoBean.getWorkType();
        }
        recuseCarBean.setF_rescue_carnumber(tx_num);
        // The field is rebuilt from the EditText on each upDateCar call, so a retry never adds the
        // prefix twice. An empty plate stays empty, so a vehicle with only a number does not send
        // a bare province prefix.
        if (!"".equals(tx_plate)) {
            tx_plate = tx_province + tx_plate;
        }
        recuseCarBean.setF_rescue_plate(tx_plate);
        recuseCarBean.setF_rescue_cartype(selectedCarType);
        recuseCarBean.setF_departmentid(departmentid);
        recuseCarBean.setF_departmentname(departmentname);
        recuseCarBean.setF_rescueuserid(rescueuserid);
        recuseCarBean.setF_rescueusername(rescueusername);
        recuseCarBean.setF_roadcenterid(roadcenterid);
        recuseCarBean.setF_unitid(unitid);
        recuseCarBean.setF_unitname(unitname);
        recuseCarBean.setF_vc_province(province);
        recuseCarBean.setF_worktype(worktype);
    }

    private void uploadFile() {
        HashMap<String, String> map = new HashMap<>();
        map.put("pic", AddCarActivity.bitmapToBase64(mbitmap));
        map.put("param", JSONObject.toJSONString(recuseCarBean));

        // Because of observeOn below, these callbacks run on the main thread. They close the
        // loading dialog from upDateCar on both paths.
        HttpSubscriber<ResponseBody> subscriber = new HttpSubscriber<>(new HttpObserver<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                dialog.dismiss();
                try {
                    String s = new String(responseBody.bytes());
                    // The reply is classified by substring, and "success" is tested first. A body
                    // containing both words counts as success; "exist" alone means the plate is
                    // already registered; anything else shows a generic server error.
                    if (s.contains("success")) {
                        // Clears the form state before finish, so onDestroy finds mbitmap null and
                        // has nothing to recycle.
                        mbitmap = null;
                        car_plate.setText("");
                        car_num.setText("");
                        selectedCarType = 0;
                        sp.setSelection(0);
                        showcar_view.setImageBitmap(null);
                        Toast.makeText(AddCarActivity.this, "车辆上传成功!", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (s.contains("exist")) {
                        Toast.makeText(AddCarActivity.this, "当前车牌已存在，请修改后重试", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AddCarActivity.this, "服务器异常,请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg) {
                dialog.dismiss();
            }
        }, AddCarActivity.this);

        // The bitmap is encoded again here, and the bean is serialized for the call. The request
        // runs on the IO scheduler.
        Observable<ResponseBody> responseBodyObservable = apiService.upCar(AddCarActivity.bitmapToBase64(mbitmap), JSONObject.toJSONString(recuseCarBean));
        responseBodyObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * Returns null for a null bitmap or on an IOException. Otherwise it returns full-quality JPEG
     * bytes, Base64-encoded with Base64.DEFAULT, which inserts line breaks.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        if (bitmap != null) {
            try {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                // Closing a ByteArrayOutputStream has no effect on its buffer, so toByteArray
                // still returns the written bytes afterwards.
                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (baos != null) {
                        baos.flush();
                        baos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the pixel memory of a photo that was never uploaded when the activity goes away.
        if (mbitmap != null && !mbitmap.isRecycled()) {
            mbitmap.recycle();
            mbitmap = null;
        }
    }
}
