package cn.obribex.jsdljyrrs;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Common base of the app's screens. Views declared with android:onClick="onClick" in a layout land
 * here unless the screen overrides it.
 */
public class BaseActivity extends AppCompatActivity {

    public void onClick(View v) {
    }
}
