/*
 * Bottom-sheet dialog that shows a record's plate and amount and turns each payment-option tap
 * into a PaySureDialogListener call. Arguments are read once in onCreateView, after the views are
 * found. The coupon row appears only when a coupon id was passed. The dialog does not close itself
 * after a choice, so closing is left to the listener or the close button.
 */
package cn.obribex.jsdljyrrs.pay.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obribex.jsdljyrrs.R;
import cn.obribex.jsdljyrrs.beans.AppPayInfoPZBean;
import cn.obribex.jsdljyrrs.utils.StringUtils;

/**
 * 确认收款：显示车牌和金额，选择收款方式(微信、支付宝、现金、扫券)，
 * 查到本车可用券时可直接用券支付。
 * 参数 "payInfo"(AppPayInfoPZBean) 和 "couponId"(可为"")。
 */
public class PaySureDialog extends DialogFragment implements View.OnClickListener {

    View mView;
    private ImageView pay_gone;
    private TextView tx_pay_plate;
    private TextView tx_pay_money;
    private TextView tx_wechat;
    private TextView tx_alipay;
    private TextView tx_cash;
    private TextView tx_juan_scan;
    private LinearLayout layout_juan;
    private TextView tx_juan_pay;
    private AppPayInfoPZBean appPayInfoBean = null;
    /**
     * Stays "" when no couponId argument is given, which keeps the coupon row hidden.
     */
    private String couponId = "";
    private PaySureDialogListener paySureDialogListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.custom_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.dialog_pay_sure, container, false);
        // The transparent background lets the layout's own shape show, and bottom gravity with
        // full width puts the dialog across the bottom edge of the screen.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));         // 设置背景透明
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;      // 对齐底部
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        // initView must run first, because initDate writes into the views it finds.
        initView();
        initDate();
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // requestFeature has to come before super, because DialogFragment's onActivityCreated puts
        // the view into the dialog, and features cannot be requested after content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        // Applied again after the content is set, so the full-width, wrap-height size holds.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void initView() {
        pay_gone = mView.findViewById(R.id.pay_gone);
        pay_gone.setOnClickListener(this);
        tx_pay_plate = mView.findViewById(R.id.tx_pay_plate);
        tx_pay_money = mView.findViewById(R.id.tx_pay_money);
        tx_wechat = mView.findViewById(R.id.tx_wechat);
        tx_wechat.setOnClickListener(this);
        tx_alipay = mView.findViewById(R.id.tx_alipay);
        tx_alipay.setOnClickListener(this);
        tx_cash = mView.findViewById(R.id.tx_cash);
        tx_cash.setOnClickListener(this);
        tx_juan_scan = mView.findViewById(R.id.tx_juan_scan);
        tx_juan_scan.setOnClickListener(this);
        layout_juan = mView.findViewById(R.id.layout_juan);
        tx_juan_pay = mView.findViewById(R.id.tx_juan_pay);
        tx_juan_pay.setOnClickListener(this);
    }

    /**
     * 显示车牌、金额；有券Id时显示用券支付
     */
    private void initDate() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without a payInfo argument, the plate and amount keep their layout text.
            appPayInfoBean = (AppPayInfoPZBean) bundle.getSerializable("payInfo");
            if (bundle.getString("couponId") != null) {
                couponId = bundle.getString("couponId");
            }
        }
        if (appPayInfoBean != null) {
            tx_pay_plate.setText(appPayInfoBean.getLicenseplate());
            tx_pay_money.setText("￥" + StringUtils.double2str(appPayInfoBean.getPayment()));
        }
        if (!StringUtils.isEmpty(couponId)) {
            layout_juan.setVisibility(View.VISIBLE);
        } else {
            layout_juan.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pay_gone:
                dismiss();
                break;
            case R.id.tx_wechat: //微信
                // The number passed tells the listener which option was picked, matching the codes
                // listed on startScan.
                paySureDialogListener.startScan(1);
                break;
            case R.id.tx_alipay: //支付宝
                paySureDialogListener.startScan(2);
                break;
            case R.id.tx_cash: //现金
                paySureDialogListener.startScan(3);
                break;
            case R.id.tx_juan_scan: //扫券
                paySureDialogListener.startScan(4);
                break;
            case R.id.tx_juan_pay: //用券支付
                // Passes the coupon id exactly as it came in the arguments.
                paySureDialogListener.payByJuanId(couponId);
                break;
        }
    }

    /**
     * A later call replaces the earlier listener.
     */
    public void setPaySureDialogListener(PaySureDialogListener paySureDialogListener) {
        this.paySureDialogListener = paySureDialogListener;
    }

    public interface PaySureDialogListener {
        /**
         * @param payType 1微信 2支付宝 3现金 4扫券
         */
        void startScan(int payType);

        void payByJuanId(String couponId);
    }
}
