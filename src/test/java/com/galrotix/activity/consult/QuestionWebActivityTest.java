/*
 * Tests for QuestionWebActivity, which loads the consult page into a WebView and registers a
 * CLIENT JavaScript interface. No script runs, so each test calls that interface as the page
 * would, then checks the navigation bar, the intents started and the javascript: URLs the activity
 * loads back into the WebView. Upload results come back only as those javascript: callbacks, so
 * tests read getLastLoadedUrl to see them and then fetch the file from the galrotix.server server.
 * VideoActivity's recording flow is checked here too, with recorded building the result the
 * recording screen hands back.
 */
package com.galrotix.activity.consult;

import static com.galrotix.activity.consult.QuestionAddActivityTest.clickText;
import static com.galrotix.activity.consult.QuestionAddActivityTest.get;
import static com.galrotix.activity.consult.QuestionAddActivityTest.latestDialogView;
import static com.galrotix.activity.consult.QuestionAddActivityTest.writePng;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.duanqu.qupai.sdk.android.QupaiService;
import com.galrotix.Backend;
import com.galrotix.R;
import com.galrotix.activity.Login.LoginActivity;
import com.galrotix.common.Constants;
import com.galrotix.common.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/** 网页咨询：页面与 CLIENT 接口 (JS 不在 Robolectric 里跑：照页面的调用方式直接调用接口)；录视频界面 VideoActivity */
@RunWith(RobolectricTestRunner.class)
public class QuestionWebActivityTest {

    private QuestionWebActivity a;
    private ShadowWebView web;
    private QuestionWebActivity.MedicineJavaScriptInterface client;
    private DataManager data;

    @Before
    public void setUp() {
        Backend.logIn();
        a = Robolectric.buildActivity(QuestionWebActivity.class).setup().get();
        web = shadowOf((WebView) a.findViewById(R.id.wvHtml));
        // The object registered under the name CLIENT is the bridge every test drives.
        client = (QuestionWebActivity.MedicineJavaScriptInterface) web.getJavascriptInterface("CLIENT");
        data = DataManager.getInstance(a);
    }

    @Test
    public void thePageIsLoadedWithTheBridgeWhoseTitleDrivesTheNavBar() {
        assertEquals(System.getProperty("galrotix.server") + "/weixin/question/ask.html", web.getLastLoadedUrl());
        assertEquals(data.readTempData("access_token"), client.getAccessToken());
        assertFalse(client.getAccessToken().isEmpty());
        // Each row holds a title, the label nav_right must then show, and the page function that a
        // click on nav_right must call.
        String[][] pages = {{"宝宝列表", "添加", "add_baby_page"}, {"新建宝宝档案", "提交", "submit_baby_info"}, {"修改档案", "", "show_baby_list"}};
        for (String[] page : pages) {
            client.setPageTitle(page[0]);
            shadowOf(Looper.getMainLooper()).idle();
            // Title and right label are joined, e.g. 宝宝列表添加 for the first row.
            assertEquals(page[0] + page[1], text(R.id.nav_title) + text(R.id.nav_right));
            a.findViewById(R.id.nav_right).performClick();
            assertEquals("javascript:" + page[2] + "()", web.getLastLoadedUrl());
        }
        // A title outside the three rows must hide nav_right.
        client.setPageTitle("咨询");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.findViewById(R.id.nav_right).getVisibility());
    }

    @Test
    public void theAskPageIsTheStandInsAndItsOwnLinksStayInTheWebView() throws Exception {
        // The loaded URL is fetched directly to check that the server answers with a page calling
        // CLIENT.getAccessToken.
        HttpURLConnection page = (HttpURLConnection) new URL(web.getLastLoadedUrl()).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(new String(page.getInputStream().readAllBytes(), "UTF-8").contains("CLIENT.getAccessToken()"));
        String link = web.getLastLoadedUrl().replace("ask.html", "list.html");
        // false means the WebView itself loads the sibling list.html link.
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading((WebView) a.findViewById(R.id.wvHtml), link));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCameraBridgeUploadsAPictureAndHandsItsUrlToThePage() throws Exception {
        // The bridge method is called by its name as it stands.
        client.invokeCarmera();
        clickText(latestDialogView(), "拍照");
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        writePng(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.BLUE);
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        String prefix = "javascript:uploadCallback('";
        Backend.await(() -> web.getLastLoadedUrl().startsWith(prefix));
        // The file name sits between the prefix and the last two characters ')', so
        // javascript:uploadCallback('abc') gives abc.
        String name = web.getLastLoadedUrl().substring(prefix.length(), web.getLastLoadedUrl().length() - 2);
        // A non-empty body for that name shows the picture reached the server.
        assertTrue(get("/file/accessImg.api?accessName=" + name).length > 0);
    }

    @Test
    public void theVideoBridgeRecordsAsksAQiniuTokenUploadsAndCallsThePageBack() throws Exception {
        client.invokeVideo();
        // The recording hint toast appears as the recording screen is started.
        assertEquals("长按开始录制，松开即完成，打勾上传", ShadowToast.getTextOfLatestToast());
        Intent record = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(QupaiService.ACTION_RECORD, record.getAction());
        shadowOf(a).receiveResult(record, Activity.RESULT_OK, recorded("video bytes", "thumb bytes"));

        String prefix = "javascript:uploadVideoCallback('http://file.consult-app.example/";
        Backend.await(() -> web.getLastLoadedUrl().startsWith(prefix));
        assertTrue(web.getLastLoadedUrl().endsWith(".mp4')"));
        // The public file URL must not carry the user's access token.
        assertFalse("no access token in the public name", web.getLastLoadedUrl().contains(data.readTempData("access_token")));
        // Exactly one file must be in galrotix/video under external storage, holding the recorded
        // bytes.
        File[] moved = new File(Environment.getExternalStorageDirectory(), "galrotix/video").listFiles();
        assertEquals(1, moved.length);
        assertArrayEquals("video bytes".getBytes(), Files.readAllBytes(moved[0].toPath()));
        assertArrayEquals("thumb bytes".getBytes(), Files.readAllBytes(new File(Constants.THUMBPATH).toPath()));
    }

    @Test
    public void theRecordedVideoIsStoredByTheStandInUnderTheKeyThePageIsGiven() throws Exception {
        String prefix = "javascript:uploadVideoCallback('http://file.consult-app.example/";
        String[] keys = new String[2];
        for (int i = 0; i < 2; i++) { // 每次上传一个新的名字
            client.invokeVideo();
            Intent record = shadowOf(a).getNextStartedActivityForResult().intent;
            String before = web.getLastLoadedUrl();
            shadowOf(a).receiveResult(record, Activity.RESULT_OK, recorded("the recorded video " + i, "thumb"));
            // The URL must also differ from the one before, so the second round cannot read the
            // first round's callback.
            Backend.await(() -> web.getLastLoadedUrl().startsWith(prefix) && !web.getLastLoadedUrl().equals(before));
            keys[i] = web.getLastLoadedUrl().substring(prefix.length(), web.getLastLoadedUrl().length() - 2);
            // Fetching by that key must return the bytes of this round's recording.
            assertArrayEquals(("the recorded video " + i).getBytes(), get("/file/accessImg.api?accessName=" + keys[i]));
        }
        assertNotEquals(keys[0], keys[1]);
    }

    @Test
    public void aVideoUploadThatFailsIsNotHandedToThePage() throws Exception {
        client.invokeVideo();
        Intent record = shadowOf(a).getNextStartedActivityForResult().intent;
        // Idling first empties the main looper, so the loop below sees only work posted after the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(a).receiveResult(record, Activity.RESULT_OK, recorded("video", "thumb"));
        // Ten seconds at most; the loop stops as soon as anything is waiting on the main looper.
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) { // 等七牛凭证的应答到了，还没交给界面
            Thread.sleep(5);
        }
        Backend.offline(); // 之后的上传连不上
        // Either outcome ends the wait; the assertion then requires that it was the failure toast
        // and not the callback.
        Backend.await(() -> "视频上传失败".equals(ShadowToast.getTextOfLatestToast()) || web.getLastLoadedUrl().contains("uploadVideoCallback"));
        assertFalse(web.getLastLoadedUrl().contains("uploadVideoCallback"));
        // Network back on for later tests.
        Backend.start();
    }

    @Test
    public void videoActivityMovesTheRecordedVideoAndThumbnailWhereConstantsSay() throws Exception {
        VideoActivity v = Robolectric.buildActivity(VideoActivity.class).setup().get();
        v.findViewById(R.id.btnPlay).performClick();
        Intent record = shadowOf(v).getNextStartedActivityForResult().intent;
        // The record intent must carry the duration limit taken from Constants.
        assertEquals(Constants.DEFAULT_DURATION_LIMIT, record.getIntExtra("duration_limit", 0));
        shadowOf(v).receiveResult(record, Activity.RESULT_OK, recorded("recorded video", "its thumbnail"));
        // After the result, the recorded files must be at Constants.VIDEOPATH and THUMBPATH with
        // the same bytes.
        assertArrayEquals("recorded video".getBytes(), Files.readAllBytes(new File(Constants.VIDEOPATH).toPath()));
        assertArrayEquals("its thumbnail".getBytes(), Files.readAllBytes(new File(Constants.THUMBPATH).toPath()));
    }

    /** 录制页交回的结果：视频和缩略图文件 */
    private static Intent recorded(String video, String thumbnail) throws Exception {
        File dir = Environment.getExternalStorageDirectory();
        Bundle result = new Bundle();
        // Files.write returns the path whose text goes into the bundle; the fixed names rec.mp4
        // and rec.jpg are overwritten on each call.
        result.putString("path", Files.write(new File(dir, "rec.mp4").toPath(), video.getBytes()).toString());
        result.putStringArray("thumbnail", new String[] {Files.write(new File(dir, "rec.jpg").toPath(), thumbnail.getBytes()).toString()});
        // The bundle goes under qupai.edit.result: path names the video file, and thumbnail is a
        // one-element array naming the image file.
        return new Intent().putExtra("qupai.edit.result", result);
    }

    @Test
    public void aQuestionOfThePageOpensAsMineOrNot() {
        for (String[] question : new String[][] {{"3", "1", "true"}, {"5", "0", "false"}}) {
            // The page passes id and flag as one comma-joined string: 3,1 must open question 3 as
            // mine, and 5,0 must open question 5 as not mine.
            client.showQuestionDetail(question[0] + "," + question[1]);
            shadowOf(Looper.getMainLooper()).idle();
            Intent detail = shadowOf(a).getNextStartedActivity();
            assertEquals(question[0] + question[2], detail.getStringExtra("questionId") + detail.getBooleanExtra("isMine", false));
        }
    }

    @Test
    public void aTokenFailureLeadsToLoginKeepingThePhone() {
        String phone = data.readTempData("user_name");
        // A token failure shows a dialog whose 登录 button leads to LoginActivity.
        client.notifyTokenFailure();
        clickText(latestDialogView(), "登录");
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // state 1 is passed to the login screen; the token is cleared while user_name stays, so
        // the phone is kept, and the web activity finishes.
        assertEquals("1", login.getStringExtra("state"));
        assertEquals("", data.readTempData("access_token"));
        assertEquals(phone, data.readTempData("user_name"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void backGoesBackInThePageThenAsksTwiceBeforeLeaving() {
        // While the page can go back, nav_left calls the page's own return_last_page instead of
        // leaving.
        web.setCanGoBack(true);
        a.findViewById(R.id.nav_left).performClick();
        assertEquals("javascript:return_last_page()", web.getLastLoadedUrl());
        // In that state the back key is consumed and returns true.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        web.setCanGoBack(false);
        // With no page history, the first back only shows the exit hint and the second one
        // finishes.
        a.onBackPressed();
        assertEquals(a.getString(R.string.app_exit_again), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
