/*
 * Shows a title and an HTML body in a dialog, each text view sized from the font sizes stored in
 * main_set. A two-finger pinch on either view steps that view's size through the short font-size
 * array via TextViewTouch. The size it reaches is written to preferences when one finger lifts.
 * The volume keys step both sizes together through checkFontSz, which saves and applies each
 * change at once. newInstance packs the caption, body and tag into arguments for onViewCreated,
 * and onResume sizes the window by orientation.
 */
package com.solbebex.today2l;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TvwDlg extends DialogFragment {

    //******************************************************************************************************
    // newInstance
    //
    public static TvwDlg newInstance(TTvwDlgRec propData) {
        TvwDlg f = new TvwDlg();
        // With a null propData no arguments are attached; otherwise the keys dlg_cap, dlg_ant and
        // dlg_tag must match the keys onViewCreated reads. The tag is stored but not read in this
        // class.
        if (propData != null) {
            Bundle args = new Bundle();
            args.putString("dlg_cap", propData.cap);
            args.putString("dlg_ant", propData.ant);
            args.putString("dlg_tag", propData.tag);
            f.setArguments(args);
        }
        return f;
    }

    //******************************************************************************************************
    // onCreate - Fragment event
    //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //******************************************************************************************************
    // onSaveInstanceState - Fragment event
    //
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    //******************************************************************************************************
    // onCreateView - Fragment event
    //
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //remove dialog title from window layout
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Inflated without attaching to container; the dialog attaches the returned view itself.
        View view = inflater.inflate(R.layout.dlg_tvw, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        Bundle args = getArguments();

        //set title text
        TextView lblTitle = (TextView) v.findViewById(R.id.lblTitle);
        // Html.fromHtml turns markup in the caption into styled text; the default empty string
        // covers a missing key.
        lblTitle.setText(Html.fromHtml(args.getString("dlg_cap", "")));

        //set font size dynamically
        int fntSz = main_set.getTvwTtlFntSz();
        // The stored size is applied in sp, so it also scales with the system font-size setting.
        lblTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fntSz);

        //set title margins
        LinearLayout.LayoutParams txt_prm = (LinearLayout.LayoutParams)lblTitle.getLayoutParams();
        // The cast requires the title's parent to be a LinearLayout. The iDlgTtlMetrics margins
        // are set on the existing params, and setting the params again makes the view request a
        // new layout.
        Rect mr = iDlgTtlMetrics.txt_mrMPX();
        txt_prm.setMargins(mr.left, mr.top, mr.right, mr.bottom);
        lblTitle.setLayoutParams(txt_prm);

        //set touch listener to handle font change when zoom occurs
        lblTitle.setOnTouchListener(new AppSwipeTouchListener(getContext()) {
            // saved font size and array of available fonts
            TextViewTouchRes tvtRes = new TextViewTouchRes(0, null);
            // Each anonymous listener owns its own state and font list, so pinches on the title
            // and the body share neither a distance nor a pending size.
            ArrayList<Integer> fsz_list = AppPrefs.fszArr_asIntList(R.array.short_arr_fnt_sz);

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int pointersCount = event.getPointerCount();

                //only for 2 or more pointers
                if (pointersCount > 1) {

                    //only two pointers are supported
                    if (pointersCount == 2) {
                        // When one of two fingers lifts, ACTION_POINTER_UP still counts both
                        // pointers, so it arrives here; the last finger lifting has a count of one
                        // and goes to the else branch.
                        switch (event.getActionMasked()) {
                            case MotionEvent.ACTION_POINTER_UP:
                                // Clearing dx makes the next pinch measure from its own first
                                // distance, not from this pinch's last one.
                                tvtRes.dx = null;
                                // Writes only when this pinch set a size that differs from the
                                // stored title size. For example, a pinch from 16 to 18 saves 18,
                                // while a pinch that set nothing leaves fntSz at 0 and saves
                                // nothing.
                                if ((tvtRes.fntSz > 0) && (main_set.getTvwTtlFntSz() != tvtRes.fntSz)) {
                                    AppPrefs.prefs_saveStrVal("pref_tvw_title_fnt_sz", Integer.toString(tvtRes.fntSz));
                                }
                                // The next gesture saves only what it changes itself.
                                tvtRes.fntSz = 0;
                                break;

                            // Each two-finger move goes to ProcessDTouch, which steps the size
                            // once the finger spacing has changed by at least 10 units after
                            // dividing by scaledDensity; at scale 2 that is 20 px.
                            case MotionEvent.ACTION_MOVE:
                                TextViewTouch tvwt = new TextViewTouch();
                                tvwt.ProcessDTouch(event, lblTitle, tvtRes, fsz_list);
                                break;
                        }
                    }

                    //return true so SwipeListener will not be fired
                    return true;
                } else {
                    //here we have only one pointer - let standard call in parent handle event
                    return super.onTouch(v, event);
                }
            }
        });


        //set body text
        TextView tvw_ant = (TextView) v.findViewById(R.id.tvw_ant);
        tvw_ant.setText(Html.fromHtml(args.getString("dlg_ant", "")));
        tvw_ant.setTextSize(TypedValue.COMPLEX_UNIT_SP, main_set.getTvwTextFntSz());

        //set touch listener to handle font change when zoom occurs
        tvw_ant.setOnTouchListener(new AppSwipeTouchListener(getContext()) {
            // saved font size and array of available fonts
            TextViewTouchRes tvtRes = new TextViewTouchRes(0, null);
            ArrayList<Integer> fsz_list = AppPrefs.fszArr_asIntList(R.array.short_arr_fnt_sz);

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int pointersCount = event.getPointerCount();

                //only for 2 or more pointers
                if (pointersCount > 1) {

                    //only two pointers are supported
                    if (pointersCount == 2) {
                        switch (event.getActionMasked()) {
                            case MotionEvent.ACTION_POINTER_UP:
                                tvtRes.dx = null;
                                // Same rule as the title listener, but compared against the body's
                                // stored size and saved under the body's own key.
                                if ((tvtRes.fntSz > 0) && (main_set.getTvwTextFntSz() != tvtRes.fntSz)) {
                                    AppPrefs.prefs_saveStrVal("pref_tvw_text_fnt_sz", Integer.toString(tvtRes.fntSz));
                                }
                                tvtRes.fntSz = 0;
                                break;

                            case MotionEvent.ACTION_MOVE:
                                // A fresh TextViewTouch per event is enough, because it holds no
                                // fields and all pinch state lives in tvtRes.
                                new TextViewTouch().ProcessDTouch(event, tvw_ant, tvtRes, fsz_list);
                                break;
                        }
                    }

                    //return true so SwipeListener will not be fired
                    return true;
                } else {
                    //here we have only one pointer - let standard call in parent handle event
                    return super.onTouch(v, event);
                }
            }
        });

        // Volume up and down step both sizes through checkFontSz, acting only on ACTION_DOWN so
        // one press steps once. Both down and up return true, consuming the key so it does not
        // also change the volume.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            checkFontSz(1);
                        }
                        return true;

                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            checkFontSz(-1);
                        }
                        return true;

                    default:
                        // Other keys return false and get the dialog's normal handling, such as
                        // Back.
                        return false;
                }
            }
        });
    }

    //******************************************************************************************************
    // onResume - Fragment event
    //
    @Override
    public void onResume() {
        // Sets the window size on every resume, before the superclass call: full width and height
        // in portrait, 80 percent of the width at full height in landscape. For example, a 2000 px
        // wide landscape screen gives a 1600 px window.
        Window window = this.getDialog().getWindow();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int dt = AppMetrics.deviceType();
        if ((dt == AppConf.DEV_TAB7) || (dt == AppConf.DEV_TAB10)) {
            // Orientation is judged from the pixel sizes, so a square screen takes the landscape
            // branch.
            if (metrics.widthPixels < metrics.heightPixels) { //portrait
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else { //landscape
                window.setLayout((int)((double)metrics.widthPixels*0.8), ViewGroup.LayoutParams.MATCH_PARENT);
            }
        } else {
            if (metrics.widthPixels < metrics.heightPixels) { //portrait
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else { //landscape
                window.setLayout((int)((double)metrics.widthPixels*0.8), ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
        super.onResume();
    }

    //******************************************************************************************************
    // checkFontSz
    //
    public void checkFontSz(int p) {
        //check font for header
        int fntSz = main_set.getTvwTtlFntSz();
        // p is the direction from the key handler, 1 for volume up and -1 for volume down;
        // together with the stored size it picks the next size from the array.
        int nextFntSz = AppPrefs.nearestPrefFontSzFromArr(R.array.short_arr_fnt_sz, p, fntSz);
        // Only a changed size is saved and applied to the title view, so a step that returns the
        // same size touches nothing.
        if (fntSz != nextFntSz) {
            AppPrefs.prefs_saveStrVal("pref_tvw_title_fnt_sz", Integer.toString(nextFntSz));
            ((TextView) getView().findViewById(R.id.lblTitle)).setTextSize(TypedValue.COMPLEX_UNIT_SP, nextFntSz);
        }

        //check font for text
        fntSz = main_set.getTvwTextFntSz();
        // The body size is stepped on its own, so after a step the title and body can sit at
        // different sizes.
        nextFntSz = AppPrefs.nearestPrefFontSzFromArr(R.array.short_arr_fnt_sz, p, fntSz);
        if (fntSz != nextFntSz) {
            AppPrefs.prefs_saveStrVal("pref_tvw_text_fnt_sz", Integer.toString(nextFntSz));
            ((TextView) getView().findViewById(R.id.tvw_ant)).setTextSize(TypedValue.COMPLEX_UNIT_SP, nextFntSz);
        }
    }
}
