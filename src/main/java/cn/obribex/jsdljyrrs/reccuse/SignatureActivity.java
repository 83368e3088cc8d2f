/*
 * Hosts a signature web page in a BridgeWebView and closes itself when the page calls back into
 * the app. initView binds the views and reads the shared beans from MyApplication. initData then
 * enables JavaScript and zoom, registers a JavaScript interface named test, and loads the page
 * through HttpConfig.serverUrl. A chrome client drives the progress bar while the page loads.
 */
package cn.obribex.jsdljyrrs.reccuse;

import cn.obribex.jsdljyrrs.net.HttpConfig;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.obribex.jsdljyrrs.R;
import cn.obribex.jsdljyrrs.beans.EventInfoBean;
import cn.obribex.jsdljyrrs.beans.EventRescueUser;
import cn.obribex.jsdljyrrs.beans.UserInfoBean;
import cn.obribex.jsdljyrrs.utils.MyApplication;

import com.github.lzyzsd.jsbridge.BridgeWebView;

public class SignatureActivity extends Activity implements View.OnClickListener {
    private UserInfoBean userInfoBean = null;
    private EventInfoBean eventInfoBean = null;
    private EventRescueUser carAndUser = null;
    private ImageView img_back;
    private BridgeWebView webView;
    private ProgressBar progressBar;
    private TextView toolbar_title;
    private LinearLayout layout_webview;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);

        // initView must run first because initData uses img_back and webView.
        initView();
        initData();
    }

    private void initData() {
        img_back.setOnClickListener(this);
        //进度条
        webView.setWebChromeClient(new MyWebCromeClient());
        WebSettings sets = webView.getSettings();
        sets.setSupportZoom(true);
        sets.setJavaScriptEnabled(true);
        // Page scripts reach an AndroidtoJs instance as the global object test; only methods
        // annotated with JavascriptInterface can be called from there.
        webView.addJavascriptInterface(new AndroidtoJs(), "test");
        webView.loadUrl(HttpConfig.serverUrl("https://203.0.113.45:8020/signature/index.html?__hbt=1600844511507"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                this.finish();
                break;
            default:
                break;
        }
    }

    private void initView() {
        img_back = findViewById(R.id.img_back);
        eventInfoBean = MyApplication.getInstance().getEventInfoBean();
        userInfoBean = MyApplication.getInstance().getUserInfoBean();
        carAndUser = MyApplication.getInstance().getCarAndUser();
        layout_webview = findViewById(R.id.layout_webview);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
    }

    /**
     * Starts the screen with no extras; it reads everything it needs from MyApplication and
     * HttpConfig.
     */
    public static void newIntence(Activity activity) {
        Intent intent = new Intent(activity, SignatureActivity.class);
        activity.startActivity(intent);
    }

    class AndroidtoJs {

        //定义JS需要调用的方法
        //被JS调用的方法必须加入@JavascriptInterface注解
        @JavascriptInterface
        public void hello(String msg) {
            // Called from page script on a WebView background thread rather than the UI thread; it
            // logs the message and closes the screen.
            Log.e("my", "" + msg);
            finish();
        }
    }

    private class MyWebCromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; lower values only update its progress and do not change
            // its visibility.
            if (newProgress == 100) {

                progressBar.setVisibility(View.GONE);//加载完网页进度条消失
            } else {

                progressBar.setProgress(newProgress);//设置进度值
            }
            super.onProgressChanged(view, newProgress);
        }
    }

}
