/*
 * Robolectric tests for the full-screen picture viewer, for the share page that follows a reward
 * and its hand-off to WeChat, and for the agreement, reveal test and advert pages. The viewer
 * tests build ImageShowActivity from a PutExtraImageUrlModel of names, start rectangles and the
 * tapped position, then find each page in the ViewPager by its position tag. The share tests reach
 * AppShareActivity through the object its WebView registers as "AndroidFunction", as the page's
 * script would. The static WXApi.lastRequest is cleared after every test so one test's request is
 * not read by the next.
 */
package com.galrotix.activity.home;

import static com.galrotix.Backend.api;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrotix.Backend;
import com.galrotix.R;
import com.galrotix.bean.PutExtraImageUrlModel;
import com.galrotix.common.DataManager;
import com.galrotix.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXApi;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 看大图(ImageShowActivity)、打赏后的分享页(AppShareActivity + WXEntryActivity)、协议页、测试页、广告详情 */
@RunWith(RobolectricTestRunner.class)
public class ShareAndPagesTest {

    /**
     * The viewer built by the latest showImages call, read by picture and counter.
     */
    private ImageShowActivity show;

    @After
    public void resetWeChat() {
        WXApi.lastRequest = null;
    }

    /**
     * Opens three backend pictures at the given position and polls until all three pages have a
     * drawable; each poll moves the main looper on by 100 ms so the delayed image deliveries can
     * run.
     */
    private void openImages(int position) {
        Backend.start();
        showImages(position, "question_1.png", "question_2.png", "reply_1.png");
        Backend.await(() -> { // 先放大点开的那张，动画完再加载其余的；Volley 图片延迟 100 ms 分发
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return picture(0).getDrawable() != null && picture(1).getDrawable() != null && picture(2).getDrawable() != null;
        });
    }

    /**
     * Three 100 by 100 start rectangles side by side: i = 0 gives (10, 200, 110, 300), i = 1 gives
     * (120, 200, 220, 300), i = 2 gives (230, 200, 330, 300).
     */
    private void showImages(int position, String... names) {
        List<Rect> rects = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            rects.add(new Rect(10 + 110 * i, 200, 110 + 110 * i, 300));
        }
        show = Robolectric.buildActivity(ImageShowActivity.class, new Intent()
                .putExtra("image_urls", new PutExtraImageUrlModel(Arrays.asList(names), rects, position))).setup().get();
    }

    /**
     * Pages are tagged with their position; findViewWithTag compares with equals, so the boxed int
     * matches an Integer tag.
     */
    private ImageView picture(int page) {
        return show.findViewById(R.id.mViewPager).findViewWithTag(page);
    }

    private String counter() {
        return ((TextView) show.findViewById(R.id.tv_page_number)).getText().toString();
    }

    @Test
    public void imagesShowWithAPageCounterAndSwipe() {
        // Position 1 shows as "2/3" because the counter is 1-based.
        openImages(1);
        assertEquals("2/3", counter());
        for (int page : new int[] {2, 0}) {
            ((ViewPager) show.findViewById(R.id.mViewPager)).setCurrentItem(page, false);
            assertEquals((page + 1) + "/3", counter());
        }
    }

    @Test
    public void pinchZoomsThePicture() {
        openImages(0);
        ImageView image = picture(0);
        // Every event in the gesture shares this down time.
        long t = SystemClock.uptimeMillis();
        // The first finger lands and a second pointer goes down; per the comment this attaches
        // PhotoView, which switches the view to MATRIX scaling before the starting matrix is read.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        image.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_2_DOWN, 20)); // 手指一动就接上 PhotoView
        assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
        float[] before = new float[9], after = new float[9];
        image.getImageMatrix().getValues(before);
        // The gesture restarts with both fingers down before spreading them.
        image.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_DOWN, 20));
        image.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_2_DOWN, 20));
        // Spread grows from 40 to 800 in steps of 40, 20 moves in all; at 800 the fingers sit at x
        // = -300 and x = 500.
        for (int spread = 40; spread <= 800; spread += 40) { // 超过系统的最小缩放跨度后才算缩放
            image.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_MOVE, spread));
        }
        image.getImageMatrix().getValues(after);
        // Value 0 of the matrix is the x scale, and it must grow by more than half; the message
        // prints both values.
        assertTrue(after[0] + " > " + before[0], after[0] > before[0] * 1.5f);
    }

    /** 两根手指以 (100, 50) 为中心、相距 spread */
    private static MotionEvent pinch(long downTime, int action, int spread) {
        // Pointer ids are 0 and 1, and each finger is half the spread from x = 100, so spread 20
        // puts them at 90 and 110.
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            props[i].id = i;
            coords[i].x = 100 + (i == 0 ? -spread : spread) / 2f;
            coords[i].y = 50;
            coords[i].pressure = 1;
        }
        // Pointer count 2 and the action as given; the remaining arguments set meta and button
        // state to 0, both precisions to 1, and device, edge flags, source and flags to 0.
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void saveStoresTheShownPictureInTheGallery() {
        // Saving the third picture must report success and insert into the external images table.
        openImages(2);
        show.findViewById(R.id.tv_save).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(show.getContentResolver()).getInsertStatements().get(0).getUri());
    }

    @Test
    public void saveBeforeThePictureHasComeSaysSo() {
        // Offline, these names never load, so save must refuse with a toast and insert nothing.
        Backend.offline(); // 图片取不到(也没有缓存)
        showImages(1, "a.png", "b.png", "c.png");
        show.findViewById(R.id.tv_save).performClick();
        assertEquals("图片还没有加载完成", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(show.getContentResolver()).getInsertStatements().isEmpty());
    }

    /** 页面里的 JS 调用 AndroidFunction；Robolectric 的 WebView 不执行 JS，这里按页面的方式直接调用 */
    private static AppShareActivity openShare() {
        // The page loads the local share.html asset, and the object registered as AndroidFunction
        // is cast back to the activity itself.
        WebView page = Robolectric.buildActivity(AppShareActivity.class).setup().get().findViewById(R.id.wvHtml);
        assertEquals("file:///android_asset/share.html", shadowOf(page).getLastLoadedUrl());
        return (AppShareActivity) shadowOf(page).getJavascriptInterface("AndroidFunction");
    }

    @Test
    public void sharePageShowsTheUsersPictureAndName() throws Exception {
        Backend.start();
        // As a guest the picture is an asset path, and opening it through the assets proves the
        // file exists; the user name is empty.
        AppShareActivity guest = openShare();
        assertEquals("images/profile_icon_avatar.png", guest.getImageUrl());
        guest.getAssets().open(guest.getImageUrl()).close();
        assertEquals("", guest.getUserName());
        Backend.logIn();
        AppShareActivity user = openShare();
        // Once logged in, the picture comes from the backend's accessImg.api and the name equals
        // Backend.PHONE.
        assertTrue(user.getImageUrl(), user.getImageUrl().endsWith("/file/accessImg.api?accessName=avatar_zhangsan.png"));
        assertEquals(Backend.PHONE, user.getUserName());
    }

    @Test
    public void shareButtonsGoToWeChatAndItsAnswerPostsTheShare() throws Exception {
        Backend.logIn();
        // Session 1 must go to the timeline and store wx_share_type "1"; session 0 goes to a chat
        // and stores "2".
        for (int session = 0; session < 2; session++) {
            AppShareActivity share = openShare();
            int before = api("/money/context/integralBalance.api").getIntValue("result");
            share.shareWX(session);
            // shareWX finishes the share page right after handing off.
            assertTrue(share.isFinishing());
            assertEquals(session == 1 ? "1" : "2", DataManager.getInstance(share).readTempData("wx_share_type"));
            SendMessageToWX.Req req = (SendMessageToWX.Req) WXApi.lastRequest;
            assertEquals(session == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession, req.scene);
            assertEquals("彩虹医生推荐您使用彩虹医生", req.message.title);
            // Building WXEntryActivity with ERR_OK plays WeChat's answer; the entry posts the
            // share, and once it finishes the points must have grown by 10.
            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                    new Intent().putExtra(WXApi.EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK)).setup().get();
            Backend.await(entry::isFinishing);
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
            assertEquals(before + 10, api("/money/context/integralBalance.api").getIntValue("result"));
        }
    }

    @Test
    public void agreementTestAndAdvertPagesOpenWithTheirContent() throws Exception {
        // The agreement page must show its title and first heading; the reveal test page adds its
        // own match to the same list, which is why 2 are expected.
        View agreement = Robolectric.buildActivity(AgreementDescriptionActivity.class).setup().get().getWindow().getDecorView();
        assertEquals("彩虹儿科用户使用协议", ((TextView) agreement.findViewById(R.id.nav_title)).getText().toString());
        ArrayList<View> found = new ArrayList<>();
        agreement.findViewsWithText(found, "一、服务内容", View.FIND_VIEWS_WITH_TEXT);
        Robolectric.buildActivity(RevealTestActivity.class).setup().get().getWindow().getDecorView()
                .findViewsWithText(found, "揭示动画测试", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(2, found.size());
        // Banner entries 0 and 2 are used; each url must be loaded unchanged in the advert's
        // WebView.
        for (int i : new int[] {0, 2}) {
            String url = api("/api/app_banner_config.api").getJSONArray("result").getJSONObject(i).getString("url");
            AdvDetailActivity advert = Robolectric.buildActivity(AdvDetailActivity.class, new Intent().putExtra("url", url)).setup().get();
            assertEquals(url, shadowOf((WebView) advert.findViewById(R.id.wvHtml)).getLastLoadedUrl());
        }
    }
}
