/*
 * Exercises the article list, detail and search screens against the Backend test server. The list
 * pages to its end and can be switched to one category through the office picker. An opened
 * article must carry the right intent extras, and the detail screen must load its WebView and send
 * WeChat share requests. Search must list matches or show the no-data view. A reused row must drop
 * an old cover, and stale rows must neither linger nor open after a failed search or while a
 * category is still loading. Most tests call Backend.start without logging in; the last one walks
 * the real home, mine and articles screens with Backend.open.
 */
package com.galrotix.activity.mine;

import static com.galrotix.Backend.click;
import static com.galrotix.Backend.loadMore;
import static com.galrotix.Backend.rows;
import static com.galrotix.Backend.tap;
import static com.galrotix.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.galrotix.Backend;
import com.galrotix.R;
import com.galrotix.bean.ArticleModel;
import com.galrotix.activity.HomeDrawerActivity;
import com.galrotix.views.xlistview.RefreshListView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Articles: the paged list and its categories, the article page and its WeChat share, the title search.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    @After
    public void forgetShare() {
        // WXApi.lastRequest is static, so a share left from one test could otherwise satisfy
        // another test's assertion.
        WXApi.lastRequest = null;
    }

    @Test
    public void articlesArePagedFilteredByCategoryAndOpen() {
        Backend.start();
        ArticleActivity articles = Robolectric.buildActivity(ArticleActivity.class).setup().get();
        RefreshListView list = articles.findViewById(R.id.data_listview);
        // The first page fills 10 rows. After loadMore the total of 12 means the second page held
        // 2, and pulling for more is then switched off.
        Backend.await(() -> rows(list).size() == 10);
        assertTrue(rows(list).get(0).contains("典型病例：幼儿急疹"));
        loadMore(list);
        Backend.await(() -> rows(list).size() == 12);
        assertFalse(list.isPullLoadEnable());

        // llOffice opens the category picker and tap chooses an entry by its text. The list is
        // replaced rather than appended, going down to 4 rows, and the title follows the category.
        articles.findViewById(R.id.llOffice).performClick();
        tap("精华育儿文章");
        Backend.await(() -> rows(list).size() == 4);
        assertEquals("精华育儿文章", text(articles.findViewById(R.id.nav_title)));
        assertTrue(rows(list).get(0).contains("宝宝辅食添加的正确顺序"));
        assertTrue(rows(list).get(3).contains("给新手爸妈的洗澡指南"));

        // Position 1 opens the article shown as the first row: the extras carry id "5" and the
        // title asserted for rows(list).get(0) above.
        click(list, 1);
        Intent detail = shadowOf(articles).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5", detail.getStringExtra("id"));
        assertEquals("宝宝辅食添加的正确顺序", detail.getStringExtra("title"));
        assertEquals("从强化铁米粉开始，逐步添加蔬菜、水果、肉类。", detail.getStringExtra("dec"));
        assertTrue(detail.getStringExtra("url").endsWith("/article.html?id=5"));

        articles.findViewById(R.id.nav_right).performClick();
        assertEquals(ArticleSearchActivity.class.getName(), shadowOf(articles).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailShowsTheArticlePageAndSharesItToWeChat() {
        Backend.start();
        ArticleActivity articles = Robolectric.buildActivity(ArticleActivity.class).setup().get();
        RefreshListView list = articles.findViewById(R.id.data_listview);
        Backend.await(() -> rows(list).size() == 10);
        // Position 5 of the first page is the article with id 10, as the url check below confirms.
        click(list, 5);
        Intent intent = shadowOf(articles).getNextStartedActivity();
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        String url = intent.getStringExtra("url");
        assertTrue(url.endsWith("/article.html?id=10"));
        // The WebView must have loaded exactly the url passed in the intent.
        assertEquals(url, shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());
        // The detail's title bar shows its own fixed heading, not the article's title.
        assertEquals("精华文章", text(detail.findViewById(R.id.nav_title)));

        // nav_right opens the share sheet. The request sent is then read back from the WXApi
        // stub's lastRequest.
        detail.findViewById(R.id.nav_right).performClick();
        tap("分享到微信朋友圈");
        SendMessageToWX.Req share = (SendMessageToWX.Req) WXApi.lastRequest;
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, share.scene);
        assertEquals("典型病例：食物过敏引起的荨麻疹", share.message.title);
        assertEquals("吃虾后半小时全身红疹。", share.message.description);
        assertEquals(url, ((WXWebpageObject) share.message.mediaObject).webpageUrl);
        // A second share replaces lastRequest, so only the scene is checked for the friend share.
        detail.findViewById(R.id.nav_right).performClick();
        tap("分享给微信好友");
        assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) WXApi.lastRequest).scene);
    }

    @Test
    public void searchListsTheMatchesOrNoDataAndOpensOne() {
        Backend.start();
        ArticleSearchActivity search = Robolectric.buildActivity(ArticleSearchActivity.class).setup().get();
        EditText field = search.findViewById(R.id.et_search);
        ListView results = search.findViewById(R.id.data_update_listview);
        View noData = search.findViewById(R.id.llNoData);
        // Setting the text alone starts the search, without any button press; each awaited count
        // belongs to the last text set.
        field.setText("讲座笔记");
        Backend.await(() -> rows(results).size() == 4);
        assertEquals(View.GONE, noData.getVisibility());

        // A query with no match empties the list and shows llNoData.
        field.setText("没有这样的文章");
        Backend.await(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(0, rows(results).size());

        field.setText("典型病例");
        Backend.await(() -> rows(results).size() == 4);
        assertEquals(View.GONE, noData.getVisibility());
        // In the results, position 1 is again the first match, which has id 10.
        click(results, 1);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("10", detail.getStringExtra("id"));
        assertEquals("典型病例：食物过敏引起的荨麻疹", detail.getStringExtra("title"));
        assertTrue(detail.getStringExtra("url").endsWith("/article.html?id=10"));
    }

    /** A row reused for an article without a cover shows no cover of the article before. */
    @Test
    public void aReusedRowDropsTheCoverBefore() {
        Backend.start();
        ArticleActivity articles = Robolectric.buildActivity(ArticleActivity.class).setup().get();
        RefreshListView list = articles.findViewById(R.id.data_listview);
        Backend.await(() -> rows(list).size() == 10);
        // Among the 10 first-page items, skipping the list's header views, the loop keeps the last
        // item that has a cover and the last that has an empty one.
        int covered = -1, bare = -1;
        for (int i = list.getHeaderViewsCount(); i < list.getHeaderViewsCount() + 10; i++) {
            if (((ArticleModel) list.getAdapter().getItem(i)).getCoverImage().isEmpty()) {
                bare = i;
            } else {
                covered = i;
            }
        }
        // The row is built fresh, with no view to reuse, and the test waits until the image loader
        // has set its cover.
        View row = list.getAdapter().getView(covered, null, list);
        ImageView cover = row.findViewById(R.id.ivImage);
        Backend.await(() -> cover.getDrawable() != null);
        // The same row is passed back as the view to reuse, this time for the article without a
        // cover; its ImageView must then hold no drawable.
        list.getAdapter().getView(bare, row, list);
        assertNull(cover.getDrawable());
    }

    @Test
    public void aCategoryPickedOrASearchFailedLeavesNoStaleRows() {
        // Reaches the articles screen through the home drawer and the mine screen, as a user
        // would, rather than by building it directly.
        HomeDrawerActivity home = Backend.home();
        MineActivity mine = Backend.open(home, home.findViewById(R.id.drawer_mine));
        ArticleActivity articles = Backend.open(mine, mine.findViewById(R.id.llArticle));
        RefreshListView list = articles.findViewById(R.id.data_listview);
        Backend.await(() -> rows(list).size() == 10);
        ArticleSearchActivity search = Backend.open(articles, articles.findViewById(R.id.nav_right));
        EditText field = search.findViewById(R.id.et_search);
        ListView results = search.findViewById(R.id.data_update_listview);
        field.setText("讲座笔记");
        Backend.await(() -> rows(results).size() == 4);

        Backend.offline(); // no answer comes from here on
        // With no answer coming back, changing the query must still clear both the adapter and the
        // views already on screen.
        field.setText("讲座笔记一");
        Backend.await(() -> results.getAdapter().getCount() == 0);
        assertEquals(0, results.getChildCount());

        // an article tapped while the picked category is on its way opens nothing
        float row = list.getChildAt(2).getY() + 10;
        articles.findViewById(R.id.llOffice).performClick();
        tap("精华育儿文章");
        touch(list, row);
        assertNull(shadowOf(articles).getNextStartedActivity());
    }

    /** A finger's tap at this height of the list, and the moment the list takes to answer it. */
    static void touch(ListView list, float y) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, list.getWidth() / 2f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, list.getWidth() / 2f, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
