/*
 * Robolectric tests for the consult form QuestionAddActivity, plus static helpers that other tests
 * import. Each test drives the real views by click, fills the fields, submits through nav_right,
 * then reads the stored question back through Backend.api to check what was sent. The field a is
 * the form every private helper acts on, so a test that rebuilds the activity reassigns a before
 * calling them. Photo helpers hand results to the activity through the shadow's receiveResult,
 * then compare the centre pixel of what is shown or stored with the colour that was written.
 */
package com.galrotix.activity.consult;

import static com.galrotix.Backend.api;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galrotix.Backend;
import com.galrotix.R;
import com.galrotix.activity.HomeDrawerActivity;
import com.galrotix.activity.Record.RecordActivity;
import com.galrotix.activity.question.AnswerWriteActivity;
import com.galrotix.bean.QuestionModel;
import com.galrotix.dao.ChildBean;
import com.galrotix.dao.ChildDao;
import com.galrotix.views.questionlistview.AddLoadingImageView;
import com.galrotix.views.questionlistview.QuestionAddImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;

/** 咨询表单：检查、照片、提交、历史患者、草稿，以及提交后到咨询记录。帮手也给其他测试用 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuestionAddActivityTest {

    /**
     * Birthday picked in every form: three years and two months ago, so the backend reports the
     * age as 3岁, and the date field is compared with BORN's yyyy-MM-dd text.
     */
    private static final LocalDate BORN = LocalDate.now().minusYears(3).minusMonths(2);
    private QuestionAddActivity a;

    @Before
    public void setUp() {
        // Runs before the activity is built, so the form starts in the logged-in state that
        // submit's isMine lookup relies on.
        Backend.logIn();
        a = Robolectric.buildActivity(QuestionAddActivity.class).setup().get();
    }

    @Test
    public void checksStopTheSubmitWithTheirMessages() {
        // Each submit must raise exactly the toast of the first unmet check, so the order of these
        // steps is the order in which the form checks.
        submitExpecting("请输入患者姓名");
        text(R.id.et_sick_name).setText("王小明");
        submitExpecting("请选择患者出生日期");
        pickBirthday();
        submitExpecting("请输入病情描述");
        // The description now passes the empty check but holds an emoji, the last rule here that
        // blocks sending.
        text(R.id.et_description).setText("咳嗽三天😀");
        submitExpecting("不支持emoji表情");
        // pickBirthday's picker stays the latest dialog only if no other dialog was opened after
        // it.
        assertTrue("no loading dialog: nothing sent", ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
    }

    @Test
    public void photosAreCompressedUploadedShownReplacedDeletedAndSentWithGenderBirthdayAndPrivacy() throws Exception {
        // Slots grow as pictures are added: three pictures plus one empty add slot give the four
        // counted below.
        QuestionAddImageView slots = a.findViewById(R.id.add_image_view);
        addFromAlbum(a, 1, Color.RED);
        takePhoto(a, 2, Color.BLUE);
        addFromAlbum(a, 3, Color.YELLOW);
        assertEquals(4, slots.getImageViewList().size());
        // Slot 1 already holds a picture, so this replaces red with green instead of adding a
        // slot.
        addFromAlbum(a, 1, Color.GREEN);
        // 中间开过又关了追问页：删除仍删本页的图
        Robolectric.buildActivity(AnswerWriteActivity.class, new Intent().putExtra("questionId", "12")).setup().pause().stop().destroy();
        // Tapping a filled slot opens a dialog with 删除; removing slot 3 (yellow) leaves green,
        // blue and the empty slot, hence three.
        slot(a, 3).getView_image().performClick();
        clickText(latestDialogView(), "删除");
        assertEquals(3, slots.getImageViewList().size());
        text(R.id.et_sick_name).setText("李小花");
        a.findViewById(R.id.ll_woman).performClick();
        pickBirthday();
        // Privacy is switched on; the public list check below expects the question to stay out of
        // that list.
        a.findViewById(R.id.swPrivacy).performClick();

        JSONObject question = submit("发烧两天" + System.nanoTime());
        // sex comes back as 女 from the ll_woman tap, and age as 3岁 from BORN.
        assertEquals("李小花,女,3岁", question.getString("sickName") + "," + question.getString("sex") + "," + question.getString("age"));
        JSONArray images = question.getJSONArray("questionImages");
        // Only the two remaining pictures are sent, in slot order: green from slot 1, then blue
        // from the photo in slot 2.
        assertEquals(2, images.size());
        assertStoredJpeg(images.getJSONObject(0).getString("accessName"), Color.GREEN);
        assertStoredJpeg(images.getJSONObject(1).getString("accessName"), Color.BLUE);
        // Up to 100 public questions (isMine false) are fetched; none may carry the new id,
        // because privacy was on.
        for (Object o : api("/api/context/userQuestionList.api", "isMine", "false", "pageSum", "100").getJSONObject("result").getJSONArray("objects")) {
            assertFalse("private", question.getString("questionId").equals(((JSONObject) o).getString("questionId")));
        }
        // The two fields joined give an empty string only when both were cleared after the
        // successful submit.
        assertEquals("", text(R.id.et_sick_name).getText().toString() + text(R.id.et_description).getText());
        assertFalse(((CompoundButton) a.findViewById(R.id.swPrivacy)).isChecked());
        // After the reset only the empty add slot remains.
        assertEquals(1, slots.getImageViewList().size());
    }

    @Test
    public void childHistoryKeepsTenByNameAndFillsTheForm() throws Exception {
        // Ten children are saved straight through ChildDao, 孩子1 first, before any submit.
        ChildDao children = new ChildDao(a);
        for (int i = 1; i <= 10; i++) {
            ChildBean child = new ChildBean();
            child.setName("孩子" + i);
            child.setGender("0");
            child.setCreateDate("2020-01-01");
            children.save(child);
        }
        // 孩子5 reuses a saved name and 新孩子 adds an eleventh. The list below keeps ten, newest
        // first: 新孩子, then 孩子5 moved up, then 孩子10 down to 孩子2, so 孩子1 is the one dropped.
        for (String name : new String[] {"孩子5", "新孩子"}) {
            text(R.id.et_sick_name).setText(name);
            a.findViewById(R.id.ll_woman).performClick();
            pickBirthday();
            submit("问" + System.nanoTime());
        }
        // A fresh form is built so the child list is read again rather than taken from the form
        // that just submitted.
        ActivityController<QuestionAddActivity> form = Robolectric.buildActivity(QuestionAddActivity.class).setup();
        a = form.get();
        a.findViewById(R.id.btn_select_child).performClick();
        // btn_select_child shows a popup window whose content view is the ListView of children.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(((ChildBean) list.getAdapter().getItem(i)).getName()).append(' ');
        }
        assertEquals("新孩子 孩子5 孩子10 孩子9 孩子8 孩子7 孩子6 孩子4 孩子3 孩子2 ", names.toString());
        // Position 1 is 孩子5; its stored birthday and the woman gender chosen at its submit must
        // fill the form.
        list.performItemClick(null, 1, 1);
        assertEquals("孩子5 " + BORN, text(R.id.et_sick_name).getText() + " " + text(R.id.tv_select_date).getText());
        // Red text on the woman label is how the form shows that gender as chosen.
        assertEquals(Color.RED, text(R.id.tv_woman).getCurrentTextColor());
        form.pause().stop().destroy(); // 离开再回来：草稿里有姓名和生日
        a = Robolectric.buildActivity(QuestionAddActivity.class).setup().get();
        assertEquals("孩子5 " + BORN, text(R.id.et_sick_name).getText() + " " + text(R.id.tv_select_date).getText());
    }

    @Test
    public void theDraftIsKeptWhenTheScreenIsLeftAndComesBack() {
        ActivityController<QuestionAddActivity> first = Robolectric.buildActivity(QuestionAddActivity.class).setup();
        a = first.get();
        text(R.id.et_sick_name).setText("草稿宝宝");
        a.findViewById(R.id.ll_woman).performClick();
        pickBirthday();
        a.findViewById(R.id.swPrivacy).performClick();
        // Destroying the form is the step that must keep the draft; a new instance then reads it
        // back.
        first.pause().stop().destroy();

        a = Robolectric.buildActivity(QuestionAddActivity.class).setup().get();
        assertEquals("草稿宝宝 " + BORN, text(R.id.et_sick_name).getText() + " " + text(R.id.tv_select_date).getText());
        assertEquals(Color.RED, text(R.id.tv_woman).getCurrentTextColor());
        // The privacy switch is part of the draft too.
        assertTrue(((CompoundButton) a.findViewById(R.id.swPrivacy)).isChecked());
    }

    @Test
    public void theHomesAskButtonOpensBothFormsAndTheSuccessDialogLeadsHomeToTheRecords() throws Exception {
        // Backend.home supplies the home screen whose bottom bar holds the 提问 entry.
        HomeDrawerActivity home = Backend.home();
        View ask = find(home.findViewById(R.id.view_home_bottom), "提问");
        ask.performClick();
        Backend.tap("网页咨询");
        // Choosing 网页咨询 must start QuestionWebActivity.
        assertEquals(QuestionWebActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        ask.performClick();
        // The second time the native form is chosen; a is reassigned so that text, pickBirthday
        // and submit act on the form Backend.open returns.
        a = Backend.open(home, find(latestDialogView(), "填写咨询单"));
        text(R.id.et_sick_name).setText("记录宝宝");
        pickBirthday();
        String id = submit("去答谢" + System.nanoTime()).getString("questionId");
        // 确定 on the success dialog must lead, through home, to RecordActivity.
        RecordActivity records = Backend.open(home, find(latestDialogView(), "确定"));
        ListView rows = records.findViewById(R.id.data_listview);
        // More than two rows must be present before position 1 is read, where the newly submitted
        // question is expected.
        Backend.await(() -> rows.getCount() > 2);
        assertEquals(id, ((QuestionModel) rows.getItemAtPosition(1)).getQuestionId());
    }

    @Test
    public void aBitmapFromTheAlbumAndAPhotoUploadedWhileAnotherSlotIsTappedShowAndGoInTheirOwnSlots() throws Exception {
        bitmapThenPhotoWhileSlotOneIsTapped(a);
        text(R.id.et_sick_name).setText("两张图");
        pickBirthday();
        JSONArray images = submit("各在各格" + System.nanoTime()).getJSONArray("questionImages");
        assertEquals(2, images.size());
        // Stored images follow slot order, so index 0 is slot 1's red bitmap and index 1 is the
        // blue photo.
        assertNear(Color.RED, stored(images.getJSONObject(0).getString("accessName")));
        assertNear(Color.BLUE, stored(images.getJSONObject(1).getString("accessName")));
    }

    // ---------------------------------------------------------------- 帮手

    private TextView text(int id) {
        // Reads from the field a, so a test that rebuilds the form must reassign a first.
        return a.findViewById(id);
    }

    private void submitExpecting(String toast) {
        // nav_right is the submit button; the latest toast must be the expected check message.
        a.findViewById(R.id.nav_right).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** 在生日的日期框里选 3 岁 2 个月前的那天 */
    private void pickBirthday() {
        a.findViewById(R.id.tv_select_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at 0, hence getMonthValue minus 1: a BORN in March gives
        // the picker 2.
        picker.updateDate(BORN.getYear(), BORN.getMonthValue() - 1, BORN.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the date callback run, so tv_select_date is updated before
        // the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 填描述、提交、等到"咨询提交成功"；返回替身存下的这个问题 */
    private JSONObject submit(String description) throws Exception {
        text(R.id.et_description).setText(description);
        a.findViewById(R.id.nav_right).performClick();
        // Success is seen as the message of the dialog now showing, read through dialogText.
        Backend.await(() -> dialogText().contains("咨询提交成功"));
        // The newest of the user's own questions (isMine true, one per page) is taken as the one
        // just sent; the unique description checked below would catch a different question.
        String id = api("/api/context/userQuestionList.api", "isMine", "true", "pageSum", "1")
                .getJSONObject("result").getJSONArray("objects").getJSONObject(0).getString("questionId");
        JSONObject question = api("/api/context/userQuestionView.api", "questionId", id).getJSONObject("result");
        assertEquals(description, question.getString("description"));
        return question;
    }

    public static AddLoadingImageView slot(Activity a, int index) {
        // index is 1-based: slot(a, 1) is entry 0 of getImageViewList.
        return ((QuestionAddImageView) a.findViewById(R.id.add_image_view)).getImageViewList().get(index - 1);
    }

    /** 点第 index 格选"从相册选择"，相册交回一张 1200x900 的 PNG，等它上传完显示出来；相册里那张原样不动 */
    public static void addFromAlbum(Activity a, int index, int color) throws Exception {
        // A nanoTime file name keeps each picture apart from earlier ones in the same storage.
        File picture = new File(Environment.getExternalStorageDirectory(), System.nanoTime() + ".png");
        writePng(picture, color);
        // The bytes are read before the pick, so the comparison after the upload has a baseline.
        byte[] picked = Files.readAllBytes(picture.toPath());
        awaitUpload(a, index, album(a, index, new Intent().setData(Uri.fromFile(picture))));
        assertArrayEquals(picked, Files.readAllBytes(picture.toPath()));
    }

    /** 点第 index 格选"从相册选择"；返回相册交回 answer 这一步 */
    private static Runnable album(Activity a, int index, Intent answer) {
        slot(a, index).getView_image().performClick();
        clickText(latestDialogView(), "从相册选择");
        // The album intent started for a result is captured now, because receiveResult must get
        // that same intent to route the answer back.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // Returned without running, so awaitUpload can note the current drawable and toast before
        // the answer arrives.
        return () -> shadowOf(a).receiveResult(pick, Activity.RESULT_OK, answer);
    }

    /** 第 1 格：相册只交回一张红的 Bitmap；第 2 格：蓝的照片上传中又点了第 1 格。各格显示自己那张 */
    public static void bitmapThenPhotoWhileSlotOneIsTapped(Activity a) throws Exception {
        Bitmap red = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // Slot 1 gets a result holding only a Bitmap under data, with no URI.
        awaitUpload(a, 1, album(a, 1, new Intent().putExtra("data", red)));
        File picture = new File(Environment.getExternalStorageDirectory(), System.nanoTime() + ".png");
        writePng(picture, Color.BLUE);
        // Slot 1's drawable is kept so that any change to it during the second upload can be seen.
        Object first = slot(a, 1).getView_image().getDrawable();
        // The answer for slot 2 is delivered without waiting, so slot 1 is tapped while that
        // upload runs.
        album(a, 2, new Intent().setData(Uri.fromFile(picture))).run();
        slot(a, 1).getView_image().performClick();
        // The dialog opened by tapping slot 1 is closed without a choice.
        ShadowDialog.getLatestDialog().dismiss();
        // The wait ends either when slot 1's picture changes or when slot 2's loading view is
        // gone; the colour checks below then tell which happened.
        Backend.await(() -> slot(a, 1).getView_image().getDrawable() != first || slot(a, 2).getView_loading().getVisibility() == View.GONE);
        for (int i = 1; i <= 2; i++) {
            Bitmap shown = ((BitmapDrawable) slot(a, i).getView_image().getDrawable()).getBitmap();
            assertNotNull("a picture in slot " + i, shown);
            // Centre pixel of each slot must match its own colour: red in slot 1, blue in slot 2.
            assertNear(i == 1 ? Color.RED : Color.BLUE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        }
    }

    /** 点第 index 格选"拍照"：相机把照片写进 EXTRA_OUTPUT，交回 RESULT_OK 而不带 Intent */
    public static void takePhoto(Activity a, int index, int color) throws Exception {
        slot(a, index).getView_image().performClick();
        clickText(latestDialogView(), "拍照");
        // The camera intent carries the file Uri under EXTRA_OUTPUT, and the PNG is written there
        // before the result comes back.
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        writePng(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), color);
        awaitUpload(a, index, () -> shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null));
    }

    private static void awaitUpload(Activity a, int index, Runnable answer) {
        // The latest toast is noted first; a different toast once the picture has changed means
        // the upload reported a failure.
        String toast = ShadowToast.getTextOfLatestToast();
        Object old = slot(a, index).getView_image().getDrawable();
        answer.run();
        // Waits until the slot shows a drawable object other than the one it had before the
        // answer.
        Backend.await(() -> slot(a, index).getView_image().getDrawable() != old);
        assertEquals("no upload failure", toast, ShadowToast.getTextOfLatestToast());
    }

    public static void writePng(File file, int color) throws Exception {
        // One solid colour fills the 1200x900 picture, so any centre pixel shows which picture it
        // came from.
        Bitmap bitmap = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** 替身存的是压缩过的 JPEG (不宽于屏幕)，颜色是交上去的那张 */
    private static void assertStoredJpeg(String accessName, int color) throws Exception {
        byte[] bytes = get("/file/accessImg.api?accessName=" + accessName);
        // bytes[0] is the low byte and bytes[1] the high one, so 0xd8ff means the file starts with
        // FF D8, the JPEG start-of-image marker; a stored PNG fails here.
        assertEquals(0xd8ff, (bytes[1] & 0xff) << 8 | bytes[0] & 0xff);
        Bitmap stored = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // Stored width must not exceed the display width in pixels.
        assertTrue(stored.getWidth() <= RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels);
        assertNear(color, stored.getPixel(stored.getWidth() / 2, stored.getHeight() / 2));
    }

    /** 替身存的那张图中间的颜色 */
    private static int stored(String accessName) throws Exception {
        // Reads the stored image from the server named in the galrotix.server system property and
        // decodes it.
        Bitmap stored = BitmapFactory.decodeStream(new URL(System.getProperty("galrotix.server") + "/file/accessImg.api?accessName=" + accessName).openStream());
        return stored.getPixel(stored.getWidth() / 2, stored.getHeight() / 2);
    }

    private static void assertNear(int color, int pixel) {
        // The absolute red, green and blue differences are summed, alpha ignored, and must stay
        // under 30: red against (240, 10, 5) gives 15 + 10 + 5 = 30 and fails, while (250, 5, 5)
        // gives 20 and passes.
        assertTrue(Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color))
                + Math.abs(Color.blue(pixel) - Color.blue(color)) < 30);
    }

    public static View latestDialogView() {
        // The decor view is the root of the dialog's whole tree, so find and clickText can search
        // every button and text in it.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** 正显示的对话框的消息 */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A null dialog, a hidden one, or one without txt_msg gives an empty string, so await
        // conditions can call contains on the result without a null check.
        TextView msg = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.txt_msg);
        return msg == null ? "" : msg.getText().toString();
    }

    /** view 之下显示着 text 的那个 TextView，没有时 null */
    public static View find(View view, String text) {
        // A match needs the exact full text and isShown, so hidden views with the same text are
        // skipped.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        // Searches depth-first in child order and returns the first match in that order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static boolean clickText(View view, String text) {
        View found = find(view, text);
        if (found != null) {
            found.performClick();
            // Idling the main looper runs whatever the click posted, such as the next dialog,
            // before the caller looks at it.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return found != null;
    }

    /** 直接向替身提一个问题，返回其 id */
    public static String ask(String description, String reservePrivacy) throws Exception {
        // Posts a question straight to the question API with fixed patient fields and no images,
        // bypassing the form; reservePrivacy is sent as given.
        return api("/api/context/question.api", "sickName", "张小宝", "sex", "1", "birthday", "2022-03-04", "description", description,
                "images", "", "reservePrivacy", reservePrivacy).getJSONObject("result").getString("questionId");
    }

    public static byte[] get(String path) throws Exception {
        // Opens the path on the galrotix.server base and reads the whole body.
        return new URL(System.getProperty("galrotix.server") + path).openStream().readAllBytes();
    }
}
