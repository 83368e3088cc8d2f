/*
 * Stand-in for the unavailable WeWork (企业微信) SDK com.tencent.wework.api, written from its
 * caller (LoginActivity): the sign-in request and its answer. errCode -1 is a cancel, 1 a
 * failure, ERR_OK a success carrying an auth code. As in the SDK, the answer carries back the
 * state its request sent.
 */
package com.tencent.wework.api.model;

public class WWAuthMessage {

    public static final int ERR_OK = 0;

    public static class Req extends BaseMessage {
        public String sch;
        public String appId;
        public String agentId;
        public String state;
    }

    public static class Resp extends BaseMessage {
        public int errCode;
        public String code;
        public String state;
    }
}
