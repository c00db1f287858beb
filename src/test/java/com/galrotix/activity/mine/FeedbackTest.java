/*
 * Checks the feedback form: blank text and text with an emoji are refused with a toast and the
 * screen stays open, while a real message is sent, thanked and closes the screen.
 */
package com.galrotix.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.galrotix.Backend;
import com.galrotix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 吐槽有赏：空内容与 emoji 的提示，提交后致谢并关闭
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void blankAndEmojiAreRefusedAndAFeedbackIsThanked() {
        Backend.logIn();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText text = feedback.findViewById(R.id.et_description);
        // Spaces alone count as empty.
        text.setText("   ");
        feedback.findViewById(R.id.btn_apply).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        // The surrogate pair at the end is enough to refuse the whole text.
        text.setText("很好用\uD83D\uDE00");
        feedback.findViewById(R.id.btn_apply).performClick();
        assertEquals("不支持emoji表情", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        text.setText("希望能按科室筛选问题");
        feedback.findViewById(R.id.btn_apply).performClick();
        // Success is shown by the activity finishing; the thanks toast is checked only by its
        // opening words.
        Backend.await(feedback::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("非常感谢您的反馈"));
    }
}
