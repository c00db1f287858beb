/*
 * Robolectric tests for QuestionDetailActivity. They check what the detail screen shows against
 * the backend's userQuestionView answer, and they cover the follow-up, thank and reward flows that
 * start from it. Each test calls open, which starts the Backend, builds the activity with a
 * questionId extra and waits until the loading view is gone, so later lookups see loaded data.
 * Every helper reads the detail field, and open replaces that field, so the helpers always work on
 * the screen opened last. Reply rows are counted without the ListView's header views so they can
 * be compared with the backend's replies array.
 */
package com.galrotix.activity.home;

import static com.galrotix.Backend.api;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galrotix.Backend;
import com.galrotix.R;
import com.galrotix.activity.question.AnswerWriteActivity;
import com.galrotix.activity.question.DeliverMoneyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.ArrayList;

/** 咨询详情：问题、回复、医生、打赏人数；追问、答谢、打赏 */
@RunWith(RobolectricTestRunner.class)
public class QuestionDetailTest {

    /**
     * The screen under test, set by open and read by every helper; a second open in one test
     * replaces it.
     */
    private QuestionDetailActivity detail;

    /**
     * The backend is started before the activity is built so its first load gets an answer, and
     * the method then blocks until view_loading is GONE, which the tests treat as data loaded.
     */
    private void open(String questionId) {
        Backend.start();
        detail = Robolectric.buildActivity(QuestionDetailActivity.class, new Intent().putExtra("questionId", questionId)).setup().get();
        Backend.await(() -> detail.findViewById(R.id.view_loading).getVisibility() == View.GONE);
    }

    /**
     * Asks the backend directly for the same question view the screen loads and returns its
     * "result" object, used as the expected values.
     */
    private static JSONObject question(String id) throws Exception {
        return api("/api/context/userQuestionView.api", "questionId", id).getJSONObject("result");
    }

    private ListView replies() {
        return detail.findViewById(R.id.data_listview);
    }

    /**
     * The adapter count includes the ListView's header views, so subtracting them leaves only
     * reply rows; for example, 1 header and an adapter count of 4 give 3 replies.
     */
    private int replyCount() {
        return replies().getAdapter().getCount() - replies().getHeaderViewsCount();
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /**
     * True when the view or any descendant reports the text through findViewsWithText; it checks
     * presence only, not position or visibility.
     */
    private static boolean shows(View view, String text) {
        ArrayList<View> found = new ArrayList<>();
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void showsTheQuestionRepliesDoctorAndRewardCount() throws Exception {
        // Two different questions are checked so the assertions hold for more than one data set.
        for (String id : new String[] {"1", "8"}) {
            open(id);
            JSONObject expected = question(id);
            JSONArray replies = expected.getJSONArray("replies");
            assertEquals("已有" + expected.getString("rewardSize") + "人打赏", text(R.id.tv_doctor_person));
            // The doctor name shown is the first reply's reply.name behind a fixed prefix.
            assertEquals("彩虹育儿-" + replies.getJSONObject(0).getJSONObject("reply").getString("name"), text(R.id.tv_doctor_name));
            assertEquals(replies.size(), replyCount());
            assertTrue(shows(replies(), "症状描述：" + expected.getString("description")));
            // getCount includes the headers, so count - 1 is the last reply's row; it is rendered
            // fresh with a null convertView.
            View last = replies().getAdapter().getView(replies().getAdapter().getCount() - 1, null, replies());
            assertTrue(shows(last, replies.getJSONObject(replies.size() - 1).getJSONObject("reply").getString("content")));
        }
    }

    @Test
    public void ownQuestionFollowUpShowsAfterComingBack() throws Exception {
        // With this user logged in, question 1 refuses a reply with a toast while question 12
        // shows the answer bar and accepts one.
        Backend.logIn();
        open("1");
        detail.findViewById(R.id.btn_answer).performClick();
        assertEquals("抱歉！您不能回复该问题", ShadowToast.getTextOfLatestToast());
        open("12");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_answer).getVisibility());
        // Taken before writing so the follow-up must add exactly one row.
        int before = replyCount();
        detail.findViewById(R.id.btn_answer).performClick();
        Intent write = shadowOf(detail).getNextStartedActivity();
        // Class name and questionId extra are joined so one assertion checks both.
        assertEquals(AnswerWriteActivity.class.getName() + "12", write.getComponent().getClassName() + write.getStringExtra("questionId"));
        AnswerWriteActivity answer = Robolectric.buildActivity(AnswerWriteActivity.class, write).setup().get();
        // nanoTime keeps the text unique, so the later search cannot match a follow-up left by an
        // earlier run.
        String content = "追问" + System.nanoTime();
        ((EditText) answer.findViewById(R.id.et_description)).setText(content);
        answer.findViewById(R.id.nav_right).performClick();
        Backend.await(answer::isFinishing);
        // The two activities were built separately, so the writer's result code is handed back to
        // the detail by hand; the wait below then sees the list reload with the new reply.
        shadowOf(detail).receiveResult(write, shadowOf(answer).getResultCode(), null);
        Backend.await(() -> replyCount() == before + 1);
        assertTrue(shows(replies().getAdapter().getView(replies().getAdapter().getCount() - 1, null, replies()), content));
    }

    @Test
    public void thankButtonNeedsADoctorAndAsksAGuestToLogIn() throws Exception {
        // No login has happened yet in this test, so the thank button asks the guest to log in
        // through an alert dialog.
        open("3");
        detail.findViewById(R.id.llRight).performClick();
        assertEquals("您还没有登录，请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Backend.logIn();
        // Question 15 has no doctor reply, so thanking is refused with a toast.
        open("15");
        detail.findViewById(R.id.llRight).performClick();
        assertEquals("暂无医生回复!", ShadowToast.getTextOfLatestToast());
        open("3");
        detail.findViewById(R.id.llRight).performClick();
        Intent thank = shadowOf(detail).getNextStartedActivity();
        assertEquals(ThankActivity.class.getName(), thank.getComponent().getClassName());
        // The three extras are joined and compared with the id and the backend's digest and
        // description; the key here is lowercase "questionid", unlike the detail's own
        // "questionId".
        assertEquals("3" + question("3").getString("digest") + question("3").getString("description"),
                thank.getStringExtra("questionid") + thank.getStringExtra("digest") + thank.getStringExtra("descrip"));
    }

    @Test
    public void rewardPopupPaysFromTheBalanceThenOpensShare() throws Exception {
        // As a guest, tapping reward shows a dialog instead of the popup.
        open("9");
        detail.findViewById(R.id.btn_deliver).performClick();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        Backend.logIn();
        // Balance and reward count are read before paying so the results can be checked as deltas.
        double balance = api("/money/context/balance.api").getDoubleValue("result");
        int rewards = question("9").getIntValue("rewardSize");
        open("9");
        detail.findViewById(R.id.btn_deliver).performClick();
        // The popup is read from the private deliverPopWindow field by reflection, so renaming
        // that field breaks this test.
        java.lang.reflect.Field field = QuestionDetailActivity.class.getDeclaredField("deliverPopWindow");
        field.setAccessible(true);
        PopupWindow popup = (PopupWindow) field.get(detail);
        assertTrue(popup.isShowing());
        // Choosing tv_reward_two and then btn_reward pays; the later balance check ties that
        // option to 10.
        popup.getContentView().findViewById(R.id.tv_reward_two).performClick();
        popup.getContentView().findViewById(R.id.btn_reward).performClick();
        Backend.await(() -> !popup.isShowing());
        assertEquals("打赏成功", ShadowToast.getTextOfLatestToast());
        // Doubles are compared with a 0.001 tolerance.
        assertEquals(balance - 10, api("/money/context/balance.api").getDoubleValue("result"), 0.001);
        assertEquals(AppShareActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // The reward count on the detail updates after the payment answer, so it is awaited rather
        // than asserted at once.
        Backend.await(() -> text(R.id.tv_doctor_person).equals("已有" + (rewards + 1) + "人打赏"));
    }

    @Test
    public void theFreeRewardFromThePopupPaysTheTypedAmountAndShowsOnTheDetail() throws Exception {
        Backend.logIn();
        double balance = api("/money/context/balance.api").getDoubleValue("result");
        int rewards = question("9").getIntValue("rewardSize");
        open("9");
        int replies = replyCount();
        detail.findViewById(R.id.btn_deliver).performClick();
        // Here the popup is taken from Robolectric's latest popup window instead of by reflection.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Backend.open is given the detail and the free-amount item and yields the
        // DeliverMoneyActivity it leads to; the popup must already be closed after that tap.
        DeliverMoneyActivity deliver = Backend.open(detail, popup.getContentView().findViewById(R.id.tv_reward_deliver));
        assertFalse(popup.isShowing());
        ((EditText) deliver.findViewById(R.id.et_money)).setText("30");
        deliver.findViewById(R.id.btn_apply).performClick();
        Backend.await(deliver::isFinishing);
        assertEquals(balance - 30, api("/money/context/balance.api").getDoubleValue("result"), 0.001);
        shadowOf(detail).receiveResult(deliver.getIntent(), shadowOf(deliver).getResultCode(), null);
        // After the result both the reward count and one extra reply row must appear.
        Backend.await(() -> text(R.id.tv_doctor_person).equals("已有" + (rewards + 1) + "人打赏") && replyCount() == replies + 1);
        assertEquals(AppShareActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /** A row's card reused for another reply shows that reply's thanks and pictures alone. */
    @Test
    public void aReusedReplyCardShowsOnlyItsOwnThanksAndPictures() throws Exception {
        // A reply with one image is posted to question 8 through the API first, so a row with
        // pictures exists.
        Backend.logIn();
        api("/api/context/reply.api", "questionId", "8", "content", "带图追问", "images", "reply_1.png");
        open("8");
        JSONArray replies = question("8").getJSONArray("replies");
        // Row indices for a reply with images, one whose rewardInfo type is "4", and one with
        // replyType "2" and no rewardInfo; each stays -1 if no reply matches.
        int picture = -1, thanked = -1, plain = -1;
        // Later matches overwrite earlier ones, so each index ends as the last matching reply.
        for (int i = 0; i < replies.size(); i++) {
            JSONObject reply = replies.getJSONObject(i).getJSONObject("reply");
            JSONObject reward = replies.getJSONObject(i).getJSONObject("rewardInfo");
            if (!replies.getJSONObject(i).getJSONArray("replyImages").isEmpty()) {
                picture = i;
            } else if (reward != null && "4".equals(reward.getString("type"))) {
                thanked = i;
            } else if ("2".equals(reply.getString("replyType")) && reward == null) {
                plain = i;
            }
        }
        int header = replies().getHeaderViewsCount();
        // Rendered fresh for the picture reply; its picture container must hold exactly the one
        // posted image.
        View card = replies().getAdapter().getView(header + picture, null, replies());
        ViewGroup pictures = card.findViewById(R.id.frame_image_top_linearlayout);
        assertEquals(1, pictures.getChildCount());
        // The same card is passed back as convertView for the thanked reply; the picture from the
        // previous binding must be gone and tv_old_money shown.
        replies().getAdapter().getView(header + thanked, card, replies());
        assertEquals(View.VISIBLE, card.findViewById(R.id.tv_old_money).getVisibility());
        assertEquals(0, pictures.getChildCount());
        // Rebinding the card to a plain reply must hide tv_old_money again.
        replies().getAdapter().getView(header + plain, card, replies());
        assertEquals(View.GONE, card.findViewById(R.id.tv_old_money).getVisibility());
    }

    /** The doctor's card opens from the detail on show, not from one seen before. */
    @Test
    public void theDoctorCardBelongsToTheDetailOnShow() {
        // Two questions are opened in turn, so the second popup can be checked against the second
        // detail and not the first.
        for (String id : new String[] {"1", "2"}) {
            open(id);
            // Selecting the first position after the headers scrolls the doctor's reply into the
            // laid-out rows.
            replies().setSelection(replies().getHeaderViewsCount()); // scrolled to the doctor's reply
            Backend.await(() -> replies().findViewById(R.id.iv_avar) != null);
            replies().findViewById(R.id.iv_avar).performClick();
            Backend.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                    && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // detail now holds the screen from the latest open, so a popup built with the earlier
            // screen fails assertSame.
            assertSame(detail, popup.getContentView().getContext());
            // Closing matters for the next round: the wait there passes on any latest popup that
            // is showing, so a popup left open would be taken for the new one.
            popup.getContentView().findViewById(R.id.btnClose).performClick();
            assertFalse(popup.isShowing());
        }
    }
}
