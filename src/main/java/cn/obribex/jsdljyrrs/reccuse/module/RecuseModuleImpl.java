package cn.obribex.jsdljyrrs.reccuse.module;

import android.app.Dialog;
import android.content.Context;

import cn.obribex.jsdljyrrs.beans.AppEventDetailBean;
import cn.obribex.jsdljyrrs.beans.AppEventRescuedCarBean;
import cn.obribex.jsdljyrrs.net.AppRetrofit;
import cn.obribex.jsdljyrrs.net.HttpObserver;
import cn.obribex.jsdljyrrs.net.HttpSubscriber;
import cn.obribex.jsdljyrrs.net.IApiService;
import cn.obribex.jsdljyrrs.reccuse.widget.RecuseView;
import cn.obribex.jsdljyrrs.utils.DialogUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Requests of the rescue timeline screen. The Context must implement RecuseView. Each request runs
 * on the io scheduler and reports back on the main thread. Each request that shows a loading
 * dialog keeps its own, so overlapping requests each close theirs.
 */
public class RecuseModuleImpl implements IRecuseModule {

    /**
     * Vehicle-licence OCR account; placeholders, the real values are set per deployment.
     */
    private static final String XSZ_APP_KEY = "YOUR_EXOCR_APP_KEY";
    private static final String XSZ_APP_SECRET = "YOUR_EXOCR_APP_SECRET";

    private Context mContext;
    private RecuseView recuseView;
    private IApiService apiService;

    public RecuseModuleImpl(Context context) {
        this.mContext = context;
        // The context must also implement RecuseView, or this cast throws ClassCastException.
        recuseView = (RecuseView) context;
        apiService = AppRetrofit.getInstance().getRetrofit().create(IApiService.class);
    }

    /**
     * 获取事件详细
     * The body is the bare detail object. A body that is empty or "null" leaves the screen as it
     * is, so the view only ever gets a non-null detail.
     */
    @Override
    public void queryEventDetail(String eventId, String userId, int clientType) {
        final Dialog dialog = DialogUtils.showLoading(mContext, "请稍候...");
        HttpObserver<ResponseBody> observer = new HttpObserver<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                AppEventDetailBean detailBean = null;
                try {
                    String res = new String(responseBody.bytes());
                    detailBean = JSONObject.parseObject(res, AppEventDetailBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    dialog.dismiss();
                }
                if (detailBean != null) {
                    recuseView.getEventDetail(detailBean);
                }
            }

            @Override
            public void onError(String s) {
                dialog.dismiss();
            }
        };
        HttpSubscriber<ResponseBody> httpSubscriber = new HttpSubscriber<>(observer, mContext);
        Observable<ResponseBody> observable = apiService.queryEventDetail(eventId, userId, clientType);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpSubscriber);
    }

    /**
     * 获取计费配置
     * The body is the unit's list of pay settings. Any setting means fees are collected on this
     * unit, so the view gets true; an empty list, an unreadable body or a failed request gives
     * false.
     */
    @Override
    public void getPayInfo(String unitId) {
        HttpObserver<ResponseBody> observer = new HttpObserver<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                boolean payFlag = false;
                try {
                    String res = new String(responseBody.bytes());
                    JSONArray cofList = JSONArray.parseArray(res);
                    payFlag = cofList != null && cofList.size() > 0;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    recuseView.getPayInfo(payFlag);
                }
            }

            @Override
            public void onError(String s) {
                recuseView.getPayInfo(false);
            }
        };
        HttpSubscriber<ResponseBody> httpSubscriber = new HttpSubscriber<>(observer, mContext);
        Observable<ResponseBody> observable = apiService.getPayInfo(unitId);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpSubscriber);
    }

    /**
     * 插入操作日志
     * Fire-and-forget: no dialog, and both outcomes are ignored.
     */
    @Override
    public void insertLog(String userId, String action) {
        HttpObserver<ResponseBody> observer = new HttpObserver<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
            }

            @Override
            public void onError(String s) {
            }
        };
        HttpSubscriber<ResponseBody> httpSubscriber = new HttpSubscriber<>(observer, mContext);
        Observable<ResponseBody> observable = apiService.insertLog(userId, action);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpSubscriber);
    }

    /**
     * 获取事件救援状态
     * The body is a bare integer: 10 means the event is closed, any other value is the server's
     * current state. A failed request or a body that is not a number reports -1.
     */
    @Override
    public void getRecuseStu(String eventId, int clientType) {
        final Dialog dialog = DialogUtils.showLoading(mContext, "请稍候...");
        HttpObserver<ResponseBody> observer = new HttpObserver<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                int stu = -1;
                try {
                    String res = new String(responseBody.bytes());
                    stu = Integer.parseInt(res.trim());
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } finally {
                    // Dismissed before the callback, which may open the camera.
                    dialog.dismiss();
                }
                recuseView.getRecuseStu(stu);
            }

            @Override
            public void onError(String s) {
                dialog.dismiss();
                recuseView.getRecuseStu(-1);
            }
        };
        HttpSubscriber<ResponseBody> httpSubscriber = new HttpSubscriber<>(observer, mContext);
        Observable<ResponseBody> observable = apiService.getRecuseStu(eventId, clientType);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpSubscriber);
    }

    /**
     * 上传救援环节照片
     * The map goes as the "data" query value and every file as a "file" part. The reply wraps the
     * refreshed detail under "result" (null when the server did not apply the step). The caller
     * shows its own dialog, so one of uploadSuccess and uploadFail is always called.
     */
    @Override
    public void updateRecuseStu(List<File> files, Map<String, Object> map) {
        String conditionStr = JSON.toJSONString(map);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        List<MultipartBody.Part> parts = null;
        if (files != null && files.size() > 0) {
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                RequestBody imageReq = RequestBody.create(MediaType.parse("image/jpg"), file);
                builder.addFormDataPart("file", file.getName(), imageReq);
            }
            MultipartBody multipartBody = builder.build();
            parts = multipartBody.parts();
        }
        HttpObserver<ResponseBody> observer = new HttpObserver<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                String res;
                try {
                    res = new String(responseBody.bytes());
                } catch (IOException e) {
                    e.printStackTrace();
                    recuseView.uploadFail();
                    return;
                }
                recuseView.uploadSuccess(parseResultDetail(res));
            }

            @Override
            public void onError(String s) {
                recuseView.uploadFail();
            }
        };
        HttpSubscriber<ResponseBody> httpSubscriber = new HttpSubscriber<>(observer, mContext);
        Observable<ResponseBody> observable = apiService.updateRecuseStu(conditionStr, parts);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpSubscriber);
    }

    /**
     * 自动上报出发
     * Same map as the photo upload, sent as the JSON body with no photo. The reply has the same
     * "result" wrapping.
     */
    @Override
    public void autoRecuseStu(Map<String, Object> map) {
        String conditionStr = JSON.toJSONString(map);
        HttpObserver<ResponseBody> observer = new HttpObserver<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                String res;
                try {
                    res = new String(responseBody.bytes());
                } catch (IOException e) {
                    e.printStackTrace();
                    recuseView.autoFail();
                    return;
                }
                recuseView.autoSuccess(parseResultDetail(res));
            }

            @Override
            public void onError(String s) {
                recuseView.autoFail();
            }
        };
        HttpSubscriber<ResponseBody> httpSubscriber = new HttpSubscriber<>(observer, mContext);
        Observable<ResponseBody> observable = apiService.autoRecuseStu(conditionStr);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpSubscriber);
    }

    /**
     * 删除被救援车辆
     * The reply is the event's remaining rescued cars.
     */
    @Override
    public void delRescuedCar(String eventId, String rescuedCarId) {
        final Dialog dialog = DialogUtils.showLoading(mContext, "删除中...");
        Observable<ResponseBody> observable = apiService.delRescuedCar(eventId, rescuedCarId);
        HttpSubscriber<ResponseBody> httpSubscriber = carListSubscriber(dialog, false);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpSubscriber);
    }

    /**
     * 添加被救援车辆
     * category is "1".."4" (car, bus, truck, hazardous goods) and carType the class level 1..5.
     * The reply is the event's full list of rescued cars after the add.
     */
    @Override
    public void addRescuedCar(String eventId, String plateNumber, String category, int carType) {
        final Dialog dialog = DialogUtils.showLoading(mContext, "添加中...");
        Observable<ResponseBody> observable = apiService.addRescuedCar(eventId, plateNumber, category, carType);
        HttpSubscriber<ResponseBody> httpSubscriber = carListSubscriber(dialog, true);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpSubscriber);
    }

    /**
     * The reply of an add or a delete is the event's rescued cars after it. A failed request or an
     * unreadable body leaves the list as it is.
     */
    private HttpSubscriber<ResponseBody> carListSubscriber(final Dialog dialog, final boolean added) {
        HttpObserver<ResponseBody> observer = new HttpObserver<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                List<AppEventRescuedCarBean> carList = null;
                try {
                    String res = new String(responseBody.bytes());
                    carList = JSONArray.parseArray(res, AppEventRescuedCarBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    dialog.dismiss();
                }
                if (carList != null) {
                    if (added) {
                        recuseView.addRescuedCarSuccess(carList);
                    } else {
                        recuseView.delRescuedCarSuccess(carList);
                    }
                }
            }

            @Override
            public void onError(String s) {
                dialog.dismiss();
            }
        };
        return new HttpSubscriber<>(observer, mContext);
    }

    /**
     * 行驶证识别
     * The OCR reply carries error_code (0 = recognised) and a result object holding plate_no. The
     * view always gets a plate, "" when nothing was recognised, because its callback closes the
     * caller's dialog. A recognised licence is also passed on to the dispatch centre with the
     * user id.
     */
    @Override
    public void xszsb(String imageBase64, final String userId) {
        HttpObserver<ResponseBody> observer = new HttpObserver<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                String plate = "";
                try {
                    String res = new String(responseBody.bytes());
                    JSONObject json = JSONObject.parseObject(res);
                    if (json != null && json.getIntValue("error_code") == 0) {
                        JSONObject result = json.getJSONObject("result");
                        if (result != null && result.getString("plate_no") != null) {
                            plate = result.getString("plate_no");
                            commitXszInfo(result, userId);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    recuseView.xszsbCallBack(plate);
                }
            }

            @Override
            public void onError(String s) {
                recuseView.xszsbCallBack("");
            }
        };
        HttpSubscriber<ResponseBody> httpSubscriber = new HttpSubscriber<>(observer, mContext);
        Observable<ResponseBody> observable = apiService.getxszInfo(XSZ_APP_KEY, XSZ_APP_SECRET, imageBase64);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpSubscriber);
    }

    /**
     * 车辆识别后传给服务器
     * Fire-and-forget: the recognised licence fields plus userId.
     */
    private void commitXszInfo(JSONObject xszInfo, String userId) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.putAll(xszInfo);
        jsonObject.put("userId", userId);
        HttpObserver<ResponseBody> observer = new HttpObserver<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
            }

            @Override
            public void onError(String s) {
            }
        };
        HttpSubscriber<ResponseBody> httpSubscriber = new HttpSubscriber<>(observer, mContext);
        Observable<ResponseBody> observable = apiService.commitXszInfo(jsonObject);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpSubscriber);
    }

    /**
     * Reads the detail wrapped under "result", e.g. {"result":{...}}. A missing or null result
     * gives null.
     */
    private AppEventDetailBean parseResultDetail(String res) {
        JSONObject returnObj = JSONObject.parseObject(res);
        if (returnObj == null || returnObj.getJSONObject("result") == null) {
            return null;
        }
        return JSONObject.parseObject(returnObj.getJSONObject("result").toJSONString(), AppEventDetailBean.class);
    }
}
