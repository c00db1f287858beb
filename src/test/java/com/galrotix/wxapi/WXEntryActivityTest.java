package com.galrotix.wxapi;

import static com.galrotix.Backend.api;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galrotix.Backend;
import com.galrotix.common.Constants;
import com.galrotix.common.DataManager;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** 微信回调：分享成功报 share.api；答谢时转成广播；都关闭自己 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @After
    public void tearDown() {
        Constants.WX_GOTO_THANK = false;
    }

    @Test
    public void aSharedAnswerPostsShareAndSaysSo() throws Exception {
        Backend.logIn();
        DataManager.getInstance(RuntimeEnvironment.getApplication()).saveTempData("wx_share_type", "1");
        int before = points();
        WXEntryActivity a = answer(BaseResp.ErrCode.ERR_OK);
        Backend.await(a::isFinishing);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 10, points());
    }

    @Test
    public void whenThankingTheAnswerIsBroadcastAndTheScreenCloses() {
        Constants.WX_GOTO_THANK = true;
        int[] codes = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED};
        String[] actions = {"goto_thank", "goto_progress_thank", "goto_progress_thank"};
        for (int i = 0; i < codes.length; i++) {
            assertTrue(answer(codes[i]).isFinishing());
            List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            assertEquals(actions[i], sent.get(sent.size() - 1).getAction());
        }
        Constants.WX_GOTO_THANK = false;
        assertTrue(answer(BaseResp.ErrCode.ERR_USER_CANCEL).isFinishing());
        assertEquals(3, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }

    /** 微信带着返回码启动 WXEntryActivity */
    private static WXEntryActivity answer(int errCode) {
        return Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra(WXApi.EXTRA_ERRCODE, errCode)).setup().get();
    }

    private static int points() throws Exception {
        return Integer.parseInt(api("/money/context/integralBalance.api").getString("result"));
    }
}
