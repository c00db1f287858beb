package com.galrotix.activity.question;

import static com.galrotix.Backend.api;
import static com.galrotix.activity.consult.QuestionAddActivityTest.ask;
import static com.galrotix.activity.consult.QuestionAddActivityTest.clickText;
import static com.galrotix.activity.consult.QuestionAddActivityTest.dialogText;
import static com.galrotix.activity.consult.QuestionAddActivityTest.latestDialogView;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.galrotix.Backend;
import com.galrotix.R;
import com.galrotix.activity.mine.AccountAddMoneyActivity;
import com.galrotix.common.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

/** 任性赏：25 元起，从余额扣；金额检查；余额不足时去充值 */
@RunWith(RobolectricTestRunner.class)
public class DeliverMoneyActivityTest {

    private String questionId;

    @Before
    public void setUp() throws Exception {
        Backend.logIn();
        questionId = ask("打赏用的问题", "false");
    }

    @Test
    public void aRewardOfTwentyFiveOrMoreLeavesTheBalance() throws Exception {
        String order = api("/money/context/recharge.api", "limit", "100").getJSONObject("result").getString("orderNo");
        api("/money/context/clientResponse.api", "orderNo", order, "state", "1");
        for (String amount : new String[] {"25", "26.5"}) {
            BigDecimal before = balance();
            DeliverMoneyActivity a = open(amount);
            Backend.await(a::isFinishing);
            assertEquals("打赏成功", ShadowToast.getTextOfLatestToast());
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
            assertEquals(0, before.subtract(new BigDecimal(amount)).compareTo(balance()));
            assertEquals(0, balance().compareTo(new BigDecimal(DataManager.getInstance(a).readTempData("remain_money"))));
        }
    }

    @Test
    public void aBlankOrSmallAmountIsRefusedAndATooSmallBalanceOffersRecharge() throws Exception {
        Object loading = ShadowDialog.getLatestDialog();
        for (String[] c : new String[][] {{"", "请输入打赏金额"}, {".", "请输入正确的打赏金额"}, {"24.99", "打赏金额不能低于25元"}}) {
            assertFalse(open(c[0]).isFinishing());
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        assertSame("no new loading dialog: nothing sent", loading, ShadowDialog.getLatestDialog());
        BigDecimal balance = balance();
        DeliverMoneyActivity a = open(balance.add(new BigDecimal(1000)).toPlainString());
        Backend.await(() -> dialogText().contains("余额不足"));
        assertEquals(0, balance.compareTo(new BigDecimal(DataManager.getInstance(a).readTempData("remain_money"))));
        assertTrue(clickText(latestDialogView(), "去充值"));
        assertEquals(AccountAddMoneyActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private DeliverMoneyActivity open(String amount) {
        DeliverMoneyActivity a = Robolectric.buildActivity(DeliverMoneyActivity.class,
                new Intent().putExtra("questionId", questionId)).setup().get();
        ((EditText) a.findViewById(R.id.et_money)).setText(amount);
        ((EditText) a.findViewById(R.id.et_description)).setText("谢谢医生");
        a.findViewById(R.id.btn_apply).performClick();
        return a;
    }

    private static BigDecimal balance() throws Exception {
        return new BigDecimal(api("/money/context/balance.api").getString("result"));
    }
}
