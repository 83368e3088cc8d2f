/*
 * Stand-in for the unavailable WeWork (企业微信) SDK com.tencent.wework.api, written from its
 * caller (LoginActivity). WeWork sign-in is an outside service; see WWAPIImpl for what this
 * stand-in does.
 */
package com.tencent.wework.api;

import com.tencent.wework.api.model.BaseMessage;

public interface IWWAPI {

    boolean registerApp(String schema);

    void unregisterApp();

    boolean isWWAppInstalled();

    boolean isWWAppSupportAPI();

    boolean sendMessage(BaseMessage message, IWWAPIEventHandler handler);
}
