/*
 * Splash screen that gates the app on consent. If the "acceptService" flag in the default
 * preferences is unset, it shows the non-cancelable consent dialog. Once consent exists, given now
 * or on an earlier run, it opens the login screen after 500 ms. doSure stores the flag, so later
 * launches skip the dialog.
 */
package cn.obribex.jsdljyrrs.login;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Window;

import cn.obribex.jsdljyrrs.BaseActivity;
import cn.obribex.jsdljyrrs.R;
import cn.obribex.jsdljyrrs.utils.ActivitySkipUtil;

public class SplashActivity extends BaseActivity implements PrivacyServicesListener {
    private PrivacyServicesDialog privacyServicesDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        if (!acceptService()) {
            //同意服务协议并启动应用
            privacyServicesDialog = new PrivacyServicesDialog();
            privacyServicesDialog.setCancelable(false);
            privacyServicesDialog.show(getSupportFragmentManager(), "privacyServicesDialog");
            // The listener is attached after show; the dialog only calls it when its agree button
            // is tapped.
            privacyServicesDialog.setPrivacyServicesListener(this);
        } else {
            toLoginActivity(500);
        }
    }

    @Override
    public void doSure() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("acceptService", true);
        // commit writes synchronously, so the flag is stored before the login screen opens.
        editor.commit();
        privacyServicesDialog.dismiss();
        toLoginActivity(500);
    }

    private boolean acceptService() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getBoolean("acceptService", false);
    }

    private void toLoginActivity(int millisecond) {
        // The Handler is created on the main thread, so the skip runs there after the delay; with
        // 500 the login screen opens half a second later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivitySkipUtil.skipAnotherActivity(SplashActivity.this, LoginWithPasswordActivity.class);
            }
        }, millisecond);
    }

}
