/*
 * Stand-in for the unavailable WeWork (企业微信) SDK com.tencent.wework.api, written from its
 * caller (LoginActivity): makes the API object.
 */
package com.tencent.wework.api;

import android.content.Context;

public class WWAPIFactory {

    public static IWWAPI createWWAPI(Context context) {
        return new WWAPIImpl();
    }
}
