/*
 * Exercises the Pictures dialog, GlrDlg, on a launched MainActivity. open launches the app and
 * finds the dialog and its section list. It must run before newSection, row, bar or strip, and
 * again whenever records added through dbs must appear. row finds a section among the list's
 * current children, bar swipes that row to reveal its button bar and clicks one button, and strip
 * returns a section's picture strip. Robolectric shadows play the gallery, camera and crop apps:
 * each test reads the intent the app started and feeds back a result.
 */
package com.solbebex.today2l;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;

/**
 * Side menu -> Pictures: sections, pictures from the gallery app (through the crop
 * when large) and the camera app, and a picture's actions.
 */
@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

    /**
     * Records added through dbs skip the dialogs; they show only once open launches the app after
     * they are written.
     */
    private final Dbs dbs = new Dbs();
    private MainActivity main;
    private GlrDlg glr;
    private ListView lvw;

    @Before
    public void grant() {
        Ui.grantStorage();
    }

    private void open() {
        main = Phone.launch();
        Ui.pick(Ui.openSideMenu(main), "Pictures");
        glr = Ui.shown(main, GlrDlg.class);
        lvw = glr.getView().findViewById(R.id.lvw);
    }

    private void newSection(String name) {
        glr.getView().findViewById(R.id.btnRight).performClick();
        Ui.idle();
        Ui.popupPick("New group");
        Ui.typeAndOk(main, "GlrDlg_edit", R.id.edVal, name);
    }

    /**
     * Only children currently laid out are searched, so a section scrolled out of view raises the
     * AssertionError.
     */
    private int row(String section) {
        for (int i = 0; i < lvw.getChildCount(); i++)
            if (((TextView) lvw.getChildAt(i).findViewById(R.id.sec_cap)).getText().toString().equals(section))
                return i;
        throw new AssertionError("no section " + section);
    }

    /** Swipes left on a section's bar and taps one of its buttons. */
    private void bar(String section, int button) {
        int r = row(section);
        Ui.swipe(lvw, Ui.rowY(lvw, r) - 5, false);
        View bar = lvw.getChildAt(r).findViewById(R.id.llSecPult);
        // The bar must be visible after the swipe; otherwise the click below would land on a
        // hidden button.
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.findViewById(button).performClick();
        Ui.idle();
    }

    private RecyclerView strip(String section) {
        return Ui.strip(lvw.getChildAt(row(section)), R.id.recyc_vw);
    }

    /**
     * PNG at quality 100 is lossless, so the decoded size and color match what was asked for.
     */
    private static byte[] png(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static Bitmap stored(TDbImg img) {
        return BitmapFactory.decodeByteArray(img.ico, 0, img.ico.length);
    }

    @Test
    public void sectionsAreAddedRefusedRenamedAndDeletedMovingPicturesToUnsorted() {
        open();
        newSection("Trips");
        newSection("cats");
        // Unsorted comes first, then cats before Trips even though 'T' precedes 'c' in character
        // codes, so sections sort without regard to case.
        assertEquals("Unsorted|cats|Trips|", Ui.texts(lvw, R.id.sec_cap));
        newSection("CATS");
        // CATS differs from cats only in case, yet it is refused with a toast and the stored count
        // stays at 2. Unsorted is not counted among the stored sections.
        assertEquals("SECTION EXISTS: CATS", ShadowToast.getTextOfLatestToast());
        assertEquals(2, DbrTools.dbs_getSecList().size());

        bar("Trips", R.id.btn_edit);
        Ui.typeAndOk(main, "GlrDlg_edit", R.id.edVal, "Dogs");
        assertEquals("Unsorted|cats|Dogs|", Ui.texts(lvw, R.id.sec_cap));

        // The stored order of the two sections is not relied on, so the rid for cats is chosen by
        // caption.
        String cats = DbrTools.dbs_getSecList().get(0).Cap().equals("cats")
                ? DbrTools.dbs_getSecList().get(0).Rid() : DbrTools.dbs_getSecList().get(1).Rid();
        String pic = dbs.img_addRec(new TDbImg("", cats, "Tom", 0, png(8, 8, 0xFF00FF00)));
        // Letters a to t add twenty sections. The dialog is closed and opened again so the list
        // reloads with them and with Tom.
        for (char c = 'a'; c < 'u'; c++) dbs.sec_addRec(new TDbSec("", 1, "Zone " + c));
        glr.dismiss();
        Ui.idle();
        open();
        bar("cats", R.id.btn_del);
        assertTrue(Ui.popup().isShowing());
        Ui.yes();
        // Only the start of the list is checked, because the rows after it are not all fixed here.
        assertTrue(Ui.texts(lvw, R.id.sec_cap).startsWith("Unsorted|Dogs|Zone a|"));
        // Deleting cats moves Tom to Unsorted: its Sec becomes "" and the Unsorted strip holds one
        // picture.
        assertEquals("", dbs.img_getRec(pic).Sec());
        assertEquals(1, strip("Unsorted").getAdapter().getItemCount());

        for (String section : new String[] {"Zone c", "Unsorted"})
            assertEquals(section, Ui.goToGroup(main, glr, section));
    }

    @Test
    public void picturesComeFromTheGalleryThroughTheCropAndFromTheCamera() throws Exception {
        dbs.sec_addRec(new TDbSec("", 1, "Home"));
        open();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        bar("Home", R.id.btn_img);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri small = Uri.parse("content://media/external/images/media/77");
        shadowOf(resolver).registerInputStream(small, new ByteArrayInputStream(png(300, 200, 0xFFFF0000)));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(small));
        Ui.idle();
        assertEquals(1, DbrTools.dbs_getImgList().size());
        Bitmap first = stored(DbrTools.dbs_getImgList().get(0));
        // The longer side is scaled to 128 and the other kept in proportion: 200 × 128 / 300 =
        // 85.3, stored as 85.
        assertEquals(128, first.getWidth());
        assertEquals(85, first.getHeight());
        assertEquals(1, strip("Home").getAdapter().getItemCount());

        bar("Home", R.id.btn_img);
        pick = shadowOf(main).getNextStartedActivityForResult();
        Uri large = Uri.parse("content://media/external/images/media/78");
        byte[] wide = png(800, 600, 0xFF0000FF);
        // The supplier hands out a fresh stream each time the large image is opened.
        shadowOf(resolver).registerInputStreamSupplier(large, () -> new ByteArrayInputStream(wide));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(large));
        Ui.idle();
        // The 800 by 600 picture is not stored yet. Instead, the app has started the crop activity
        // on the same uri.
        assertEquals(1, DbrTools.dbs_getImgList().size());
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(large, crop.intent.getData());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The done button is tapped only once the crop activity has set up its cropView field.
        Ui.await(() -> ReflectionHelpers.getField(cropper, "cropView") != null);
        cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
        Ui.await(cropper::isFinishing);
        File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertTrue(cropped.isFile());
        shadowOf(main).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Ui.idle();
        assertEquals(2, DbrTools.dbs_getImgList().size());
        // Once the crop result is handled, the picture is stored and the file given as
        // EXTRA_OUTPUT is gone.
        assertFalse(cropped.exists());

        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Shoot";
        // The camera feature and a resolvable capture activity are registered so the camera button
        // can start ACTION_IMAGE_CAPTURE.
        shadowOf(pm).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage permissions denied, each button asks for permission. Answering no leaves
        // the same request as the last one, so a refusal is not followed by a second request.
        for (int button : new int[] {R.id.btn_img, R.id.btn_cam}) {
            bar("Home", button);
            ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
            Ui.answerPermission(main, false);
            assertSame(asked, shadowOf(main).getLastRequestedPermission());
        }

        bar("Home", R.id.btn_cam);
        // Two grants are answered before the capture intent is started.
        Ui.answerPermission(main, true);
        Ui.answerPermission(main, true);
        ShadowActivity.IntentForResult shot = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The app chooses the output uri itself. The test registers content for that uri and
        // returns no data intent.
        Uri photo = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(resolver).registerInputStream(photo, new ByteArrayInputStream(png(100, 400, 0xFF00FF00)));
        shadowOf(main).receiveResult(shot.intent, Activity.RESULT_OK, null);
        Ui.idle();
        assertEquals(3, DbrTools.dbs_getImgList().size());

        // With camera method "1" the capture starts without EXTRA_OUTPUT. The test supplies the
        // picture as a new MediaStore image dated now, then returns an empty result.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("pref_cam_method", "1").commit();
        bar("Home", R.id.btn_cam);
        shot = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(null, shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        ContentValues taken = new ContentValues();
        taken.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        Uri newest = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, taken);
        shadowOf(resolver).registerInputStream(newest, new ByteArrayInputStream(png(64, 64, 0xFFFFFF00)));
        shadowOf(main).receiveResult(shot.intent, Activity.RESULT_OK, null);
        Ui.idle();
        assertEquals(4, DbrTools.dbs_getImgList().size());
        for (TDbImg img : DbrTools.dbs_getImgList()) {
            Bitmap b = stored(img);
            // All four stored pictures are at most 128 on their longer side and belong to Home,
            // the only stored section.
            assertTrue(Math.max(b.getWidth(), b.getHeight()) <= 128);
            assertEquals(DbrTools.dbs_getSecList().get(0).Rid(), img.Sec());
        }
        assertEquals(4, strip("Home").getAdapter().getItemCount());
    }

    @Test
    public void pictureActionsRenameMoveRotateAndDeleteWithTheBoardFollowing() {
        String home = dbs.sec_addRec(new TDbSec("", 1, "Home"));
        String pic = dbs.img_addRec(new TDbImg("", home, "Wide", 0, png(40, 20, 0xFFFF0000)));
        String bread = dbs.lse_addRec(new TDbLse("Bread"));
        String milk = dbs.lse_addRec(new TDbLse("Milk"));
        for (String item : new String[] {bread, milk}) {
            // Both items use the picture and sit on the board, so each change to the picture can
            // be checked on two board rows.
            dbs.lse_editImg(item, pic);
            dbs.mtb_addRec(item);
        }
        open();
        ListView board = main.findViewById(R.id.lvw);

        Ui.longPress(strip("Home").getChildAt(0), 5, 5);
        Ui.pick(Ui.shown(main, DmnuDlg.class), "Rename");
        Ui.typeAndOk(main, "GlrDlg_edit", R.id.edVal, "Flag");
        assertEquals("Flag", dbs.img_getRec(pic).Cap());
        assertTrue(((TextView) strip("Home").getChildAt(0).findViewById(R.id.gcap)).getText().toString().endsWith("Flag"));

        Ui.longPress(strip("Home").getChildAt(0), 5, 5);
        Ui.pick(Ui.shown(main, DmnuDlg.class), "Rotate right");
        // Rotating right swaps the stored sides: 40 by 20 becomes 20 by 40.
        assertEquals(20, stored(dbs.img_getRec(pic)).getWidth());
        assertEquals(40, stored(dbs.img_getRec(pic)).getHeight());
        for (int row = 0; row < 2; row++) {
            ImageView boardIcon = board.getAdapter().getView(row, null, board).findViewById(R.id.item_ico);
            // Both board icons are now taller than wide, so the board shows the rotated bytes.
            assertTrue(boardIcon.getDrawable().getIntrinsicHeight() > boardIcon.getDrawable().getIntrinsicWidth());
        }

        Ui.longPress(strip("Home").getChildAt(0), 5, 5);
        Ui.pick(Ui.shown(main, DmnuDlg.class), "Move to");
        Ui.pick(Ui.shown(main, DmnuDlg.class), "Unsorted");
        // Moving the picture to Unsorted stores "" as its Sec.
        assertEquals("", dbs.img_getRec(pic).Sec());
        assertEquals(0, strip("Home").getAdapter().getItemCount());
        assertEquals(1, strip("Unsorted").getAdapter().getItemCount());

        Ui.longPress(strip("Unsorted").getChildAt(0), 5, 5);
        Ui.pick(Ui.shown(main, DmnuDlg.class), "Delete");
        Ui.yes();
        assertEquals(0, DbrTools.dbs_getImgList().size());
        // Deleting the picture clears Img on the items that used it, and their board icons become
        // square.
        assertEquals("", dbs.lse_getDbRec(bread).Img());
        assertEquals(0, strip("Unsorted").getAdapter().getItemCount());
        for (int row = 0; row < 2; row++) {
            ImageView boardIcon = board.getAdapter().getView(row, null, board).findViewById(R.id.item_ico);
            assertEquals(boardIcon.getDrawable().getIntrinsicHeight(), boardIcon.getDrawable().getIntrinsicWidth());
        }
    }
}
