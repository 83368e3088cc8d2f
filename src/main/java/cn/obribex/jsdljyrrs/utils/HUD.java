/*
 * Modal loading dialog built from the hud_dialog_a style and the dialog_hud layout; touching
 * outside does not dismiss it. setMessage returns the dialog so it can be chained with show(), and
 * hides the text view when the message is null or empty.
 */
package cn.obribex.jsdljyrrs.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.obribex.jsdljyrrs.R;

/**
 * Description: 加载提示框, 转圈进度加一行文字
 */
public class HUD extends Dialog {

    private TextView tvMessage;

    public HUD(Context context) {
        super(context, R.style.hud_dialog_a);
        setContentView(R.layout.dialog_hud);
        tvMessage = findViewById(R.id.hud_message);
        setCanceledOnTouchOutside(false);
    }

    public HUD setMessage(String message) {
        tvMessage.setText(message);
        tvMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        return this;
    }
}
