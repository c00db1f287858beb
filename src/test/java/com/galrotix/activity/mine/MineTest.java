/*
 * Robolectric tests of the personal-centre screen MineActivity, each started with Backend.logIn or
 * Backend.start before the activity is built. The first test asks the back end for the balance,
 * points, booking count and unread count, then waits until the header shows the same values and
 * checks the avatar image. The second test clears the stored data so the screen shows its guest
 * state. The third test clicks each of the eleven rows and matches the started activity by index,
 * then checks that back must be pressed twice to finish. The text helper reads any TextView by id.
 */
package com.galrotix.activity.mine;

import static com.galrotix.Backend.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrotix.Backend;
import com.galrotix.R;
import com.galrotix.common.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/**
 * 个人中心：头部资料、四个计数、十一行入口、按两次返回退出
 */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    @Test
    public void headerAndCountsComeFromTheProfileAndTheBackEnd() throws Exception {
        Backend.logIn();
        // The balance is stored with the 元 suffix so it compares directly with the shown text.
        String money = api("/money/context/balance.api").getString("result") + "元";
        String score = api("/money/context/integralBalance.api").getString("result");
        String orders = api("/api/context/appointmentRecord.api").getJSONObject("result").getString("count");
        String unread = api("/api/context/notificationUnreadCount.api").getJSONObject("result").getString("count");
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        TextView badge = mine.findViewById(R.id.tvMessageCount);
        // The four values can arrive in separate answers, so one combined condition is awaited. A
        // hidden badge counts as "0", so an unread count of 0 matches a GONE badge.
        Backend.await(() -> money.equals(text(mine, R.id.tvMoneyCount)) && score.equals(text(mine, R.id.tvScoreCount))
                && orders.equals(text(mine, R.id.tvOrderCount))
                && unread.equals(badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "0"));
        assertEquals("张三", text(mine, R.id.tv_name));
        assertEquals(Backend.PHONE, text(mine, R.id.tvPhone));
        // The ivFirstMine marker is hidden for a logged-in user and visible for a guest, as the
        // second test checks.
        assertEquals(View.GONE, mine.findViewById(R.id.ivFirstMine).getVisibility());
        ImageView avatar = mine.findViewById(R.id.iv_avar);
        // Unlike the counts, the avatar only changes if the main looper's clock is advanced on
        // each pass; otherwise the delayed image answer would never be handled.
        Backend.await(() -> {
            // 图片的应答成批延后 100 ms 送达
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return avatar.getDrawable() instanceof BitmapDrawable;
        });
        assertEquals(96, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aGuestIsCalledGuestAndHasNoMoney() {
        Backend.start();
        // Backend.start is used instead of logIn, and clearing DataManager removes any stored
        // login, so the screen loads as a guest.
        DataManager.getInstance(RuntimeEnvironment.getApplication()).clearData();
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        // The guest balance of "0.00元" marks that loading has finished, so the other fields are
        // read only after it appears.
        Backend.await(() -> "0.00元".equals(text(mine, R.id.tvMoneyCount)));
        assertEquals("游客", text(mine, R.id.tv_name));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ivFirstMine).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.tvMessageCount).getVisibility());
    }

    @Test
    public void eachRowOpensItsScreenAndBackTwiceExits() {
        Backend.logIn();
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        // rows and screens are parallel arrays: clicking rows[i] must start screens[i]. A new row
        // needs an entry at the same index in both.
        int[] rows = {R.id.llMessage, R.id.llMineInfo, R.id.llAccount, R.id.llScore, R.id.llOrder, R.id.llFMa,
                R.id.llDoctor, R.id.llArticle, R.id.llRecomment, R.id.llFeedBack, R.id.llAboutUs};
        Class<?>[] screens = {MessageActivity.class, MineInfoActivity.class, AccountActivity.class, ScoreActivity.class,
                OrderListActivity.class, FActivity.class, FamousDoctorActivity.class, ArticleActivity.class,
                RecommendUsActivity.class, FeedbackActivity.class, AboutActivity.class};
        Intent next = null;
        for (int i = 0; i < rows.length; i++) {
            mine.findViewById(rows[i]).performClick();
            // Each started intent is taken right after its click, so intents never pile up. A row
            // that starts nothing returns null and fails the test at the next line.
            next = shadowOf(mine).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        // After the loop, next holds the intent from the last row, so the About screen is built
        // from the intent the menu really sent.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        assertEquals("关于我们", text(about, R.id.nav_title));
        ArrayList<View> aboutText = new ArrayList<>();
        // findViewsWithText matches views whose text contains the phrase, and exactly one such
        // view is expected.
        about.getWindow().getDecorView().findViewsWithText(aboutText, "儿童健康咨询服务", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, aboutText.size());

        // The first back press only shows the exit toast and keeps the activity. The second, made
        // right away with no time passing, finishes it.
        mine.onBackPressed();
        assertEquals(mine.getString(R.string.app_exit_again), ShadowToast.getTextOfLatestToast());
        assertFalse(mine.isFinishing());
        mine.onBackPressed();
        assertTrue(mine.isFinishing());
    }

    /**
     * Casts to TextView, so an id that points at another kind of view throws ClassCastException.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

}
