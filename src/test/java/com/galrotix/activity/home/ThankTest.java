/*
 * Robolectric tests for ThankActivity, which thanks a doctor with flowers and flags paid from the
 * balance or online, and for ThankWorkActivity, which sends written thanks. open keeps one
 * ThankActivity alive at a time through an ActivityController, then waits until the balance text
 * ends in 元 as the sign that the page has loaded. Expected amounts are read from backend APIs
 * before each action and compared afterward. After each test, the static WeChat and Alipay result
 * fields and the Constants flags are set back to their unpaid defaults, so a paid setting cannot
 * leak into the next test.
 */
package com.galrotix.activity.home;

import static com.galrotix.Backend.api;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alipay.sdk.app.PayTask;
import com.galrotix.Backend;
import com.galrotix.R;
import com.galrotix.common.Constants;
import com.galrotix.wxapi.WXEntryActivity;
import com.galrotix.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXApi;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** 答谢(鲜花、锦旗、余额或在线支付、分享)与文字答谢 */
@RunWith(RobolectricTestRunner.class)
public class ThankTest {

    /**
     * Controller of the current page, kept so the next open can destroy it.
     */
    private ActivityController<ThankActivity> controller;
    private ThankActivity thank;

    @After
    public void resetStandIns() {
        Constants.WX_GOTO_THANK = Constants.WX_THANK_PAY = Constants.Ali_THANK_PAY = false;
        WXApi.lastRequest = null;
        WXApi.payResultCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        PayTask.resultStatus = "6001";
    }

    /**
     * Kept as the raw string so it can be matched exactly against the page's balance text and
     * compared unchanged later.
     */
    private static String balance() throws Exception {
        return api("/money/context/balance.api").getString("result");
    }

    private static JSONArray replies(String questionId) throws Exception {
        return api("/api/context/userQuestionView.api", "questionId", questionId).getJSONObject("result").getJSONArray("replies");
    }

    /** 一次只开一个答谢页(上一个销毁，注销它的广播) */
    private void open(String questionId) {
        // On the first call there is no earlier page to destroy.
        if (controller != null) {
            controller.destroy();
        }
        // The extras use the lowercase key "questionid", and digest and descrip are built from the
        // id, so for question 8 the share title is "摘要8".
        controller = Robolectric.buildActivity(ThankActivity.class, new Intent().putExtra("questionid", questionId)
                .putExtra("digest", "摘要" + questionId).putExtra("descrip", "描述" + questionId)).setup();
        thank = controller.get();
        Backend.await(() -> text(R.id.tvMyMoney).endsWith("元"));
    }

    private String text(int id) {
        return ((TextView) thank.findViewById(id)).getText().toString();
    }

    private void click(int id, int times) {
        for (int i = 0; i < times; i++) {
            thank.findViewById(id).performClick();
        }
    }

    /**
     * Six fields joined by single spaces: flower count, flower money, flag count, flag money,
     * total and points; for example "1 10元 2 40元 50元 50积分".
     */
    private void assertCounts(String expected) {
        assertEquals(expected, text(R.id.tvCount) + " " + text(R.id.tvFlowerMoney) + " " + text(R.id.tvFlagCount) + " "
                + text(R.id.tvMoneyDispaly) + " " + text(R.id.tvTotalMoney) + " " + text(R.id.tvPinTai));
    }

    /**
     * The toast is cleared first so an older toast cannot satisfy the check.
     */
    private void assertRefused(int button) {
        ShadowToast.reset();
        click(button, 1);
        assertEquals("不能再减少了", ShadowToast.getTextOfLatestToast());
    }

    /** 等答谢成功框(不是请求时的加载框) */
    private static Dialog successDialog() {
        // The loading dialog is also a Dialog, so the wait also requires txt_msg, which only the
        // success dialog has.
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void balanceAndCountsWithTheirLimits() throws Exception {
        Backend.logIn();
        open("3");
        assertEquals(balance() + "元", text(R.id.tvMyMoney));
        // The page starts at 1 flower and 0 flags, and neither can be reduced, since at least one
        // item must remain.
        assertRefused(R.id.btnReduce);
        assertRefused(R.id.btnFlagReduce);
        click(R.id.btnFlagAdd, 2);
        // One flower at 10 and two flags at 20 each give 50, and the points equal the yuan total.
        assertCounts("1 10元 2 40元 50元 50积分");
        click(R.id.btnReduce, 1);
        // Flowers may drop to 0 while flags remain.
        assertCounts("0 0元 2 40元 40元 40积分");
        assertRefused(R.id.btnReduce);
        click(R.id.btnFlagReduce, 1);
        // With 0 flowers, the last flag cannot be removed.
        assertRefused(R.id.btnFlagReduce);
        click(R.id.btnAdd, 3);
        assertCounts("3 30元 1 20元 50元 50积分");
    }

    /** 余额答谢后的成功框："取消"记未分享，"分享"经微信(ERR_OK)记分享成功，积分翻倍 */
    @Test
    public void thankFromTheBalanceThenCancelOrShare() throws Exception {
        Backend.logIn();
        // Question 3 thanks with the default flower for 10 and then cancels; question 8 adds one
        // flag for 30 and then shares.
        for (String id : new String[] {"3", "8"}) {
            boolean share = id.equals("8");
            open(id);
            click(R.id.btnFlagAdd, share ? 1 : 0);
            int limit = share ? 30 : 10;
            double money = Double.parseDouble(balance());
            int points = api("/money/context/integralBalance.api").getIntValue("result");
            int replies = replies(id).size();
            click(R.id.btn_thank, 1);
            Dialog dialog = successDialog();
            assertEquals("答谢成功\n分享朋友圈可获得双倍积分", ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
            assertEquals(money - limit, Double.parseDouble(balance()), 0.001);
            assertEquals(replies + 1, replies(id).size());
            // btn_pos shares and btn_neg cancels.
            dialog.findViewById(share ? R.id.btn_pos : R.id.btn_neg).performClick();
            if (share) {
                assertEquals("摘要8", ((SendMessageToWX.Req) WXApi.lastRequest).message.title);
                // Building WXEntryActivity with ERR_OK plays WeChat's successful answer to the
                // share.
                Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra(WXApi.EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK)).setup();
            }
            Backend.await(thank::isFinishing);
            // Points equal the yuan thanked and double after sharing: 10 for question 3, and 30 ×
            // 2 = 60 for question 8.
            assertEquals(points + limit * (share ? 2 : 1), api("/money/context/integralBalance.api").getIntValue("result"));
            assertEquals(share, "分享成功".equals(ShadowToast.getTextOfLatestToast()));
            // Dialogs are cleared so the next round waits for a new success dialog.
            ShadowDialog.reset();
        }
    }

    /** 余额不足时去支付宝或微信支付；替身答未支付(toast"支付取消")，不扣钱也不答谢；设为已支付时充值入账后答谢 */
    @Test
    public void shortBalancePaysOnlineUnpaidOrPaid() throws Exception {
        Backend.logIn();
        // Rounds run Alipay unpaid, WeChat unpaid, Alipay paid, then WeChat paid.
        for (int round = 0; round < 4; round++) {
            boolean weChat = round % 2 == 1, paid = round >= 2;
            PayTask.resultStatus = paid ? "9000" : "6001";
            WXApi.payResultCode = paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
            open("12");
            ShadowToast.reset();
            String money = balance();
            int replies = replies("12").size();
            // Adds enough flags to pass the balance: the balance divided by 20, rounded down, plus
            // one. A balance of 55 gives 3 flags, or 60, plus the default flower's 10, for 70.
            int flags = (int) (Double.parseDouble(money) / 20) + 1;
            click(R.id.btnFlagAdd, flags);
            // With the total above the balance, the online payment block must be visible.
            assertEquals(View.VISIBLE, thank.findViewById(R.id.llPay).getVisibility());
            click(weChat ? R.id.rlWXPay : R.id.rlAliPay, 1);
            click(R.id.btn_thank, 1);
            if (weChat) {
                // WeChat payment starts WXPayEntryActivity; it is built from that intent so the
                // result set for this round reaches the page.
                Backend.await(() -> shadowOf(thank).peekNextStartedActivity() != null);
                Intent pay = shadowOf(thank).getNextStartedActivity();
                assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
                Robolectric.buildActivity(WXPayEntryActivity.class, pay).setup();
            }
            if (paid) {
                successDialog();
                // The new reply sits at the old size's index, and its rewardInfo.panents must
                // equal the flags added.
                assertEquals(String.valueOf(flags), replies("12").getJSONObject(replies).getJSONObject("rewardInfo").getString("panents"));
                ShadowDialog.reset();
            } else {
                Backend.await(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
            }
            // The balance ends unchanged in every round; per the test's comment, a paid round
            // credits the recharge before the thanks spend it.
            assertEquals(money, balance());
            assertEquals(replies + (paid ? 1 : 0), replies("12").size());
        }
    }

    /** 空的不发；没网时发送失败，按钮回来，有网再点就发出 */
    @Test
    public void writtenThanksIsSentAgainAfterAFailureAndAnEmptyOneIsRefused() throws Exception {
        Backend.logIn();
        for (String id : new String[] {"3", "12"}) {
            ThankWorkActivity work = Robolectric.buildActivity(ThankWorkActivity.class, new Intent().putExtra("questionid", id)).setup().get();
            // Empty content is refused with a toast.
            work.findViewById(R.id.btn_thank).performClick();
            assertEquals("请输入答谢内容", ShadowToast.getTextOfLatestToast());
            ((EditText) work.findViewById(R.id.etContent)).setText("谢谢医生" + id);
            // Offline, the send fails and the test waits for the button to be enabled again before
            // going back online.
            Backend.offline();
            work.findViewById(R.id.btn_thank).performClick();
            Backend.await(() -> work.findViewById(R.id.btn_thank).isEnabled());
            Backend.start();
            // With the network back, a second click must send, finish the page and return
            // RESULT_OK, and the newest reply must hold the text.
            work.findViewById(R.id.btn_thank).performClick();
            Backend.await(work::isFinishing);
            assertEquals("答谢成功", ShadowToast.getTextOfLatestToast());
            assertEquals(Activity.RESULT_OK, shadowOf(work).getResultCode());
            JSONArray replies = replies(id);
            assertEquals("谢谢医生" + id, replies.getJSONObject(replies.size() - 1).getJSONObject("reply").getString("content"));
        }
    }
}
