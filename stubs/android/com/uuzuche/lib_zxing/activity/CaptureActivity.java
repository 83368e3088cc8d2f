/*
 * Stand-in for the unavailable library com.uuzuche:lib_zxing, written from its caller
 * (F2FPayActivity starts it for a result). The camera scanner is part of the device: this
 * screen only shows "扫描中…", and whoever plays the camera calls handleDecode with what was
 * read. It finishes with RESULT_OK and the extras F2FPayActivity reads (see CodeUtils).
 */
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("扫描中…");
        text.setTextSize(18);
        text.setGravity(Gravity.CENTER);
        setContentView(text);
    }

    /** A decoded code (null or empty when decoding failed) is sent back and the scanner closes. */
    public void handleDecode(String result) {
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        if (result == null || result.length() == 0) {
            bundle.putInt(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_FAILED);
            bundle.putString(CodeUtils.RESULT_STRING, "");
        } else {
            bundle.putInt(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_SUCCESS);
            bundle.putString(CodeUtils.RESULT_STRING, result);
        }
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        finish();
    }
}
