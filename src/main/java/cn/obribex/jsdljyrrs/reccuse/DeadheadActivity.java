/*
 * Screen where the user types a reason and submits it as a JSON request with opType 2. onCreate
 * sets the title and hint, then initView reads the event, user and rescue records from the
 * MyApplication singleton and creates the module, and initData wires the back and submit buttons.
 * On submit, a non-blank trimmed reason is packed with fields from those records and handed to
 * EmptyingModuleImpl. The outcome arrives through successCallBack, which closes the screen, or
 * errorCallBack, which shows a toast.
 */
package cn.obribex.jsdljyrrs.reccuse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obribex.jsdljyrrs.R;
import cn.obribex.jsdljyrrs.beans.EmptyingCallBackbean;
import cn.obribex.jsdljyrrs.beans.EventInfoBean;
import cn.obribex.jsdljyrrs.beans.EventRescueUser;
import cn.obribex.jsdljyrrs.beans.UserInfoBean;
import cn.obribex.jsdljyrrs.reccuse.module.EmptyingModuleImpl;
import cn.obribex.jsdljyrrs.reccuse.widget.EmptyingCallBack;
import cn.obribex.jsdljyrrs.utils.MyApplication;

import com.alibaba.fastjson.JSONObject;

/**
 * Implements EmptyingCallBack so that it can be passed to its own module and receive the submit
 * result.
 */
public class DeadheadActivity extends Activity implements View.OnClickListener, EmptyingCallBack {
    private EmptyingModuleImpl emptyingModule;
    private EditText et_text;
    private TextView toolbar_title;
    private ImageView img_back;
    private TextView tv_submit;
    private UserInfoBean userInfoBean = null;
    private EventInfoBean eventInfoBean = null;
    /**
     * The three records are read once in initView and reused on every submit, so later changes to
     * the application-wide copies are not seen here.
     */
    private EventRescueUser carAndUser = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);
        et_text = findViewById(R.id.et_text);
        toolbar_title = findViewById(R.id.toolbar_title);
        SpannableString ss = new SpannableString("请输入空驶原因");//定义hint的值
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14,true);//设置字体大小 true表示单位是sp
        // The 14sp size span runs from 0 to the full length, so the whole hint is sized while
        // typed text keeps the field's own size.
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        et_text.setHint(new SpannedString(ss));

        toolbar_title.setText("空驶");
        // initView must run before initData, because initData attaches listeners to img_back and
        // tv_submit, which are only looked up in initView.
        initView();
        initData();
    }


    private void initData() {
        SpannableString ss = new SpannableString("请输入空驶原因");//定义hint的值
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14,true);//设置字体大小 true表示单位是sp
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        et_text.setHint(new SpannedString(ss));

        img_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;

            case R.id.tv_submit:
                // Trimming makes a reason made only of spaces count as empty, so it gets the toast
                // below instead of a request.
                String desc = et_text.getText().toString().trim();
                if (desc.length() != 0) {
                    JSONObject json = new JSONObject();
                    json.put("rescueId", carAndUser.getF_rescueid());
                    // opType 2 is the only value that differs from the request EmptyingActivity
                    // builds, which sends 1 with the same keys.
                    json.put("opType", 2);
                    json.put("desc",desc);
                    json.put("f_sectioncenterid", eventInfoBean.getF_sectioncenterid());
                    json.put("eventId", eventInfoBean.getF_eventid());
                    json.put("clientType", Integer.valueOf(userInfoBean.getWorkType()));
                    json.put("userId", userInfoBean.getUserId());
                    emptyingModule.poastEmptyingDes(json.toJSONString());
                } else {
                    Toast.makeText(this, "请详细填写描述信息！", Toast.LENGTH_SHORT).show();
                }
        }
    }

    @Override
    public void successCallBack(EmptyingCallBackbean emptyingCallBackbean) {
        // Closing only on success keeps the typed reason on screen after a failure, so it can be
        // submitted again.
        finish();
    }

    @Override
    public void errorCallBack(EmptyingCallBackbean emptyingCallBackbean) {
        Toast.makeText(this, "提交失败", Toast.LENGTH_SHORT).show();
    }
    private void initView() {
        emptyingModule = new EmptyingModuleImpl(this);
        et_text = findViewById(R.id.et_text);
        img_back = findViewById(R.id.img_back);
        tv_submit = findViewById(R.id.tv_submit);

        eventInfoBean = MyApplication.getInstance().getEventInfoBean();
        userInfoBean = MyApplication.getInstance().getUserInfoBean();
        carAndUser = MyApplication.getInstance().getCarAndUser();

    }

    public static void newIntence(Activity activity){
        Intent intent = new Intent(activity,DeadheadActivity.class);
        activity.startActivity(intent);
    }
}
