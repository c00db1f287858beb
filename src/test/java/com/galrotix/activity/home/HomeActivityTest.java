/*
 * Robolectric tests of the old home screen HomeActivity and the SearchQuestionActivity it opens,
 * both fed by the backend that Backend starts. Each test opens a screen through openHome or
 * openSearch, compares what the lists show with the same data read through Backend.api, and checks
 * the intent started for the next screen. Backend.offline and Backend.start switch the network off
 * and back on to reach the failure paths. The type helper fetches the expected result for a word
 * first, then types the word and waits for the list to match it.
 */
package com.galrotix.activity.home;

import static com.galrotix.Backend.api;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galrotix.Backend;
import com.galrotix.R;
import com.galrotix.bean.HotWordModel;
import com.galrotix.bean.QuestionModel;
import com.galrotix.dao.SearchHistoryBean;
import com.galrotix.dao.SearchHistoryDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** 旧首页 HomeActivity(列表、三张横幅、回到顶部)和它打开的搜索页 SearchQuestionActivity */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private ActivityController<HomeActivity> homeController;
    private HomeActivity home;
    private ListView list;
    private ActivityController<SearchQuestionActivity> controller;
    private SearchQuestionActivity search;

    /**
     * Starts the backend before building the activity, and returns only once the adapter holds
     * more than three entries, header rows included.
     */
    private void openHome() {
        Backend.start();
        homeController = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        home = homeController.get();
        list = home.findViewById(R.id.data_listview);
        Backend.await(() -> list.getAdapter().getCount() > 3);
    }

    @Test
    public void listHasTwoHeaderRowsAndOpensQuestions() {
        Backend.logIn();
        openHome();
        assertEquals(2, list.getHeaderViewsCount());
        // Positions count the two header rows, so 2 is the first question and 6 the fifth; the
        // adapter's item at the same position gives the expected id.
        for (int row : new int[] {2, 6}) {
            list.performItemClick(null, row, 0);
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(QuestionDetailActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(((QuestionModel) list.getAdapter().getItem(row)).getQuestionId(), next.getStringExtra("questionId"));
        }
    }

    @Test
    public void threeBannersShowTheirPicturesAndOpenTheirUrls() {
        openHome();
        ViewPager pager = home.findViewById(R.id.book_viewpager);
        int[] ids = {R.id.llAdvOne, R.id.llAdvTwo, R.id.llAdvThree};
        for (int i = 0; i < 3; i++) {
            // false jumps straight to page i without the scroll animation.
            pager.setCurrentItem(i, false);
            ImageView picture = home.findViewById(ids[i]);
            Backend.await(() -> { // Volley 的 ImageLoader 延迟 100 ms 分发图片
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return picture.getDrawable() != null;
            });
            picture.performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(AdvDetailActivity.class.getName(), next.getComponent().getClassName());
            // The i-th entry of the banner config must be the url handed to AdvDetailActivity.
            assertEquals(api("/api/app_banner_config.api").getJSONArray("result").getJSONObject(i).getString("url"), next.getStringExtra("url"));
        }
    }

    @Test
    public void searchButtonOpensSearchAndTopButtonScrollsUp() {
        openHome();
        home.findViewById(R.id.nav_right).performClick();
        assertEquals(SearchQuestionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Selecting row 9 scrolls the list, so the first visible row is no longer 0.
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getFirstVisiblePosition() > 0);
        home.findViewById(R.id.btnTop).performClick();
        // Three seconds of looper time let the scroll back to the top finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, list.getFirstVisiblePosition());
    }

    /** 没网时加载更多失败："查看更多"回来，有网后取到第 2 页；关掉首页后横幅不再轮播 */
    @Test
    public void aFailedLoadMoreCanBeTriedAgainAndClosingStopsTheBanners() {
        openHome();
        Backend.offline();
        Backend.loadMore(list);
        // The footer is the adapter's last row, built with getView so its text can be read.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        Backend.await(() -> "查看更多".equals(Backend.text(footer)));
        Backend.start();
        Backend.loadMore(list);
        // The first 20 public questions are what the list must show after the retry, in the same
        // order.
        JSONArray pages = api("/api/context/userQuestionList.api", "pageSum", "20", "isMine", "false").getJSONObject("result").getJSONArray("objects");
        Backend.await(() -> Backend.rows(list).size() == pages.size());
        for (int i = 0; i < pages.size(); i++) {
            // i + 2 skips the two header rows.
            assertEquals(pages.getJSONObject(i).getString("questionId"), ((QuestionModel) list.getAdapter().getItem(i + 2)).getQuestionId());
        }
        homeController.pause().stop().destroy();
        // No message with what 0 may be left on advHander, showing that the banner rotation
        // stopped with the screen.
        assertFalse(home.advHander.hasMessages(0));
    }

    /** 先存下搜索历史，再打开搜索页 */
    private void openSearch(String... history) throws Exception {
        Backend.start();
        // Each history word is saved with the word itself as id, before the activity is built.
        SearchHistoryDao dao = new SearchHistoryDao(RuntimeEnvironment.getApplication());
        for (String word : history) {
            SearchHistoryBean bean = new SearchHistoryBean();
            bean.setId(word);
            bean.setWord(word);
            dao.save(bean);
        }
        controller = Robolectric.buildActivity(SearchQuestionActivity.class, new Intent()).setup();
        search = controller.get();
        // The wait ends once the hot word grid has an adapter.
        Backend.await(() -> view(R.id.gvHotWord).getAdapter() != null);
    }

    private AdapterView<?> view(int id) {
        return search.findViewById(id);
    }

    private String box() {
        return ((EditText) search.findViewById(R.id.et_search)).getText().toString();
    }

    /** 输入一个词，等列表换成后端替身对这个词的搜索结果，返回结果数 */
    private int type(String word) {
        // Expected results are read from the search API first, 50 per page, with count giving the
        // total.
        JSONObject found = api("/api/context/search.api", "pageSum", "50", "word", word).getJSONObject("result");
        int count = found.getIntValue("count");
        ((EditText) search.findViewById(R.id.et_search)).setText(word);
        Adapter results = view(R.id.data_update_listview).getAdapter();
        // The first id must match too, so stale results that happen to have the same count are not
        // accepted; with count 0, the no-data view must be visible instead.
        Backend.await(() -> results.getCount() == count && (count == 0
                ? search.findViewById(R.id.llNoData).getVisibility() == View.VISIBLE
                : ((QuestionModel) results.getItem(0)).getQuestionId().equals(found.getJSONArray("objects").getJSONObject(0).getString("questionId"))));
        return count;
    }

    private static List<String> hotWords() {
        List<String> words = new ArrayList<>();
        for (Object o : api("/api/context/searchHotWord.api").getJSONArray("result")) {
            words.add(((JSONObject) o).getString("word"));
        }
        return words;
    }

    @Test
    public void typingListsMatchesWithTheWordMarkedOrTheNoDataView() throws Exception {
        openSearch();
        for (String word : new String[] {"发烧", "咳嗽"}) {
            assertTrue(type(word) > 1);
            AdapterView<?> results = view(R.id.data_update_listview);
            for (int i = 0; i < results.getAdapter().getCount(); i++) {
                QuestionModel question = (QuestionModel) results.getAdapter().getItem(i);
                TextView title = results.getAdapter().getView(i, null, results).findViewById(R.id.tv_description);
                assertEquals(question.getTitle(), title.getText().toString());
                // A negative index means the word is not in the title, and no mark is checked.
                int at = question.getSearchWordIndex();
                if (at >= 0) {
                    ForegroundColorSpan[] marks = ((Spanned) title.getText()).getSpans(at, at + word.length(), ForegroundColorSpan.class);
                    // The last colour span over the word must be opaque red.
                    assertEquals(0xFFFF0000, marks[marks.length - 1].getForegroundColor());
                }
            }
        }
        assertEquals(0, type("没有这种病"));
    }

    /** 没网时搜索或点结果后的确认失败：清空的结果列表随之重画，不留下点了会崩的旧行 */
    @Test
    public void aFailedSearchOrConfirmLeavesNoStaleRows() throws Exception {
        Backend.logIn();
        openSearch();
        ListView results = search.findViewById(R.id.data_update_listview);
        // Round false breaks a new search; round true breaks the confirm sent when a result is
        // clicked.
        for (boolean confirm : new boolean[] {false, true}) {
            type("发烧");
            Backend.offline();
            if (confirm) {
                results.performItemClick(null, 0, 0);
            } else {
                ((EditText) search.findViewById(R.id.et_search)).setText("咳嗽");
            }
            // The failure must leave the results adapter empty.
            Backend.await(() -> results.getAdapter().getCount() == 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // After 100 ms of looper time, no row views may remain in the ListView.
            assertEquals(0, results.getChildCount());
            // Network back on for the next round.
            Backend.start();
        }
    }

    @Test
    public void hotWordsAndHistoryRowsFillTheBoxAndDeleteClearsIt() throws Exception {
        openSearch("湿疹", "黄疸");
        AdapterView<?> hot = view(R.id.gvHotWord);
        // The grid must show every hot word the API returns.
        assertEquals(hotWords().size(), hot.getAdapter().getCount());
        for (int i : new int[] {0, 2}) {
            hot.performItemClick(null, i, 0);
            assertEquals(((HotWordModel) hot.getAdapter().getItem(i)).getWord(), box());
        }
        for (int i = 0; i < 2; i++) {
            view(R.id.data_history_listview).performItemClick(null, i, 0);
            // History lists newest first, so 黄疸, saved last, is row 0.
            assertEquals(i == 0 ? "黄疸" : "湿疹", box());
        }
        search.findViewById(R.id.btn_delete).performClick();
        assertEquals("", box());
        // Clearing the box brings the hot word area back.
        assertEquals(View.VISIBLE, search.findViewById(R.id.llHotWord).getVisibility());
    }

    @Test
    public void pickingAResultKeepsHistoryConfirmsTheWordAndOpensTheQuestion() throws Exception {
        Backend.logIn();
        String[] old = new String[10];
        for (int i = 0; i < 10; i++) {
            old[i] = "旧词" + i;
        }
        openSearch(old);
        int rank = hotWords().indexOf("过敏");
        // 过敏 is picked three times and 咳嗽 once, each time through the first result.
        for (String word : new String[] {"过敏", "咳嗽", "过敏", "过敏"}) {
            type(word);
            AdapterView<?> results = view(R.id.data_update_listview);
            results.performItemClick(null, 0, 0);
            Intent next = shadowOf(search).getNextStartedActivity();
            assertEquals(QuestionDetailActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(((QuestionModel) results.getAdapter().getItem(0)).getQuestionId(), next.getStringExtra("questionId"));
        }
        // Pausing and resuming is the step the test relies on to show the saved history.
        controller.pause().resume();
        Adapter history = view(R.id.data_history_listview).getAdapter();
        StringBuilder words = new StringBuilder();
        for (int i = 0; i < history.getCount(); i++) {
            words.append(((SearchHistoryBean) history.getItem(i)).getWord()).append(' ');
        }
        // Ten old words plus two new ones make twelve; repeats of 过敏 collapse to one entry, and
        // only the newest ten stay, so 旧词0 and 旧词1 are gone.
        assertEquals("过敏 咳嗽 旧词9 旧词8 旧词7 旧词6 旧词5 旧词4 旧词3 旧词2 ", words.toString());
        // A rank above 0 leaves room for 过敏 to move up.
        assertTrue(rank > 0);
        Backend.await(() -> hotWords().indexOf("过敏") < rank); // searchConfirm 三次后"过敏"的热度排名上升
    }
}
