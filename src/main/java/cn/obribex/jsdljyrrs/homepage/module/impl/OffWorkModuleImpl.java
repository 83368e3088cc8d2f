/*
 * Backs the working screen's server calls for event lists, staff sync, signing off and acceptance
 * checks. The constructor takes the current user's department id, department name and user id
 * once, and every request reuses those cached values alongside one Retrofit IApiService and two
 * database helpers. Requests run on the RxJava io scheduler and deliver on the main thread, then
 * report to the Context cast as IWorkView. Staff sync writes the department's roster into the
 * local user table instead of returning it, clearing that department's previous rows first.
 */
package cn.obribex.jsdljyrrs.homepage.module.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Xml;

import cn.obribex.jsdljyrrs.beans.EventInfoBean;
import cn.obribex.jsdljyrrs.beans.PartnerBean;
import cn.obribex.jsdljyrrs.beans.UserInfoBean;
import cn.obribex.jsdljyrrs.db.EventCheckDBHelper;
import cn.obribex.jsdljyrrs.db.UserInfoDBHelper;
import cn.obribex.jsdljyrrs.homepage.WorkActivity;
import cn.obribex.jsdljyrrs.homepage.module.IOffWorkModule;
import cn.obribex.jsdljyrrs.homepage.view.IWorkView;
import cn.obribex.jsdljyrrs.net.AppRetrofit;
import cn.obribex.jsdljyrrs.net.HttpObserver;
import cn.obribex.jsdljyrrs.net.HttpSubscriber;
import cn.obribex.jsdljyrrs.net.IApiService;
import cn.obribex.jsdljyrrs.severeweather.beans.EventCheckBean;
import cn.obribex.jsdljyrrs.utils.ActivitySkipUtil;
import cn.obribex.jsdljyrrs.utils.DialogUtils;
import cn.obribex.jsdljyrrs.utils.MyApplication;
import cn.obribex.jsdljyrrs.utils.ToastUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.xmlpull.v1.XmlPullParser;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OffWorkModuleImpl implements IOffWorkModule {
    private Context mContext;
    private UserInfoBean userInfoBean = null;
    private String deptId = "";
    private String deptName = "";
    private String userId = "";
    private IApiService apiService;
    private IWorkView workView;
    /**
     * Holds the last parsed staff-sync reply; only getUserList writes it.
     */
    private Map json = null;
    /**
     * Shared by getUserList, offWork and isAccepted; each call replaces it with a new loading
     * dialog, and their callbacks dismiss it through this field.
     */
    private Dialog dialog;
    private UserInfoDBHelper userInfoDBHelper = null;
    private EventCheckDBHelper eventCheckDBHelper = null;

    public OffWorkModuleImpl(Context mContext) {
        this.mContext = mContext;
        workView = (IWorkView) mContext;
        // User info must already be set in MyApplication, since the getters below are called on it
        // directly and a null bean fails construction.
        userInfoBean = MyApplication.getInstance().getUserInfoBean();
        deptId = userInfoBean.getDeptid();
        deptName = userInfoBean.getDeptname();
        userId = userInfoBean.getUserId();
        apiService = AppRetrofit.getInstance().getRetrofit().create(IApiService.class);
        userInfoDBHelper = new UserInfoDBHelper(mContext);
        eventCheckDBHelper = new EventCheckDBHelper(mContext);
    }

    @Override
    public void getEventList(String roadCenterId, int workType) {
        // Reads the stored check settings; their showqz and showfl values become the two boolean
        // query flags.
        EventCheckBean eventCheckBean = eventCheckDBHelper.queryEventCheck();
        // Both flags default to true; only the exact string "false" turns one off, so any other
        // stored value, such as "FALSE" or "0", keeps it on.
        boolean qian = true;
        boolean feng = true;
        if (eventCheckBean.getShowqz().equals("false")) {
            qian = false;
        }
        if (eventCheckBean.getShowfl().equals("false")) {
            feng = false;
        }
        HttpSubscriber<ResponseBody> httpSubscriber = new HttpSubscriber<>(new
                HttpObserver<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody value) {
                        List<EventInfoBean> infoBeans = null;
                        try {
                            String result = new String(value.bytes());
                            // The reply must be a JSON array of event objects; a read failure
                            // skips getEventList entirely, as does a failed request.
                            infoBeans = JSONArray.parseArray(result, EventInfoBean.class);
                            workView.getEventList(infoBeans);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String msg) {
                    }
                }, mContext);
        // Request keys are the cached department and user ids plus workType and the two flags.
        Observable<ResponseBody> observable = apiService.getEventListByRoadManage(deptId, workType, userId, qian, feng);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpSubscriber);
    }

    //获取同部门人员信息
    @Override
    public void getUserList() {
        dialog = DialogUtils.showLoading(mContext, "人员同步中");
        HttpSubscriber<ResponseBody> httpSubscriber = new HttpSubscriber<>(new HttpObserver<ResponseBody>() {
            @Override

            public void onSuccess(ResponseBody value) {
                try {
                    String result = new String(value.bytes());
                    // Expects a JSON object with an integer "count" and a "list" array; the array
                    // is turned back into text and reparsed by the private getUserList overload.
                    json = (Map) JSONObject.parse(result);
                    int count = (int) json.get("count");
                    String str = json.get("list").toString();
                    // Storing the roster happens before the dialog closes, so the dialog stays up
                    // until the database write has finished.
                    getUserList(count, str);
                    dialog.dismiss();
                } catch (IOException e) {
                    e.printStackTrace();
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(String msg) {
                dialog.dismiss();
            }
        }, mContext);

        Observable<ResponseBody> observable = apiService.getUserList(deptId);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpSubscriber);
    }

    @Override
    public void offWork() {
        dialog = DialogUtils.showLoading(mContext);
        HttpSubscriber<ResponseBody> httpSubscriber = new HttpSubscriber<>(new HttpObserver<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody value) {
                String result = "";
                try {
                    result = new String(value.bytes());
                    // Any reply containing the substring "success" counts as signed off and opens
                    // WorkActivity; other text is shown to the user verbatim in a long toast.
                    if (result.contains("success")) {
                        ActivitySkipUtil.skipAnotherActivity((Activity) mContext, WorkActivity.class);
                    } else {
                        ToastUtils.showLongToast(mContext, "服务器返回:" + result);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after either branch and after a read failure, in which case the
                    // callback gets an empty string.
                    workView.offworkcallback(result);
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(String msg) {
                dialog.dismiss();
                // Failures reach the same callback with the error message instead of server text.
                workView.offworkcallback(msg);
            }
        }, mContext);
        Observable<ResponseBody> observable = apiService.offWork(userId);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpSubscriber);
    }

    @Override
    public void isAccepted(String id) {
        dialog = DialogUtils.showLoading(mContext);
        HttpSubscriber<ResponseBody> httpSubscriber = new HttpSubscriber<>(new HttpObserver<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody value) {
                try {
                    String result = new String(value.bytes());
                    // The raw reply text is handed over unparsed; interpretation is left to the
                    // view.
                    workView.getAcceptStu(result);
                } catch (IOException e) {
                    e.printStackTrace();
                    dialog.dismiss();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(String msg) {
                dialog.dismiss();
            }
        }, mContext);
        // Checks acceptance of the given event id for the cached current user.
        Observable<ResponseBody> observable = apiService.checkAcceptStu(id, userId);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpSubscriber);
    }


    /**
     * Builds PartnerBeans from an XML staff list with a pull parser: a person start tag opens a
     * bean stamped with the cached department, nested id and name tags fill it, and the person end
     * tag appends it. For example, <person><id>3</id><name>B</name></person> yields one bean with
     * id 3 and name B. id or name tags before the first person are ignored.
     */
    private List<PartnerBean> UserXmlPaser(String xmlString) {
        List<PartnerBean> userList = new ArrayList<PartnerBean>();
        PartnerBean partnerBean = null;
        try {
            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setInput(new StringReader(xmlString));
            int eventCode = pullParser.getEventType();
            while (eventCode != XmlPullParser.END_DOCUMENT) {
                String nodeName = pullParser.getName();//获取节点的名字
                switch (eventCode) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("person".equals(nodeName)) {
                            partnerBean = new PartnerBean();
                            partnerBean.setDepartmentId(deptId);
                            partnerBean.setDepartmentName(deptName);
                        }
                        if ("id".equals(nodeName) && partnerBean != null) {
                            // nextText leaves the parser on the matching end tag, and the loop's
                            // next() then moves past it.
                            partnerBean.setId(pullParser.nextText());
                        }
                        if ("name".equals(nodeName) && partnerBean != null) {
                            partnerBean.setName(pullParser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG://结束节点<person>
                        if ("person".equals(nodeName)) {
                            userList.add(partnerBean);
                        }
                        break;
                }
                eventCode = pullParser.next();//获得下一个解析事件
            }
        } catch (Exception e) {
            // Any parse error discards the partly built results and returns null rather than an
            // incomplete list.
            userList = null;
        }
        return userList;
    }

    /**
     * Replaces the department's stored roster with the reply's list: each element maps uid to id,
     * name to name and uuid to uuid, and gets the user's department id and name. For example,
     * [{"uid":"7","name":"A","uuid":"x"}] produces one PartnerBean with id 7 under the current
     * department.
     */
    private void getUserList(int count, String str) {
        String deptId = userInfoBean.getDeptid();
        List<PartnerBean> userList = new ArrayList<>();
        List<JSONObject> jsonObjects = JSONArray.parseArray(str, JSONObject.class);
        for (JSONObject map : jsonObjects) {
            PartnerBean partnerBean = new PartnerBean();
            partnerBean.setDepartmentId(deptId);
            partnerBean.setDepartmentName(userInfoBean.getDeptname());
            partnerBean.setId(map.getString("uid"));
            partnerBean.setName(map.getString("name"));
            partnerBean.setUuid(map.getString("uuid"));
            userList.add(partnerBean);
        }
        // The department's rows are cleared before the new list is added; reversing these two
        // calls would delete the fresh entries as well.
        userInfoDBHelper.deleteByDeptId(deptId);
        userInfoDBHelper.addUserInfos(userList);

    }

    /**
     * 删除文件；目录则递归删除其中的文件
     */
    private void deleteCache(File dir) {
        try {
            // Directories are only emptied, never removed themselves, so the folder tree survives
            // with its files gone.
            if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                // listFiles returns null when the directory can't be read, which this check skips.
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        deleteCache(files[i]);
                    }
                }
            } else if (dir.exists()) {
                dir.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
