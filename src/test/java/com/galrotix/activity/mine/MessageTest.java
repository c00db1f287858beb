/*
 * Checks the message centre's two tabs, question notices and system notices. The "push_type_id"
 * extra chooses which tab opens first. System notices open nothing when tapped. A question notice
 * opens its question as the user's own. The column helper reads one field from every NotifyModel
 * in the adapter, so the assertions compare message data rather than row views.
 */
package com.galrotix.activity.mine;

import static com.galrotix.Backend.loadMore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;

import com.galrotix.Backend;
import com.galrotix.R;
import com.galrotix.activity.home.QuestionDetailActivity;
import com.galrotix.bean.NotifyModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * 消息中心(张三)：问题消息与系统消息两页签、推送选页签、问题消息打开问题
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    @Test
    public void aPushOpensTheSystemTabAndTheOtherTabListsQuestionNotices() {
        Backend.logIn();
        // A push id of "2" makes the system tab the one checked at start.
        Intent push = new Intent().putExtra("push_type_id", "2");
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class, push).setup().get();
        ListView list = message.findViewById(R.id.data_listview);
        assertTrue(((RadioButton) message.findViewById(R.id.rb_systom)).isChecked());
        Backend.await(() -> column(list, NotifyModel::getTitle).contains("积分活动"));
        assertTrue(column(list, NotifyModel::getTitle).contains("系统通知"));
        // Clears any earlier starts, so that the null check below sees only what the tap did.
        shadowOf(message).clearNextStartedActivities();
        // Tapping a system notice starts no activity.
        list.performItemClick(null, 1, 1);
        assertNull(shadowOf(message).getNextStartedActivity());

        message.findViewById(R.id.rb_question).performClick();
        Backend.await(() -> column(list, NotifyModel::getQuestionId).size() == 10);
        // The question tab lists its newest notices first, by question id "12", "8", "3". A second
        // page then adds more than 10.
        assertEquals(List.of("12", "8", "3"), column(list, NotifyModel::getQuestionId).subList(0, 3));
        loadMore(list);
        Backend.await(() -> column(list, NotifyModel::getQuestionId).size() > 10);
    }

    @Test
    public void aQuestionNoticeOpensItsQuestion() {
        Backend.logIn();
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView list = message.findViewById(R.id.data_listview);
        Backend.await(() -> column(list, NotifyModel::getQuestionId).size() == 10);
        // Position 0 is the list's own header row, so position 2 is the second notice, question
        // "8".
        list.performItemClick(null, 2, 2);
        Intent open = shadowOf(message).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("8", open.getStringExtra("questionId"));
        assertTrue(open.getBooleanExtra("isMine", false));
    }

    /** 列表里各条消息的一项(RefreshListView 自己加的头一行、脚一行不是消息) */
    private static List<String> column(ListView list, Function<NotifyModel, String> field) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only NotifyModel items are kept; header, footer and null entries fail instanceof and
            // are skipped.
            if (item instanceof NotifyModel) {
                values.add(field.apply((NotifyModel) item));
            }
        }
        return values;
    }
}
