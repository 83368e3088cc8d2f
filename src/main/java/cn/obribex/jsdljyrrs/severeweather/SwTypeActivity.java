/*
 * Lets the user switch two task types on or off with check boxes, and keeps each box and its text
 * colour in step with one row from the local event-check database. onCreate reads that row into
 * eventCheckBean and sets both boxes from its "true"/"false" strings. Each later change writes the
 * new value back through the DB helper at once. Leaving by the back image or the Back key warns
 * with a toast when both stored values are "false", then finishes.
 */
package cn.obribex.jsdljyrrs.severeweather;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.obribex.jsdljyrrs.R;
import cn.obribex.jsdljyrrs.db.EventCheckDBHelper;
import cn.obribex.jsdljyrrs.severeweather.beans.EventCheckBean;
import cn.obribex.jsdljyrrs.utils.ToastUtils;

/**
 * 任务类型选择
 */
public class SwTypeActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    private CheckBox check_qzzy, check_flcz;
    private EventCheckDBHelper eventCheckDBHelper = null;
    private EventCheckBean eventCheckBean = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sw_type);

        eventCheckDBHelper = new EventCheckDBHelper(this);

        check_qzzy = findViewById(R.id.check_qzzy);
        check_flcz = findViewById(R.id.check_flcz);
        check_qzzy.setOnCheckedChangeListener(this);
        check_flcz.setOnCheckedChangeListener(this);

        // The bean read here is shared by every handler below. It must be assigned before the
        // setChecked calls that follow: a setChecked that changes a box's state runs
        // onCheckedChanged, which writes this bean back with the same value and colour.
        eventCheckBean = eventCheckDBHelper.queryEventCheck();
        //勾选状态和本地数据库保持一致
        if ("true".equals(eventCheckBean.getShowfl())) {
            check_flcz.setChecked(true);
            check_flcz.setTextColor(getResources().getColor(R.color.sw_color_true));
        } else {
            check_flcz.setChecked(false);
            check_flcz.setTextColor(getResources().getColor(R.color.sw_color_false));
        }

        if ("true".equals(eventCheckBean.getShowqz())) {
            check_qzzy.setChecked(true);
            check_qzzy.setTextColor(getResources().getColor(R.color.sw_color_true));
        } else {
            check_qzzy.setChecked(false);
            check_qzzy.setTextColor(getResources().getColor(R.color.sw_color_false));
        }

    }


    /**
     * Only the img_back id is handled; a click from any other view does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back://返回

                // The check reads the bean, which always holds the last saved values. The activity
                // finishes whether or not the toast is shown.
                if (eventCheckBean.getShowqz().equals("false") && eventCheckBean.getShowfl().equals("false")) {
                    ToastUtils.showLongToast(SwTypeActivity.this, "未选择任务类型，您不能接收到事件!");
                }

                this.finish();
                break;
        }

    }

    //勾选变化时保存到本地数据库
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.check_qzzy:

                // String.valueOf(boolean) yields "true" or "false", the same strings onCreate
                // compares against. For example, unticking this box stores "false".
                eventCheckBean.setShowqz(String.valueOf(isChecked));
                // The whole bean is written, so both flags are saved on every change.
                eventCheckDBHelper.update(eventCheckBean);

                if (isChecked) {
                    check_qzzy.setTextColor(getResources().getColor(R.color.sw_color_true));
                } else {
                    check_qzzy.setTextColor(getResources().getColor(R.color.sw_color_false));
                }
                break;

            case R.id.check_flcz:

                eventCheckBean.setShowfl(String.valueOf(isChecked));
                eventCheckDBHelper.update(eventCheckBean);

                if (isChecked) {
                    check_flcz.setTextColor(getResources().getColor(R.color.sw_color_true));
                } else {
                    check_flcz.setTextColor(getResources().getColor(R.color.sw_color_false));
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back warns when both task types are off, then finishes; it returns false without calling
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // This is the same warning as the back image, so both ways out behave alike.
            if (eventCheckBean.getShowqz().equals("false") && eventCheckBean.getShowfl().equals("false")) {
                ToastUtils.showLongToast(SwTypeActivity.this, "未选择任务类型，您不能接收到事件!");
            }
            this.finish();
            return false;
        }

        // Keys other than Back keep the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
