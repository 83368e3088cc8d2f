/*
 * Stand-in for the unavailable library com.uuzuche:lib_zxing, written from its caller
 * (F2FPayActivity.onActivityResult): the names and values of the extras a finished
 * CaptureActivity returns.
 */
package com.uuzuche.lib_zxing.activity;

public class CodeUtils {

    public static final String RESULT_TYPE = "result_type";
    public static final String RESULT_STRING = "result_string";
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILED = 2;
}
