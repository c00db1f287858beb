/*
 * Exercises the famous-doctor screens against the Backend test server. An office list sits beside
 * a paged doctor list. Choosing an office, from that list or from the picker, restarts the doctors
 * at their first page and retitles the screen. A doctor row opens the detail screen with the
 * doctor's id and name; the detail fields and the WeChat share built from them are checked. An
 * offline pass checks that a failed page can be asked for again and that a half-loaded detail
 * shares nothing. WXApi.lastRequest is static and is reset after each test.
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
import android.view.View;
import android.widget.ListView;

import com.galrotix.Backend;
import com.galrotix.R;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * Well-known doctors: the offices, each office's doctors page by page, a doctor's details and their WeChat share.
 */
@RunWith(RobolectricTestRunner.class)
public class FamousDoctorTest {

    @After
    public void forgetShare() {
        WXApi.lastRequest = null;
    }

    @Test
    public void officesAndTheirDoctorsArePagedAndOpenTheDoctor() {
        Backend.start();
        FamousDoctorActivity activity = Robolectric.buildActivity(FamousDoctorActivity.class).setup().get();
        ListView offices = activity.findViewById(R.id.lvOffice);
        RefreshListView doctors = activity.findViewById(R.id.data_listview);
        Backend.await(() -> rows(doctors).size() == 10);
        // The office list is a plain ListView with no header, so its indexes match rows(offices):
        // index 0 "全部" is also the opening title.
        assertEquals(Arrays.asList("全部", "儿科", "新生儿科", "儿童保健科", "小儿呼吸科"), rows(offices));
        assertEquals("全部", text(activity.findViewById(R.id.nav_title)));
        loadMore(doctors);
        // Ten doctors then one more: the second page held a single doctor and pulling for more is
        // switched off.
        Backend.await(() -> rows(doctors).size() == 11);
        assertFalse(doctors.isPullLoadEnable());

        // After a second page, an office from the list beside the doctors starts again at its first page
        click(offices, 4);
        // Clicking index 4 of the office list picks "小儿呼吸科", the fifth name above, which has 2
        // doctors.
        Backend.await(() -> rows(doctors).size() == 2);
        assertEquals("小儿呼吸科", text(activity.findViewById(R.id.nav_title)));
        assertTrue(rows(doctors).get(0).contains("赵静") && rows(doctors).get(1).contains("孙伟"));

        activity.findViewById(R.id.llOffice).performClick();
        tap("儿科");
        Backend.await(() -> rows(doctors).size() == 3);
        assertEquals("儿科", text(activity.findViewById(R.id.nav_title)));
        assertTrue(rows(doctors).get(0).contains("王立新") && rows(doctors).get(2).contains("张强"));

        // Position 1 of the doctor list opens its first doctor, with id "1".
        click(doctors, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(FamousDoctorDetailctivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("doctor_id"));
        assertEquals("王立新", detail.getStringExtra("doctorName"));
    }

    @Test
    public void detailShowsTheDoctorAndSharesItToWeChat() {
        Backend.start();
        FamousDoctorActivity activity = Robolectric.buildActivity(FamousDoctorActivity.class).setup().get();
        RefreshListView doctors = activity.findViewById(R.id.data_listview);
        Backend.await(() -> rows(doctors).size() == 10);
        click(doctors, 2);
        FamousDoctorDetailctivity detail = Robolectric.buildActivity(FamousDoctorDetailctivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // A non-empty hospital field is the sign that the detail answer has arrived.
        Backend.await(() -> text(detail.findViewById(R.id.tvHostipal)).length() > 0);
        assertEquals("刘芳", text(detail.findViewById(R.id.tvName)));
        assertEquals("副主任医师", text(detail.findViewById(R.id.tvPosition)));
        assertEquals("从医18年", text(detail.findViewById(R.id.tvHis)));
        assertEquals("示例儿童医院", text(detail.findViewById(R.id.tvHostipal)));
        assertEquals("新生儿科", text(detail.findViewById(R.id.tvOffice)));
        assertEquals("新生儿黄疸、早产儿护理、母乳喂养", text(detail.findViewById(R.id.tvMain)));
        assertEquals("长期在新生儿重症监护室工作，熟悉新生儿各类疾病。", text(detail.findViewById(R.id.tvDoctor)));

        detail.findViewById(R.id.nav_right).performClick();
        tap("分享给微信好友");
        SendMessageToWX.Req share = (SendMessageToWX.Req) WXApi.lastRequest;
        assertEquals(SendMessageToWX.Req.WXSceneSession, share.scene);
        // The share title joins hospital, office, name and position in that order. The description
        // is only the number of years, "18" from "从医18年".
        assertEquals("示例儿童医院新生儿科刘芳副主任医师", share.message.title);
        assertEquals("18", share.message.description);
        assertTrue(((WXWebpageObject) share.message.mediaObject).webpageUrl.endsWith("doctor.html?id=2"));
        detail.findViewById(R.id.nav_right).performClick();
        tap("分享到微信朋友圈");
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXApi.lastRequest).scene);
    }

    @Test
    public void withoutANetworkMoreCanBeAskedAgainNoStaleDoctorOpensAndNothingIsShared() {
        HomeDrawerActivity home = Backend.home();
        MineActivity mine = Backend.open(home, home.findViewById(R.id.drawer_mine));
        FamousDoctorActivity activity = Backend.open(mine, mine.findViewById(R.id.llDoctor));
        RefreshListView doctors = activity.findViewById(R.id.data_listview);
        Backend.await(() -> rows(doctors).size() == 10);
        Backend.offline(); // no answer comes from here on
        // The last adapter item is the footer. Its view is built here so that its text can be
        // watched after the failed load.
        View more = doctors.getAdapter().getView(doctors.getAdapter().getCount() - 1, null, doctors);
        loadMore(doctors);
        // Once the failed load ends, the footer shows "查看更多" again, meaning the user can ask once
        // more.
        Backend.await(() -> "查看更多".equals(text(more)));
        Backend.start(); // back online, the next try gets the page that failed
        loadMore(doctors);
        // The retry fetches the page that failed, giving 11 doctors.
        Backend.await(() -> rows(doctors).size() == 11);
        Backend.offline();

        click(doctors, 1);
        FamousDoctorDetailctivity detail = Robolectric.buildActivity(FamousDoctorDetailctivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The detail is opened while offline, so its data never arrives. Counting shown dialogs
        // before and after proves nav_right opened no share sheet.
        int shown = ShadowDialog.getShownDialogs().size();
        detail.findViewById(R.id.nav_right).performClick();
        assertEquals("no share sheet before the details", shown, ShadowDialog.getShownDialogs().size());

        // As in ArticleTest, a row tapped while the chosen office is still loading must start no
        // activity.
        float row = doctors.getChildAt(2).getY() + 10;
        activity.findViewById(R.id.llOffice).performClick();
        tap("儿科");
        ArticleTest.touch(doctors, row);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
