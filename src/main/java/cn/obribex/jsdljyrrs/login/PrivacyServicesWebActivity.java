/*
 * Displays the bundled privacy and user-agreement page in a WebView and closes when the back image
 * is tapped.
 */
package cn.obribex.jsdljyrrs.login;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import cn.obribex.jsdljyrrs.BaseActivity;
import cn.obribex.jsdljyrrs.R;

/**
 * 用户协议和隐私政策页面, 内容来自 assets 中的 privacy.html
 */
public class PrivacyServicesWebActivity extends BaseActivity {

    private static final String PRIVACY_URL = "file:///android_asset/privacy.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_web);
        WebView webView = findViewById(R.id.web_privacy);
        webView.loadUrl(PRIVACY_URL);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }
}
