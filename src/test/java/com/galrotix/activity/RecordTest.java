/*
 * Tests the logged-in user's own question list in RecordActivity, the DemoListActivity list, and
 * that the scratch screens open. setUp logs the seeded user in before each test. Questions are
 * added through QuestionAddActivityTest.ask, and mineCount reads the user's total from a one-row
 * page. Tests top the user up to at least 11 questions so a second page of 10 always exists. pull
 * performs pull-to-refresh with raw touch events and then lets the list's one-second delay pass.
 */
package com.galrotix.activity;

import static com.galrotix.Backend.api;
import static com.galrotix.activity.consult.QuestionAddActivityTest.ask;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.galrotix.Backend;
import com.galrotix.R;
import com.galrotix.activity.Record.RecordActivity;
import com.galrotix.activity.base.BaseListActivity;
import com.galrotix.activity.base.DemoActivity;
import com.galrotix.activity.base.DemoListActivity;
import com.galrotix.activity.base.TestActivity;
import com.galrotix.activity.question.SelectPhotoActivity;
import com.galrotix.bean.QuestionModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/** 咨询记录 (及其样板 DemoListActivity)：登录用户自己的问题，分页，新问的在最前；其他样板界面能打开 */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    @Before
    public void setUp() {
        Backend.logIn();
    }

    @Test
    public void listsTheUsersOwnQuestionsPagedNewestFirstAndOpensOneAsMine() throws Exception {
        int total = mineCount();
        // Adding questions until 11 exist makes sure the second page is not empty. total ends at
        // the count before the newest question.
        for (; total < 11; total++) {
            ask("以前的问题" + total, "false");
        }
        String id = ask("最新的问题", "false");
        // Two pages show at most 20 rows; for example, a total of 11 gives 12 rows and a total of
        // 30 gives 20.
        int shown = Math.min(total + 1, 20);

        ActivityController<RecordActivity> records = Robolectric.buildActivity(RecordActivity.class).setup();
        RecordActivity a = records.get();
        ListView rows = a.findViewById(R.id.data_listview);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) rows.getAdapter();
        Backend.await(() -> adapter.getWrappedAdapter().getCount() == 10);
        // Position 1 is the first question after the header, and it must be the one just asked.
        assertEquals(id, ((QuestionModel) rows.getItemAtPosition(1)).getQuestionId());
        adapter.getView(adapter.getCount() - 1, null, rows).performClick();  // 页脚"查看更多"
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Backend.await(() -> adapter.getWrappedAdapter().getCount() == shown);
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < shown; i++) {
            ids.add(((QuestionModel) adapter.getWrappedAdapter().getItem(i)).getQuestionId());
        }
        // A set the same size as the row count shows no question repeats across pages.
        assertEquals(shown, ids.size());

        rows.performItemClick(null, 1, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(id, detail.getStringExtra("questionId"));
        // Questions opened from this list are marked as the user's own.
        assertTrue(detail.getBooleanExtra("isMine", false));
        records.pause().resume(); // 从详情回来：从第一页刷新，每个问题一次
        // Waiting for exactly 10 shows the refresh replaced both pages instead of appending to
        // them.
        Backend.await(() -> adapter.getWrappedAdapter().getCount() == 10);
        assertEquals(id, ((QuestionModel) rows.getItemAtPosition(1)).getQuestionId());
    }

    @Test
    public void theDemoListLoadsTheUsersQuestionsOnPullToRefresh() throws Exception {
        String id = ask("只给医生看", "true");
        DemoListActivity a = Robolectric.buildActivity(DemoListActivity.class).setup().get();
        ListView rows = a.findViewById(R.id.data_listview);
        pull(rows);
        // More than two adapter entries means at least one question besides the header and footer.
        Backend.await(() -> rows.getAdapter().getCount() > 2);
        assertEquals(id, ((QuestionModel) rows.getItemAtPosition(1)).getQuestionId());
    }

    @Test
    public void aLoadMoreOrRefreshThatFailsStopsItsIndicatorAndTheNextTryGetsTheSamePage() throws Exception {
        for (int total = mineCount(); total < 11; total++) {
            ask("以前的问题" + total, "false");
        }
        HomeDrawerActivity home = Backend.home();
        // Opening through the menu row starts the screen with the Intent that home actually
        // builds.
        RecordActivity a = Backend.open(home, home.findViewById(R.id.drawer_question));
        ListView rows = a.findViewById(R.id.data_listview);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) rows.getAdapter();
        Backend.await(() -> adapter.getWrappedAdapter().getCount() == 10);
        Backend.offline();
        Backend.loadMore(rows);
        // A failed load-more must restore the footer's "查看更多" text so it can be tapped again.
        Backend.await(() -> "查看更多".equals(Backend.text(adapter.getView(adapter.getCount() - 1, null, rows))));
        Backend.start();
        Backend.loadMore(rows);
        Backend.await(() -> adapter.getWrappedAdapter().getCount() > 10);
        // Page 2 is fetched directly. The list must be page 1 plus exactly that page, starting at
        // row 10, so the failed try skipped no page.
        JSONArray second = api("/api/context/userQuestionList.api", "isMine", "true", "pageSum", "10", "index", "2").getJSONObject("result").getJSONArray("objects");
        assertEquals(10 + second.size(), adapter.getWrappedAdapter().getCount());
        assertEquals(second.getJSONObject(0).getString("questionId"), ((QuestionModel) adapter.getWrappedAdapter().getItem(10)).getQuestionId());

        DemoListActivity demo = Robolectric.buildActivity(DemoListActivity.class).setup().get();
        ListView demoRows = demo.findViewById(R.id.data_listview);
        Backend.offline();
        pull(demoRows);
        // The header at position 0 shrinking back to a height of 1 marks the refresh indicator as
        // stopped after the failed pull.
        Backend.await(() -> demoRows.getAdapter().getView(0, null, demoRows).getLayoutParams().height == 1);
        Backend.start();
        pull(demoRows);
        Backend.await(() -> demoRows.getAdapter().getCount() > 2);
    }

    /** 在列表顶上往下拉过刷新的距离，放手，等一秒的延迟过去 */
    private static void pull(ListView rows) {
        long t = SystemClock.uptimeMillis();
        // The gesture goes down at y 10, moves to y 200 and lifts there, which is a pull of 190
        // pixels.
        rows.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        rows.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 200, 0));
        rows.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 200, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theScratchScreensOpenWithoutError() {
        assertNotNull(Robolectric.buildActivity(SelectPhotoActivity.class).setup().get().findViewById(R.id.gv_photo_view));
        assertEquals("推荐我们", ((TextView) Robolectric.buildActivity(DemoActivity.class).setup().get().findViewById(R.id.nav_title)).getText());
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        test.findViewById(R.id.view).performClick();
        // Tapping TestActivity's view must open BaseListActivity.
        assertEquals(BaseListActivity.class.getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());
    }

    private static int mineCount() throws Exception {
        // A one-row page keeps the reply small, since only the count field is read.
        return api("/api/context/userQuestionList.api", "isMine", "true", "pageSum", "1").getJSONObject("result").getIntValue("count");
    }
}
