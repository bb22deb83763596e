/*
 * Checks, under Robolectric, that every drawable name the screens use resolves through AppGraph
 * and that chosen text colours are readable. One test walks two name lists built from
 * space-separated strings: icons must load as bitmaps and scale to a positive width, backgrounds
 * only need to load. The other feeds colour pairs through contrast() and requires a ratio of at
 * least 4.5 for each.
 */
package com.solbebex.today2l;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The screens load their art by name: each name must resolve, the icons and the app's mipmap as
 * bitmaps. Their text colours read on their backgrounds.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * Names are joined with single spaces and split on each space, so every piece must be an exact
     * resource name.
     */
    private static final String[] ICONS = ("about_48 add_96 add_grp_64 att_64 back_64 backup_64"
            + " bookmark_add_64 bookmark_del_64 bookmark_lst_64 btn_back_120 btn_key_120 bullet_blu_96"
            + " bullet_yel_96 camera_64 collapse_64 color_64 dmnu_profile_64 dots_96 edit_sec_64"
            + " edit_text_64 eraser_64 expand_64 fclose_64 fileman_64 fman_ph_64 fman_sd_64"
            + " folder_new_64 folder_new_64_dis folder_up_64 go_64 home_64 home_del_64 image_menu_96"
            + " imagebtn_64 important_64 jump_64 lines_menu_w_32 lines_menu_w_64 listitem_88"
            + " lmenu_top_256_128 moveto_64 msn_96 mtb_96 mtc_96 new_mtc_64 ok_64 ok_round_66"
            + " ok_round_66_dis open_pan_64 page_bk_96 page_bk_96_dis page_fw_96 page_fw_96_dis"
            + " pg_child_64 pictures_96 pvw_64 qu_64 questions_128 refresh_64 rename_64 restore_64"
            + " rotl_64 rotr_64 scr_rot_64 select_all_64 service_64 settings_96 to_bot_48 to_top_48"
            + " trash_64 trash_ex_64 web_page_64").split(" ");

    /**
     * Backgrounds are only checked for loading, so any drawable type, such as a gradient, passes.
     */
    private static final String[] BACKGROUNDS = ("grad_li_act grad_li_sel grad_web_btns grad_sb_blue"
            + " grad_sb_red grad_sb_brown grad_sb_green grad_sb_gray lvwbar_act").split(" ");

    @Test
    public void everyNamedDrawableLoadsAndIconsAreBitmaps() {
        for (String name : ICONS) {
            // The name is the assertion message, so a failure reports which icon did not come back
            // as a BitmapDrawable.
            assertTrue(name, AppGraph.getDrawable(name) instanceof BitmapDrawable);
            // Scaling to 32 must still yield a drawable with a positive intrinsic width.
            assertTrue(name, AppGraph.getScaleDrawable(name, 32).getIntrinsicWidth() > 0);
        }
        for (String name : BACKGROUNDS) {
            assertTrue(name, AppGraph.getDrawable(name) != null);
        }
        assertTrue(AppGraph.getMaxMipmapBitmap("today2l").getWidth() > 0);
        // The colour is opaque ARGB, so the resource must hold full alpha as well as this exact
        // RGB value.
        assertEquals(0xFFFFFAFA, AppColor.getColorFromRes("snow"));
    }

    /** The contrast ratio of two colours, as the guidelines for readable text count it. */
    private static double contrast(int a, int b) {
        // Adding 0.05 to each luminance keeps the divisor above zero for pure black; white on
        // black gives 1.05 / 0.05 = 21, the highest ratio possible.
        double la = Color.luminance(a) + 0.05, lb = Color.luminance(b) + 0.05;
        return Math.max(la, lb) / Math.min(la, lb);
    }

    @Test
    public void menuTitlesAndSectionHeadersReadOnTheirBackgrounds() {
        assertTrue(contrast(AppColor.getColorFromRes("gray_title_cyan"), AppColor.getColorFromRes("cornflower_back_dark")) >= 4.5);
        // Each layout's sec_cap view must have a plain ColorDrawable background, or the cast below
        // throws.
        for (int layout : new int[] {R.layout.glr_item, R.layout.mtc_item, R.layout.cimg_item}) {
            TextView header = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(layout, null)
                    .findViewById(R.id.sec_cap);
            assertTrue(contrast(header.getCurrentTextColor(), ((ColorDrawable) header.getBackground()).getColor()) >= 4.5);
        }
    }
}
