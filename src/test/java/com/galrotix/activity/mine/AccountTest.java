/*
 * Drives the account-centre and recharge screens under Robolectric against the Backend test
 * server. The tests cover a balance that counts up to the stored amount, the account log and its
 * link to recharge, picking an amount and a pay way, an unpaid order that leaves the balance
 * alone, and paid Alipay and WeChat orders that raise it. Each test logs in through Backend.logIn
 * first. Expected balances are read from the backend's own answers rather than written in. The
 * PayTask and WXApi stubs hold static state, so a test that changes them relies on the @After
 * method to set them back.
 */
package com.galrotix.activity.mine;

import static com.galrotix.Backend.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.galrotix.Backend;
import com.galrotix.R;
import com.galrotix.activity.home.QuestionDetailActivity;
import com.galrotix.activity.home.ThankActivity;
import com.galrotix.common.DataManager;
import com.galrotix.views.MoneyLinearLayout;
import com.galrotix.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * 账户中心与充值(张三)：余额滚动、账户明细、选金额与支付方式、下单、未付款与付款后的回调
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs after every test so that a paid outcome set in one test cannot leak into the next. The
     * next recharge then ends cancelled, which is the case
     * anUnpaidRechargeMakesAnOrderButLeavesTheBalance waits for with its "支付取消" toast.
     */
    @After
    public void unpaid() {
        PayTask.resultStatus = "6001";
        WXApi.payResultCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // Cleared so that a later test reading WXApi.lastRequest only sees requests made during
        // its own run.
        WXApi.lastRequest = null;
    }

    @Test
    public void balanceCountsUpTheLogIsListedAndTheButtonOpensRecharge() throws Exception {
        Backend.logIn();
        // The expected balance is taken straight from the backend's account-centre answer, so the
        // final assertion follows whatever amount the backend holds.
        JSONObject center = api("/money/context/fortuneAccountCenter.api").getJSONObject("result");
        String balance = center.getJSONObject("fortuneAccount").getString("accountLimit");
        // Only create() runs here so that the text watcher is attached before the activity is
        // started, resumed and shown, and every value the balance passes through gets recorded.
        ActivityController<AccountActivity> controller = Robolectric.buildActivity(AccountActivity.class).create();
        AccountActivity account = controller.get();
        TextView shown = ((MoneyLinearLayout) account.findViewById(R.id.ll_money)).getTv_account_limit();
        List<String> counted = new ArrayList<>();
        // More than ten recorded values is how the test tells a stepped count-up from a single
        // setText.
        shown.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                counted.add(s.toString());
            }
        });
        controller.start().resume().visible();
        ListView list = account.findViewById(R.id.data_listview);
        // The log counts as loaded once the adapter holds exactly as many rows as the backend's
        // fortuneAccountLogs array.
        Backend.await(() -> list.getAdapter().getCount() == center.getJSONArray("fortuneAccountLogs").size());
        // Moves the main looper clock two seconds so that the count-up, which runs on the main
        // looper, can reach its last value before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(counted.size() > 10);
        assertEquals(balance, counted.get(counted.size() - 1));
        // Besides showing the balance, the screen keeps it in DataManager under "remain_money".
        assertEquals(balance, DataManager.getInstance(account).readTempData("remain_money"));
        ListAdapter rows = list.getAdapter();
        // The last adapter row, named oldest here, must read as a recharge of 120.00 with a
        // leading plus sign.
        View oldest = rows.getView(rows.getCount() - 1, null, list);
        assertEquals("充值", ((TextView) oldest.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("+120.00", ((TextView) oldest.findViewById(R.id.tv_current_money)).getText().toString());

        account.findViewById(R.id.btn_gain_money).performClick();
        // The button only records an intent for AccountAddMoneyActivity; Robolectric does not
        // launch it.
        assertEquals(AccountAddMoneyActivity.class.getName(), next(account).getComponent().getClassName());
    }

    @Test
    public void amountAndPayWayAreChosenAndBankCardIsNotOpenYet() {
        Backend.logIn();
        AccountAddMoneyActivity add = Robolectric.buildActivity(AccountAddMoneyActivity.class).setup().get();
        // The user-name field shows the phone number the test account logged in with.
        assertEquals(Backend.PHONE, text(add, R.id.tv_user_name));
        add.findViewById(R.id.rb_select_200).performClick();
        assertEquals("200元", text(add, R.id.tv_pay_money));

        add.findViewById(R.id.rl_select_pay_type).performClick();
        // The pay-way screen is built from the recorded intent so that its result can later be
        // handed back against that same request.
        Intent select = next(add);
        SelectPayActivity pay = Robolectric.buildActivity(SelectPayActivity.class, select).setup().get();
        ListView ways = pay.findViewById(R.id.data_listview);
        // Position 2, the third way, is not available yet: it only shows a toast and the screen
        // stays open.
        ways.performItemClick(null, 2, 2);
        assertEquals("暂未开通", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        ways.performItemClick(null, 1, 1);
        // Robolectric does not carry results between separately built activities, so the pay
        // screen's result code and intent are delivered to the recharge screen by hand.
        shadowOf(add).receiveResult(select, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertEquals("微信充值", text(add, R.id.tvPayWay));
    }

    @Test
    public void anUnpaidRechargeMakesAnOrderButLeavesTheBalance() throws Exception {
        Backend.logIn();
        String before = api("/money/context/balance.api").getString("result");
        AccountAddMoneyActivity add = Robolectric.buildActivity(AccountAddMoneyActivity.class).setup().get();
        // btn_alipay submits the order for the selected pay way. With nothing chosen, the toast
        // shows the order going to Alipay.
        add.findViewById(R.id.btn_alipay).performClick();
        // The cancel toast from the stubbed outcome arrives last, so the test waits for it before
        // checking the earlier toast that confirmed the order.
        Backend.await(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast("订单生成成功，正在跳转支付宝"));
        assertEquals(before, api("/money/context/balance.api").getString("result"));
    }

    @Test
    public void paidRechargesCallBackAndRaiseTheBalanceAfterTheThanksScreenWasLeftUnpaid() throws Exception {
        Backend.logIn();
        // A thanks payment for question 3 is opened, both pay ways are tapped, and the screen is
        // destroyed without paying. The balance checks that follow must still pass after this
        // abandoned flow.
        QuestionDetailActivity detail = Robolectric.buildActivity(QuestionDetailActivity.class, new Intent().putExtra("questionId", "3")).setup().get();
        Backend.await(() -> detail.findViewById(R.id.view_loading).getVisibility() == View.GONE);
        detail.findViewById(R.id.llRight).performClick();
        ActivityController<ThankActivity> thank = Robolectric.buildActivity(ThankActivity.class, next(detail)).setup();
        thank.get().findViewById(R.id.rlAliPay).performClick();
        thank.get().findViewById(R.id.rlWXPay).performClick();
        thank.pause().stop().destroy(); // 离开答谢页，没有付款
        // The base balance is read after the thanks screen is gone. With a base of 50.00,
        // BigDecimal.add keeps two decimals and the expected texts become "账户余额：150.00元" and then
        // "账户余额：250.00元".
        BigDecimal balance = new BigDecimal(api("/money/context/balance.api").getString("result"));
        AccountAddMoneyActivity add = Robolectric.buildActivity(AccountAddMoneyActivity.class).setup().get();
        // Set before the order button is pressed, so that the Alipay stub reports this order as
        // paid.
        PayTask.resultStatus = "9000";
        add.findViewById(R.id.rb_select_100).performClick();
        add.findViewById(R.id.btn_alipay).performClick();
        String alipaid = "账户余额：" + balance.add(new BigDecimal("100")) + "元";
        Backend.await(() -> alipaid.equals(text(add, R.id.tv_balance_money)));

        WXApi.payResultCode = BaseResp.ErrCode.ERR_OK;
        add.findViewById(R.id.rl_select_pay_type).performClick();
        // The pay-way result is delivered directly with extra pay=3. The toast awaited below shows
        // that this selects WeChat.
        shadowOf(add).receiveResult(next(add), Activity.RESULT_OK, new Intent().putExtra("pay", 3));
        add.findViewById(R.id.btn_alipay).performClick();
        Backend.await(() -> ShadowToast.showedToast("订单生成成功，正在跳转微信支付"));
        // Building WXPayEntryActivity from the intent the recharge screen started is what hands
        // the stubbed ERR_OK result back; the balance then rises by a second 100.
        Robolectric.buildActivity(WXPayEntryActivity.class, next(add)).setup();
        String wxpaid = "账户余额：" + balance.add(new BigDecimal("200")) + "元";
        Backend.await(() -> wxpaid.equals(text(add, R.id.tv_balance_money)));
    }

    /**
     * Each call removes one intent from the activity's queue of started intents, so the order of
     * calls matters.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

}
