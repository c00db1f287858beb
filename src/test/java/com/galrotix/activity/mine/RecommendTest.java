/*
 * Checks that the share sheet of RecommendUsActivity hands WeChat a request for friends and then
 * one for Moments, reading each request from the static WXApi.lastRequest after the sheet entry is
 * tapped.
 */
package com.galrotix.activity.mine;

import static com.galrotix.Backend.tap;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.galrotix.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 推荐我们(RecommendUsActivity)：分享单把分享交给微信好友或朋友圈
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

    @After
    public void forget() {
        // lastRequest is static, so it is cleared to keep one test's request from passing the
        // next.
        WXApi.lastRequest = null;
    }

    @Test
    public void recommendUsSharesToFriendsAndMoments() {
        shareFrom(Robolectric.buildActivity(RecommendUsActivity.class).setup().get());
    }

    private static void shareFrom(Activity screen) {
        screen.findViewById(R.id.llRecomment).performClick();
        tap("分享给微信好友");
        SendMessageToWX.Req friends = (SendMessageToWX.Req) WXApi.lastRequest;
        assertEquals(SendMessageToWX.Req.WXSceneSession, friends.scene);
        assertEquals("彩虹医生推荐您使用彩虹医生", friends.message.title);
        // The sheet is opened again for the second choice.
        screen.findViewById(R.id.llRecomment).performClick();
        tap("分享到微信朋友圈");
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXApi.lastRequest).scene);
    }
}
