package com.solbebex.today2l;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * What a user's fingers do: taps, long presses, swipes and menu picks, and waiting for the
 * main looper.
 */
final class Ui {

    private Ui() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void wait(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The user answers the open permission request, as the system hands the answer back. */
    static void answerPermission(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (allow)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, data));
        wait(200);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T dialog(FragmentActivity activity, Class<T> type) {
        return (T) activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        T f = dialog(activity, type);
        assertNotNull(type.getSimpleName() + " is not shown", f);
        return f;
    }

    /** Taps the toolbar's navigation icon. */
    static DmnuDlg openSideMenu(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View v = toolbar.getChildAt(i);
            if (v instanceof ImageButton && ((ImageButton) v).getDrawable() == toolbar.getNavigationIcon()) {
                v.performClick();
                idle();
                return shown(main, DmnuDlg.class);
            }
        }
        throw new AssertionError("no navigation icon");
    }

    /** The first line of the text of the menu entry shown at row i. */
    private static String caption(ExpandableListView elv, int i) {
        long pp = elv.getExpandableListPosition(i);
        int g = ExpandableListView.getPackedPositionGroup(pp);
        int c = ExpandableListView.getPackedPositionChild(pp);
        TDmnuItem item = c < 0 ? Dmnu.dmnuData.get(g) : Dmnu.dmnuData.get(g).itemList.get(c);
        return Html.fromHtml(item.caption).toString().split("\n")[0];
    }

    /** Taps the entry of a menu (side menu or a row's actions) whose text starts with caption. */
    static void pick(DmnuDlg menu, String caption) {
        ExpandableListView elv = menu.getView().findViewById(R.id.elv);
        for (int i = 0; i < elv.getCount(); i++) {
            if (caption(elv, i).startsWith(caption)) {
                elv.performItemClick(null, i, elv.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        fail("no menu entry " + caption);
    }

    static String captions(DmnuDlg menu) {
        StringBuilder sb = new StringBuilder();
        ExpandableListView elv = menu.getView().findViewById(R.id.elv);
        for (int i = 0; i < elv.getCount(); i++)
            sb.append(caption(elv, i)).append('|');
        return sb.toString();
    }

    /** The texts of view id in every row of a list, as "a|b|". */
    static String texts(ListView lvw, int id) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lvw.getAdapter().getCount(); i++)
            sb.append(((TextView) lvw.getAdapter().getView(i, null, lvw).findViewById(id)).getText()).append('|');
        return sb.toString();
    }

    /** Types text into a field of the editor dialog shown under tag and presses its OK. */
    static void typeAndOk(FragmentActivity activity, String tag, int field, String text) {
        View dlg = activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
        ((EditText) dlg.findViewById(field)).setText(text);
        dlg.findViewById(R.id.btnOk).performClick();
        idle();
    }

    static PopupWindow popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup", p);
        return p;
    }

    /** The entries of the open popup menu. */
    static ListView popupMenu() {
        View content = popup().getContentView();
        assertTrue("no popup menu", content instanceof ListView);
        return (ListView) content;
    }

    /** Taps the entry of the open popup menu whose title starts with title. */
    static void popupPick(String title) {
        ListView list = popupMenu();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().startsWith(title)) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        fail("no popup menu entry " + title);
    }

    /** "..." -> Go to group -> section in a picture chooser; returns the caption of its first row on screen. */
    static String goToGroup(FragmentActivity activity, Fragment chooser, String section) {
        chooser.getView().findViewById(R.id.btnRight).performClick();
        idle();
        popupPick("Go to group");
        pick(shown(activity, DmnuDlg.class), section);
        wait(100);
        ListView lvw = chooser.getView().findViewById(R.id.lvw);
        return ((TextView) lvw.getChildAt(0).findViewById(R.id.sec_cap)).getText().toString();
    }

    /** Lets the main looper and the app's worker threads run until done holds, for 10 s at most. */
    static void await(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
        wait(300);
    }

    /** The message of the latest popup, as shown. */
    static String popupText() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (p == null || !p.isShowing()) return "";
        View msg = p.getContentView().findViewById(R.id.lblMsg);
        return msg == null ? "" : ((TextView) msg).getText().toString();
    }

    /** Presses Yes on the open Yes/No popup. */
    static void yes() {
        popup().getContentView().findViewById(R.id.btnYes).performClick();
        idle();
    }

    /** Lays out a strip of pictures or cards the way its row shows it and gives it. */
    static RecyclerView strip(View row, int id) {
        RecyclerView rvw = row.findViewById(id);
        int width = Math.max(rvw.getWidth(), 1000);
        rvw.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        rvw.layout(rvw.getLeft(), rvw.getTop(), rvw.getLeft() + width, rvw.getTop() + rvw.getMeasuredHeight());
        return rvw;
    }

    /** A picture of one colour, as a PNG. */
    static byte[] png(int color, int size) {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The colour in the middle of what an image view shows. */
    static int shownColor(ImageView v) {
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** A touch at (x, y) in v, whose raw coordinates are on the screen, as a finger's are. */
    private static void touch(View v, int action, long down, float x, float y) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + x, at[1] + y, 0);
        e.offsetLocation(-at[0], -at[1]);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static float rowY(ListView lvw, int row) {
        View r = lvw.getChildAt(row - lvw.getFirstVisiblePosition());
        return r.getTop() + Math.min(r.getHeight() / 2f, 10f);
    }

    /** A finger down at (x, y) in v for hold ms, then up. */
    private static void press(View v, float x, float y, int hold) {
        long down = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, down, x, y);
        wait(hold);
        touch(v, MotionEvent.ACTION_UP, down, x, y);
    }

    static void longPress(View v, float x, float y) {
        press(v, x, y, 1000);
        idle();
    }

    static void tap(View v, float x, float y) {
        press(v, x, y, 50);
        wait(400);
    }

    static void doubleTap(View v, float x, float y) {
        press(v, x, y, 30);
        wait(60);
        press(v, x, y, 30);
        wait(400);
    }

    /** A quick sideways drag over the row at y: to the right when right is true. */
    static void swipe(View v, float y, boolean right) {
        float from = right ? 20 : 300, to = right ? 300 : 20;
        long down = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, down, from, y);
        wait(20);
        touch(v, MotionEvent.ACTION_MOVE, down, (from + to) / 2, y);
        wait(20);
        touch(v, MotionEvent.ACTION_UP, down, to, y);
        wait(1000);
    }
}
