/*
 * Stand-in for the unavailable library com.uuzuche:lib_zxing, written from its caller
 * (MyApplication extends it). The library's version fills its DisplayUtil screen metrics in
 * onCreate; nothing in the app reads DisplayUtil, so here it is a plain Application.
 */
package com.uuzuche.lib_zxing;

import android.app.Application;

public class ZApplication extends Application {
}
