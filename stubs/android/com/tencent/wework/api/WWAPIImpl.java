/*
 * Stand-in for the unavailable WeWork (企业微信) SDK com.tencent.wework.api, written from its
 * caller (LoginActivity). The WeWork app counts as installed only when the JVM system property
 * "jsdljyrrs.wework" names a dispatch-centre user id; that user then signs in at once: an auth
 * request sent under the registered scheme is answered on the main thread with errCode
 * ERR_OK, the auth code "ww-" + that user id and the request's state.
 */
package com.tencent.wework.api;

import android.os.Handler;
import android.os.Looper;

import com.tencent.wework.api.model.BaseMessage;
import com.tencent.wework.api.model.WWAuthMessage;

class WWAPIImpl implements IWWAPI {

    static final String USER_PROPERTY = "jsdljyrrs.wework";

    private String schema;

    private static String signedInUser() {
        String user = System.getProperty(USER_PROPERTY);
        return user == null || user.trim().length() == 0 ? null : user.trim();
    }

    @Override
    public boolean registerApp(String schema) {
        this.schema = schema;
        return true;
    }

    @Override
    public void unregisterApp() {
        schema = null;
    }

    @Override
    public boolean isWWAppInstalled() {
        return signedInUser() != null;
    }

    @Override
    public boolean isWWAppSupportAPI() {
        return isWWAppInstalled();
    }

    @Override
    public boolean sendMessage(BaseMessage message, final IWWAPIEventHandler handler) {
        final String user = signedInUser();
        if (user == null || !(message instanceof WWAuthMessage.Req)) {
            return false;
        }
        // The answer comes back only to an app registered under the scheme the request names.
        final WWAuthMessage.Req req = (WWAuthMessage.Req) message;
        if (schema == null || !schema.equals(req.sch)) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WWAuthMessage.Resp resp = new WWAuthMessage.Resp();
                resp.errCode = WWAuthMessage.ERR_OK;
                resp.code = "ww-" + user;
                resp.state = req.state;
                if (handler != null) {
                    handler.handleResp(resp);
                }
            }
        });
        return true;
    }
}
