/*
 * Every test starts from cleared stored data through logIn. That helper fills the login form and
 * taps the button without waiting, so each test waits for its own sign of the outcome: the
 * activity finishing, a toast, or DataManager.isExtraLogin turning false. data is the app's
 * DataManager singleton, and the tests read and write its stored token and user fields directly.
 * The password test changes LISI's password on the stub and restores it to 654321 in a finally
 * block, so later tests in the same run find the password the stub started with.
 */
package com.galrotix.activity.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.galrotix.Backend;
import com.galrotix.R;
import com.galrotix.activity.HomeDrawerActivity;
import com.galrotix.activity.mine.AccountActivity;
import com.galrotix.common.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 登录、密码错误、忘记密码后用新密码登录、令牌失效时回到登录
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static final String LISI = "13900000000";

    private final DataManager data = DataManager.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void theSeededUserLogsInAndGoesHome() {
        LoginActivity login = logIn(Backend.PHONE, Backend.PASSWORD);
        Backend.await(login::isFinishing);
        // A successful login must store a non-empty token together with the user's phone and
        // avatar.
        assertFalse(data.readTempData("access_token").isEmpty());
        assertEquals(Backend.PHONE, data.readTempData("user_name"));
        assertEquals("avatar_zhangsan.png", data.readTempData("head_img"));
        assertEquals(HomeDrawerActivity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        LoginActivity login = logIn(Backend.PHONE, "000000");
        Backend.await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login leaves the token empty, as clearData left it.
        assertEquals("", data.readTempData("access_token"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void aNewPasswordThenLogsIn() {
        // The toast is checked without waiting, so an empty password is refused on the spot,
        // before any request is sent.
        LoginActivity login = logIn(LISI, "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.tv_forget).performClick();
        try {
            // The forget screen is built from the Intent that the tap started, so it gets whatever
            // extras the login screen passed.
            ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class, next(login)).setup().get();
            // nanoTime % 100000 appends up to five digits, so the new password varies from run to
            // run and differs from 654321.
            String password = "new" + System.nanoTime() % 100000;
            reset(forget, password);
            assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
            logIn(LISI, "654321");
            // After the reset, the old password must be refused.
            Backend.await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
            logIn(LISI, password);
            Backend.await(() -> !data.isExtraLogin());
        } finally {
            // This runs even when an assertion fails, so the stub never keeps the random password.
            reset(Robolectric.buildActivity(ForgetActivity.class).setup().get(), "654321");
        }
    }

    @Test
    public void aStaleTokenLeadsToTheLoginScreen() {
        Backend.start();
        // A token the stub does not know, with a user name saved, stands in for an expired
        // session.
        data.saveTempData("access_token", "stale-token");
        data.saveTempData("user_name", Backend.PHONE);
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        Backend.await(() -> data.isExtraLogin());
        Intent login = next(account);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The state extra "1" is what the login screen receives when the session expired.
        assertEquals("1", login.getStringExtra("state"));
        assertEquals("accessToken不存在", ShadowToast.getTextOfLatestToast());
        // The rejected token must not wipe the saved user name.
        assertEquals(Backend.PHONE, data.readTempData("user_name"));
    }

    /** 清掉登录信息后在登录页输入并点登录 */
    private LoginActivity logIn(String phone, String password) {
        Backend.start();
        // Clearing first keeps a token from an earlier test from deciding the outcome.
        data.clearData();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** 在忘记密码页给李四设新密码，等它改好关闭 */
    private static void reset(ForgetActivity forget, String password) {
        ((EditText) forget.findViewById(R.id.et_phone)).setText(LISI);
        ((EditText) forget.findViewById(R.id.et_password)).setText(password);
        forget.findViewById(R.id.btn_submit).performClick();
        Backend.await(forget::isFinishing);
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
