/*
 * Screen that collects a typed reason and submits it as a JSON request with opType 1, sharing its
 * layout and request keys with DeadheadActivity. onCreate calls initView, which finds the views,
 * sets the title and label, reads the event, user and rescue records from the MyApplication
 * singleton and creates the module. initData then sets the hint and attaches the click listeners.
 * Results come back through successCallBack, which closes the screen, or errorCallBack, which
 * shows a toast.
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

public class EmptyingActivity extends Activity implements View.OnClickListener, EmptyingCallBack {

    /**
     * Created in initView with this activity as its argument, and the activity's EmptyingCallBack
     * methods are where submit outcomes arrive.
     */
    private EmptyingModuleImpl emptyingModule;

    private EditText et_text;
    private ImageView img_back;
    private TextView tv_submit;

    private UserInfoBean userInfoBean = null;
    private EventInfoBean eventInfoBean = null;
    /**
     * Snapshot of the application-wide records taken once in initView, so every submit reads these
     * fields and not the current MyApplication values.
     */
    private EventRescueUser carAndUser = null;
    private TextView toolbar_title;
    private TextView text_pre;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);
        initView();
        // initData relies on img_back, tv_submit and et_text having already been found by
        // initView, so the two calls cannot be swapped.
        initData();

    }

    private void initData() {
        SpannableString ss = new SpannableString("请输入放空原因");//定义hint的值
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14,true);//设置字体大小 true表示单位是sp
        // Spanning 0 to the full length sizes the entire hint at 14sp without affecting the text
        // the user enters.
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        et_text.setHint(new SpannedString(ss));

        img_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    private void initView() {
        emptyingModule = new EmptyingModuleImpl(this);
        et_text = findViewById(R.id.et_text);
        img_back = findViewById(R.id.img_back);
        tv_submit = findViewById(R.id.tv_submit);

        eventInfoBean = MyApplication.getInstance().getEventInfoBean();
        userInfoBean = MyApplication.getInstance().getUserInfoBean();
        carAndUser = MyApplication.getInstance().getCarAndUser();
        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText("放空");
        text_pre = findViewById(R.id.text_pre);
        text_pre.setText("放空原因：");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;

            case R.id.tv_submit:
                String desc = et_text.getText().toString().trim();
                // A reason made only of whitespace trims to length 0 and gets the toast instead of
                // a request.
                if (desc.length() != 0) {
                    JSONObject json = new JSONObject();
                    json.put("rescueId", carAndUser.getF_rescueid());
                    json.put("opType", 1);
                    json.put("desc",desc);
                    json.put("f_sectioncenterid", eventInfoBean.getF_sectioncenterid());
                    json.put("eventId", eventInfoBean.getF_eventid());
                    // Integer.valueOf yields an Integer, so clientType is written as a JSON
                    // number.
                    json.put("clientType", Integer.valueOf(userInfoBean.getWorkType()));
                    json.put("userId", userInfoBean.getUserId());
                    emptyingModule.poastEmptyingDes(json.toJSONString());
                } else {
                    Toast.makeText(this, "请详细填写描述信息！", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    @Override
    public void successCallBack(EmptyingCallBackbean emptyingCallBackbean) {
        finish();
    }

    @Override
    public void errorCallBack(EmptyingCallBackbean emptyingCallBackbean) {
        // The activity stays open on failure and keeps the entered reason, so the user can press
        // submit again.
        Toast.makeText(this, "提交失败", Toast.LENGTH_SHORT).show();
    }

    public static void newIntence(Activity activity){
        Intent intent = new Intent(activity,EmptyingActivity.class);
        activity.startActivity(intent);
    }
}
