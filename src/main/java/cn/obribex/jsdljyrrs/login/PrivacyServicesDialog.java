/*
 * Shows an untitled, full-width dialog that asks the user to accept the user agreement and privacy
 * policy. The two 《》 titles in its text are made clickable and open PrivacyServicesWebActivity.
 * Agreeing is forwarded to the listener set through setPrivacyServicesListener, while cancelling
 * ends the process.
 */
package cn.obribex.jsdljyrrs.login;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.obribex.jsdljyrrs.R;

public class PrivacyServicesDialog extends DialogFragment implements View.OnClickListener {
    View mView;

    private TextView tv_sure;
    private TextView tv_cancel;
    /**
     * Must be set before the agree button is tapped; it is the only way the host learns of
     * consent.
     */
    private PrivacyServicesListener privacyServicesListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.custom_dialog);
        //界面重建时宿主会重新显示一个设置了监听的对话框,恢复出的这个没有监听,移除
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.dialog_privacy_service, container, false);
        // The window is made transparent behind the layout, stretched to screen width and centred,
        // with height following the content.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        tv_sure = mView.findViewById(R.id.tv_sure);
        tv_cancel = mView.findViewById(R.id.tv_cancel);
        tv_sure.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        showDialog();
        return mView;
    }

    private void showDialog() {
        TextView content = mView.findViewById(R.id.tv_content);
        String str = "请您务必审慎阅读、充分理解“用户协议”和“隐私政策”各条款，包括但不限于：为了向您提供交易相关基本功能，我们会收集、使用必要的信息。你可阅读《用户协议》和《隐私政策》了解详细信息。如您同意，请点击“同意”接受我们的服务。";
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(str);
        //给书名号中的文字添加点击事件
        int start = str.indexOf("《");
        // indexOf finds the first 《, the one before 用户协议, because the earlier “用户协议” uses other
        // quotes; the span covers 6 characters, both brackets plus the four inside.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //跳转到用户协议界面
                Intent intent = new Intent(getActivity(), PrivacyServicesWebActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.colorMain));
                ds.setUnderlineText(false);      //去除超链接的下划线
            }
        }, start, start + 6, 0);
        // lastIndexOf picks the 《 before 隐私政策; both links open the same screen.
        int end = str.lastIndexOf("《");
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //跳转到隐私服务界面
                Intent intent = new Intent(getActivity(), PrivacyServicesWebActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.colorMain));
                ds.setUnderlineText(false);      //去除超链接的下划线
            }
        }, end, end + 6, 0);
        //设置TextView可点击
        content.setMovementMethod(LinkMovementMethod.getInstance());
        // Set as SPANNABLE so the spans stay attached; the movement method set just before is what
        // lets them receive taps.
        content.setText(ssb, TextView.BufferType.SPANNABLE);
    }

    public void setPrivacyServicesListener(PrivacyServicesListener privacyServicesListener) {
        this.privacyServicesListener = privacyServicesListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_cancel:
                // Declining ends the whole process rather than only closing the dialog.
                System.exit(0);
                break;
            case R.id.tv_sure:
                privacyServicesListener.doSure();
                break;
        }
    }
}
