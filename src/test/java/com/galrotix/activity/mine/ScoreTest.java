/*
 * Robolectric tests of the points screen ScoreActivity. The first test reaches it through the
 * drawer and the personal centre, compares its balance with the back end's, and follows its links
 * to the points explanation and the booking form. The second test opens the points log from the
 * points screen and pages through it to the oldest entry. Both tests log in first and wait for the
 * balance before using the screen.
 */
package com.galrotix.activity.mine;

import static com.galrotix.Backend.rows;
import static com.galrotix.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galrotix.Backend;
import com.galrotix.R;
import com.galrotix.activity.HomeDrawerActivity;
import com.galrotix.views.xlistview.RefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/**
 * Points: the balance and the rows of the points screen, the paged points log, the points explanation.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoreTest {

    @Test
    public void theMenuHeaderLeadsToThePointsWhichOpenTheExplanationAndTheBooking() {
        Backend.logIn();
        // The expected balance is fetched from the API before any screen opens, so the shown value
        // can be compared exactly.
        String balance = Backend.api("/money/context/integralBalance.api").getString("result");
        HomeDrawerActivity home = Backend.home();
        MineActivity mine = Backend.open(home, home.findViewById(R.id.drawer_mine));
        ScoreActivity score = Backend.open(mine, mine.findViewById(R.id.llScore));
        TextView points = score.findViewById(R.id.tvScore);
        Backend.await(() -> balance.equals(text(points)));

        score.findViewById(R.id.llScoreIntroduce).performClick();
        Intent introduce = shadowOf(score).getNextStartedActivity();
        ScoreIntroduceActivity page = Robolectric.buildActivity(ScoreIntroduceActivity.class, introduce).setup().get();
        assertEquals("积分说明", text(page.findViewById(R.id.nav_title)));
        // The explanation text is searched across the whole window's decor view instead of one
        // field.
        assertTrue(text(page.getWindow().getDecorView()).contains("每次预约需250积分"));

        score.findViewById(R.id.btnConvert).performClick();
        // The convert button must start the booking form.
        assertEquals(OrderAddActivity.class.getName(), shadowOf(score).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pointsLogIsPagedFromThePointsScreen() {
        Backend.logIn();
        ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class).setup().get();
        TextView points = score.findViewById(R.id.tvScore);
        // A shown "0" means the balance has not loaded yet. It must be loaded because the first
        // log row is compared with it.
        Backend.await(() -> !"0".equals(text(points)));
        score.findViewById(R.id.llScoreDetail).performClick();
        ScoreDetailActivity log = Robolectric.buildActivity(ScoreDetailActivity.class,
                shadowOf(score).getNextStartedActivity()).setup().get();
        RefreshListView list = log.findViewById(R.id.data_listview);
        Backend.await(() -> rows(list).size() == 10);
        // The newest entry holds the balance shown on the points screen
        assertTrue(rows(list).get(0).contains("总积分：" + text(points)));

        // Pages load the same way as the bookings list: click the last adapter item, advance the
        // clock one second, and wait for more rows until pull-loading turns off.
        while (list.isPullLoadEnable()) {
            int shown = rows(list).size();
            list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Backend.await(() -> rows(list).size() > shown);
        }
        List<String> rows = rows(list);
        // The oldest entry is the registration grant of +950 points.
        assertTrue(rows.get(rows.size() - 1).contains("注册") && rows.get(rows.size() - 1).contains("+950"));
    }
}
