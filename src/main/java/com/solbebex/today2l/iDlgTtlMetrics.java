/*
 * Reads dialog title sizes and margins from a new DlgTtlMetrics on every call. Values are returned
 * raw in dp or sp, or converted to device pixels through AppMetrics. setCommonDlgTitleParams and
 * setEqualDlgTitleParams apply these values to a title row made of an icon button, a caption and a
 * dot button. The layout params of those views must be LinearLayout.LayoutParams, because each
 * method casts them.
 */
package com.solbebex.today2l;

import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

class iDlgTtlMetrics
{
    // all_sz: [0] font size, [1] icon size, [2] dot size
    public static int fnt_sp(){
        DlgTtlMetrics mtr = new DlgTtlMetrics();
        return mtr.all_sz[0];
    }
    public static int ico_szDP(){
        DlgTtlMetrics mtr = new DlgTtlMetrics();
        return mtr.all_sz[1];
    }
    public static int ico_szMPX(){
        DlgTtlMetrics mtr = new DlgTtlMetrics();
        return AppMetrics.px_forDevice(mtr.all_sz[1]);
    }
    public static int dot_szDP(){
        DlgTtlMetrics mtr = new DlgTtlMetrics();
        return mtr.all_sz[2];
    }
    public static int dot_szMPX(){
        DlgTtlMetrics mtr = new DlgTtlMetrics();
        return AppMetrics.px_forDevice(mtr.all_sz[2]);
    }

    /**
     * The DP variants return the metrics object's own Rect, unconverted.
     */
    public static Rect txt_mrDP() {
        DlgTtlMetrics mtr = new DlgTtlMetrics();
        return mtr.txt_mr;
    }
    public static Rect ico_mrDP() {
        DlgTtlMetrics mtr = new DlgTtlMetrics();
        return mtr.ico_mr;
    }
    public static Rect dot_mrDP() {
        DlgTtlMetrics mtr = new DlgTtlMetrics();
        return mtr.dot_mr;
    }

    /**
     * The MPX variants convert each dp margin rectangle to device pixels with dpRect_toMpxRectDC.
     */
    public static Rect txt_mrMPX() {
        DlgTtlMetrics mtr = new DlgTtlMetrics();
        return AppMetrics.dpRect_toMpxRectDC(mtr.txt_mr);
    }
    public static Rect ico_mrMPX() {
        DlgTtlMetrics mtr = new DlgTtlMetrics();
        return AppMetrics.dpRect_toMpxRectDC(mtr.ico_mr);
    }
    public static Rect dot_mrMPX() {
        DlgTtlMetrics mtr = new DlgTtlMetrics();
        return AppMetrics.dpRect_toMpxRectDC(mtr.dot_mr);
    }

    /**
     * Any of the three views may be null and is then skipped. Each view present gets its margins
     * re-applied through setLayoutParams.
     */
    public static void setCommonDlgTitleParams(ImageButton ico_btn, TextView capt, ImageButton dot_btn)
    {
        LinearLayout.LayoutParams pr;
        if (ico_btn != null)
        {
            pr = (LinearLayout.LayoutParams)ico_btn.getLayoutParams();
            Rect mr = iDlgTtlMetrics.ico_mrMPX();
            pr.setMargins(mr.left, mr.top, mr.right, mr.bottom);
            ico_btn.setLayoutParams(pr);
        }
        if (capt != null)
        {
            capt.setTextSize(TypedValue.COMPLEX_UNIT_SP, iDlgTtlMetrics.fnt_sp());
            pr = (LinearLayout.LayoutParams)capt.getLayoutParams();
            Rect mr = iDlgTtlMetrics.txt_mrMPX();
            // When an icon is present the caption's left margin is 0, so only the icon's margins
            // space the two apart.
            if (ico_btn != null)
                pr.setMargins(0, mr.top, mr.right, mr.bottom);
            else
                pr.setMargins(mr.left, mr.top, mr.right, mr.bottom);
            capt.setLayoutParams(pr);
        }
        if (dot_btn != null)
        {
            pr = (LinearLayout.LayoutParams)dot_btn.getLayoutParams();
            Rect mr = iDlgTtlMetrics.dot_mrMPX();
            pr.setMargins(mr.left, mr.top, mr.right, mr.bottom);
            dot_btn.setLayoutParams(pr);
        }
    }

    /**
     * Needs all three views. If any is null it falls back to setCommonDlgTitleParams.
     */
    public static void setEqualDlgTitleParams(ImageButton ico_btn, TextView capt, ImageButton dot_btn)
    {
        if(ico_btn==null || capt==null || dot_btn==null)
            setCommonDlgTitleParams(ico_btn, capt, dot_btn);
        else{
            capt.setTextSize(TypedValue.COMPLEX_UNIT_SP, iDlgTtlMetrics.fnt_sp());
            LinearLayout.LayoutParams pr = (LinearLayout.LayoutParams)capt.getLayoutParams();
            Rect mr = iDlgTtlMetrics.txt_mrMPX();
            pr.setMargins(0, mr.top, mr.right, mr.bottom);
            capt.setLayoutParams(pr);

            pr = (LinearLayout.LayoutParams)ico_btn.getLayoutParams();
            // mr now holds the icon margins and is reused unchanged for the dot button below.
            mr = iDlgTtlMetrics.ico_mrMPX();
            pr.setMargins(mr.left, mr.top, mr.right, mr.bottom);
            ico_btn.setLayoutParams(pr);

            // dot button uses the same margins as the icon button
            pr = (LinearLayout.LayoutParams)dot_btn.getLayoutParams();
            pr.setMargins(mr.left, mr.top, mr.right, mr.bottom);
            // Unlike the common variant, the dot button is also centred vertically here.
            pr.gravity = Gravity.CENTER_VERTICAL;
            dot_btn.setLayoutParams(pr);
        }
    }

}
