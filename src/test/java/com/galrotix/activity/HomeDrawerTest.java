/*
 * Exercises the home screen and its side menu against the stub back end. open builds
 * HomeDrawerActivity with a chosen Intent and waits until questions appear. rows and id count and
 * address questions without the list's header and footer. Expected values mostly come from
 * Backend.api calls to the same endpoints the app uses, so the tests follow the stub's current
 * data rather than fixed constants. waitFor always idles 1.1 s before polling, because refresh and
 * load-more results reach the list only after a one-second delay.
 */
package com.galrotix.activity;

import static com.galrotix.Backend.api;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.galrotix.Backend;
import com.galrotix.R;
import com.galrotix.activity.Login.LoginActivity;
import com.galrotix.activity.Record.RecordActivity;
import com.galrotix.activity.home.QuestionDetailActivity;
import com.galrotix.activity.mine.*;
import com.galrotix.bean.QuestionModel;
import com.galrotix.common.DataManager;
import com.galrotix.views.xlistview.RefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.function.IntPredicate;

/** 首页(HomeDrawerActivity + HomeMainFragment)与侧滑菜单，对着后端替身 */
@RunWith(RobolectricTestRunner.class)
public class HomeDrawerTest {

    /**
     * Set by open and replaced after a login starts a new home; every helper reads these fields.
     */
    private HomeDrawerActivity home;
    private RefreshListView list;

    private void open(Intent intent) {
        Backend.start();
        home = Robolectric.buildActivity(HomeDrawerActivity.class, intent).setup().get();
        list = home.findViewById(R.id.data_listview);
        Backend.await(() -> rows() > 0);
    }

    private int rows() {
        // Header and footer views are included in the adapter count, so subtracting them leaves
        // the question rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private String id(int row) {
        // The +1 skips the header at adapter position 0, so row 0 is the first question.
        return ((QuestionModel) list.getAdapter().getItem(row + 1)).getQuestionId();
    }

    private TextView menu(int id) {
        // Searching from left_drawer keeps the lookup inside the side menu's views.
        return home.findViewById(R.id.left_drawer).findViewById(id);
    }

    /** 做一个动作，走过列表的 1 秒延迟，等到行数满足条件 */
    private void waitFor(Runnable action, IntPredicate rows) {
        action.run();
        // 1100 ms clears the list's one-second delay with a margin before the back end is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Backend.await(() -> rows.test(rows()));
    }

    private void loadMore() {
        int before = rows();
        // The last adapter position is the load-more footer. The wait ends once the count is above
        // its value before the tap, for example 10 rising to anything larger.
        waitFor(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)::performClick, n -> n > before);
    }

    @Test
    public void firstPageBannerAndHotWords() throws Exception {
        open(new Intent());
        assertEquals(10, rows());
        // The first row must match the first question the stub returns for page 1 with the stored
        // token.
        assertEquals(api("/api/context/userQuestionList.api").getJSONObject("result").getJSONArray("objects")
                .getJSONObject(0).getString("questionId"), id(0));
        TextView banner = home.findViewById(R.id.tv_banner);
        // The banner text arrives separately from the list, so the test waits for it.
        Backend.await(() -> banner.length() > 0);
        assertEquals("冬季儿童呼吸道疾病预防讲座笔记", banner.getText().toString());
        home.findViewById(R.id.btn_delete_banner).performClick();
        // Deleting the banner hides its whole container, not only the text.
        assertEquals(View.GONE, home.findViewById(R.id.rl_banner).getVisibility());
        for (String word : new String[] {"发烧", "咳嗽"}) {
            ArrayList<View> found = new ArrayList<>();
            home.findViewById(R.id.view_home_bottom).findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
            // Each hot word must appear exactly once in the bottom view.
            assertEquals(1, found.size());
        }
    }

    @Test
    public void loadMoreUntilTheLastPageThenPullRefreshButtonAndBroadcastReloadPageOne() throws Exception {
        open(new Intent());
        // Pages are loaded until the list turns pull-load off, which marks the last page.
        while (list.isPullLoadEnable()) {
            loadMore();
        }
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < rows(); i++) {
            ids.add(id(i));
        }
        // Collecting ids in a set means a row repeated across pages would make the count fall
        // short of the stub's total.
        assertEquals(api("/api/context/userQuestionList.api").getJSONObject("result").getIntValue("count"), ids.size());
        list.setSelection(0); // 回到顶部再下拉
        // 100 ms of idle time lets the scroll to the top settle before the touch events arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> { // 下拉
            list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 300, 0));
        }, n -> n == 10);
        // A second page is loaded before each reset, so getting back to exactly 10 rows proves the
        // button or the broadcast really reloaded.
        loadMore();
        home.findViewById(R.id.nav_right).performClick();
        // The click already sent the refresh request, so this wait needs no action of its own.
        waitFor(() -> { }, n -> n == 10);
        assertEquals(View.VISIBLE, home.findViewById(R.id.nav_right).getVisibility());
        loadMore();
        // The home_main_update broadcast must reload page one as well and leave load-more switched
        // on.
        waitFor(() -> home.sendBroadcast(new Intent("home_main_update")), n -> n == 10);
        assertTrue(list.isPullLoadEnable());
    }

    /** 没网时刷新、加载更多失败：刷新按钮和"查看更多"回来，有网后加载更多取到的是第 2 页 */
    @Test
    public void aFailedRefreshOrLoadMoreCanBeTriedAgain() throws Exception {
        open(new Intent());
        // From here on every request fails, as it would with no network.
        Backend.offline();
        View refresh = home.findViewById(R.id.nav_right);
        // With the back end unreachable, the rows stay at the 10 already shown.
        waitFor(refresh::performClick, n -> n == 10);
        Backend.await(() -> refresh.getVisibility() == View.VISIBLE);
        // The footer view is fetched once, and the later text check reads this same view.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        waitFor(footer::performClick, n -> n == 10);
        Backend.await(() -> "查看更多".equals(Backend.text(footer)));
        // start points the app back at the stub that is still running.
        Backend.start();
        loadMore();
        // A single request for 20 rows from page 1 stands for pages 1 and 2 together. Matching it
        // row for row shows the failed load-more did not advance the page counter.
        JSONArray pages = api("/api/context/userQuestionList.api", "pageSum", "20", "isMine", "false").getJSONObject("result").getJSONArray("objects");
        assertEquals(pages.size(), rows());
        for (int i = 0; i < pages.size(); i++) {
            assertEquals(pages.getJSONObject(i).getString("questionId"), id(i));
        }
    }

    @Test
    public void tapOnAQuestionOpensItsDetail() {
        open(new Intent());
        for (int row : new int[] {0, 3}) {
            // The position passed is the adapter position, header included, and the started Intent
            // must carry that row's question id.
            list.performItemClick(null, row + 1, 0);
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(QuestionDetailActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(id(row), next.getStringExtra("questionId"));
        }
    }

    @Test
    public void pushOpensMessagesAndBackTwiceExits() {
        // A push_type_id extra at launch makes home start MessageActivity at once, passing the
        // same extra on.
        open(new Intent().putExtra("push_type_id", "2"));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("push_type_id"));
        // The first back press only warns with a toast; the second one finishes the activity.
        home.onBackPressed();
        assertEquals(home.getString(R.string.app_exit_again), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void guestIsAskedToLogInInsteadOfTheMenuAndThenGetsAWorkingHome() {
        Backend.start();
        // Wiping the stored login makes the app treat the user as a guest.
        DataManager.getInstance(RuntimeEnvironment.getApplication()).clearData();
        open(new Intent());
        home.findViewById(R.id.nav_left).performClick();
        // For a guest, the menu button must not open the drawer; an alert is shown instead, and
        // its positive button leads to login.
        assertFalse(((DrawerLayout) home.findViewById(R.id.drawer_frame)).isDrawerOpen(Gravity.START));
        assertEquals("游客", menu(R.id.tv_name).getText().toString());
        LoginActivity login = Backend.open(home, ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        ((EditText) login.findViewById(R.id.et_phone)).setText(Backend.PHONE);
        ((EditText) login.findViewById(R.id.et_password)).setText(Backend.PASSWORD);
        // Login starts a fresh HomeDrawerActivity, which replaces the field so the helpers read
        // the new screen.
        home = Backend.open(login, login.findViewById(R.id.btn_login));
        list = home.findViewById(R.id.data_listview);
        // The wait ends only when both the list and the logged-in user's name in the menu have
        // arrived.
        Backend.await(() -> rows() > 0 && "张三".equals(menu(R.id.tv_name).getText().toString()));
    }

    @Test
    public void menuShowsTheUserAndCountsAndOpensEachRow() throws Exception {
        Backend.logIn();
        open(new Intent());
        DrawerLayout drawer = home.findViewById(R.id.drawer_frame);
        home.findViewById(R.id.nav_left).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // 抽屉的滑动在绘制时推进
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        assertEquals("张三" + Backend.PHONE, menu(R.id.tv_name).getText() + "" + menu(R.id.tv_phone).getText());
        String count = api("/api/context/notificationUnreadCount.api").getJSONObject("result").getString("count");
        String balance = api("/money/context/balance.api").getString("result");
        TextView unread = menu(R.id.tv_notify_count);
        Backend.await(() -> balance.equals(menu(R.id.tv_account_money).getText().toString())
                && (count.equals("0") ? unread.getVisibility() == View.GONE : count.equals(unread.getText().toString())));
        Backend.await(() -> ((ImageView) home.findViewById(R.id.iv_avar)).getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_avar).getVisibility());
        int[] rows = {R.id.drawer_mine, R.id.drawer_notify, R.id.drawer_question, R.id.drawer_account, R.id.drawer_feedback, R.id.drawer_about};
        Class<?>[] screens = {MineActivity.class, MessageActivity.class, RecordActivity.class, AccountActivity.class,
                FeedbackActivity.class, AboutActivity.class};
        // The two arrays are paired by index, and each row tap must start the screen at the same
        // index.
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
