/*
 * Shows a bottom-sheet style dialog with three fields (phone, mileage, price) and its own
 * on-screen numeric keypad instead of the system keyboard. Focus changes record which field is
 * being edited, and keypad keys insert or delete at that field's cursor. The confirm key validates
 * all three fields and passes them to the listener. Checking the box asks the listener to
 * calculate from the current mileage, and the host pushes results back through
 * intelligentMileageAndPrice. setCalculatorDialogListener must be called before confirm or the
 * checkbox is used.
 */
package cn.obribex.jsdljyrrs.pay.widget;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obribex.jsdljyrrs.R;
import cn.obribex.jsdljyrrs.beans.AppPayInfoPZBean;
import cn.obribex.jsdljyrrs.beans.UserInfoBean;
import cn.obribex.jsdljyrrs.utils.MyApplication;
import cn.obribex.jsdljyrrs.utils.RegexUtils;
import cn.obribex.jsdljyrrs.utils.StringUtils;
import cn.obribex.jsdljyrrs.utils.ToastUtils;

import java.lang.reflect.Method;

public class CalculatorDialog extends DialogFragment implements View.OnClickListener, View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener {

    View mView;
    private ImageView img_del;
    private TextView num_0;
    private TextView num_1;
    private TextView num_2;
    private TextView num_3;
    private TextView num_4;
    private TextView num_5;
    private TextView num_6;
    private TextView num_7;
    private TextView num_8;
    private TextView num_9;
    private TextView num_dot;
    private TextView tx_sure;
    private EditText et_phone_num;
    private EditText et_mileage;
    private EditText et_price;
    private AppPayInfoPZBean appPayInfoBean = null;
    private ImageView pay_gone;
    /**
     * Index of the field the keypad writes to: 0 phone, 1 mileage, 2 price. It starts at 0, so
     * keys go to the phone field until another field gains focus.
     */
    private int editing_text = 0;
    private CheckBox check;
    private CalculatorDialogListener calculatorDialogListener;
    private UserInfoBean userInfoBean = null;
    private LinearLayout layout_computing;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives the dialog no title bar and the custom_dialog style before any view is created.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.custom_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.dialog_calculator, container, false);
        // Pins the window to the bottom edge at full width with a transparent background.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));         // 设置背景透明
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;      // 对齐底部
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        // Read before initView, which uses userInfoBean to decide whether the computing row is
        // shown.
        userInfoBean = MyApplication.getInstance().getUserInfoBean();
        initView();
        // Runs after initView, because it writes into the fields that initView looks up.
        initDate();
        return mView;
    }

    /**
     * Binds the views and routes every key, field focus and checkbox change to this fragment's
     * listener methods.
     */
    private void initView() {
        et_phone_num = mView.findViewById(R.id.et_phone_num);
        et_phone_num.setOnFocusChangeListener(this);
        et_mileage = mView.findViewById(R.id.et_mileage);
        et_mileage.setOnFocusChangeListener(this);
        et_price = mView.findViewById(R.id.et_price);
        et_price.setOnFocusChangeListener(this);
        disableShowInput(et_phone_num);
        disableShowInput(et_mileage);
        disableShowInput(et_price);
        pay_gone = mView.findViewById(R.id.pay_gone);
        pay_gone.setOnClickListener(this);
        img_del = mView.findViewById(R.id.img_del);
        img_del.setOnClickListener(this);
        check = mView.findViewById(R.id.check);
        check.setOnCheckedChangeListener(this);

        num_0 = mView.findViewById(R.id.num_0);
        num_1 = mView.findViewById(R.id.num_1);
        num_2 = mView.findViewById(R.id.num_2);
        num_3 = mView.findViewById(R.id.num_3);
        num_4 = mView.findViewById(R.id.num_4);
        num_5 = mView.findViewById(R.id.num_5);
        num_6 = mView.findViewById(R.id.num_6);
        num_7 = mView.findViewById(R.id.num_7);
        num_8 = mView.findViewById(R.id.num_8);
        num_9 = mView.findViewById(R.id.num_9);
        num_dot = mView.findViewById(R.id.num_dot);
        num_0.setOnClickListener(this);
        num_1.setOnClickListener(this);
        num_2.setOnClickListener(this);
        num_3.setOnClickListener(this);
        num_4.setOnClickListener(this);
        num_5.setOnClickListener(this);
        num_6.setOnClickListener(this);
        num_7.setOnClickListener(this);
        num_8.setOnClickListener(this);
        num_9.setOnClickListener(this);
        num_dot.setOnClickListener(this);

        tx_sure = mView.findViewById(R.id.tx_sure);
        tx_sure.setOnClickListener(this);
        layout_computing = mView.findViewById(R.id.layout_computing);
        // For this one fixed unit id the computing row is hidden; INVISIBLE keeps its space in the
        // layout.
        if (userInfoBean.getUnitid().equals("ff80818159af9032015a1257dad50018")) {
            layout_computing.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fills the fields from the "payInfo" argument; without arguments the fields keep their layout
     * defaults.
     */
    public void initDate() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            appPayInfoBean = (AppPayInfoPZBean) bundle.getSerializable("payInfo");
            String phone_num = "";
            // A null or empty contact both yield an empty phone field.
            if (appPayInfoBean.getContact() != null && !"".equals(appPayInfoBean.getContact())) {
                phone_num = appPayInfoBean.getContact();
            }
            double mileage = appPayInfoBean.getMileage();
            double price = appPayInfoBean.getPayment();
            et_phone_num.setText(phone_num);
            // String.valueOf always prints a decimal part, e.g. 12 becomes "12.0".
            et_mileage.setText(String.valueOf(mileage));
            et_price.setText(StringUtils.double2str(price));


        }
    }

    /**
     * Called by the host with calculated values; it clears the checkbox so a later check asks for
     * a new calculation. The resulting unchecked event is ignored by onCheckedChanged.
     */
    public void intelligentMileageAndPrice(double mileage, double price) {
        et_mileage.setText(String.valueOf(mileage));
        et_price.setText(StringUtils.double2str(price));
        if (check != null) {
            check.setChecked(false);
        }
    }

    public void initCheckBox() {
        if (check != null) {
            check.setChecked(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Sets the window layout again once the activity exists, keeping it full width and
        // wrap-content high.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);// 设置宽度
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tx_sure:
                //确定按钮
                if (!"".equals(et_phone_num.getText().toString())) {
                    if (RegexUtils.isMobileDigit(et_phone_num.getText().toString())) {
                        // A lone "." is rejected because Double.parseDouble(".") would throw.
                        if (!"".equals(et_mileage.getText().toString()) && !".".equals(et_mileage.getText().toString())) {
                            if (!"".equals(et_price.getText().toString()) && !".".equals(et_price.getText().toString())) {
                                calculatorDialogListener.updateAppPayInfo(et_phone_num.getText().toString(), Double.parseDouble(et_mileage.getText().toString()), Double.parseDouble(et_price.getText().toString()));
                            } else {
                                ToastUtils.showLongToast(getContext(), "金额不能为空");
                            }
                        } else {
                            ToastUtils.showLongToast(getContext(), "里程不能为空");
                        }
                    } else {
                        ToastUtils.showLongToast(getContext(), "请输入正确手机号");
                    }
                } else {
                    ToastUtils.showLongToast(getContext(), "请输入手机号");
                }
                break;
            case R.id.num_1:
                event_add("1");
                break;
            case R.id.num_4:
                event_add("4");
                break;
            case R.id.num_7:
                event_add("7");
                break;
            case R.id.num_dot:
                event_add(".");
                break;
            case R.id.num_2:
                event_add("2");
                break;
            case R.id.num_5:
                event_add("5");
                break;
            case R.id.num_8:
                event_add("8");
                break;
            case R.id.num_0:
                event_add("0");
                break;
            case R.id.num_3:
                event_add("3");
                break;
            case R.id.num_6:
                event_add("6");
                break;
            case R.id.num_9:
                event_add("9");
                break;
            case R.id.pay_gone:
                //收起键盘
                dismiss();
                break;
            case R.id.img_del:
                event_del();
                break;
            default:
                break;
        }
    }

    /**
     * Deletes the character just before the cursor. For "123" with the cursor at 3 it leaves "12";
     * at position 0 nothing happens.
     */
    private void event_del() {
        EditText mEditText = getEditText();
        // 光标所在位置
        int index = mEditText.getSelectionStart();
        if (index >= 1) {
            Editable editable = mEditText.getText();
            editable.delete(index - 1, index);
        }
    }

    private void event_add(String text) {
        EditText mEditText = getEditText();
        if (mEditText != null) {
            int index = mEditText.getSelectionStart();
            Editable edit = mEditText.getEditableText();
            // Appends when there is no cursor or it sits at the end, otherwise inserts there. For
            // "12" with the cursor at 1, "5" gives "152".
            if (index < 0 || index >= edit.length()) {
                edit.append(text);
            } else {
                edit.insert(index, text);
            }
        }
    }

    /**
     * Maps editing_text to a field; any value other than 0–2 yields null, which event_add
     * tolerates.
     */
    private EditText getEditText() {
        EditText mEditText = null;
        switch (editing_text) {
            case 0:
                mEditText = et_phone_num;
                break;
            case 1:
                mEditText = et_mileage;
                break;
            case 2:
                mEditText = et_price;
                break;
        }
        return mEditText;
    }

    /**
     * Calls EditText.setShowSoftInputOnFocus(false) by reflection so focusing a field does not
     * raise the system keyboard. Any exception is swallowed, and the field is then left as it was.
     */
    public void disableShowInput(EditText et) {
        // 获取焦点时不弹出系统软键盘
        Class<EditText> cls = EditText.class;
        Method method;
        try {
            method = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
            method.setAccessible(true);
            method.invoke(et, false);
        } catch (Exception e) {
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus changes the target; losing focus is ignored, so the last focused
        // field stays the target.
        switch (v.getId()) {
            case R.id.et_phone_num:
                if (hasFocus == true) {
                    editing_text = 0;
                }
                break;
            case R.id.et_mileage:
                if (hasFocus == true) {
                    editing_text = 1;
                }
                break;
            case R.id.et_price:
                if (hasFocus == true) {
                    editing_text = 2;
                }
                break;
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Requests a calculation only when the box becomes checked and mileage is neither empty
        // nor a lone dot (the decimal field keeps any other text a number). The bean is null if
        // no "payInfo" argument was given.
        if (buttonView.getId() == R.id.check && isChecked) {
            // Mileage is read from the field rather than the bean, so edits typed on the keypad
            // are used.
            if (et_mileage.getText() != null && !"".equals(et_mileage.getText().toString()) && !".".equals(et_mileage.getText().toString())) {
                double mileage = Double.parseDouble(et_mileage.getText().toString());
                calculatorDialogListener.intelligentCalculate(appPayInfoBean, mileage);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }


    public void setCalculatorDialogListener(CalculatorDialogListener calculatorDialogListener) {
        this.calculatorDialogListener = calculatorDialogListener;
    }

    /**
     * Implemented by the host: updateAppPayInfo receives the parsed values from confirm, and
     * intelligentCalculate receives the bean and current mileage when the box is checked.
     */
    public interface CalculatorDialogListener {
        void updateAppPayInfo(String phone_num, double mileage, double price);

        void intelligentCalculate(AppPayInfoPZBean appPayInfoBean, double mileage);
    }
}
