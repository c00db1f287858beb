/*
 * Runs the home screen against the shared stub back end. It waits for the first page of questions,
 * then opens the side menu to check the guest name and the balance, and closes it again. Only when
 * the galrotix.shot property is set does it render the window into a 480x800 PNG and walk the view
 * tree to print the visible texts. NATIVE graphics mode is what makes root.draw paint real pixels
 * into the bitmap.
 */
package com.galrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.galrotix.activity.HomeDrawerActivity;
import com.galrotix.views.xlistview.RefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The launcher: the home list from the back end and the side menu. With
 * -Dgalrotix.shot=FILE it is also the app's start: it writes the screen to FILE and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

    @Test
    public void launcherShowsHomeListAndSideMenu() throws IOException {
        Backend.start();
        HomeDrawerActivity home = Robolectric.buildActivity(HomeDrawerActivity.class).setup().get();
        RefreshListView list = home.findViewById(R.id.data_listview);
        // rows counts the wrapped adapter only, so the list's header and load-more footer are left
        // out and 10 means ten questions.
        Backend.await(() -> rows(list) == 10);
        // After a full first page, the list must still offer to load more.
        assertTrue(list.isPullLoadEnable());

        DrawerLayout drawer = home.findViewById(R.id.drawer_frame);
        drawer.openDrawer(Gravity.START);
        View menu = home.findViewById(R.id.left_drawer);
        // The balance arrives from the back end asynchronously, so the test waits on the text
        // instead of reading it at once.
        Backend.await(() -> "0.00".equals(text(menu, R.id.tv_account_money)));
        assertEquals("游客", text(menu, R.id.tv_name));
        drawer.closeDrawer(Gravity.START);
        // A second of idle time lets the close finish, so the drawer is off screen before any
        // screenshot is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        String shot = System.getProperty("galrotix.shot");
        if (shot != null) {
            screen(home, shot);
        }
    }

    private static int rows(RefreshListView list) {
        // RefreshListView wraps its adapter in a HeaderViewListAdapter, and only the wrapped
        // adapter's count is the data rows.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Writes the screen as a PNG and prints the texts shown on it. */
    private static void screen(HomeDrawerActivity activity, String file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Measuring and laying out at exactly 480x800 makes the view tree match the bitmap,
        // whatever size the window had before.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file);
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone is skipped along with its whole subtree, so texts in
        // hidden branches are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
