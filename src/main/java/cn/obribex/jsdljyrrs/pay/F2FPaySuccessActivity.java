/*
 * Shows the amount of a completed face-to-face payment, formatted by StringUtils.double2str after
 * a yuan sign, and closes itself when the finish view is tapped.
 */
package cn.obribex.jsdljyrrs.pay;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.obribex.jsdljyrrs.BaseActivity;
import cn.obribex.jsdljyrrs.R;
import cn.obribex.jsdljyrrs.utils.StringUtils;

/**
 * 当面付---支付成功提醒
 */

public class F2FPaySuccessActivity extends BaseActivity implements View.OnClickListener{

    private TextView tx_pays_money;
    private TextView tx_pays_fin;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        Bundle bundle = getIntent().getExtras();
        // Bundle.getDouble returns 0.0 when the caller passed no price, so the screen then shows a
        // zero amount.
        double price = bundle.getDouble("price");
        tx_pays_money = this.findViewById(R.id.tx_pays_money);
        tx_pays_money.setText("￥"+StringUtils.double2str(price));
        tx_pays_fin = this.findViewById(R.id.tx_pays_fin);
        tx_pays_fin.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Only tx_pays_fin is registered with this listener, so any click that reaches here ends
        // the activity.
        this.finish();
    }
}
