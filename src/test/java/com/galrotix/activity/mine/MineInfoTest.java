/*
 * Checks the profile screen using a second test account, so the account used by the other tests is
 * left alone. That account logs in through the real LoginActivity. The tests cover showing the
 * stored name, sex and avatar, choosing a new avatar from the album and cropping it, and editing
 * name and sex on their own screens and handing the results back. Saving must store the fields and
 * open home with the new name in the drawer; logging out must keep only the phone. Profile fields
 * are seeded and read through the data field's DataManager.
 */
package com.galrotix.activity.mine;

import static com.galrotix.Backend.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrotix.Backend;
import com.galrotix.R;
import com.galrotix.activity.HomeDrawerActivity;
import com.galrotix.activity.Login.ForgetActivity;
import com.galrotix.activity.Login.LoginActivity;
import com.galrotix.common.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * 个人资料：显示、换头像、改姓名与性别、保存、退出登录(用李四，不动张三)
 */
@RunWith(RobolectricTestRunner.class)
public class MineInfoTest {

    /**
     * Tests seed and read the stored profile fields through this DataManager, fetched with the
     * application context.
     */
    private final DataManager data = DataManager.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void showsTheStoredProfileAndUploadsANewAvatar() {
        logInLisi();
        MineInfoActivity info = Robolectric.buildActivity(MineInfoActivity.class).setup().get();
        // The expected name is whatever the login stored under "real_name".
        assertEquals(data.readTempData("real_name"), text(info, R.id.tv_name));
        assertEquals("女", text(info, R.id.tv_sex));
        ImageView logo = info.findViewById(R.id.iv_logo);
        // The avatar from the server is 96 pixels wide, so a width of 96 shows it has been drawn.
        awaitWidth(logo, 96);

        logo.performClick();
        tap("从相册选择");
        ShadowActivity host = shadowOf(info);
        // Picking from the album is requested for a result. Handing it a content Uri makes the
        // screen start a crop request next.
        Intent pick = host.getNextStartedActivityForResult().intent;
        host.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = host.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop returns a 40×40 bitmap in "data", and the logo must then show that bitmap.
        host.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        awaitWidth(logo, 40);
    }

    @Test
    public void nameAndSexComeBackIntoTheFormAndSavingStoresThemAndGoesHome() {
        logInLisi();
        // The name is emptied and sex set to "1" before the screens open: "1" shows as 男 and
        // saving 女 later stores "2".
        data.saveTempData("real_name", "");
        data.saveTempData("sex", "1");
        HomeDrawerActivity home = Backend.home();
        MineActivity mine = Backend.open(home, home.findViewById(R.id.drawer_mine));
        MineInfoActivity info = Backend.open(mine, mine.findViewById(R.id.llMineInfo));
        assertEquals("男", text(info, R.id.tv_sex));
        // btn_exit saves the profile; with an empty name it refuses with a toast instead.
        info.findViewById(R.id.btn_exit).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());

        info.findViewById(R.id.rl_name).performClick();
        UpdateTextActivity name = Robolectric.buildActivity(UpdateTextActivity.class, next(info)).setup().get();
        ((EditText) name.findViewById(R.id.et_update_name)).setText(" 李四 ");
        name.findViewById(R.id.nav_right).performClick();
        giveBack(info, name);
        assertEquals("李四", text(info, R.id.tv_name));

        info.findViewById(R.id.rl_update_sex).performClick();
        UpdateSexActivity sex = Robolectric.buildActivity(UpdateSexActivity.class, next(info)).setup().get();
        sex.findViewById(R.id.ll_woman).performClick();
        sex.findViewById(R.id.nav_right).performClick();
        giveBack(info, sex);
        assertEquals("女", text(info, R.id.tv_sex));

        info.findViewById(R.id.rl_update_psd).performClick();
        assertEquals(ForgetActivity.class.getName(), next(info).getComponent().getClassName());

        // Saving opens the home screen and marks the profile as edited.
        home = Backend.open(info, info.findViewById(R.id.btn_exit));
        assertEquals("2", data.readTempData("sex"));
        assertEquals("true", data.readTempData("is_edited_info"));
        ListView list = home.findViewById(R.id.data_listview);
        // The test waits for home's list to load before reading the drawer's name.
        Backend.await(() -> !Backend.rows(list).isEmpty());
        assertEquals("李四", ((TextView) home.findViewById(R.id.left_drawer).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void logOutAsksThenKeepsOnlyThePhoneAndOpensLogin() {
        logInLisi();
        MineInfoActivity info = Robolectric.buildActivity(MineInfoActivity.class).setup().get();
        // nav_right is logout, and it asks for confirmation in a dialog first.
        info.findViewById(R.id.nav_right).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg);
        assertEquals("确定要退出吗?", message.getText().toString());
        tap("确定");
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        // After confirming, the token and name are emptied but the phone number stays, and login
        // opens with "state" "1".
        assertEquals("", data.readTempData("access_token"));
        assertEquals("", data.readTempData("real_name"));
        assertEquals("13900000000", data.readTempData("user_name"));
        Intent login = next(info);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("1", login.getStringExtra("state"));
    }

    private void logInLisi() {
        Backend.start();
        // Stored data is cleared before logging in, so no field left by another account survives.
        data.clearData();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13900000000");
        ((EditText) login.findViewById(R.id.et_password)).setText("654321");
        login.findViewById(R.id.btn_login).performClick();
        // Login counts as done once isExtraLogin turns false.
        Backend.await(() -> !data.isExtraLogin());
    }

    private static void giveBack(Activity host, Activity screen) {
        ShadowActivity shadow = shadowOf(screen);
        // The screen's result is delivered against the screen's own intent, which is the request
        // the host started.
        shadowOf(host).receiveResult(screen.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** 图片加载的应答成批延后 100 ms 送达，所以等的时候让时钟走 */
    private static void awaitWidth(ImageView view, int width) {
        Backend.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Drawable drawable = view.getDrawable();
            // Only a BitmapDrawable of the wanted width passes; any other drawable, or another
            // width, keeps the wait going.
            return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == width;
        });
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
