/*
 * Robolectric tests of the appointment form OrderAddActivity, which is paid for with points,
 * together with ScoreActivity, OrderListActivity and OrderDetailActivity. The form checks its
 * fields one at a time and reports the first missing or bad one in a toast, which submit reads
 * back. The photo slots live in a QuestionAddImageView whose list grows by one after each upload,
 * so one picture gives two entries and two pictures give three. png writes one-colour test
 * pictures and shown reads a slot's colour back, so each upload can be traced to its slot. type
 * sets text directly, which skips the date and time pickers in every test except the full booking.
 */
package com.galrotix.activity.mine;

import static com.galrotix.Backend.click;
import static com.galrotix.Backend.rows;
import static com.galrotix.Backend.tap;
import static com.galrotix.Backend.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galrotix.Backend;
import com.galrotix.R;
import com.galrotix.activity.HomeDrawerActivity;
import com.galrotix.activity.Login.LoginActivity;
import com.galrotix.common.DataManager;
import com.galrotix.utils.ImageCropUtil;
import com.galrotix.views.questionlistview.QuestionAddImageView;
import com.galrotix.views.xlistview.RefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Appointments bought with points: the form's checks, photos and pickers, the booking that spends the
 * points, points running short, and the paged bookings with their details.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    @Test
    public void checksStopTheBookingWithTheirMessages() {
        Backend.start();
        OrderAddActivity form = Robolectric.buildActivity(OrderAddActivity.class).setup().get();
        // The fields are filled in the order the form checks them, so each submit reports the next
        // empty field.
        assertEquals("请输入患者姓名", submit(form));
        type(form, R.id.et_sick_name, "小红");
        assertEquals("请输入预约医生", submit(form));
        type(form, R.id.etDoctor, "赵静");
        assertEquals("请选择患者出生日期", submit(form));
        // Text typed straight into the date field is accepted without the date dialog being used.
        type(form, R.id.tv_select_date, "2024-03-05");
        assertEquals("请选择预约时间", submit(form));
        type(form, R.id.tvOrderTime, "2026-12-30 10:30");
        assertEquals("请输入病情描述", submit(form));
        type(form, R.id.et_description, "发烧两天\uD83D\uDE00");
        // The description carries an emoji, and this is the last check before a booking would be
        // sent.
        assertEquals("不支持emoji表情", submit(form));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void takenAndPickedPhotosAreUploadedIntoTheirSlotsAndDeleted() throws IOException {
        Backend.logIn();
        OrderAddActivity form = Robolectric.buildActivity(OrderAddActivity.class).setup().get();
        QuestionAddImageView slots = form.findViewById(R.id.add_image_view);

        // Tapping the empty slot opens a chooser, and tap picks the camera entry from it.
        slots.getImageViewList().get(0).getView_image().performClick();
        tap("拍照");
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        // A red PNG is written into the file the crop helper gave the camera. An empty result
        // intent is then returned, so the form must read the picture from that file.
        png(ImageCropUtil.getInstance(form).getmCurrentPhotoFile(), Color.RED);
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        Backend.await(() -> slots.getImageViewList().size() == 2);

        slots.getImageViewList().get(1).getView_image().performClick();
        tap("从相册选择");
        ShadowActivity.IntentForResult album = shadowOf(form).getNextStartedActivityForResult();
        // The album route instead returns a file URI in the intent's data.
        File picked = new File(form.getCacheDir(), "album.png");
        png(picked, Color.BLUE);
        byte[] before = Files.readAllBytes(picked.toPath());
        shadowOf(form).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Backend.await(() -> slots.getImageViewList().size() == 3);
        // Comparing bytes ensures the upload does not rewrite the user's picked file.
        assertArrayEquals("the picked picture stays as it was", before, Files.readAllBytes(picked.toPath()));
        assertEquals(Color.RED, shown(slots, 0));
        assertEquals(Color.BLUE, shown(slots, 1));

        // Tapping a filled slot offers deletion. Deleting slot 0 drops the list from 3 to 2 and
        // moves the blue picture to index 0.
        slots.getImageViewList().get(0).getView_image().performClick();
        tap("删除");
        assertEquals(2, slots.getImageViewList().size());
        assertEquals(Color.BLUE, shown(slots, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureHandedBackAloneIsShownAndAnUploadKeepsItsSlotWhenAnotherIsTapped() throws IOException {
        Backend.logIn();
        // The form is reached through the drawer, the personal centre and the points screen, so it
        // starts with the intent those screens really send.
        HomeDrawerActivity home = Backend.home();
        MineActivity mine = Backend.open(home, home.findViewById(R.id.drawer_mine));
        ScoreActivity score = Backend.open(mine, mine.findViewById(R.id.llScore));
        OrderAddActivity form = Backend.open(score, score.findViewById(R.id.btnConvert));
        QuestionAddImageView slots = form.findViewById(R.id.add_image_view);

        slots.getImageViewList().get(0).getView_image().performClick();
        tap("从相册选择");
        Bitmap green = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        // This album result carries only a Bitmap under "data" and no URI, and the form must still
        // show it.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", green));
        Backend.await(() -> slots.getImageViewList().size() == 2);
        assertEquals(Color.GREEN, shown(slots, 0));

        slots.getImageViewList().get(1).getView_image().performClick();
        tap("从相册选择");
        File picked = new File(form.getCacheDir(), "album.png");
        png(picked, Color.BLUE);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        // The blue upload must still land in slot 1, not in slot 0, which was tapped meanwhile.
        slots.getImageViewList().get(0).getView_image().performClick(); // while the second one uploads
        Backend.await(() -> slots.getImageViewList().size() == 3);
        assertEquals(Color.GREEN, shown(slots, 0));
        assertEquals(Color.BLUE, shown(slots, 1));
    }

    @Test
    public void bookingFromThePointsScreenSpendsPointsIsStoredAndRemembersTheChild() {
        Backend.logIn();
        ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class).setup().get();
        // The balance is read before booking so the cost can be checked afterwards.
        int before = points(score);
        score.findViewById(R.id.btnConvert).performClick();
        // The form is built from the intent that the convert button started.
        OrderAddActivity form = Robolectric.buildActivity(OrderAddActivity.class, shadowOf(score).getNextStartedActivity()).setup().get();
        type(form, R.id.et_sick_name, "小红");
        // Choosing the female option is checked later through the red text colour of tv_woman in
        // the next form.
        form.findViewById(R.id.ll_woman).performClick();
        form.findViewById(R.id.tv_select_date).performClick();
        DatePickerDialog birth = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 2024, 2, 5 is shown as 2024-03-05.
        birth.updateDate(2024, 2, 5);
        birth.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dialog's posted callbacks fill the field before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.llOrderTime).performClick();
        AlertDialog time = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) time.findViewById(R.id.datepicker)).updateDate(2026, 11, 30);
        ((TimePicker) time.findViewById(R.id.timepicker)).setHour(10);
        ((TimePicker) time.findViewById(R.id.timepicker)).setMinute(30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024-03-05", text(form.findViewById(R.id.tv_select_date)));
        assertEquals("2026-12-30 10:30", text(form.findViewById(R.id.tvOrderTime)));
        type(form, R.id.etDoctor, "孙伟");
        type(form, R.id.et_description, "咳嗽一周，夜里加重。");
        form.findViewById(R.id.btn_apply).performClick();
        // The form finishes only once the booking has been accepted, so waiting on isFinishing
        // waits for the answer.
        Backend.await(form::isFinishing);
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());

        // A freshly built points screen fetches the balance again, and one booking costs 250
        // points.
        assertEquals(before - 250, points(Robolectric.buildActivity(ScoreActivity.class).setup().get()));
        RefreshListView list = Robolectric.buildActivity(OrderListActivity.class).setup().get().findViewById(R.id.data_listview);
        // The first page holds ten bookings, and the new one must be among them with its doctor,
        // description and time.
        Backend.await(() -> rows(list).size() == 10);
        assertTrue(rows(list).stream().anyMatch(r -> r.contains("孙伟") && r.contains("咳嗽一周，夜里加重。") && r.contains("2026-12-30 10:30")));

        // In a new form, the child picker's popup list offers the stored child. Choosing entry 0
        // refills the name, the birth date and the female option.
        OrderAddActivity next = Robolectric.buildActivity(OrderAddActivity.class).setup().get();
        next.findViewById(R.id.btn_select_child).performClick();
        ListView children = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        click(children, 0);
        assertEquals("小红", text(next.findViewById(R.id.et_sick_name)));
        assertEquals("2024-03-05", text(next.findViewById(R.id.tv_select_date)));
        assertEquals(Color.RED, ((TextView) next.findViewById(R.id.tv_woman)).getCurrentTextColor());
    }

    @Test
    public void shortPointsAnswerTheStandInsMessageAndKeepTheForm() {
        Backend.start();
        // Another account logs in through the real login screen. The form is opened only after
        // DataManager's isExtraLogin turns false.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, "13900000000");
        type(login, R.id.et_password, "654321");
        login.findViewById(R.id.btn_login).performClick();
        Backend.await(() -> !DataManager.getInstance(RuntimeEnvironment.getApplication()).isExtraLogin());

        OrderAddActivity form = Robolectric.buildActivity(OrderAddActivity.class).setup().get();
        type(form, R.id.et_sick_name, "小刚");
        type(form, R.id.etDoctor, "赵静");
        type(form, R.id.tv_select_date, "2023-06-01");
        type(form, R.id.tvOrderTime, "2026-12-28 09:00");
        type(form, R.id.et_description, "出疹子。");
        form.findViewById(R.id.btn_apply).performClick();
        // The points-short toast comes from the booking answer. Because the form does not finish,
        // the typed input is kept.
        Backend.await(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
    }

    @Test
    public void bookingsArePagedAndShowTheirDoctorTimesAndMeetingRecord() {
        Backend.logIn();
        OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        RefreshListView list = orders.findViewById(R.id.data_listview);
        // Each pass clicks the last adapter item to load the next page, advances the clock one
        // second so the load can run, and waits for more rows. The loop ends when the list turns
        // pull-loading off.
        Backend.await(() -> rows(list).size() == 10);
        while (list.isPullLoadEnable()) {
            int shown = rows(list).size();
            list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Backend.await(() -> rows(list).size() > shown);
        }
        // After all pages are loaded, the last row is the oldest booking.
        assertTrue(rows(list).get(rows(list).size() - 1).contains("第3次预约的病情描述。"));

        OrderDetailActivity met = open(orders, list, "孩子反复咳嗽");
        Backend.await(() -> text(met.findViewById(R.id.tvDoctorName)).length() > 0);
        assertEquals("示例医疗-王立新", text(met.findViewById(R.id.tvDoctorName)));
        assertEquals("2026-11-08", text(met.findViewById(R.id.tvOrderDate)));
        assertEquals("09:30", text(met.findViewById(R.id.tvOrderTime)));
        assertEquals("09:40", text(met.findViewById(R.id.tvMeetTime)));
        assertEquals("听诊双肺呼吸音清，建议做过敏原检测，睡前清理鼻腔，两周后复诊。", text(met.findViewById(R.id.tvMettingRecord)));
        // A booking with a meeting record shows llMeetInfo. The waiting booking below shows the
        // placeholder record text and hides that block.
        assertEquals(View.VISIBLE, met.findViewById(R.id.llMeetInfo).getVisibility());

        OrderDetailActivity waiting = open(orders, list, "吃海鲜后起过红疹");
        Backend.await(() -> text(waiting.findViewById(R.id.tvDoctorName)).length() > 0);
        assertEquals("示例医疗-赵静", text(waiting.findViewById(R.id.tvDoctorName)));
        assertEquals("14:00", text(waiting.findViewById(R.id.tvOrderTime)));
        assertEquals("暂无会议记录", text(waiting.findViewById(R.id.tvMettingRecord)));
        assertEquals(View.GONE, waiting.findViewById(R.id.llMeetInfo).getVisibility());
    }

    /** Taps the booking whose row shows this text and opens the screen it asks for. */
    private static OrderDetailActivity open(OrderListActivity orders, ListView list, String content) {
        // rows gives indices one lower than the positions click uses, hence the +1. If no row
        // contains the text, get throws NoSuchElementException.
        click(list, rows(list).indexOf(rows(list).stream().filter(r -> r.contains(content)).findFirst().get()) + 1);
        return Robolectric.buildActivity(OrderDetailActivity.class, shadowOf(orders).getNextStartedActivity()).setup().get();
    }

    private static int points(ScoreActivity score) {
        TextView points = score.findViewById(R.id.tvScore);
        // A shown "0" is treated as not yet loaded, so the number is parsed only after the real
        // balance arrives.
        Backend.await(() -> !"0".equals(text(points)));
        return Integer.parseInt(text(points));
    }

    private static String submit(OrderAddActivity form) {
        form.findViewById(R.id.btn_apply).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Sets the text directly with no key events, so only listeners triggered by setText see the
     * change.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Writes a small one-colour PNG, as the camera or the album would. */
    private static void png(File file, int color) throws IOException {
        // A 40 by 40 ARGB bitmap filled with one colour. The quality argument of 100 has no effect
        // on PNG output.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The colour of the picture in a photo slot, rounded to pure red, green or blue. */
    private static int shown(QuestionAddImageView slots, int slot) {
        // Samples pixel (5, 5), well inside the picture. Each channel above 128 snaps to 255 and
        // the rest to 0, so scaling or blending still compares exactly; for example (250, 10, 3)
        // becomes Color.RED.
        int pixel = ((BitmapDrawable) slots.getImageViewList().get(slot).getView_image().getDrawable()).getBitmap().getPixel(5, 5);
        return Color.rgb(Color.red(pixel) > 128 ? 255 : 0, Color.green(pixel) > 128 ? 255 : 0, Color.blue(pixel) > 128 ? 255 : 0);
    }
}
