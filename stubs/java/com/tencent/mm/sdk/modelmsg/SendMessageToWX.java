package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK's SendMessageToWX: the share request (Req) sent to a chat or to the timeline.
 */
public class SendMessageToWX {

    public static class Req extends BaseReq {

        /** 会话 */
        public static final int WXSceneSession = 0;
        /** 朋友圈 */
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
