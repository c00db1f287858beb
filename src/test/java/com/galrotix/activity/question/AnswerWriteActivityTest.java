/*
 * Robolectric tests of the follow-up screen AnswerWriteActivity. Before each test, setUp logs in
 * and creates a fresh question through QuestionAddActivityTest.ask, keeping its id. Each test
 * opens QuestionDetailActivity for that question as its owner and reaches the follow-up screen
 * through the answer button. After submitting, the test reads the question back through the API to
 * check the stored reply and its images. The first test also returns the result to the detail
 * screen and waits for the reply's original text to appear there.
 */
package com.galrotix.activity.question;

import static com.galrotix.Backend.api;
import static com.galrotix.activity.consult.QuestionAddActivityTest.addFromAlbum;
import static com.galrotix.activity.consult.QuestionAddActivityTest.ask;
import static com.galrotix.activity.consult.QuestionAddActivityTest.bitmapThenPhotoWhileSlotOneIsTapped;
import static com.galrotix.activity.consult.QuestionAddActivityTest.find;
import static com.galrotix.activity.consult.QuestionAddActivityTest.takePhoto;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galrotix.Backend;
import com.galrotix.R;
import com.galrotix.activity.home.QuestionDetailActivity;
import com.galrotix.utils.UnicodeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** 追问：从咨询详情打开；空白和 emoji 被拒；文字(UnicodeUtil 转码)和照片存到问题下，回到详情显示原文 */
@RunWith(RobolectricTestRunner.class)
public class AnswerWriteActivityTest {

    private String questionId;

    @Before
    public void setUp() throws Exception {
        Backend.logIn();
        questionId = ask("追问用的问题", "false");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFollowUpWithTextAndPhotosIsCheckedStoredUnderItsQuestionAndShownDecoded() throws Exception {
        QuestionDetailActivity detail = Robolectric.buildActivity(QuestionDetailActivity.class,
                new Intent().putExtra("questionId", questionId).putExtra("isMine", true)).setup().get();
        detail.findViewById(R.id.btn_answer).performClick();
        // The screen is started for a result, and this intent is reused later to deliver that
        // result.
        Intent write = shadowOf(detail).getNextStartedActivityForResult().intent;
        AnswerWriteActivity a = Robolectric.buildActivity(AnswerWriteActivity.class, write).setup().get();
        // A text of only spaces counts as empty, and an emoji is refused. Neither one finishes the
        // screen.
        for (String[] c : new String[][] {{"   ", "请填写回复内容"}, {"谢谢医生👍", "不支持emoji表情"}}) {
            ((EditText) a.findViewById(R.id.et_description)).setText(c[0]);
            a.findViewById(R.id.nav_right).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // nanoTime makes the text unique, so the later search finds this reply and no other.
        String text = "宝宝今天还咳嗽，要复诊吗 " + System.nanoTime();
        ((EditText) a.findViewById(R.id.et_description)).setText(text);
        addFromAlbum(a, 1, Color.RED);
        takePhoto(a, 2, Color.BLUE);
        a.findViewById(R.id.nav_right).performClick();
        Backend.await(a::isFinishing);
        // The screen sends RESULT_OK on success, which the detail screen uses as its signal to
        // reload.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        JSONArray replies = api("/api/context/userQuestionView.api", "questionId", questionId).getJSONObject("result").getJSONArray("replies");
        assertEquals(1, replies.size());
        JSONObject reply = replies.getJSONObject(0);
        // The server stores the content in UnicodeUtil's encoded form, not as the raw text.
        assertEquals(UnicodeUtil.encodeString(text), reply.getJSONObject("reply").getString("content"));
        assertEquals(2, reply.getJSONArray("replyImages").size());
        // Handing the result to the detail screen makes it reload, and the reply must then show
        // decoded.
        shadowOf(detail).receiveResult(write, Activity.RESULT_OK, null);
        Backend.await(() -> find(detail.getWindow().getDecorView(), text) != null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBitmapFromTheAlbumAndAPhotoUploadedWhileAnotherSlotIsTappedShowAndGoInTheirOwnSlots() throws Exception {
        QuestionDetailActivity detail = Robolectric.buildActivity(QuestionDetailActivity.class,
                new Intent().putExtra("questionId", questionId).putExtra("isMine", true)).setup().get();
        AnswerWriteActivity a = Backend.open(detail, detail.findViewById(R.id.btn_answer));
        // The shared helper adds a bitmap-only album result and then a photo that uploads while
        // slot one is tapped.
        bitmapThenPhotoWhileSlotOneIsTapped(a);
        ((EditText) a.findViewById(R.id.et_description)).setText("两张图");
        a.findViewById(R.id.nav_right).performClick();
        Backend.await(a::isFinishing);
        JSONArray replies = api("/api/context/userQuestionView.api", "questionId", questionId).getJSONObject("result").getJSONArray("replies");
        // Both pictures must be stored even though the second upload finished while another slot
        // was tapped.
        assertEquals(2, replies.getJSONObject(0).getJSONArray("replyImages").size());
    }
}
