/*
 * Builds the app's modal dialogs: a loading indicator and button dialogs that report taps to a
 * listener the caller passes in. Each button dialog follows the same steps: inflate or take a
 * layout, create an AlertDialog with no title that neither back nor outside taps can close, show
 * it, size its window to wrap its content, then fill the views and wire the buttons. Every button
 * handler first goes through CheckDoubleClick.isFastDoubleClick, whose timestamp is global, so a
 * tap within 500 ms of any tap CheckDoubleClick accepted elsewhere is dropped. Handlers call the
 * listener before dismissing, and no method here returns its dialog to the caller.
 */
package cn.obribex.jsdljyrrs.utils;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obribex.jsdljyrrs.R;

import com.alibaba.fastjson.JSONObject;

/**
 * Description: 对话框工具类
 */
public class DialogUtils {

    /**
     * Delegates with the R.string.loading message and cancelable false, so the back key cannot
     * close the result.
     */
    public static Dialog showLoading(Context context) {
        return showLoading(context, context.getString(R.string.loading));
    }

    /**
     * Returns null when context is null, otherwise the HUD already shown; cancelable decides
     * whether the back key can close it.
     */
    public static Dialog showLoading(Context context, String msg, boolean cancelable) {
        if (context == null) {
            return null;
        }
        HUD hud = new HUD(context).setMessage(msg);
        hud.setCancelable(cancelable);
        hud.show();
        return hud;
    }

    /**
     * Defaults to a loading dialog that the back key cannot close.
     */
    public static Dialog showLoading(Context context, String msg) {
        return showLoading(context, msg, false);
    }

    /**
     * 只有确定和取消
     */
    public static void showdDoublelickPrompt(Context context, CharSequence title, CharSequence content, String cancelStr, String confitmStr, final IOnClickListener impl) {
        // Two-button dialog: onConfirm or onCancel runs, then the dialog closes. The variant below
        // uses the same layout but keeps the dialog open on confirm.
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_title_content_two_button, null);
        final AlertDialog alertPrompt = new AlertDialog.Builder(context).create();
        alertPrompt.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Zero view spacing lets the inflated layout reach the dialog's edges.
        alertPrompt.setView(contentView, 0, 0, 0, 0);
        alertPrompt.setCanceledOnTouchOutside(false);
        // Neither the back key nor an outside tap closes it, so only the buttons do.
        alertPrompt.setCancelable(false);
        alertPrompt.show();
        // Sizing comes after show(), because the dialog window's layout is set up when it is shown
        // and would replace values set earlier.
        alertPrompt.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        TextView alert_title = contentView.findViewById(R.id.dialog_alert_title);
        alert_title.setText(title);
        TextView alert_content = contentView.findViewById(R.id.dialog_alert_content);
        alert_content.setText(content);
        TextView btn_confirm = contentView.findViewById(R.id.btn_confirm);
        btn_confirm.setText(confitmStr);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dropped if another tap was accepted less than 500 ms ago, for example a quick
                // second tap on confirm after the first already fired.
                if (!CheckDoubleClick.isFastDoubleClick()) {
                    // The isShowing check stops a tap queued before dismiss from running the
                    // listener a second time.
                    if (alertPrompt != null && alertPrompt.isShowing()) {
                        if (impl != null) {
                            impl.onConfirm();
                        }
                        alertPrompt.dismiss();
                    }
                }
            }
        });
        TextView btn_cancel = contentView.findViewById(R.id.btn_cancel);
        btn_cancel.setText(cancelStr);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckDoubleClick.isFastDoubleClick()) {
                    if (alertPrompt != null && alertPrompt.isShowing()) {
                        if (impl != null) {
                            impl.onCancel();
                        }
                        alertPrompt.dismiss();
                    }
                }
            }
        });
    }

    /**
     * 只有确定和取消，点击确定后对话框不关闭
     */
    public static void showdDoublelickPromptExist(Context context, CharSequence title, CharSequence content, String cancelStr, String confitmStr, final IOnClickListener impl) {
        // Same as showdDoublelickPrompt except that confirm does not dismiss. onConfirm can fire
        // again on each accepted tap, at least 500 ms apart, until cancel closes the dialog.
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_title_content_two_button, null);
        final AlertDialog alertPrompt = new AlertDialog.Builder(context).create();
        alertPrompt.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertPrompt.setView(contentView, 0, 0, 0, 0);
        alertPrompt.setCanceledOnTouchOutside(false);
        alertPrompt.setCancelable(false);
        alertPrompt.show();
        alertPrompt.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        TextView alert_title = contentView.findViewById(R.id.dialog_alert_title);
        alert_title.setText(title);
        TextView alert_content = contentView.findViewById(R.id.dialog_alert_content);
        alert_content.setText(content);
        TextView btn_confirm = contentView.findViewById(R.id.btn_confirm);
        btn_confirm.setText(confitmStr);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckDoubleClick.isFastDoubleClick()) {
                    if (alertPrompt != null && alertPrompt.isShowing()) {
                        if (impl != null) {
                            // No dismiss follows, so the dialog stays up and its confirm button
                            // stays live.
                            impl.onConfirm();
                        }
                    }
                }
            }
        });
        TextView btn_cancel = contentView.findViewById(R.id.btn_cancel);
        btn_cancel.setText(cancelStr);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckDoubleClick.isFastDoubleClick()) {
                    if (alertPrompt != null && alertPrompt.isShowing()) {
                        if (impl != null) {
                            impl.onCancel();
                        }
                        alertPrompt.dismiss();
                    }
                }
            }
        });
    }

    /**
     * 一个确定按钮的dialog
     *
     * @param context
     * @param title
     * @param content
     * @param confitmStr
     * @param impl
     */
    public static void showdOnelickPrompt(Context context, CharSequence title, CharSequence content, String confitmStr, final IOnClickListener impl) {
        // One-button variant with its own layout. Confirm is the only way out; it calls onConfirm
        // and then dismisses.
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_title_content_one_button, null);
        final AlertDialog alertPrompt = new AlertDialog.Builder(context).create();
        alertPrompt.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertPrompt.setView(contentView, 0, 0, 0, 0);
        alertPrompt.setCanceledOnTouchOutside(false);
        alertPrompt.setCancelable(false);
        alertPrompt.show();
        alertPrompt.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        TextView alert_title = contentView.findViewById(R.id.dialog_alert_title);
        alert_title.setText(title);
        TextView alert_content = contentView.findViewById(R.id.dialog_alert_content);
        alert_content.setText(content);
        TextView btn_confirm = contentView.findViewById(R.id.btn_confirm);
        btn_confirm.setText(confitmStr);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckDoubleClick.isFastDoubleClick()) {
                    if (alertPrompt != null && alertPrompt.isShowing()) {
                        if (impl != null) {
                            if (impl != null) {
                                impl.onConfirm();
                            }
                        }
                        alertPrompt.dismiss();
                    }
                }
            }
        });
    }

    public static void showdEditDialog(String cars, Context context,IDelOnClickListener impl) {
        // Shows the cars text above an input box. Confirm passes the typed text, an empty string
        // if nothing was typed, to onConfirm. The button labels come from the layout, since none
        // are set here.
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_delcar, null);
        final AlertDialog alertPrompt = new AlertDialog.Builder(context).create();
        alertPrompt.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertPrompt.setView(contentView, 0, 0, 0, 0);
        alertPrompt.setCanceledOnTouchOutside(false);
        alertPrompt.setCancelable(false);
        alertPrompt.show();
        alertPrompt.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        final EditText et = contentView.findViewById(R.id.del_edittext);
        TextView btn_confirm = contentView.findViewById(R.id.btn_confirm);
        TextView dialog_alert_content = contentView.findViewById(R.id.dialog_alert_content);
        dialog_alert_content.setText(cars);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckDoubleClick.isFastDoubleClick()) {
                    if (alertPrompt != null && alertPrompt.isShowing()) {
                        if (impl != null) {
                            // The text is read at tap time, so it includes every edit made up to
                            // the tap.
                            impl.onConfirm(et.getText().toString());
                        }
                        alertPrompt.dismiss();
                    }
                }
            }
        });
        TextView btn_cancel = contentView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckDoubleClick.isFastDoubleClick()) {
                    if (alertPrompt != null && alertPrompt.isShowing()) {
                        if (impl != null) {
                            impl.onCancel();
                        }
                        alertPrompt.dismiss();
                    }
                }
            }
        });
    }

    /**
     * 修改位置（道路编号、道路名称、公里、米）的弹框
     * @param contentView
     * @param context
     */
    public static void updateLocationDialog(View contentView, Context context,JSONObject jsonObject ,final ILocationOnClickListener impl) {
        // Unlike the other builders, this one takes contentView from the caller, who can keep
        // references to its fields and refill them, for example after onRoadCheck.
        final AlertDialog alertPrompt = new AlertDialog.Builder(context).create();
        alertPrompt.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertPrompt.setView(contentView, 0, 0, 0, 0);
        alertPrompt.setCanceledOnTouchOutside(false);
        alertPrompt.setCancelable(false);
        alertPrompt.show();
        alertPrompt.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        final TextView tx_roadnum = contentView.findViewById(R.id.tx_roadnum);
        final TextView tx_roadname = contentView.findViewById(R.id.tx_roadname);
        final TextView edit_km = contentView.findViewById(R.id.edit_km);
        final TextView edit_m = contentView.findViewById(R.id.edit_m);
        // Prefills from the keys roadnum, roadname, km and m. A missing key gives null from
        // fastjson's getString, which the TextView shows as empty. With a null object the fields
        // keep whatever text the view already holds.
        if(jsonObject!=null){
            tx_roadnum.setText(jsonObject.getString("roadnum"));
            tx_roadname.setText(jsonObject.getString("roadname"));
            edit_km.setText(jsonObject.getString("km"));
            edit_m.setText(jsonObject.getString("m"));
        }
        RelativeLayout layout_road = contentView.findViewById(R.id.layout_road);
        // Tapping the road row only notifies the listener; it neither checks isShowing nor closes
        // the dialog.
        layout_road.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckDoubleClick.isFastDoubleClick()) {
                    if (impl != null) {
                        impl.onRoadCheck();
                    }
                }
            }
        });
        TextView btn_confirm = contentView.findViewById(R.id.dialogsure);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckDoubleClick.isFastDoubleClick()) {
                    if (alertPrompt != null && alertPrompt.isShowing()) {
                        if (impl != null) {
                            // Sends the current text of all four fields, whether prefilled or
                            // changed since.
                            impl.onConfirm(tx_roadnum.getText().toString(),
                                    tx_roadname.getText().toString(),
                                    edit_km.getText().toString(),
                                    edit_m.getText().toString());
                        }
                        alertPrompt.dismiss();
                    }
                }
            }
        });
        TextView btn_cancel = contentView.findViewById(R.id.dialogcancal);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckDoubleClick.isFastDoubleClick()) {
                    if (alertPrompt != null && alertPrompt.isShowing()) {
                        if (impl != null) {
                            impl.onCancel();
                        }
                        alertPrompt.dismiss();
                    }
                }
            }
        });
    }


    /**
     * 带输入框、确定和取消的登录弹窗
     *
     * @param context
     * @param title
     * @param cancelStr
     * @param confitmStr
     * @param impl
     */
    public static void showdLoginDialog(Context context, CharSequence title, String cancelStr, String confitmStr, final ILoginOnClickListener impl) {
        // Login prompt: the content view is an EditText, and its text goes to onConfirm as the
        // phone value.
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_title_content_two_button_login, null);
        final AlertDialog alertPrompt = new AlertDialog.Builder(context).create();
        alertPrompt.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertPrompt.setView(contentView, 0, 0, 0, 0);
        alertPrompt.setCanceledOnTouchOutside(false);
        alertPrompt.setCancelable(false);
        alertPrompt.show();
        alertPrompt.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        TextView alert_title = contentView.findViewById(R.id.dialog_alert_title);
        alert_title.setText(title);
        final EditText alert_content = contentView.findViewById(R.id.dialog_alert_content);
        TextView btn_confirm = contentView.findViewById(R.id.btn_confirm);
        btn_confirm.setText(confitmStr);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read before the tap filter but is only used when the tap passes and
                // the dialog is showing.
                String phone = alert_content.getText().toString();
                if (!CheckDoubleClick.isFastDoubleClick()) {
                    if (alertPrompt != null && alertPrompt.isShowing()) {
                        if (impl != null) {
                            impl.onConfirm(phone);
                        }
                        alertPrompt.dismiss();
                    }
                }
            }
        });
        TextView btn_cancel = contentView.findViewById(R.id.btn_cancel);
        btn_cancel.setText(cancelStr);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckDoubleClick.isFastDoubleClick()) {
                    if (alertPrompt != null && alertPrompt.isShowing()) {
                        if (impl != null) {
                            impl.onCancel();
                        }
                        alertPrompt.dismiss();
                    }
                }
            }
        });
    }

}
