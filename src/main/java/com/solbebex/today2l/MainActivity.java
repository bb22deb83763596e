package com.solbebex.today2l;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

/**
 * Each dialog this screen opens reports its result through one of these listener callbacks; the
 * activity then routes the result by its ID, sometimes on to another dialog fragment that is still
 * open, such as GlrDlg or LseDlg.
 */
public class MainActivity extends AppCompatActivity implements DmnuDlg.OnCompleteListener,
        EdDlg.OnCompleteListener, YnPop.OnCompleteListener, CImgDlg.OnCompleteListener,
        CLseDlg.OnCompleteListener, NoteDlg.OnCompleteListener, FmanDlg.OnCompleteListener,
        BrDlg.OnCompleteListener, AbtDlg.OnCompleteListener, BClrDlg.OnCompleteListener
{
    /**
     * Filled by check_mon_day_dow at start and again when the clock label reads midnight.
     */
    private TextView lblDow, lblDay, lblMon;
    /**
     * Picture popup opened by a tap on a list item's icon; it is kept here so the next tap on the
     * list tab, or Back, can dismiss it before anything else happens.
     */
    private ImgPop imgPop;
    /**
     * Rows of the active tab only. load_data replaces the whole list from storage, and the add,
     * edit and delete methods patch it in place; LvwAdapter picks a row layout by testing mtbRec,
     * then msnRec, then mtcRec for null.
     */
    private ArrayList<TMainLvwRec> lvwData;
    /**
     * Created once in load_data and kept for the life of the activity; it reads the lvwData field
     * on each call, so reassigning that field needs only a notifyDataSetChanged.
     */
    private LvwAdapter lvwAdapter;
    /**
     * Looked up and given its gesture listener on the first load_data call; null before that,
     * which the pult helpers check for.
     */
    private ListView lvw;
    /**
     * Preference key, stored under this class's simple name, holding the active tab index 0..2;
     * keeping it in preferences makes the chosen tab survive a restart.
     */
    public static final String PREFS_LVWBAR_CIND = "LvwBarCInd";
    /**
     * Set in onCreateOptionsMenu; null until then, so lvwBar_update skips changing the first menu
     * item's icon while it is null.
     */
    private Menu mainmenu;
    /**
     * Only one waiting toast is kept, so a new one cancels the previous one.
     */
    private Toast waitToast;
    /**
     * RID of the card that was just added, edited, recolored or moved. LvwAdapter.getView scrolls
     * that card's group strip to it and then clears the field; each card operation, and a tab
     * change, clears it first so a stale RID is not scrolled to.
     */
    private String processed_mtc_card = "";

    /**
     * Tab indices, used as the stored PREFS_LVWBAR_CIND value, as the argument of lvwBar_btnClick
     * and as the range check in lvwBar_setActive.
     */
    private static final int TAB_MTB = 0;
    private static final int TAB_MSN = 1;
    private static final int TAB_MTC = 2;

    /**
     * Side-menu item IDs. They come back as base_rec.ID in onCompleteDmnuDlg and share its switch
     * with the AppConf action IDs, so a value equal to one of those would not compile there;
     * SYS_SETTINGS is also the request code of the settings activity.
     */
    private static final int SYS_TEST = 1999;
    private static final int SYS_SERVICE = 1160;
    private static final int SYS_PICTURES = 1145;
    private static final int SYS_LISTITEMS = 1150;
    private static final int SYS_SETTINGS = 1140;
    private static final int SYS_BACKUP = 1161;
    private static final int SYS_RESTORE = 1162;
    private static final int SYS_SCRROT = 1163;
    private static final int SYS_ABOUT = 1170;
    private static final int SYS_QSTART = 1171;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //Toolbar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The navigation icon is the home button that onOptionsItemSelected turns into the side
        // menu.
        toolbar.setNavigationIcon(AppGraph.getDrawable("lines_menu_w_32"));
        String s = getString(R.string.app_name);
        // Colours the first five characters of the app name white and the rest light blue; this
        // assumes app_name has at least five characters, since substring throws for a shorter one.
        toolbar.setTitle(Html.fromHtml("<font color='white'>"+s.substring(0,5)+"</font><font color='#7FC1FC'>"+
                                             s.substring(5)+"</font>"));
        setSupportActionBar(toolbar);
        TextView lblTime  = (TextView)findViewById(R.id.lblTime);
        lblDay = (TextView)findViewById(R.id.lblDay);
        lblMon = (TextView)findViewById(R.id.lblMon);
        lblDow = (TextView)findViewById(R.id.lblDow);
        // Fills the date labels once at start; after that only the midnight check in the watcher
        // below refreshes them.
        check_mon_day_dow();
        // refresh the date labels when the clock passes midnight
        lblTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Only a trimmed text of exactly "00:00" triggers the refresh, so it fires once
                // when the minute turns over to midnight and not on any other change of the clock
                // label.
                if (s.toString().trim().equalsIgnoreCase("00:00"))
                    check_mon_day_dow();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        // Order matters: the clock panel is sized first, then the tab buttons are built and the
        // saved tab is highlighted, and only then are that tab's rows loaded; the menu icon is
        // fixed later by onCreateOptionsMenu, since the menu does not exist yet.
        check_clockVisualize();
        lvwBar_prepare();
        lvwBar_update();
        load_data();
    }

    /**
     * Shows or hides the calendar panel and applies the font sizes from main_set; runs at start
     * and again after the settings screen returns in onActivityResult.
     */
    private void check_clockVisualize() {
        findViewById(R.id.llayCal).setVisibility(main_set.showClockPanel() ? View.VISIBLE : View.GONE);
        // Day number and time share one size, month and weekday share another, so the two rows of
        // the panel scale separately.
        int sp_size = main_set.getDayClkFntSz();
        ((TextView)findViewById(R.id.lblDay)).setTextSize(TypedValue.COMPLEX_UNIT_SP, sp_size);
        ((TextView)findViewById(R.id.lblTime)).setTextSize(TypedValue.COMPLEX_UNIT_SP, sp_size);
        sp_size = main_set.getDowMonFntSz();
        ((TextView)findViewById(R.id.lblMon)).setTextSize(TypedValue.COMPLEX_UNIT_SP, sp_size);
        ((TextView)findViewById(R.id.lblDow)).setTextSize(TypedValue.COMPLEX_UNIT_SP, sp_size);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * SimpleDateFormat uses the default locale, so month and weekday abbreviations follow the
     * device language and are then upper-cased; the day number background marks the day of the
     * week.
     */
    private void check_mon_day_dow() {
        Calendar calendar = Calendar.getInstance();
        Date dt = calendar.getTime();
        lblDay.setText(new SimpleDateFormat("dd").format(dt));
        lblMon.setText(new SimpleDateFormat("MMM").format(dt).toUpperCase());
        lblDow.setText(new SimpleDateFormat("EE").format(dt).toUpperCase());
        // The weekday label keeps one slate gray background whatever the day.
        lblDow.setBackgroundColor(AppColor.getColorByName(AppContext.getContext(), "slate_gray"));
        String bkg;
        // Example: on a Saturday lblDay gets indian_red, on a Friday steel_blue, and Monday to
        // Thursday all share darker_gray.
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                bkg = "chocolate";
                break;
            case Calendar.SATURDAY:
                bkg = "indian_red";
                break;
            case Calendar.FRIDAY:
                bkg = "steel_blue";
                break;
            default:
                bkg = "darker_gray";
                break;
        }
        lblDay.setBackgroundColor(AppColor.getColorByName(AppContext.getContext(),
                bkg));
    }

    private void hide_pbLoad() {
        findViewById(R.id.pbLoad).setVisibility(View.GONE);
    }

    private void show_pbLoad() {
        findViewById(R.id.pbLoad).setVisibility(View.VISIBLE);
    }

    /**
     * Builds the three tab buttons the same way: a scaled icon, a click handler passing the tab
     * index to lvwBar_btnClick, a touch listener that swaps the pressed background, and an HTML
     * label.
     */
    private void lvwBar_prepare() {
        ImageButton btn = (ImageButton)findViewById(R.id.btnLvwMtb);
        btn.setImageDrawable(AppGraph.getScaleDrawable("mtb_96", iMainMetrics.lvw_bar_btn_szMPX()));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lvwBar_btnClick(TAB_MTB);
            }
        });
        btn.setOnTouchListener(new ImageBackchgOnTouchListener(btn, "grad_web_btns"));
        TextView lbl = (TextView)findViewById(R.id.lblLvwMtb);
        lbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, iMainMetrics.lvw_bar_lblSP());
        lbl.setText(Html.fromHtml(getResources().getString(R.string.w_list)),
                TextView.BufferType.SPANNABLE);
        // One padding rectangle is computed once and reused for all three button containers.
        Rect pd = iMainMetrics.lvw_bar_pdMPX();
        findViewById(R.id.llayLvwMtb).setPadding(pd.left, pd.top, pd.right, pd.bottom);
        btn = (ImageButton)findViewById(R.id.btnLvwMsn);
        btn.setImageDrawable(AppGraph.getScaleDrawable("msn_96", iMainMetrics.lvw_bar_btn_szMPX()));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lvwBar_btnClick(TAB_MSN);
            }
        });
        btn.setOnTouchListener(new ImageBackchgOnTouchListener(btn, "grad_web_btns"));
        lbl = (TextView)findViewById(R.id.lblLvwMsn);
        lbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, iMainMetrics.lvw_bar_lblSP());
        lbl.setText(Html.fromHtml(getResources().getString(R.string.w_notes)),
                TextView.BufferType.SPANNABLE);
        findViewById(R.id.llayLvwMsn).setPadding(pd.left, pd.top, pd.right, pd.bottom);
        btn = (ImageButton)findViewById(R.id.btnLvwMtc);
        btn.setImageDrawable(AppGraph.getScaleDrawable("mtc_96", iMainMetrics.lvw_bar_btn_szMPX()));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lvwBar_btnClick(TAB_MTC);
            }
        });
        btn.setOnTouchListener(new ImageBackchgOnTouchListener(btn, "grad_web_btns"));
        lbl = (TextView)findViewById(R.id.lblLvwMtc);
        lbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, iMainMetrics.lvw_bar_lblSP());
        lbl.setText(Html.fromHtml(getResources().getString(R.string.w_cards)),
                TextView.BufferType.SPANNABLE);
        findViewById(R.id.llayLvwMtc).setPadding(pd.left, pd.top, pd.right, pd.bottom);
    }

    /**
     * Highlights the container of the stored tab and makes the other two transparent, then sets
     * the first menu item's icon: an add icon for the list and notes tabs, a dots icon for cards,
     * where mmNewBtnClick opens a popup instead of adding directly. A stored value outside 0..2
     * highlights nothing and leaves the icon unchanged.
     */
    private void lvwBar_update() {
        int cind = AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(), PREFS_LVWBAR_CIND);
        View v = findViewById(R.id.llayLvwMtb);
        if (cind == TAB_MTB)
            AppMisc.setViewBackground(v, "lvwbar_act");
        else
            v.setBackgroundResource(android.R.color.transparent);

        v = findViewById(R.id.llayLvwMsn);
        if (cind == TAB_MSN)
            AppMisc.setViewBackground(v, "lvwbar_act");
        else
            v.setBackgroundResource(android.R.color.transparent);

        v = findViewById(R.id.llayLvwMtc);
        if (cind == TAB_MTC)
            AppMisc.setViewBackground(v, "lvwbar_act");
        else
            v.setBackgroundResource(android.R.color.transparent);
        // Before onCreateOptionsMenu the menu is null; that method calls this again once the menu
        // exists.
        if (null != mainmenu) {
            switch (cind) {
                case TAB_MTB:
                case TAB_MSN:
                    mainmenu.getItem(0).
                            setIcon(AppGraph.getDrawable("add_96"));
                    break;
                case TAB_MTC:
                    mainmenu.getItem(0).
                            setIcon(AppGraph.getDrawable("dots_96"));
                    break;
            }
        }
    }

    /**
     * Saves and redraws only for an index in 0..2 that differs from the stored one; for example
     * ind=2 while 0 is stored saves 2, while ind=5 or a repeat of the current tab does nothing.
     */
    private void lvwBar_setActive(int ind) {
        if (ind >= TAB_MTB && ind <= TAB_MTC && ind != AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                PREFS_LVWBAR_CIND)) {
            AppPrefs.app_savePrefInt(MainActivity.class.getSimpleName(), PREFS_LVWBAR_CIND, ind);
            lvwBar_update();
        }
    }

    /**
     * Clicking the tab that is already active neither reloads nor redraws; only a change of tab
     * saves the new index and reloads the rows.
     */
    private void lvwBar_btnClick(int ind) {
        processed_mtc_card = "";
        if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(), PREFS_LVWBAR_CIND) != ind) {
            // The switch lets only the three known indices through; any other value keeps -1 and
            // nothing changes.
            int new_ind = -1;
            switch (ind) {
                case TAB_MTB:
                    new_ind = TAB_MTB;
                    break;
                case TAB_MSN:
                    new_ind = TAB_MSN;
                    break;
                case TAB_MTC:
                    new_ind = TAB_MTC;
                    break;
            }
            if (new_ind >= 0) {
                lvwBar_setActive(new_ind);
                load_data();
            }
        }
     }

    /**
     * The cleared list is replaced below by a fresh one from Dbs, so code holding the old list
     * reference sees it empty. When the stored tab is outside 0..2 the cleared empty list stays
     * and the no-data message shows.
     */
    private void load_data() {
        if (lvwData == null)
            lvwData = new ArrayList<>();
        else
            lvwData.clear();
        if (lvwAdapter == null)
            lvwAdapter = new LvwAdapter();
        if (lvw == null) {
            lvw = (ListView) findViewById(R.id.lvw);
            // The gesture listener is installed once, together with the ListView, and each handler
            // reads the active tab at gesture time, so the same gestures do different things on
            // each tab.
            lvw.setOnTouchListener(new AppSwipeTouchListener(this) {
                // True on the cards tab when the touch hits a group with no cards, or falls within
                // iGlrMetrics.sec_heightMPX() of the row's top.
                private boolean isOnSec(MotionEvent t_motionEvent) {
                    if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                            PREFS_LVWBAR_CIND) == TAB_MTC) {
                        // Returns -1 when the touch is not over a row, and the check below then
                        // treats it as off a header.
                        int pos = AppMisc.getLVRowPosFromME(lvw, t_motionEvent);
                        if (pos >= 0) {
                            if (lvwData.get(pos).mtcRec.rowCards.size() == 0)
                                return true;
                            int top = AppMisc.getLVRowTopFromME(lvw, t_motionEvent);
                            if (top >= 0) {
                                // h is the distance from the row's top edge to the touch; for a
                                // row top of 300 and a touch at y=340, h is 40, which counts as on
                                // the header when sec_heightMPX() is 40 or more.
                                float h = t_motionEvent.getY() - top;
                                if (h <= iGlrMetrics.sec_heightMPX())
                                    return true;
                            }
                        }
                    }
                    return false;
                }

                @Override
                public void onSwipeRight(MotionEvent t_motionEvent) {
                    int cind = AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                            PREFS_LVWBAR_CIND);
                    switch (cind) {
                        case TAB_MTB:
                            // On the list tab a right swipe deletes the item without asking;
                            // mtb_removeItem ignores a -1 position from a touch between rows.
                            mtb_removeItem(AppMisc.getLVRowPosFromME(lvw, t_motionEvent));
                            break;
                        case TAB_MSN:
                            msn_startDelete(AppMisc.getLVRowPosFromME(lvw, t_motionEvent));
                            break;
                        case TAB_MTC:
                            if (isOnSec(t_motionEvent))
                                mtc_secHidePults();
                            break;
                    }
                }

                @Override
                public void onSwipeLeft(MotionEvent t_motionEvent) {
                    if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                            PREFS_LVWBAR_CIND) == TAB_MTC) {
                        // A left swipe on a group header slides in that group's button strip;
                        // mtc_secShowPult hides any other strip first.
                        if (isOnSec(t_motionEvent))
                            mtc_secShowPult(AppMisc.getLVRowPosFromME(lvw, t_motionEvent));
                    }
                }

                @Override
                public boolean onDown(MotionEvent t_motionEvent) {
                    // Returning true claims the touch so that the later gesture callbacks of this
                    // listener are delivered.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent t_motionEvent) {
                    int cind = AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                            PREFS_LVWBAR_CIND);
                    switch (cind) {
                        case TAB_MTB:
                            // Long press opens the item's action menu on the list and notes tabs;
                            // on cards it only hides the button strips, since card menus come from
                            // the card views themselves.
                            mtb_startItemContext(AppMisc.getLVRowPosFromME(lvw, t_motionEvent));
                            break;
                        case TAB_MSN:
                            msn_startItemContext(AppMisc.getLVRowPosFromME(lvw, t_motionEvent));
                            break;
                        case TAB_MTC:
                            if (isOnSec(t_motionEvent))
                                mtc_secHidePults();
                            break;
                    }
                }

                @Override
                public void onDoubleTap(MotionEvent t_motionEvent) {
                    switch (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                            PREFS_LVWBAR_CIND)) {
                        case TAB_MTB:
                            break;
                        case TAB_MSN:
                            // msn_ridByPos returns an empty string for a touch off any row, which
                            // tvw_showMsnRec ignores after trimming.
                            msn_showTvw(msn_ridByPos(AppMisc.getLVRowPosFromME(lvw, t_motionEvent)));
                            break;
                    }
                }

                @Override
                public boolean onSingleTapUp(MotionEvent t_motionEvent) {
                    switch (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                            PREFS_LVWBAR_CIND)) {
                        case TAB_MTB:
                            // Any single tap on the list tab first closes the picture popup that
                            // is open, so two popups never stack.
                            if (null != imgPop) {
                                imgPop.dismiss();
                                imgPop = null;
                            }
                            // tap on the item icon shows the picture
                            if (t_motionEvent.getX() < iLseMetrics.ico_szMPX()) {
                                // Reached only when the tap's X lies within the icon width from
                                // the left edge; for an icon of 96 px, a tap at x=50 shows the
                                // picture and a tap at x=200 falls through to the break and is not
                                // consumed.
                                int pos = AppMisc.getLVRowPosFromME(lvw, t_motionEvent);
                                if (pos >= 0) {
                                    imgPop = new ImgPop(MainActivity.this,
                                            lvwData.get(pos).mtbRec.dbLse.Img(), false);
                                    imgPop.show(MainActivity.this.findViewById(R.id.lvw));
                                }
                                // The tap in the icon column is consumed even when it hit no row.
                                return true;
                            }
                            break;
                        case TAB_MTC:
                            // On the cards tab any single tap hides the button strips and is
                            // consumed.
                            mtc_secHidePults();
                            return true;
                    }
                    return false;
                }
            });
        }
        // The adapter is attached only once; later loads just notify it.
        if (lvw.getAdapter() == null)
            lvw.setAdapter(lvwAdapter);
        // Each tab gets a fresh list object from its own Dbs query.
        switch (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(), PREFS_LVWBAR_CIND)) {
            case TAB_MTB:
                lvwData = new Dbs().mtb_getList();
                break;
            case TAB_MSN:
                lvwData = new Dbs().msn_getList();
                break;
            case TAB_MTC:
                lvwData = new Dbs().mtc_getList();
                break;
        }
        // Visibility is settled before the adapter is notified, so an empty result shows the
        // no-data message instead of an empty list.
        check_lvwElements();
        lvwAdapter.notifyDataSetChanged();
    }

    /**
     * Switches between the list and the no-data message by the row count; every path that adds or
     * removes rows calls it afterwards.
     */
    private void check_lvwElements() {
        TextView lblMsg = (TextView) findViewById(R.id.lblMsg);
        if (lvwData.size() > 0) {
            lblMsg.setVisibility(View.GONE);
            lvw.setVisibility(View.VISIBLE);
        } else {
            lvw.setVisibility(View.GONE);
            lblMsg.setText(getResources().getString(R.string.p_no_data));
            lblMsg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Back goes through onBackPressed so an open picture popup closes first. The volume keys
     * change the font size of the active tab instead of the volume; returning true consumes them,
     * and a held key repeats onKeyDown, each repeat stepping the size once more.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    checkFontSz(1);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    checkFontSz(-1);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The first Back closes the picture popup and only a later Back leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (null != imgPop) {
            imgPop.dismiss();
            imgPop = null;
        } else
            super.onBackPressed();
    }

    /**
     * Steps the title and text font sizes of the active tab one entry along
     * R.array.short_arr_fnt_sz in the direction of prior (+1 or -1), saves only the sizes that
     * change, and redraws only when something changed; prior 0 does nothing.
     */
    private void checkFontSz(final int prior) {
        if (prior != 0) {
            int ttl_sp, ttl_nsp, text_sp, text_nsp;
            switch (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(), PREFS_LVWBAR_CIND)) {
                case TAB_MTB:
                    ttl_sp = main_set.getListTtlFntSz();
                    text_sp = main_set.getListTextFntSz();
                    // nearestPrefFontSzFromArr chooses the neighbouring size in the array; the
                    // preferences keep these sizes as strings, hence Integer.toString on saving.
                    ttl_nsp = AppPrefs.nearestPrefFontSzFromArr(R.array.short_arr_fnt_sz, prior, ttl_sp);
                    text_nsp = AppPrefs.nearestPrefFontSzFromArr(R.array.short_arr_fnt_sz, prior, text_sp);
                    // At either end of the array the size does not move, so nothing is saved or
                    // redrawn; for example, with the title already at the largest size and the
                    // text not, a volume-up saves only the text size.
                    if (ttl_sp != ttl_nsp || text_sp != text_nsp) {
                        if (ttl_sp != ttl_nsp)
                            AppPrefs.prefs_saveStrVal("pref_list_title_fnt_sz", Integer.toString(ttl_nsp));
                        if (text_sp != text_nsp)
                            AppPrefs.prefs_saveStrVal("pref_list_text_fnt_sz", Integer.toString(text_nsp));
                        lvwAdapter.notifyDataSetChanged();
                    }
                    break;
                case TAB_MSN:
                    ttl_sp = main_set.getNotesTtlFntSz();
                    text_sp = main_set.getNotesTextFntSz();
                    ttl_nsp = AppPrefs.nearestPrefFontSzFromArr(R.array.short_arr_fnt_sz, prior, ttl_sp);
                    text_nsp = AppPrefs.nearestPrefFontSzFromArr(R.array.short_arr_fnt_sz, prior, text_sp);
                    if (ttl_sp != ttl_nsp || text_sp != text_nsp) {
                        if (ttl_sp != ttl_nsp)
                            AppPrefs.prefs_saveStrVal("pref_notes_title_fnt_sz", Integer.toString(ttl_nsp));
                        if (text_sp != text_nsp)
                            AppPrefs.prefs_saveStrVal("pref_notes_text_fnt_sz", Integer.toString(text_nsp));
                        lvwAdapter.notifyDataSetChanged();
                    }
                    break;
                case TAB_MTC:
                    ttl_sp = main_set.getCardsTtlFntSz();
                    text_sp = main_set.getCardsTextFntSz();
                    ttl_nsp = AppPrefs.nearestPrefFontSzFromArr(R.array.short_arr_fnt_sz, prior, ttl_sp);
                    text_nsp = AppPrefs.nearestPrefFontSzFromArr(R.array.short_arr_fnt_sz, prior, text_sp);
                    if (ttl_sp != ttl_nsp || text_sp != text_nsp) {
                        if (ttl_sp != ttl_nsp)
                            AppPrefs.prefs_saveStrVal("pref_cards_title_fnt_sz", Integer.toString(ttl_nsp));
                        if (text_sp != text_nsp)
                            AppPrefs.prefs_saveStrVal("pref_cards_text_fnt_sz", Integer.toString(text_nsp));
                        lvwAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    /**
     * Keeps the menu for lvwBar_update and calls it so the first item's icon matches the stored
     * tab as soon as the menu exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        mainmenu = menu;
        lvwBar_update();
        return true;
    }

    /**
     * The home button is the toolbar's navigation icon and opens the side menu; mm_new_item adds
     * to the active tab.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                mmLinesBtnClick();
                return true;
            case R.id.mm_new_item:
                mmNewBtnClick();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills the shared static Dmnu.dmnuData with the side-menu entries and shows it; init_dmnuData
     * must succeed before any entry is added, and the list's order is the menu's order.
     */
    private void mmLinesBtnClick() {
        mtc_secHidePults();
        if (Dmnu.init_dmnuData()) {
            Resources res = getResources();
            TDmnuHeader dmnu_head = new TDmnuHeader();
            dmnu_head.sid = "main_lines_menu";
            dmnu_head.profile.drawable = "lmenu_top_256_128";
            dmnu_head.profile.ppc = AppGraph.bitmapToPNGBytesAR(
                    AppGraph.getMaxMipmapBitmap("today2l"),
                    AppMetrics.px_forDevice(64));
            dmnu_head.behindPercent = 200;
            dmnu_head.gravityType = AppConf.MENU_GRAVITY_TL;
            dmnu_head.dialogProps = 1;
            TDmnuItem dmnuItem = new TDmnuItem();
            dmnuItem.ID = SYS_PICTURES;
            dmnuItem.caption = res.getString(R.string.w_pictures);
            dmnuItem.drawable = "pictures_96";
            Dmnu.dmnuData.add(dmnuItem);
            dmnuItem = new TDmnuItem();
            dmnuItem.ID = SYS_LISTITEMS;
            dmnuItem.caption = res.getString(R.string.p_list_items);
            dmnuItem.drawable = "listitem_88";
            Dmnu.dmnuData.add(dmnuItem);
            //delimiter
            dmnuItem = new TDmnuItem();
            dmnuItem.ID = SYS_SETTINGS;
            dmnuItem.caption = res.getString(R.string.w_settings);
            dmnuItem.drawable = "settings_96";
            dmnuItem.flg |= 4;
            Dmnu.dmnuData.add(dmnuItem);
            dmnuItem = new TDmnuItem();
            dmnuItem.ID = SYS_SERVICE;
            dmnuItem.caption = res.getString(R.string.w_service);
            dmnuItem.drawable = "service_64";
            Dmnu.dmnuData.add(dmnuItem);
            // Takes back the entry just added (the service entry) so the backup, restore and
            // rotation entries become its sub-items in itemList.
            dmnuItem = Dmnu.dmnuData.get(Dmnu.dmnuData.size() - 1);
            TDmnuItem subItem = new TDmnuItem();
            subItem.caption = res.getString(R.string.p_db_backup);
            subItem.drawable = "backup_64";
            subItem.ID = SYS_BACKUP;
            dmnuItem.itemList.add(subItem);
            subItem = new TDmnuItem();
            subItem.caption = res.getString(R.string.p_db_restore);
            subItem.drawable = "restore_64";
            subItem.ID = SYS_RESTORE;
            dmnuItem.itemList.add(subItem);
            //rotate
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                // Offered only when the requested orientation is not
                // SCREEN_ORIENTATION_UNSPECIFIED; choosing it calls AppMisc.enableScreenRotation
                // through SYS_SCRROT.
                subItem = new TDmnuItem();
                subItem.caption = res.getString(R.string.p_scr_rot_allow);
                subItem.drawable = "scr_rot_64";
                subItem.ID = SYS_SCRROT;
                dmnuItem.itemList.add(subItem);
            }
            //delimiter
            dmnuItem = new TDmnuItem();
            dmnuItem.ID = SYS_ABOUT;
            dmnuItem.caption = res.getString(R.string.w_about)+
                    " <i><font color='#708090'>Today</font><font color='#1652C0'>2L</font></i>";
            dmnuItem.drawable = "about_48";
            dmnuItem.flg |= 4;
            Dmnu.dmnuData.add(dmnuItem);
            //web items
            if (AppNet.internetAvail()) {
                // The quick-start entry is added only while the network is available, and
                // start_qstart checks again when it is chosen.
                dmnuItem = new TDmnuItem();
                dmnuItem.ID = SYS_QSTART;
                dmnuItem.caption = res.getString(R.string.p_quick_start);
                dmnuItem.drawable = "bookmark_add_64";
                dmnuItem.flg |= 4;
                Dmnu.dmnuData.add(dmnuItem);
            }
            //show popup
            if (Dmnu.dmnu_ready()) {
                // dmnu_ready gates the dialog, so an empty or unready menu shows nothing.
                show_dmnuDlg(dmnu_head);
            }
        }
    }

    /**
     * Shows the menu only when no DmnuDlg fragment with the class-name tag is present, so a quick
     * second press does not stack a second menu.
     */
    private void show_dmnuDlg(TDmnuHeader head_rec) {
        if (head_rec != null && Dmnu.dmnu_ready()) {
            String TAG = DmnuDlg.class.getSimpleName();
            if (getSupportFragmentManager().findFragmentByTag(TAG) == null)
                DmnuDlg.newInstance(head_rec).show(getSupportFragmentManager(), TAG);
        }
    }

    /**
     * Same as show_dmnuDlg under a chosen tag; a blank tag falls back to the class name, and an
     * existing fragment with the tag blocks a new one.
     */
    private void show_dmnuDlgByTag(TDmnuHeader head_rec, String TAG) {
        if (head_rec != null && Dmnu.dmnu_ready()) {
            TAG = TAG.trim();
            if (TAG.length() == 0)
                TAG = DmnuDlg.class.getSimpleName();
            if (getSupportFragmentManager().findFragmentByTag(TAG) == null)
                DmnuDlg.newInstance(head_rec).show(getSupportFragmentManager(), TAG);
        }
    }

    /**
     * Receives every choice from the menus built with Dmnu, whether side menu, item menus, move
     * and go-to lists or the backup chooser, and dispatches on base_rec.ID.
     */
    @Override
    public void onCompleteDmnuDlg(int result_code, TBaseDlgResultRec base_rec) {
        // DLG_RET_OK is the accept result in these dialog callbacks (YnPop confirms with
        // DLG_RET_YES, AbtDlg with DLG_RET_URL); any other result is ignored here.
        if (result_code == AppConf.DLG_RET_OK) {
            if (base_rec != null) {
                switch (base_rec.ID) {
                    // For chooser entries, ival 0 means tag holds a remembered file to use at
                    // once, while ival 1, set by br_buildChooserRec on the choose-file entry,
                    // opens the file dialog starting at tag.
                    case AppConf.ACTION_BACKUP_LOCAL:
                        if (base_rec.ival == 0)
                            br_prepareBackup(base_rec.tag);
                        else
                            br_chooseFile(base_rec.tag, AppConf.ACTION_BACKUP_LOCAL);
                        break;
                    case AppConf.ACTION_RESTORE_LOCAL:
                        if (base_rec.ival == 0)
                            br_prepareRestore(base_rec.tag);
                        else
                            br_chooseFile(base_rec.tag, AppConf.ACTION_RESTORE_LOCAL);
                        break;
                    // SYS_ IDs come from the side menu built in mmLinesBtnClick.
                    case SYS_TEST: start_test(); break;
                    case SYS_SETTINGS: start_settings(); break;
                    case SYS_PICTURES: showGlr(); break;
                    case SYS_LISTITEMS: showLse(); break;
                    case SYS_BACKUP: start_backup(); break;
                    case SYS_RESTORE: start_restore(); break;
                    // Re-allows screen rotation; the entry exists only while the orientation is
                    // fixed.
                    case SYS_SCRROT: AppMisc.enableScreenRotation(MainActivity.this, true); break;
                    case SYS_QSTART: start_qstart(); break;
                    case SYS_ABOUT: start_about(); break;
                    case AppConf.IMG_RENAME:
                    case AppConf.IMG_DELETE:
                    case AppConf.IMG_ROTL:
                    case AppConf.IMG_ROTR:
                    case AppConf.IMG_MOVETO:
                    case AppConf.IMG_MOVE_ACTION:
                    // The IMG_ IDs go to the gallery dialog when it is open, otherwise to an open
                    // CImgDlg. Only IMG_MOVE_ACTION uses sval and calls img_doMoveto instead of
                    // processImgContext.
                    case AppConf.IMG_GOGRP: {
                        GlrDlg secdlg = (GlrDlg)getSupportFragmentManager().
                                findFragmentByTag(GlrDlg.class.getSimpleName());
                        if (null != secdlg)
                            if (base_rec.ID != AppConf.IMG_MOVE_ACTION)
                                secdlg.processImgContext(base_rec.ID, base_rec.tag);
                            else
                                secdlg.img_doMoveto(base_rec.sval, base_rec.tag);
                        else {
                            CImgDlg img_edit_dlg = (CImgDlg) getSupportFragmentManager().
                                    findFragmentByTag(CImgDlg.class.getSimpleName());
                            if (null != img_edit_dlg)
                                img_edit_dlg.processImgContext(base_rec.ID, base_rec.tag);
                        }
                        break;
                    }
                    case AppConf.LSE_DELETE:
                    case AppConf.NOTE_ACT_EDIT_LSE: {
                        // These reach the list-entry dialog only while it is open and are dropped
                        // otherwise.
                        LseDlg secdlg = (LseDlg) getSupportFragmentManager().
                                findFragmentByTag(LseDlg.class.getSimpleName());
                        if (null != secdlg)
                            secdlg.processLseContext(base_rec.ID, base_rec.tag);
                        break;
                    }
                    // For MTB_DEL_ITEM and MTB_IMPORTANT, ival is the row position that mtb_startItemContext stored
                    // in the item.
                    case AppConf.MTB_DEL_ITEM: mtb_removeItem(base_rec.ival); break;
                    case AppConf.MTB_IMPORTANT: mtb_toggleImportant(base_rec.ival); break;
                    // start_lseImg receives this same ID back as the picker's ID, with tag naming
                    // the list entry that gets the picture.
                    case AppConf.CIMG_FOR_LSE: start_lseImg(base_rec.ID, base_rec.tag); break;
                    // The note and card items carry the record RID in tag, set in
                    // msn_startItemContext and mtc_startItemContext; MSN_DEL_ITEM instead uses the
                    // row position in ival.
                    case AppConf.MSN_EDIT_ITEM: msn_startEdit(base_rec.tag); break;
                    case AppConf.MSN_DEL_ITEM: msn_startDelete(base_rec.ival); break;
                    case AppConf.MSN_PVIEW_NOTE: msn_showTvw(base_rec.tag); break;
                    case AppConf.MTC_EDIT_CARD: mtc_startEditCard(base_rec.tag); break;
                    case AppConf.MTC_PVIEW_CARD: mtc_showTvw(base_rec.tag); break;
                    case AppConf.MTC_DEL_CARD: mtc_startDeleteCard(base_rec.tag); break;
                    case AppConf.MTC_CARD_BACK: mtc_startCardBack(base_rec.tag); break;
                    case AppConf.MTC_MOVETO: mtc_startCardMoveto(base_rec.tag); break;
                    // mtc_doCardMoveto takes sval as the card RID and tag as the target group RID;
                    // mtc_startCardMoveto puts the card RID in the menu header's htag and each
                    // group's RID in an item's tag.
                    case AppConf.MTC_MOVE_ACTION: mtc_doCardMoveto(base_rec.sval, base_rec.tag); break;
                    // tag is the RID of the group picked in the go-to list built by
                    // mtc_startGogrp.
                    case AppConf.MTC_GOGRP: mtc_doGogrp(base_rec.tag); break;
                }
            }
        }
    }

    /**
     * Receives the single-line editor's result: the entered name in sval and, for renames, the
     * record's RID in tag.
     */
    @Override
    public void onCompleteEdDlg(int result_code, TBaseDlgResultRec base_rec) {
        if (result_code == AppConf.DLG_RET_OK) {
            if (base_rec != null) {
                switch (base_rec.ID) {
                    // ED_ACT_NEW_SEC and ED_ACT_EDIT_SEC are shared by the gallery dialog and card groups. When
                    // GlrDlg is open it gets them; otherwise they add or rename a group on the
                    // cards tab. ED_ACT_REN_IMG applies only to GlrDlg.
                    case AppConf.ED_ACT_NEW_SEC:
                    case AppConf.ED_ACT_EDIT_SEC:
                    case AppConf.ED_ACT_REN_IMG: {
                        GlrDlg secdlg = (GlrDlg) getSupportFragmentManager().
                                findFragmentByTag(GlrDlg.class.getSimpleName());
                        if (null != secdlg) {
                            switch (base_rec.ID) {
                                case AppConf.ED_ACT_NEW_SEC:
                                    secdlg.sec_addNew(base_rec.sval);
                                    break;
                                case AppConf.ED_ACT_EDIT_SEC:
                                    secdlg.sec_editRec(base_rec.tag, base_rec.sval);
                                    break;
                                case AppConf.ED_ACT_REN_IMG:
                                    secdlg.img_renRec(base_rec.tag, base_rec.sval);
                                    break;
                            }
                        } else {
                            switch (base_rec.ID) {
                                case AppConf.ED_ACT_NEW_SEC:
                                    mtc_addNewSec(base_rec.sval);
                                    break;
                                case AppConf.ED_ACT_EDIT_SEC:
                                    mtc_secEdit(base_rec.tag, base_rec.sval);
                                    break;
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Receives the two-field note editor's result, with the title in cap and the text in ant, both
     * untrimmed at this point.
     */
    @Override
    public void onCompleteNoteDlg(int result_code, TNoteDlgResultRec base_rec) {
        if (result_code == AppConf.DLG_RET_OK && base_rec != null) {
            switch (base_rec.ID) {
                // NOTE_ACT_ IDs: _MSN create and edit notes, _LSE go to an open LseDlg, and _MTC add
                // and edit cards. For a new card tag is the group RID; for the edits it is the
                // record's own RID.
                case AppConf.NOTE_ACT_NEW_MSN:
                        msn_addItem(base_rec.cap, base_rec.ant);
                        break;
                case AppConf.NOTE_ACT_EDIT_MSN:
                    msn_editItem(base_rec.tag, base_rec.cap, base_rec.ant);
                    break;
                case AppConf.NOTE_ACT_NEW_LSE:
                case AppConf.NOTE_ACT_EDIT_LSE:
                {
                    // With no list-entry dialog open the result is dropped, since no other place
                    // handles these IDs.
                    LseDlg secdlg = (LseDlg) getSupportFragmentManager().
                            findFragmentByTag(LseDlg.class.getSimpleName());
                    if (null != secdlg) {
                        switch (base_rec.ID) {
                            case AppConf.NOTE_ACT_NEW_LSE:
                                secdlg.lse_addNew(base_rec.cap, base_rec.ant);
                                break;
                            case AppConf.NOTE_ACT_EDIT_LSE:
                                secdlg.lse_editRec(base_rec.tag, base_rec.cap, base_rec.ant);
                                break;
                        }
                    }
                    break;
                }
                case AppConf.NOTE_ACT_NEW_MTC:
                    mtc_addCard(base_rec.tag, base_rec.cap, base_rec.ant);
                    break;
                case AppConf.NOTE_ACT_EDIT_MTC:
                    mtc_editCard(base_rec.tag, base_rec.cap, base_rec.ant);
                    break;
            }
        }
    }

    /**
     * Only a confirming answer gets through; a negative answer or a dismissed question leaves
     * everything as it was.
     */
    @Override
    public void onCompleteYnPop(int result_code, TBaseDlgResultRec base_rec) {
        // YnPop reports the confirming answer as DLG_RET_YES, with the RID of the record named in the
        // question in tag.
        if (result_code == AppConf.DLG_RET_YES && base_rec != null) {
            switch (base_rec.ID) {
                // A list-entry deletion is carried out by the open LseDlg; without it the answer
                // is dropped.
                case AppConf.YN_LSE_DEL: {
                    LseDlg secdlg = (LseDlg) getSupportFragmentManager().
                            findFragmentByTag(LseDlg.class.getSimpleName());
                    if (null != secdlg)
                        secdlg.lse_delRec(base_rec.tag);
                    break;
                }
                case AppConf.YN_MSN_DEL:
                    msn_removeItem(base_rec.tag);
                    break;
                // Group and card deletions run here on this screen, each re-checking its own
                // preconditions before storage is touched.
                case AppConf.YN_MTC_DEL_SEC:
                    mtc_secDelete(base_rec.tag);
                    break;
                case AppConf.YN_MTC_DEL_CARD:
                    mtc_deleteCard(base_rec.tag);
                    break;
                case AppConf.YN_SEC_DEL:
                case AppConf.YN_IMG_DEL: {
                    GlrDlg secdlg = (GlrDlg) getSupportFragmentManager().
                            findFragmentByTag(GlrDlg.class.getSimpleName());
                    if (null != secdlg) {
                        switch (base_rec.ID) {
                            case AppConf.YN_SEC_DEL:
                                secdlg.sec_delRec(base_rec.tag);
                                break;
                            case AppConf.YN_IMG_DEL:
                                secdlg.img_delRec(base_rec.tag);
                                break;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * The chosen picture's name arrives in sval and the list entry's RID in tag, and both go to
     * the open LseDlg, if any.
     */
    @Override
    public void onCompleteCImgDlg(int result_code, TBaseDlgResultRec base_rec) {
        if (result_code == AppConf.DLG_RET_OK) {
            if (base_rec != null) {
                switch (base_rec.ID) {
                    case AppConf.CIMG_FOR_LSE: {
                        LseDlg secdlg = (LseDlg) getSupportFragmentManager().
                                findFragmentByTag(LseDlg.class.getSimpleName());
                        if (null != secdlg)
                            secdlg.lse_setImage(base_rec.sval, base_rec.tag);
                    }
                }
            }
        }
    }

    /**
     * Receives the entries picked to be added to the list tab.
     */
    @Override
    public void onCompleteCLseDlg(int result_code, TBaseDlgResultRec base_rec) {
        if (result_code == AppConf.DLG_RET_OK && base_rec != null)
            switch (base_rec.ID) {
                case AppConf.CLSE_FOR_MTB:
                    // tag is a comma-separated RID list and the regex also strips blanks around
                    // each comma: "a1, b2 ,c3" becomes [a1, b2, c3]; an empty tag adds nothing.
                    if (base_rec.tag.length() > 0)
                        mtb_addToList(new ArrayList<>(Arrays.asList(base_rec.tag.split("\\s*,\\s*"))));
                    break;
            }
    }

    @Override
    public void onCompleteFmanDlg(int result_code, TFmanResultRec base_rec) {
        // val is the picked path, and action echoes the action passed to br_chooseFile.
        if (result_code == AppConf.DLG_RET_OK && null != base_rec)
            if (base_rec.val.trim().length() > 0) {
                // A blank path is ignored; the chosen file goes through the same preparation as a
                // remembered file would.
                switch (base_rec.action) {
                    case AppConf.ACTION_BACKUP_LOCAL: br_prepareBackup(base_rec.val); break;
                    case AppConf.ACTION_RESTORE_LOCAL: br_prepareRestore(base_rec.val); break;
                }
            }
     }

    @Override
    public void onCompleteBrDlg(int result_code, TBaseDlgResultRec base_rec) {
        // Any result other than DLG_RET_OK counts as a failed backup or restore and is reported by
        // br_failBR. A DLG_RET_OK with a blank path does nothing.
        if (result_code == AppConf.DLG_RET_OK) {
            if (null != base_rec && base_rec.tag.trim().length() > 0) {
                switch (base_rec.ID) {
                    case AppConf.ACTION_BACKUP_LOCAL: br_okBackup(base_rec.tag); break;
                    case AppConf.ACTION_RESTORE_LOCAL: br_okRestore(base_rec.tag); break;
                }
            }
        }
        else
            br_failBR(base_rec);
     }

    @Override
    public void onCompleteAbtDlg(int result_code, TBaseDlgResultRec base_rec) {
        // DLG_RET_URL asks for the link in tag to open in the in-app web dialog.
        if (result_code == AppConf.DLG_RET_URL && null != base_rec)
            if (base_rec.tag.trim().length() > 0)
                url_openInWeb(base_rec.tag);
    }

    /**
     * ival is the picked colour and tag the card RID; mtc_setCardBack stores the colour inverted
     * in the card's flags.
     */
    @Override
    public void onCompleteBClrDlg(int result_code, TBaseDlgResultRec base_rec) {
        if (result_code == AppConf.DLG_RET_OK && null != base_rec)
            if (base_rec.tag.trim().length() > 0)
                mtc_setCardBack(base_rec.tag, base_rec.ival);
    }

     /**
      * Re-runs the action that asked for a permission once it is granted; only grantResults[0] is
      * checked, and a denial or an empty result array does nothing.
      */
     @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // The extra string saved for the pending request is read and removed before the switch, so
        // it is consumed on a denial too and cannot leak into a later request.
        String s = AppConf.pairs_getValThenRemove(AppConf.PAIR_PERMISSION23SPARAM);
        switch (requestCode) {
            case AppConf.CODEPOINT_PERMISSIONS_SHOWGLR:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The retry is posted 100 ms later on this thread's looper, so it runs after
                    // this callback has returned instead of inside it.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            showGlr();
                        }
                    }, 100);
                }
                break;
            // The camera and image codes resume in GlrDlg on a grant. A missing or non-numeric parameter falls
            // back to 0.
            case AppConf.CODEPOINT_PERMISSIONS_STARTCAM: {
                // The camera and image retries resume in the gallery dialog, and only while it is
                // still open.
                GlrDlg f = (GlrDlg)getSupportFragmentManager().findFragmentByTag(GlrDlg.class.
                        getSimpleName());
                if (null != f && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        f.sec_getCam(Integer.parseInt(s));
                    } catch (Exception e) {
                        f.sec_getCam(0);
                    }
                }
                break;
            }
            case AppConf.CODEPOINT_PERMISSIONS_GETIMAGE: {
                GlrDlg f = (GlrDlg)getSupportFragmentManager().findFragmentByTag(GlrDlg.class.
                        getSimpleName());
                if (null != f && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        f.sec_getImg(Integer.parseInt(s));
                    } catch (Exception e) {
                        f.sec_getImg(0);
                    }
                }
                break;
            }
            case AppConf.CODEPOINT_PERMISSIONS_SHOWLSE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            showLse();
                        }
                    }, 100);
                }
                break;
            case AppConf.CODEPOINT_PERMISSIONS_CHOOSELSE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            start_getLse(AppConf.CLSE_FOR_MTB);
                        }
                    }, 100);
                }
                break;
            case AppConf.CODEPOINT_PERMISSIONS_GETNOTE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            start_newMsn();
                        }
                    }, 100);
                }
                break;
            case AppConf.CODEPOINT_PERMISSIONS_GETSEC:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            mtc_startNewSec();
                        }
                    }, 100);
                }
                break;
            case AppConf.CODEPOINT_PERMISSIONS_GETCARD:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // For a new card the extra string is the group RID that mtc_startNewCard
                    // passed when asking, so the retry opens the editor for the same group.
                    final String secRID = s;
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            mtc_startNewCard(secRID);
                        }
                    }, 100);
                }
                break;
            case AppConf.CODEPOINT_PERMISSIONS_BACKUP:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            start_backup();
                        }
                    }, 100);
                }
                break;
            case AppConf.CODEPOINT_PERMISSIONS_RESTORE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            start_restore();
                        }
                    }, 100);
                }
                break;
        }
    }

    /**
     * Only the settings screen is started for a result here, and its result code is ignored, so
     * the refresh runs even when settings were left without a change.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
         // After settings: re-apply the clock panel, redraw every placed home-screen widget of
         // OneAppWidget, then redraw the list with any new font sizes.
         if (requestCode == SYS_SETTINGS) {
             check_clockVisualize();
             //widget
             int ids[] = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new
                     ComponentName(getApplication(), OneAppWidget.class));
             // Calls the widget provider's onUpdate directly with all its widget IDs instead of
             // waiting for the system's update broadcast.
             new OneAppWidget().onUpdate(this, AppWidgetManager.getInstance(this), ids);
             check_mainListSettings();
         }
    }

    private void showGlr() {
        // CODEPOINT_PERMISSIONS_SHOWGLR is the request code on which onRequestPermissionsResult
        // calls showGlr again after a grant.
        if (AppMisc.checkApi23Permission(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                AppConf.CODEPOINT_PERMISSIONS_SHOWGLR, "")) {
            String TAG = GlrDlg.class.getSimpleName();
            // An already open gallery dialog is not opened a second time.
            if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
                GlrDlg.newInstance().show(getSupportFragmentManager(),
                        GlrDlg.class.getSimpleName());
            }
        }
    }

    /**
     * Opens the list-entry manager; without the read permission the request code
     * CODEPOINT_PERMISSIONS_SHOWLSE makes onRequestPermissionsResult call this again after a
     * grant.
     */
    private void showLse() {
        if (AppMisc.checkApi23Permission(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                AppConf.CODEPOINT_PERMISSIONS_SHOWLSE, "")) {
            String TAG = LseDlg.class.getSimpleName();
            if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
                LseDlg.newInstance().show(getSupportFragmentManager(),
                        LseDlg.class.getSimpleName());
            }
        }
    }

    private void start_lseImg(int ID, String val) {
        // CODEPOINT_PERMISSIONS_CHOOSEIMG is this action's request code, and ID must be positive for
        // the dialog to open.
        if (AppMisc.checkApi23Permission(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                AppConf.CODEPOINT_PERMISSIONS_CHOOSEIMG, "")) {
            // The picker gets its ID and the entry RID in sval and reports back through
            // onCompleteCImgDlg with that ID.
            if (ID > 0) {
                String TAG = CImgDlg.class.getSimpleName();
                if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
                    TTinyDlgRec rec = new TTinyDlgRec();
                    rec.ID = ID;
                    rec.sval = val;
                    CImgDlg.newInstance(rec).show(getSupportFragmentManager(),
                            CImgDlg.class.getSimpleName());
                }
            }
        }
    }

    /**
     * Opens the entry picker for the list tab; ID must be positive, and the picked RIDs come back
     * through onCompleteCLseDlg under the same ID.
     */
    private void start_getLse(int ID) {
        if (AppMisc.checkApi23Permission(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                AppConf.CODEPOINT_PERMISSIONS_CHOOSELSE, "")) {
            if (ID > 0) {
                String TAG = CLseDlg.class.getSimpleName();
                if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
                    TTinyDlgRec rec = new TTinyDlgRec();
                    rec.ID = ID;
                    CLseDlg.newInstance(rec).show(getSupportFragmentManager(),
                            CLseDlg.class.getSimpleName());
                }
            }
        }
    }

    /**
     * Removes the row at pos when it is in range and redraws; it runs after a delete animation, or
     * directly when the row has no view on screen.
     */
    private void lvw_removeRow(int pos) {
        if (lvwData.size() > 0) {
            if (pos >= 0 && pos < lvwData.size()) {
                lvwData.remove(pos);
                lvwAdapter.notifyDataSetChanged();
                check_lvwElements();
            }
        }
    }

    /**
     * The add action depends on the tab: list items pick entries, notes open a new note, and cards
     * open a popup for a new group or jumping to a group.
     */
    private void mmNewBtnClick() {
        switch (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(), PREFS_LVWBAR_CIND)) {
            case TAB_MTB:
                start_getLse(AppConf.CLSE_FOR_MTB);
                break;
            case TAB_MSN:
                start_newMsn();
                break;
            case TAB_MTC:
                mtc_startPopup();
                break;
        }
    }

    /**
     * Deletes the list record at pos from storage and, only on success, removes its row; the row
     * slides off to the right first when its view is on screen, and the row is removed when the
     * animation ends.
     */
    private void mtb_removeItem(final int pos) {
        if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                PREFS_LVWBAR_CIND) != TAB_MTB)
            return;
        if (lvwData.size() > 0) {
            if (pos >= 0 && pos < lvwData.size()) {
                Dbs dbs = new Dbs();
                // Storage deletion comes first, so a failed delete leaves both storage and the
                // loaded list untouched.
                if (dbs.mtb_delRec(lvwData.get(pos).mtbRec.Rid())) {
                    // The linked entry's important bit is reset when it leaves the list, as
                    // mtb_addToList also does when it joins, so the mark never carries over to a
                    // later addition.
                    dbs.lse_setImportantBit(lvwData.get(pos).mtbRec.dbLse.Rid(), 0);
                    // getLVRowViewByPos gives null when the row is scrolled out of view, and the
                    // row is then removed without animation.
                    View v = AppMisc.getLVRowViewByPos(lvw, pos);
                    if (v != null) {
                        if (v.getVisibility() == View.VISIBLE) {
                            Animation anim = AnimationUtils.loadAnimation(MainActivity.this,
                                    R.anim.to_right_short);
                            anim.setAnimationListener(new Animation.AnimationListener() {
                                public void onAnimationStart(Animation arg0) {
                                }

                                public void onAnimationRepeat(Animation arg0) {
                                }

                                // pos is captured as final, so the row removed is the one at that
                                // index when the animation ends.
                                public void onAnimationEnd(Animation arg0) {
                                    lvw_removeRow(pos);
                                }
                            });
                            v.startAnimation(anim);
                        }
                    } else
                        lvw_removeRow(pos);
                }
            }
        }
    }

    /**
     * Flips the important bit of the entry behind the row and reloads the whole tab, because
     * important items sort to the top and the row's position changes.
     */
    private void mtb_toggleImportant(final int pos) {
        if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                PREFS_LVWBAR_CIND) != TAB_MTB)
            return;
        if (lvwData.size() > 0) {
            if (pos >= 0 && pos < lvwData.size()) {
                Dbs dbs = new Dbs();
                // Nothing is reloaded when the toggle fails in storage.
                if (dbs.lse_toggleImportantBit(lvwData.get(pos).mtbRec.dbLse.Rid())) {
                    load_data();
                }
            }
        }
    }

    /**
     * Builds the list item's action menu with two entries, important mark and delete, both
     * carrying the row position ID in ival for onCompleteDmnuDlg.
     */
    private void mtb_startItemContext(final int ID) {
        if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                PREFS_LVWBAR_CIND) != TAB_MTB)
            return;
        if (lvwData.size() > 0) {
            if (ID >= 0 && ID < lvwData.size()) {
                TMainLvwRec data = lvwData.get(ID);
                if (null != data.mtbRec) {
                    String head_title = AppStDlg.htmlStr("gray_title_cyan", data.mtbRec.dbLse.Cap() + ". ") +
                            "<small>" + AppStDlg.htmlStr("white", getResources().getString(R.string.w_actions), "i") + "</small>";
                    if (Dmnu.init_dmnuData()) {
                        TDmnuHeader dmnu_rec = new TDmnuHeader();
                        dmnu_rec.sid = "main_mtb_popup";
                        dmnu_rec.behindPercent = 20;
                        dmnu_rec.ico = data.mtbRec.ico;
                        dmnu_rec.title = head_title; //HTML
                        TDmnuItem data_rec = new TDmnuItem();
                        // ival carries the row position back to onCompleteDmnuDlg (MTB_IMPORTANT toggle,
                        // MTB_DEL_ITEM delete).
                        data_rec.ival = ID;
                        // Bit 1 of the entry's flags picks the unmark or mark text; square
                        // brackets in that string resource become markup, so a text such as "Mark
                        // [this]" shows "this" in blue italics inside quotes.
                        data_rec.caption = getResources().getString(
                                ((data.mtbRec.dbLse.flg & 1) == 1)?
                                        R.string.p_important_unmark:R.string.p_important_mark).
                                        replace("[", "<font color='#1652C0'><i>'").
                                        replace("]", "'</i></font>");
                        data_rec.drawable = "important_64";
                        data_rec.ID = AppConf.MTB_IMPORTANT;
                        Dmnu.dmnuData.add(data_rec);
                        data_rec = new TDmnuItem();
                        data_rec.ival = ID;
                        data_rec.caption = getResources().getString(R.string.w_delete);
                        data_rec.drawable = "trash_64";
                        data_rec.ID = AppConf.MTB_DEL_ITEM;
                        data_rec.flg |= 4;
                        Dmnu.dmnuData.add(data_rec);
                        if (Dmnu.dmnu_ready()) {
                            DmnuDlg.newInstance(dmnu_rec).show(getSupportFragmentManager(),
                                    DmnuDlg.class.getSimpleName());
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes every row linked to entry recID, compared without case, deleting each row's record
     * from storage; rows whose deletion fails stay.
     */
    public void mtb_removeLse(String recID) {
        if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                PREFS_LVWBAR_CIND) != TAB_MTB)
            return;
        recID = recID.trim();
        if (recID.length() > 0) {
            if (lvwData.size() > 0) {
                int cnt = 0, j;
                // one removal per pass, repeated until nothing changes
                do {
                    // Each pass removes at most the first matching row and then breaks, since
                    // removing inside the for-each would break the iteration; the loop stops when
                    // a pass removes nothing. Example: three rows, two linked to X: pass one 3 to
                    // 2, pass two 2 to 1, pass three finds none and ends.
                    j = lvwData.size();
                    int ind = -1;
                    for (TMainLvwRec rec : lvwData) {
                        ind++;
                        if (null != rec.mtbRec) {
                            if (rec.mtbRec.dbLse.Rid().equalsIgnoreCase(recID)) {
                                Dbs dbs = new Dbs();
                                if (dbs.mtb_delRec(rec.mtbRec.Rid())) {
                                    lvwData.remove(ind);
                                    cnt++;
                                    break;
                                }
                            }
                        }
                    }
                } while (lvwData.size() > 0 && j != lvwData.size());
                // Redraws only when at least one row went away.
                if (cnt > 0) {
                    check_lvwElements();
                    lvwAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Refreshes the first row linked to entry recID from storage, moving it when its caption
     * changed so the caption order holds, and copies the new caption, text, picture and icon into
     * the existing row object.
     */
    public void mtb_editLse(String recID) {
        if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                PREFS_LVWBAR_CIND) != TAB_MTB)
            return;
        recID = recID.trim();
        if (recID.length() > 0) {
            if (lvwData.size() > 0) {
                int ind = -1, new_ind = -1;
                for (TMainLvwRec rec : lvwData) {
                    ind++;
                    if (null != rec.mtbRec) {
                        if (rec.mtbRec.dbLse.Rid().equalsIgnoreCase(recID)) {
                            new_ind = ind;
                            break;
                        }
                    }
                }
                if (new_ind >= 0) {
                    TMainLvwRec old_rec = lvwData.get(new_ind);
                    TMainLvwRec new_rec = new Dbs().mtb_getLvwRec(old_rec.mtbRec.Rid());
                    if (null != new_rec) {
                        // Example: with rows [Apple, Cherry], renaming Apple to Date removes it;
                        // no remaining caption is greater than "Date", so it is appended, giving
                        // [Cherry, Date].
                        if (!old_rec.mtbRec.dbLse.Cap().equalsIgnoreCase(new_rec.mtbRec.dbLse.Cap())) {
                            lvwData.remove(new_ind);
                            ind = -1;
                            int mov_ind = -1;
                            for (TMainLvwRec rec : lvwData) {
                                ind++;
                                if (null != rec.mtbRec) {
                                    // Insertion goes before the first row whose caption is
                                    // greater, ignoring case.
                                    if (rec.mtbRec.dbLse.Cap().compareToIgnoreCase(new_rec.mtbRec.dbLse.Cap()) > 0) {
                                        mov_ind = ind;
                                        break;
                                    }
                                }
                            }
                            if (mov_ind >= 0) {
                                lvwData.add(mov_ind, old_rec);
                            } else {
                                lvwData.add(old_rec);
                            }
                        }
                        // The old row object is kept and updated field by field, so the list keeps
                        // the same instance after the move.
                        old_rec.mtbRec.dbLse.cap = new_rec.mtbRec.dbLse.cap;
                        old_rec.mtbRec.dbLse.ant = new_rec.mtbRec.dbLse.ant;
                        old_rec.mtbRec.dbLse.img = new_rec.mtbRec.dbLse.img;
                        old_rec.mtbRec.ico = new_rec.mtbRec.ico;
                        lvwAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Refreshes every row whose linked entry uses picture img.
     */
    public void mtb_checkImg(String img) {
        if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                PREFS_LVWBAR_CIND) != TAB_MTB)
            return;
        img = img.trim();
        if (img.length() > 0) {
            if (lvwData.size() > 0) {
                // RIDs are collected first and refreshed afterwards, because mtb_editLse may
                // remove and re-insert rows, which would break an iteration over lvwData running
                // at the same time.
                ArrayList<String> rids = new ArrayList<>();
                for (TMainLvwRec rec : lvwData) {
                    if (null != rec.mtbRec) {
                        if (rec.mtbRec.dbLse.Img().equalsIgnoreCase(img)) {
                            rids.add(rec.mtbRec.dbLse.Rid());
                        }
                    }
                }
                for (String rid : rids) mtb_editLse(rid);
            }
        }
    }

    /**
     * Adds the picked entries that are not yet on the list, highlights the new rows for 1.5 s and
     * then clears the highlight; entries already present, compared by RID without case, are
     * skipped.
     */
    private void mtb_addToList(ArrayList<String> rid_array) {
        sel_reset();
        if (rid_array.size() > 0) {
            if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                    PREFS_LVWBAR_CIND) != TAB_MTB)
                return;
            int cnt = 0;
            // Example of placement: rows [*Milk (important), Bread, Eggs] and a new "Cheese": Milk
            // is skipped as important, Bread sorts before Cheese, Eggs after it, so Cheese goes in
            // at index 2.
            for (String new_rid : rid_array) {
                boolean b = false;
                for (TMainLvwRec data : lvwData) {
                    if (data.mtbRec.dbLse.Rid().equalsIgnoreCase(new_rid)) {
                        b = true;
                        break;
                    }
                }
                if (!b) {
                    Dbs dbs = new Dbs();
                    // The important bit is cleared in storage before the entry is read and added,
                    // so a re-added entry starts unmarked.
                    dbs.lse_setImportantBit(new_rid, 0);
                    TLseLvwRec lse_rec = dbs.lse_getRec(new_rid);
                    if (null != lse_rec) {
                        // mtb_addRec returns the new record's RID, or an empty string when the
                        // insert fails, in which case the entry is skipped.
                        String rec_id = dbs.mtb_addRec(new_rid);
                        if (rec_id.length() > 0) {
                            int ind = -1, new_ind = -1;
                            // important items stay on top; the rest are sorted by caption
                            for (TMainLvwRec rec : lvwData) {
                                ind++;
                                if ((rec.mtbRec.dbLse.flg & 1) != 1) {
                                    int compare = rec.mtbRec.dbLse.Cap().compareToIgnoreCase(lse_rec.dbLse.Cap());
                                    if (compare > 0) {
                                        new_ind = ind;
                                        break;
                                    }
                                }

                            }
                            TMainLvwRec new_rec =
                                    new TMainLvwRec(new TMtbListRec(rec_id, new String(), lse_rec));
                            if (new_ind >= 0) {
                                lvwData.add(new_ind, new_rec);
                                lvwData.get(new_ind).sel = true;
                            }
                            else {
                                lvwData.add(new_rec);
                                lvwData.get(lvwData.size() - 1).sel = true;
                            }
                            cnt++;
                        }
                    }
                }
            }
            if (cnt > 0) {
                check_lvwElements();
                lvwAdapter.notifyDataSetChanged();
                // The highlight is cleared 1.5 s later on this thread's looper; the adapter is
                // checked since the callback runs after this method has returned.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        sel_reset();
                        if (null != lvwAdapter)
                            lvwAdapter.notifyDataSetChanged();
                    }
                }, 1500);
            }
        }
    }

    /**
     * Clears the highlight flag of every loaded row; a null or empty list is left alone.
     */
    private void sel_reset() {
        if (null != lvwData)
            if (lvwData.size() > 0)
                for (TMainLvwRec rec : lvwData)
                    rec.sel = false;
    }

    /**
     * Highlights exactly the row at pos and clears the rest, so for pos=2 of four rows the flags
     * become [false, false, true, false]; an out-of-range pos leaves the flags as they were.
     */
    private void sel_set(int pos) {
        if (null != lvwData)
            if (pos >= 0 && pos < lvwData.size()) {
                int ind = -1;
                for (TMainLvwRec rec : lvwData)
                    rec.sel = (++ind == pos);
            }
    }

    /**
     * Opens an empty note editor whose result comes back as NOTE_ACT_NEW_MSN. The tag suffix
     * SUFF_NOTE_DLG is shared with the note and card editors, so only one such editor can be open
     * at a time.
     */
    private void start_newMsn() {
        if (AppMisc.checkApi23Permission(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                AppConf.CODEPOINT_PERMISSIONS_GETNOTE, "")) {
            String TAG = MainActivity.class.getSimpleName() + AppConf.SUFF_NOTE_DLG;
            TNoteDlgRec rec = new TNoteDlgRec();
            rec.ID = AppConf.NOTE_ACT_NEW_MSN;
            rec.title = AppStDlg.dlg_titleAsHTML_Sh(getResources().getString(R.string.w_notes),
                    getResources().getString(R.string.p_new_note), ". ",
                    4);
            rec.tcap = getResources().getString(R.string.w_title);
            rec.tant = getResources().getString(R.string.w_text);
            rec.cap = "";
            rec.ant = "";
            rec.tag = "";
            if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
                NoteDlg.newInstance(rec).show(getSupportFragmentManager(),
                        TAG);
            }
        }
    }

    /**
     * Saves a new note from trimmed title and text, needing at least one of them; a blank title is
     * made from the text by makeAutoCaption. Storage is written first, and when the notes tab is
     * no longer active the method stops after saving.
     */
    private void msn_addItem(String cap, String ant) {
        cap = cap.trim();
        ant = ant.trim();
        if (cap.length() > 0 || ant.length() > 0) {
            String auto_cap = cap;
            if (auto_cap.length() == 0) {
                auto_cap = AppMisc.makeAutoCaption(ant);
            }
            TDbMsn msn_rec = new TDbMsn();
            msn_rec.cap = auto_cap;
            msn_rec.ant = ant;
            String rec_id = new Dbs().msn_addRec(msn_rec);
            if (rec_id.length() > 0) {
                if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                        PREFS_LVWBAR_CIND) != TAB_MSN)
                    return;
                msn_rec.rid = rec_id;
                int ind = -1;
                int new_ind = -1;
                for (TMainLvwRec v : lvwData) {
                    ind++;
                    // Example: for captions [Alpha, Gamma] a new "beta" goes before Gamma, the
                    // first caption greater ignoring case, at index 1.
                    if (v.msnRec.Cap().compareToIgnoreCase(msn_rec.Cap()) > 0) {
                        new_ind = ind;
                        break;
                    }
                }
                if (new_ind >= 0)
                    lvwData.add(new_ind, new TMainLvwRec(msn_rec));
                else
                    lvwData.add(new TMainLvwRec(msn_rec));
                check_lvwElements();
                // The position is found again by RID, then highlighted and scrolled to.
                int pos = msn_posByRid(rec_id);
                if (pos >= 0) {
                    sel_set(pos);
                    // Scrolls the new row to one pixel below the list's top, with a duration of 0.
                    lvw.smoothScrollToPositionFromTop(pos, 1, 0);
                }
                lvwAdapter.notifyDataSetChanged();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        sel_reset();
                        if (null != lvwAdapter)
                            lvwAdapter.notifyDataSetChanged();
                    }
                }, 1500);
            }
        }
    }

    /**
     * Returns the loaded row holding note RID, compared trimmed and without case; -1 for a blank
     * RID, another active tab, or no match.
     */
    private int msn_posByRid(String RID) {
        RID = RID.trim();
        int ind = -1;
        if (RID.length() > 0) {
            if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                    PREFS_LVWBAR_CIND) != TAB_MSN)
                return ind;
            if (lvwData.size() > 0) {
                for (TMainLvwRec data : lvwData) {
                    ind++;
                    if (null != data.msnRec) {
                        if (data.msnRec.Rid().equalsIgnoreCase(RID)) {
                            return ind;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Returns an empty string when the notes tab is not active or pos is out of range.
     */
    private String msn_ridByPos(int pos) {
        if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                PREFS_LVWBAR_CIND) != TAB_MSN)
            return new String();
        if (lvwData.size() > 0) {
            if (pos >= 0 && pos < lvwData.size()) {
                TMainLvwRec rec = lvwData.get(pos);
                if (rec.msnRec != null) {
                    return rec.msnRec.Rid();
                }
            }
        }
        return new String();
    }

    private void msn_startDelete(int pos) {
        if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                PREFS_LVWBAR_CIND) != TAB_MSN)
            return;
        if (lvwData.size() > 0) {
            if (pos >= 0 && pos < lvwData.size()) {
                TDbMsn rec = lvwData.get(pos).msnRec;
                if (null != rec) {
                    // Only asks. Deletion happens in onCompleteYnPop under YN_MSN_DEL, with the RID
                    // passed as tag.
                    AppStDlg.showPopupYnDefPosIcon(this,
                            AppConf.YN_MSN_DEL,
                            AppConf.POP_CLR_SH_RED,
                            AppConf.POP_BTN_NO,
                            getResources().getString(R.string.w_attention),
                            getResources().getString(R.string.p_del_note) + " " +
                            AppStDlg.htmlStr("sienna", rec.Cap(), "i") + "?",
                            "qu_64",
                            rec.Rid(),
                            findViewById(R.id.llayRoot),
                            true);
                }
            }
        }
    }

    /**
     * Deletes note RID from storage and then removes its row, with the same slide-out handling as
     * mtb_removeItem; the row is found by RID because the question asked in msn_startDelete may
     * have been answered after the rows moved.
     */
    private void msn_removeItem(String RID) {
        if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                PREFS_LVWBAR_CIND) != TAB_MSN)
            return;
        if (lvwData.size() > 0) {
            final int pos = msn_posByRid(RID);
            if (pos >= 0) {
                if (pos >= 0 && pos < lvwData.size()) {
                    TMainLvwRec data = lvwData.get(pos);
                    Dbs dbs = new Dbs();
                    if (dbs.msn_delRec(data.msnRec.Rid())) {
                        // A row scrolled out of view has no view, so it is removed at once without
                        // animation.
                        View v = AppMisc.getLVRowViewByPos(lvw, pos);
                        if (v != null) {
                            if (v.getVisibility() == View.VISIBLE) {
                                Animation anim = AnimationUtils.loadAnimation(MainActivity.this,
                                        R.anim.to_right_short);
                                anim.setAnimationListener(new Animation.AnimationListener() {
                                    public void onAnimationStart(Animation arg0) {
                                    }

                                    public void onAnimationRepeat(Animation arg0) {
                                    }

                                    public void onAnimationEnd(Animation arg0) {
                                        lvw_removeRow(pos);
                                    }
                                });
                                v.startAnimation(anim);
                            }
                        } else
                            lvw_removeRow(pos);
                    }
                }
            }
        }
    }

    /**
     * Builds the note's action menu (edit, preview, delete); every entry carries the RID in tag
     * and the position in ival, and onCompleteDmnuDlg takes the RID for edit and preview and the
     * position for delete.
     */
    private void msn_startItemContext(final int ID) {
        if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                PREFS_LVWBAR_CIND) != TAB_MSN)
            return;
        if (lvwData.size() > 0) {
            if (ID >= 0 && ID < lvwData.size()) {
                TMainLvwRec data = lvwData.get(ID);
                if (null != data.msnRec) {
                    String head_title = AppStDlg.htmlStr("gray_title_cyan", data.msnRec.Cap() + ". ") +
                            "<small>" + AppStDlg.htmlStr("white", getResources().getString(R.string.w_actions), "i") + "</small>";
                    String head_icoName = "msn_96";
                    if (Dmnu.init_dmnuData()) {
                        TDmnuHeader dmnu_rec = new TDmnuHeader();
                        dmnu_rec.sid = "main_msn_popup";
                        dmnu_rec.behindPercent = 20;
                        dmnu_rec.drawable = head_icoName;
                        dmnu_rec.title = head_title; //HTML
                        TDmnuItem data_rec = new TDmnuItem();
                        data_rec.tag = data.msnRec.Rid();
                        data_rec.ival = ID;
                        data_rec.caption = getResources().getString(R.string.w_edit);
                        data_rec.drawable = "edit_text_64";
                        data_rec.ID = AppConf.MSN_EDIT_ITEM;
                        Dmnu.dmnuData.add(data_rec);
                        data_rec = new TDmnuItem();
                        data_rec.tag = data.msnRec.Rid();
                        data_rec.ival = ID;
                        data_rec.caption = getResources().getString(R.string.w_preview);
                        data_rec.drawable = "pvw_64";
                        data_rec.ID = AppConf.MSN_PVIEW_NOTE;
                        Dmnu.dmnuData.add(data_rec);
                        data_rec = new TDmnuItem();
                        data_rec.tag = data.msnRec.Rid();
                        data_rec.ival = ID;
                        data_rec.caption = getResources().getString(R.string.w_delete);
                        data_rec.drawable = "trash_64";
                        data_rec.ID = AppConf.MSN_DEL_ITEM;
                        data_rec.flg |= 4;
                        Dmnu.dmnuData.add(data_rec);
                        if (Dmnu.dmnu_ready()) {
                            DmnuDlg.newInstance(dmnu_rec).show(getSupportFragmentManager(),
                                    DmnuDlg.class.getSimpleName());
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the editor prefilled from storage for a note that is both loaded and stored; its
     * result comes back as NOTE_ACT_EDIT_MSN with the RID in tag.
     */
    private void msn_startEdit(String RID) {
        if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                PREFS_LVWBAR_CIND) != TAB_MSN)
            return;
        if (lvwData.size() > 0) {
            int pos = msn_posByRid(RID);
            if (pos >= 0) {
                if (pos >= 0 && pos < lvwData.size()) {
                    Dbs dbs = new Dbs();
                    // The editor is filled from storage rather than from the loaded row.
                    TDbMsn data = dbs.msn_getRec(RID);
                    if (null != data) {
                        String TAG = MainActivity.class.getSimpleName() + AppConf.SUFF_NOTE_DLG;
                        if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
                            TNoteDlgRec rec = new TNoteDlgRec();
                            rec.ID = AppConf.NOTE_ACT_EDIT_MSN;
                            rec.title = AppStDlg.dlg_titleAsHTML_Sh(data.Cap(),
                                    getResources().getString(R.string.w_edit), ". ",
                                    4);
                            rec.tcap = getResources().getString(R.string.w_title);
                            rec.tant = getResources().getString(R.string.w_text);
                            rec.cap = data.Cap();
                            rec.ant = data.Ant();
                            rec.tag = data.Rid();
                            NoteDlg.newInstance(rec).show(getSupportFragmentManager(),
                                    TAG);
                        }
                    }

                }
            }
        }
    }

    /**
     * Writes the new title and text to storage first, again needing at least one of them and
     * filling a blank title from the text, and then updates the loaded row when the notes tab is
     * active.
     */
    private void msn_editItem(String RID, String cap, String ant) {
        RID = RID.trim();
        cap = cap.trim();
        ant = ant.trim();
        if (RID.length() > 0) {
            if (cap.length() > 0 || ant.length() > 0) {
                String auto_cap = cap;
                if (auto_cap.length() == 0) {
                    auto_cap = AppMisc.makeAutoCaption(ant);
                }
                Dbs dbs = new Dbs();
                TDbMsn data = dbs.msn_getRec(RID);
                if (null != data) {
                    // The old caption is kept before it is overwritten, for the comparison that
                    // decides whether the row moves.
                    String old_cap = data.Cap();
                    data.cap = auto_cap;
                    data.ant = ant;
                    if (dbs.msn_editRec(data)) {
                        if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                                PREFS_LVWBAR_CIND) != TAB_MSN)
                            return;
                        int pos = msn_posByRid(data.Rid());
                        if (pos >= 0) {
                            // When the new caption equals the old one ignoring case, the row only
                            // gets the new caption and text. Otherwise it is removed and inserted
                            // again in caption order.
                            if (auto_cap.equalsIgnoreCase(old_cap)) {
                                lvwData.get(pos).msnRec.cap = auto_cap;
                                lvwData.get(pos).msnRec.ant = ant;
                            } else {
                                lvwData.remove(pos);
                                int ind = -1;
                                int new_ind = -1;
                                for (TMainLvwRec v : lvwData) {
                                    ind++;
                                    if (v.msnRec.Cap().compareToIgnoreCase(auto_cap) > 0) {
                                        new_ind = ind;
                                        break;
                                    }
                                }
                                // The re-inserted row wraps the record just saved, not the old row
                                // object.
                                if (new_ind >= 0)
                                    lvwData.add(new_ind, new TMainLvwRec(data));
                                else
                                    lvwData.add(new TMainLvwRec(data));
                            }
                            // Afterwards the row is found by RID, highlighted and scrolled to, and
                            // the highlight is cleared 1.5 s later.
                            check_lvwElements();
                            pos = msn_posByRid(RID);
                            if (pos >= 0) {
                                sel_set(pos);
                                lvw.smoothScrollToPositionFromTop(pos, 1, 0);
                            }
                            lvwAdapter.notifyDataSetChanged();
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    sel_reset();
                                    if (null != lvwAdapter)
                                        lvwAdapter.notifyDataSetChanged();
                                }
                            }, 1500);
                        }
                    }
                }
            }
        }
    }

    private void msn_showTvw(String RID) {
        if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                PREFS_LVWBAR_CIND) != TAB_MSN)
            return;
        tvw_showMsnRec(RID);
    }



    /**
     * Shows a stored note or card read-only; it reads storage, not the loaded rows, so it shows
     * the saved version, and a blank RID or a missing record shows nothing.
     */
    private void tvw_showMsnRec(String RID) {
        RID = RID.trim();
        if (RID.length() > 0) {
            Dbs dbs = new Dbs();
            TDbMsn data = dbs.msn_getRec(RID);
            if (null != data) {
                TTvwDlgRec tvw_rec = new TTvwDlgRec();
                tvw_rec.cap = data.Cap();
                tvw_rec.ant = data.Ant();
                tvw_rec.tag = data.Rid();
                String TAG = TvwDlg.class.getSimpleName();
                if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
                    TvwDlg.newInstance(tvw_rec).show(getSupportFragmentManager(),
                            TAG);
                }
            }
        }
    }

    /**
     * Shown by the add button on the cards tab, anchored at popupAnchorMain and aligned right.
     */
    private void mtc_startPopup() {
        PopupMenu popupMenu = new PopupMenu(this, findViewById(R.id.popupAnchorMain));
        AppMisc.forcePopupIcons(popupMenu);
        Menu menu = popupMenu.getMenu();
        menu.add(0, AppConf.MTC_NEWGRP, 0, getResources().getString(R.string.p_new_group));
        MenuItem mItem = menu.getItem(menu.size() - 1);
        mItem.setIcon(AppGraph.getScaleDrawable("add_grp_64",
                iPopMnuMetrics.ico_szMPX()));
        mItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                mtc_startNewSec();
                return true;
            }
        });
        // "Go to group" is offered only when there are at least two groups.
        if (null != lvwData && lvwData.size() > 1) {
            menu.add(0, AppConf.MTC_GOGRP, 0, getResources().getString(R.string.p_go_grp) + " ...");
            mItem = menu.getItem(menu.size() - 1);
            mItem.setIcon(AppGraph.getScaleDrawable("jump_64",
                    iPopMnuMetrics.ico_szMPX()));
            mItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    mtc_startGogrp();
                    return true;
                }
            });
        }
        popupMenu.setGravity(Gravity.RIGHT);
        popupMenu.show();
    }

    /**
     * Opens the name editor for a new group; the result comes back as ED_ACT_NEW_SEC, which
     * onCompleteEdDlg sends to the gallery dialog instead whenever that dialog is open.
     */
    private void mtc_startNewSec() {
        mtc_secHidePults();
        if (AppMisc.checkApi23Permission(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                AppConf.CODEPOINT_PERMISSIONS_GETSEC, "")) {
            if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                    PREFS_LVWBAR_CIND) != TAB_MTC)
                return;
            String TAG = MainActivity.class.getSimpleName() + AppConf.SUFF_ED_DLG;
            TEdDlgRec rec = new TEdDlgRec();
            // flg on the editor record and the edit-group dialog both use the same value, 1.
            rec.ID = AppConf.ED_ACT_NEW_SEC;
            rec.title = AppStDlg.dlg_titleAsHTML_Sh(getResources().getString(R.string.w_cards),
                    getResources().getString(R.string.p_new_group), ". ",
                    4);
            rec.msg = getResources().getString(R.string.w_name);
            rec.flg = 1;
            if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
                EdDlg.newInstance(rec).show(getSupportFragmentManager(),
                        TAG);
            }
        }
    }

    /**
     * Saves a new group with the trimmed name, inserts its row in caption order and scrolls to it;
     * a blank name or a failed insert does nothing.
     */
    private void mtc_addNewSec(String sec_name) {
        if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                PREFS_LVWBAR_CIND) != TAB_MTC)
            return;
        sec_name = sec_name.trim();
        if (sec_name.length() > 0) {
            Dbs dbs = new Dbs();
            TDbSec sec_rec = new TDbSec(new String(), 4, sec_name);
            String id = dbs.sec_addRec(sec_rec);
            if (id.length() > 0) {
                sec_rec = new TDbSec(id, 4, sec_name);
                TMtcLvwRec lvw_rec = new TMtcLvwRec(sec_rec);
                int new_ind = -1;
                // Example: for groups [Home, Work], "Travel" goes before Work at index 1; with no
                // groups new_ind stays -1, the row is appended, and the selection below becomes
                // index 0.
                if (lvwData.size() > 0) {
                    int ind = -1;
                    for (TMainLvwRec rec : lvwData) {
                        ind++;
                        if (rec.mtcRec.rowHdr.Cap().compareToIgnoreCase(lvw_rec.rowHdr.Cap()) > 0) {
                            new_ind = ind;
                            break;
                        }
                    }
                }
                // The row's header is the group rebuilt with the RID that storage returned.
                if (new_ind >= 0)
                    lvwData.add(new_ind, new TMainLvwRec(lvw_rec));
                else
                    lvwData.add(new TMainLvwRec(lvw_rec));
                check_lvwElements();
                lvwAdapter.notifyDataSetChanged();
                //scroll
                lvw.setSelection(new_ind < 0 ? (lvwData.size() - 1) : new_ind);
            }
        }
    }

    /**
     * Opens the rename editor for the group at pos, the position captured when its row was bound;
     * the editor is prefilled with the current name and carries the group RID in tag.
     */
    private void mtc_startEditSec(int pos) {
        mtc_secHidePults();
        if (AppMisc.checkApi23Permission(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                AppConf.CODEPOINT_PERMISSIONS_GETSEC, "")) {
            if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                    PREFS_LVWBAR_CIND) != TAB_MTC)
                return;
            // A pos beyond the loaded rows is ignored.
            if (lvwData != null && pos >= 0) {
                if (lvwData.size() > pos) {
                    TDbSec sec_rec = lvwData.get(pos).mtcRec.rowHdr;
                    String TAG = MainActivity.class.getSimpleName() + AppConf.SUFF_ED_DLG;
                    TEdDlgRec rec = new TEdDlgRec();
                    // ED_ACT_EDIT_SEC returns the group RID in tag through onCompleteEdDlg to mtc_secEdit.
                    rec.ID = AppConf.ED_ACT_EDIT_SEC;
                    rec.title = AppStDlg.dlg_titleAsHTML_Sh(sec_rec.Cap(),
                            getResources().getString(R.string.w_rename), ". ",
                            4);
                    rec.msg = getResources().getString(R.string.w_name);
                    rec.tag = sec_rec.Rid();
                    rec.val = sec_rec.Cap();
                    rec.flg = 1;
                    if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
                        EdDlg.newInstance(rec).show(getSupportFragmentManager(),
                                TAG);
                    }
                }
            }
        }
    }

    /**
     * Renames group RID in storage and, on success, removes its row and inserts it again in
     * caption order under the new name.
     */
    private void mtc_secEdit(String RID, String new_cap) {
        if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                PREFS_LVWBAR_CIND) != TAB_MTC)
            return;
        if (RID.trim().length() > 0) {
            if (new_cap.trim().length() > 0) {
                Dbs dbs = new Dbs();
                if (dbs.sec_editCap(RID.trim(), new_cap.trim())) {
                    int pos = mtc_secPosByRid(RID);
                    if (pos >= 0) {
                        TMainLvwRec rec = lvwData.get(pos);
                        lvwData.remove(pos);
                        // Example: for groups [Alpha, Beta, Gamma], renaming Alpha to "Delta"
                        // leaves [Beta, Gamma]; no caption is greater, so it is appended, giving
                        // [Beta, Gamma, Delta].
                        rec.mtcRec.rowHdr.cap = new_cap;
                        int new_ind = -1;
                        if (lvwData.size() > 0) {
                            int ind = -1;
                            for (TMainLvwRec temp_rec : lvwData) {
                                ind++;
                                if (temp_rec.mtcRec.rowHdr.Cap().compareToIgnoreCase(new_cap) > 0) {
                                    new_ind = ind;
                                    break;
                                }
                            }
                        }
                        if (new_ind >= 0) {
                            lvwData.add(new_ind, rec);
                        } else {
                            lvwData.add(rec);
                        }
                        lvwAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Asks before deleting the group at pos; the question appears only for an empty group with a
     * RID, and the deletion itself waits for YN_MTC_DEL_SEC.
     */
    public void mtc_secStartDel(int pos) {
        mtc_secHidePults();
        if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                PREFS_LVWBAR_CIND) != TAB_MTC)
            return;
        if (pos >= 0 && pos < lvwData.size()) {
            TMainLvwRec rec = lvwData.get(pos);
            if (rec.mtcRec.rowHdr.Rid().length() > 0) {
                // Only an empty group can be deleted; LvwAdapter shows the delete button under the
                // same rule.
                if (rec.mtcRec.rowCards.size() == 0) {
                    AppStDlg.showPopupYnDefPosIcon(this,
                            AppConf.YN_MTC_DEL_SEC,
                            AppConf.POP_CLR_SH_RED,
                            AppConf.POP_BTN_NO,
                            getResources().getString(R.string.w_attention),
                            getResources().getString(R.string.p_del_group) + " " +
                                    AppStDlg.htmlStr("sienna", rec.mtcRec.rowHdr.Cap(), "i") + "?",
                            "qu_64",
                            rec.mtcRec.rowHdr.Rid(),
                            findViewById(R.id.llayRoot),
                            true);
                }
            }
        }
    }

    /**
     * Deletes group RID after the confirmation, checking again that it has no cards, since cards
     * may have changed between the question and the answer.
     */
    public void mtc_secDelete(String RID) {
        if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                PREFS_LVWBAR_CIND) != TAB_MTC)
            return;
        int pos = mtc_secPosByRid(RID);
        if (pos >= 0) {
            // The storage row is deleted only while the loaded group is still empty.
            if (lvwData.get(pos).mtcRec.rowCards.size() == 0) {
                Dbs dbs = new Dbs();
                if (dbs.sec_delRec(RID)) {
                    lvwData.remove(pos);
                    lvwAdapter.notifyDataSetChanged();
                    check_lvwElements();
                }
            }
        }
    }

    /**
     * Opens an empty editor for a card in group secRID; the result comes back as NOTE_ACT_NEW_MTC.
     */
    private void mtc_startNewCard(String secRID) {
        mtc_secHidePults();
        // secRID is handed over as the permission parameter, so the retry after a grant opens the
        // editor for the same group.
        if (AppMisc.checkApi23Permission(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                AppConf.CODEPOINT_PERMISSIONS_GETCARD, secRID)) {
            if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                    PREFS_LVWBAR_CIND) != TAB_MTC)
                return;
            secRID = secRID.trim();
            if (secRID.length() > 0) {
                String TAG = MainActivity.class.getSimpleName() + AppConf.SUFF_NOTE_DLG;
                TNoteDlgRec rec = new TNoteDlgRec();
                rec.ID = AppConf.NOTE_ACT_NEW_MTC;
                rec.title = AppStDlg.dlg_titleAsHTML_Sh(getResources().getString(R.string.w_cards),
                        getResources().getString(R.string.p_new_card), ". ",
                        4);
                rec.tcap = getResources().getString(R.string.w_title);
                rec.tant = getResources().getString(R.string.w_text);
                rec.cap = "";
                rec.ant = "";
                // tag carries the group RID to onCompleteNoteDlg under NOTE_ACT_NEW_MTC.
                rec.tag = secRID;
                if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
                    NoteDlg.newInstance(rec).show(getSupportFragmentManager(),
                            TAG);
                }
            }
        }
    }

    /**
     * Stores a new card as a note record tied to group secRID, then inserts it in caption order
     * into that group's loaded cards and redraws only that group's card strip.
     */
    private void mtc_addCard(String secRID, String cap, String ant) {
        processed_mtc_card = "";
        if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                PREFS_LVWBAR_CIND) != TAB_MTC)
            return;
        secRID = secRID.trim();
        cap = cap.trim();
        ant = ant.trim();
        if (secRID.length() > 0) {
            if (cap.length() > 0 || ant.length() > 0) {
                String auto_cap = cap;
                if (auto_cap.length() == 0) {
                    auto_cap = AppMisc.makeAutoCaption(ant);
                }
                TDbMsn msn_rec = new TDbMsn();
                msn_rec.sec = secRID;
                msn_rec.cap = auto_cap;
                msn_rec.ant = ant;
                String rec_id = new Dbs().msn_addRec(msn_rec);
                if (rec_id.length() > 0) {
                    if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                            PREFS_LVWBAR_CIND) != TAB_MTC)
                        return;
                    // The tab is checked again after saving; if it changed meanwhile, the card
                    // stays only in storage.
                    int sec_pos =  mtc_secPosByRid(secRID);
                    if (sec_pos >= 0) {
                        msn_rec.rid = rec_id;
                        TMainLvwRec sec_rec = lvwData.get(sec_pos);
                        int new_ind = -1;
                        if (sec_rec.mtcRec.rowCards.size() > 0) {
                            int ind = -1;
                            for (TDbMsn v : sec_rec.mtcRec.rowCards) {
                                ind++;
                                if (v.Cap().compareToIgnoreCase(msn_rec.Cap()) > 0) {
                                    new_ind = ind;
                                    break;
                                }
                            }
                            if (new_ind >= 0)
                                sec_rec.mtcRec.rowCards.add(new_ind, msn_rec);
                            else
                                sec_rec.mtcRec.rowCards.add(msn_rec);
                        } else
                            sec_rec.mtcRec.rowCards.add(msn_rec);
                        // Marks the card so the group's row scrolls to it the next time getView
                        // builds that row.
                        processed_mtc_card = msn_rec.Rid();
                        String tag_sid = "rvw_" + sec_rec.mtcRec.rowHdr.Rid();
                        // The strip is found by the tag "rvw_" plus group RID that getView sets;
                        // when the row is off screen nothing is found and the loaded data is shown
                        // on the next bind.
                        View v = lvw.findViewWithTag(tag_sid);
                        if (v != null) {
                            RecyclerView rvw = (RecyclerView) v;
                            if (rvw != null)
                                rvw.getAdapter().notifyDataSetChanged();
                         }
                    }
                }
            }
        }
    }

    /**
     * Builds a card's action menu from the group and card positions; every entry carries the card
     * RID in tag.
     */
    private void mtc_startItemContext(final int pos, final int cardPos) {
        mtc_secHidePults();
        if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                PREFS_LVWBAR_CIND) != TAB_MTC)
            return;
        if (lvwData.size() > 0) {
            if (pos >= 0 && pos < lvwData.size()) {
                TMainLvwRec sec_rec = lvwData.get(pos);
                // An index beyond the group's loaded cards opens no menu.
                if (cardPos < sec_rec.mtcRec.rowCards.size()) {
                    TDbMsn card_rec = sec_rec.mtcRec.rowCards.get(cardPos);
                    String head_title = AppStDlg.htmlStr("gray_title_cyan", card_rec.Cap() + ". ") +
                            "<small>" + AppStDlg.htmlStr("white", getResources().getString(R.string.w_actions), "i") + "</small>";
                    String head_icoName = "mtc_96";
                    if (Dmnu.init_dmnuData()) {
                        TDmnuHeader dmnu_rec = new TDmnuHeader();
                        dmnu_rec.sid = "main_mtc_popup";
                        dmnu_rec.behindPercent = 20;
                        dmnu_rec.drawable = head_icoName;
                        dmnu_rec.title = head_title; //HTML
                        TDmnuItem data_rec = new TDmnuItem();
                        data_rec.tag = card_rec.Rid();
                        data_rec.caption = getResources().getString(R.string.w_edit);
                        data_rec.drawable = "edit_text_64";
                        data_rec.ID = AppConf.MTC_EDIT_CARD;
                        Dmnu.dmnuData.add(data_rec);
                        data_rec = new TDmnuItem();
                        data_rec.tag = card_rec.Rid();
                        data_rec.caption = getResources().getString(R.string.p_backcolor);
                        data_rec.drawable = "color_64";
                        data_rec.ID = AppConf.MTC_CARD_BACK;
                        Dmnu.dmnuData.add(data_rec);
                        // Moving is offered only when another group exists to receive the card.
                        if (lvwData.size() > 1) {
                            data_rec = new TDmnuItem();
                            data_rec.tag = card_rec.Rid();
                            data_rec.caption = getResources().getString(R.string.p_move_to)+" ...";
                            data_rec.drawable = "moveto_64";
                            data_rec.ID = AppConf.MTC_MOVETO;
                            Dmnu.dmnuData.add(data_rec);
                        }
                        data_rec = new TDmnuItem();
                        data_rec.tag = card_rec.Rid();
                        data_rec.caption = getResources().getString(R.string.w_preview);
                        data_rec.drawable = "pvw_64";
                        data_rec.ID = AppConf.MTC_PVIEW_CARD;
                        Dmnu.dmnuData.add(data_rec);
                        data_rec = new TDmnuItem();
                        data_rec.tag = card_rec.Rid();
                        data_rec.caption = getResources().getString(R.string.w_delete);
                        data_rec.drawable = "trash_64";
                        data_rec.ID = AppConf.MTC_DEL_CARD;
                        data_rec.flg |= 4;
                        Dmnu.dmnuData.add(data_rec);
                        if (Dmnu.dmnu_ready()) {
                            DmnuDlg.newInstance(dmnu_rec).show(getSupportFragmentManager(),
                                    DmnuDlg.class.getSimpleName());
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks whether to delete card cardRID.
     */
    private void mtc_startDeleteCard(String cardRID) {
        mtc_secHidePults();
        if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                PREFS_LVWBAR_CIND) != TAB_MTC)
            return;
        if (cardRID.trim().length() > 0) {
            // The card must still be in the loaded list and in storage before the question is
            // asked; deletion runs on YN_MTC_DEL_CARD.
            TRowCol data = mtc_cardPosByRid(cardRID);
            if (data.isValid()) {
                if (data.row < lvwData.size()) {
                    TDbMsn msn_rec = new Dbs().msn_getRec(cardRID);
                    if (null != msn_rec) {
                        AppStDlg.showPopupYnDefPosIcon(this,
                                AppConf.YN_MTC_DEL_CARD,
                                AppConf.POP_CLR_SH_RED,
                                AppConf.POP_BTN_NO,
                                getResources().getString(R.string.w_attention),
                                getResources().getString(R.string.p_del_card) + " " +
                                AppStDlg.htmlStr("sienna", msn_rec.Cap(), "i") + "?",
                                "qu_64",
                                msn_rec.Rid(),
                                findViewById(R.id.llayRoot),
                                true);
                    }
                }
            }
        }
    }

    /**
     * Deletes card cardRID from storage and then from its loaded group, redrawing the whole list.
     */
    private void mtc_deleteCard(String cardRID) {
        processed_mtc_card = "";
        if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                PREFS_LVWBAR_CIND) != TAB_MTC)
            return;
        Dbs dbs = new Dbs();
        // A failed storage delete leaves the loaded list unchanged.
        if (dbs.msn_delRec(cardRID)) {
            TRowCol data = mtc_cardPosByRid(cardRID);
            if (data.isValid()) {
                if (null != lvwData) {
                    if (data.row < lvwData.size()) {
                        TMainLvwRec sec_rec = lvwData.get(data.row);
                        if (null != sec_rec) {
                            if (data.col < sec_rec.mtcRec.rowCards.size()) {
                                sec_rec.mtcRec.rowCards.remove(data.col);
                                // Redrawing the whole list rebuilds the group row, so its delete
                                // button appears once the last card is gone.
                                lvwAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the editor prefilled from storage for a card that is both loaded and stored; the
     * result returns as NOTE_ACT_EDIT_MTC with the card RID in tag.
     */
    private void mtc_startEditCard(String cardRID) {
        mtc_secHidePults();
        if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                PREFS_LVWBAR_CIND) != TAB_MTC)
            return;
        if (cardRID.trim().length() > 0) {
            TRowCol data = mtc_cardPosByRid(cardRID);
            if (data.isValid()) {
                if (data.row < lvwData.size()) {
                    TDbMsn msn_rec = new Dbs().msn_getRec(cardRID);
                    if (null != msn_rec) {
                        String TAG = MainActivity.class.getSimpleName() + AppConf.SUFF_NOTE_DLG;
                        if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
                            TNoteDlgRec rec = new TNoteDlgRec();
                            rec.ID = AppConf.NOTE_ACT_EDIT_MTC;
                            rec.title = AppStDlg.dlg_titleAsHTML_Sh(msn_rec.Cap(),
                                    getResources().getString(R.string.w_edit), ". ",
                                    4);
                            rec.tcap = getResources().getString(R.string.w_title);
                            rec.tant = getResources().getString(R.string.w_text);
                            rec.cap = msn_rec.Cap();
                            rec.ant = msn_rec.Ant();
                            rec.tag = msn_rec.Rid();
                            NoteDlg.newInstance(rec).show(getSupportFragmentManager(),
                                    TAG);
                        }
                    }
                }
            }
        }
    }

    /**
     * Saves the new title and text of card cardRID and then updates the loaded card, keeping the
     * group's cards in caption order, and redraws only that group's strip.
     */
    private void mtc_editCard(String cardRID, String cap, String ant) {
        processed_mtc_card = "";
        if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                PREFS_LVWBAR_CIND) != TAB_MTC)
            return;
        cardRID = cardRID.trim();
        cap = cap.trim();
        ant = ant.trim();
        if (cardRID.length() > 0) {
            if (cap.length() > 0 || ant.length() > 0) {
                String auto_cap = cap;
                if (auto_cap.length() == 0) {
                    auto_cap = AppMisc.makeAutoCaption(ant);
                }
                Dbs dbs = new Dbs();
                TDbMsn data = dbs.msn_getRec(cardRID);
                if (null != data) {
                    String old_cap = data.Cap();
                    data.cap = auto_cap;
                    data.ant = ant;
                    if (dbs.msn_editRec(data)) {
                        TRowCol cardEdit = mtc_cardPosByRid(cardRID);
                        if (cardEdit.isValid() && cardEdit.row < lvwData.size()) {
                            TMainLvwRec sec_rec = lvwData.get(cardEdit.row);
                            // When the caption is unchanged ignoring case, only the loaded card's
                            // text is replaced.
                            if (auto_cap.equalsIgnoreCase(old_cap)) {
                                sec_rec.mtcRec.rowCards.get(cardEdit.col).ant = ant;
                            } else {
                                // Otherwise the old card is removed and the stored copy is
                                // inserted before the first card with a greater caption, or
                                // appended.
                                sec_rec.mtcRec.rowCards.remove(cardEdit.col);
                                int new_ind = -1;
                                if (sec_rec.mtcRec.rowCards.size() > 0) {
                                    int ind = -1;
                                    for (TDbMsn v : sec_rec.mtcRec.rowCards) {
                                        ind++;
                                        if (v.Cap().compareToIgnoreCase(auto_cap) > 0) {
                                            new_ind = ind;
                                            break;
                                        }
                                    }
                                    if (new_ind >= 0)
                                        sec_rec.mtcRec.rowCards.add(new_ind, data);
                                    else
                                        sec_rec.mtcRec.rowCards.add(data);
                                } else
                                    sec_rec.mtcRec.rowCards.add(data);
                            }
                            // Marks the card so the next bind of its group row scrolls to it.
                            processed_mtc_card = data.Rid();
                            String tag_sid = "rvw_" + sec_rec.mtcRec.rowHdr.Rid();
                            View v = lvw.findViewWithTag(tag_sid);
                            if (v != null) {
                                RecyclerView rvw = (RecyclerView) v;
                                if (rvw != null)
                                    rvw.getAdapter().notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the colour picker for card RID, starting from the card's current background colour.
     */
    private void mtc_startCardBack(final String RID) {
        mtc_secHidePults();
        if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                PREFS_LVWBAR_CIND) != TAB_MTC)
            return;
        String rid = RID.trim();
        if (rid.length() > 0) {
            TRowCol data = mtc_cardPosByRid(RID);
            if (data.isValid()) {
                if (data.row < lvwData.size()) {
                    TDbMsn msn_rec = new Dbs().msn_getRec(RID);
                    if (null != msn_rec) {
                        TBClrDlgRec dlg_rec = new TBClrDlgRec();
                        // card back color is stored inverted in the upper 24 bits of flg
                        dlg_rec.ival = (~(msn_rec.flg >> 8)) & 0xFFFFFF;
                        dlg_rec.tag = msn_rec.Rid();
                        dlg_rec.title = AppStDlg.dlg_titleAsHTML_Sh(msn_rec.Cap(),
                                getResources().getString(R.string.p_backcolor), ". ",
                                4);
                        String TAG = BClrDlg.class.getSimpleName();
                        if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
                            BClrDlg.newInstance(dlg_rec).show(getSupportFragmentManager(),
                                    BClrDlg.class.getSimpleName());
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores color inverted in bits 8 to 31 of the card's flags, keeping the low byte. Example:
     * colour 0xFF0000 with low byte 0x05 gives ~0xFF0000 & 0xFFFFFF = 0x00FFFF, shifted to
     * 0x00FFFF00, so the new flags are 0x00FFFF05; reading back gives (~0x00FFFF) & 0xFFFFFF =
     * 0xFF0000.
     */
    private void mtc_setCardBack(String RID, int color) {
        processed_mtc_card = "";
        if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                PREFS_LVWBAR_CIND) != TAB_MTC)
            return;
        String rid = RID.trim();
        if (rid.length() > 0) {
            Dbs dbs = new Dbs();
            TDbMsn msn_rec = dbs.msn_getRec(rid);
            if (null != msn_rec) {
                // The low 8 bits of the old flags are kept as they were.
                int new_flg = msn_rec.flg & 0xFF;
                // Because of the inversion, flags whose upper bits are all zero read back as
                // white, 0xFFFFFF.
                new_flg |= (0xFFFFFF & (~color)) << 8;
                if (dbs.msn_setFlag(msn_rec.Rid(), new_flg)) {
                    TRowCol cardEdit = mtc_cardPosByRid(RID);
                    if (cardEdit.isValid() && cardEdit.row < lvwData.size()) {
                        TMainLvwRec sec_rec = lvwData.get(cardEdit.row);
                        sec_rec.mtcRec.rowCards.get(cardEdit.col).flg = new_flg;
                        processed_mtc_card = msn_rec.Rid();
                        String tag_sid = "rvw_" + sec_rec.mtcRec.rowHdr.Rid();
                        View v = lvw.findViewWithTag(tag_sid);
                        if (v != null) {
                            RecyclerView rvw = (RecyclerView) v;
                            if (rvw != null)
                                rvw.getAdapter().notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Lists every group, with its position in ival and RID in tag; the choice comes back as
     * MTC_GOGRP and is resolved by RID in mtc_doGogrp.
     */
    public void mtc_startGogrp() {
        mtc_secHidePults();
        if (lvwData != null) {
            if (lvwData.size() > 1) {
                String head_title = AppStDlg.htmlStr("gray_title_cyan",
                        getResources().getString(R.string.p_go_grp));
                String head_icoName = "jump_64";
                if (Dmnu.init_dmnuData()) {
                    TDmnuHeader dmnu_rec = new TDmnuHeader();
                    dmnu_rec.sid = "mtc_go_grp";
                    dmnu_rec.behindPercent = 20;
                    dmnu_rec.drawable = head_icoName;
                    dmnu_rec.title = head_title; //HTML
                    int ind = -1;
                    for (TMainLvwRec rec : lvwData) {
                        TDmnuItem data_rec = new TDmnuItem();
                        // ival holds the group position while the handler uses the RID in tag.
                        data_rec.ival = ++ind;
                        data_rec.tag = rec.mtcRec.rowHdr.Rid();
                        data_rec.caption = rec.mtcRec.rowHdr.Cap();
                        data_rec.drawable = "bullet_blu_96";
                        data_rec.ID = AppConf.MTC_GOGRP;
                        Dmnu.dmnuData.add(data_rec);
                    }
                    if (Dmnu.dmnu_ready()) {
                        DmnuDlg.newInstance(dmnu_rec).show(getSupportFragmentManager(),
                                DmnuDlg.class.getSimpleName());
                    }
                }
            }
        }
    }

    /**
     * Jumps the list to the group without animation; an unknown RID or another active tab gives -1
     * and nothing moves.
     */
    private void mtc_doGogrp(String sec_rid) {
        int pos = mtc_secPosByRid(sec_rid);
        if (pos >= 0)
            lvw.setSelection(pos);
    }

    /**
     * Lists the groups a card can move to, leaving out its current group, compared by RID without
     * case.
     */
    private void mtc_startCardMoveto(final String RID) {
        if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                PREFS_LVWBAR_CIND) != TAB_MTC)
            return;
        String rid = RID.trim();
        if (rid.length() > 0) {
            TRowCol data = mtc_cardPosByRid(RID);
            if (data.isValid()) {
                if (data.row < lvwData.size()) {
                    TDbMsn msn_rec = new Dbs().msn_getRec(RID);
                    if (null != msn_rec) {
                        String head_title = "<small>" + AppStDlg.htmlStr("white", msn_rec.Cap(), "i") +
                                "</small>. " + AppStDlg.htmlStr("gray_title_cyan",
                                getResources().getString(R.string.p_move_to));
                        String head_icoName = "mtc_96";
                        if (Dmnu.init_dmnuData()) {
                            TDmnuHeader dmnu_rec = new TDmnuHeader();
                            dmnu_rec.sid = "mtc_secs_popup";
                            dmnu_rec.behindPercent = 20;
                            dmnu_rec.drawable = head_icoName;
                            dmnu_rec.title = head_title; //HTML
                            // The card RID rides in the menu header's htag and each item's tag
                            // holds a target group RID.
                            dmnu_rec.htag = msn_rec.Rid();
                            for (TMainLvwRec rec : lvwData) {
                                // Sec() is the card's group RID as stored, not its loaded
                                // position.
                                if (!msn_rec.Sec().equalsIgnoreCase(rec.mtcRec.rowHdr.Rid())) {
                                    TDmnuItem data_rec = new TDmnuItem();
                                    data_rec.tag = rec.mtcRec.rowHdr.Rid();
                                    data_rec.caption = rec.mtcRec.rowHdr.Cap();
                                    data_rec.drawable = "bullet_blu_96";
                                    data_rec.ID = AppConf.MTC_MOVE_ACTION;
                                    Dmnu.dmnuData.add(data_rec);
                                }
                            }
                            if (Dmnu.dmnu_ready()) {
                                DmnuDlg.newInstance(dmnu_rec).show(getSupportFragmentManager(),
                                        DmnuDlg.class.getSimpleName());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves card card_rid to group sec_rid in storage and then in the loaded rows, placing it by
     * caption among the target group's cards. An optional first isLocal value of true skips
     * redrawing the whole list; without it, or with false, the list is redrawn.
     */
    public void mtc_doCardMoveto(String card_rid, String sec_rid, Boolean... isLocal) {
        processed_mtc_card = "";
        if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                PREFS_LVWBAR_CIND) != TAB_MTC)
            return;
        card_rid = card_rid.trim();
        sec_rid = sec_rid.trim();
        if (card_rid.length() > 0 && sec_rid.length() > 0) {
            // Storage is moved first, and the loaded rows change only when that succeeds.
            if (new Dbs().mtc_moveRec(card_rid, sec_rid)) {
                int new_sec_pos = mtc_secPosByRid(sec_rid);
                if (new_sec_pos >= 0) {
                    TRowCol old_card_pos = mtc_cardPosByRid(card_rid);
                    // Nothing changes in memory when the card is not loaded or is already in the
                    // target group.
                    if (old_card_pos.isValid() && new_sec_pos != old_card_pos.row) {
                        if (null != lvwData && old_card_pos.row < lvwData.size() && new_sec_pos < lvwData.size()) {
                            TMainLvwRec sec_rec = lvwData.get(old_card_pos.row);
                            if (null != sec_rec) {
                                if (old_card_pos.col < sec_rec.mtcRec.rowCards.size()) {
                                    TDbMsn card_rec = sec_rec.mtcRec.rowCards.get(old_card_pos.col);
                                    card_rec.sec = sec_rid;
                                    sec_rec.mtcRec.rowCards.remove(old_card_pos.col);
                                    TMainLvwRec newsec_rec = lvwData.get(new_sec_pos);
                                    int new_ind = -1;
                                    if (newsec_rec.mtcRec.rowCards.size() > 0) {
                                        int ind = -1;
                                        for (TDbMsn v : newsec_rec.mtcRec.rowCards) {
                                            ++ind;
                                            // The card goes before the first card whose caption is
                                            // greater, ignoring case, or at the end.
                                            if (card_rec.Cap().compareToIgnoreCase(v.Cap()) < 0) {
                                                new_ind = ind;
                                                break;
                                            }
                                        }
                                        if (new_ind >= 0)
                                            newsec_rec.mtcRec.rowCards.add(new_ind, card_rec);
                                        else
                                            newsec_rec.mtcRec.rowCards.add(card_rec);
                                    } else
                                        newsec_rec.mtcRec.rowCards.add(card_rec);
                                    processed_mtc_card = card_rid;
                                    // The target group's strip is also notified on its own, found
                                    // by its view tag.
                                    if (isLocal.length == 0 || !isLocal[0])
                                        lvwAdapter.notifyDataSetChanged();
                                    if (processed_mtc_card.length() > 0) {
                                        String tag_sid = "rvw_" + sec_rid;
                                        View v = lvw.findViewWithTag(tag_sid);
                                        if (v != null) {
                                            RecyclerView rvw = (RecyclerView) v;
                                            if (rvw != null)
                                                rvw.getAdapter().notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Preview for cards, limited to the cards tab; the shared viewer reads the record from
     * storage.
     */
    private void mtc_showTvw(String rid) {
        if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                PREFS_LVWBAR_CIND) != TAB_MTC)
            return;
        tvw_showMsnRec(rid);
    }

    /**
     * Returns the position of group RID among the loaded rows, comparing trimmed and without case;
     * -1 on another tab, with no rows or without a match.
     */
    private int mtc_secPosByRid(String RID) {
        int ind = -1;
        if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                PREFS_LVWBAR_CIND) == TAB_MTC) {
            if (null != lvwData) {
                if (lvwData.size() > 0) {
                    RID = RID.trim();
                    for (TMainLvwRec data : lvwData) {
                        ind++;
                        if (data.mtcRec.rowHdr.Rid().equalsIgnoreCase(RID))
                            return ind;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Finds a card as row (group position) and col (card position within the group); for groups
     * A:[c1, c2] and B:[c3], c3 gives row 1, col 0. When nothing matches, or on another tab, the
     * result stays as constructed, which isValid reports.
     */
    private TRowCol mtc_cardPosByRid(String cardRID) {
        TRowCol result = new TRowCol();
        if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                PREFS_LVWBAR_CIND) == TAB_MTC) {
            if (null != lvwData) {
                if (lvwData.size() > 0) {
                    cardRID = cardRID.trim();
                    if (cardRID.length() > 0) {
                        int i, j;
                        // The inner break leaves only the card loop; the isValid check below ends
                        // the group loop.
                        for (i = 0; i < lvwData.size(); i++) {
                            TMainLvwRec sec_rec = lvwData.get(i);
                            if (sec_rec.mtcRec.rowCards.size() > 0) {
                                for (j = 0; j < sec_rec.mtcRec.rowCards.size(); j++) {
                                    if (sec_rec.mtcRec.rowCards.get(j).Rid().equalsIgnoreCase(cardRID)) {
                                        result.row = i;
                                        result.col = j;
                                        break;
                                    }
                                }
                            }
                            // Stops at the first group holding the card.
                            if (result.isValid())
                                break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * True only when the row at t_pos has a view on screen and its button strip llSecPult is
     * visible.
     */
    private boolean mtc_secIsPultVisible(int t_pos) {
        if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                PREFS_LVWBAR_CIND) == TAB_MTC) {
            if (null != lvw) {
                if (null != lvwData) {
                    if (lvwData.size() > 0) {
                        if (t_pos >= 0 && t_pos < lvwData.size()) {
                            View v = AppMisc.getLVRowViewByPos(lvw, t_pos);
                            if (v != null) {
                                // Rows scrolled out of view have no view, so they never count as
                                // showing a strip.
                                if (v.findViewById(R.id.llSecPult).getVisibility() == View.VISIBLE)
                                    return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the first position whose on-screen row shows its button strip, or -1; on any tab
     * other than cards it returns -1 at once.
     */
    private int mtc_secFirstVisiblePultPos() {
        if (AppPrefs.app_loadPrefInt(MainActivity.class.getSimpleName(),
                PREFS_LVWBAR_CIND) == TAB_MTC) {
            if (null != lvw) {
                if (null != lvwData) {
                    if (lvwData.size() > 0) {
                        int i;
                        for (i = 0; i < lvwData.size(); i++) {
                            View v = AppMisc.getLVRowViewByPos(lvw, i);
                            if (v != null) {
                                if (v.findViewById(R.id.llSecPult).getVisibility() == View.VISIBLE) {
                                    return i;
                                }
                            }
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Hides every visible group button strip, animated unless instant[0] is true. It is called
     * from many places on any tab and does nothing outside the cards tab, since the position scan
     * then returns -1.
     */
    private void mtc_secHidePults(Boolean ... instant) {
        if (null != lvw) {
            if (null != lvwData) {
                if (lvwData.size() > 0) {
                    int t_pos = mtc_secFirstVisiblePultPos();
                    while (t_pos >= 0) {
                        View v = AppMisc.getLVRowViewByPos(lvw, t_pos);
                        if (v != null) {
                            v = v.findViewById(R.id.llSecPult);
                            if (v != null) {
                                if (v.getVisibility() == View.VISIBLE) {
                                    if (instant.length > 0 && instant[0])
                                        v.setVisibility(View.GONE);
                                    else {
                                        Animation anim = AnimationUtils.loadAnimation(MainActivity.this,
                                                R.anim.to_right_short);
                                        // The strip is set to GONE before the animation runs, so
                                        // the rescan below does not find it again and the loop
                                        // ends.
                                        v.setVisibility(View.GONE);
                                        v.startAnimation(anim);
                                    }
                                }
                            }
                        }
                        // Rescans from the top after each hide until no visible strip remains.
                        t_pos = mtc_secFirstVisiblePultPos();
                    }
                }
            }
        }
    }

    /**
     * Shows the button strip of the group at t_pos, sliding in from the right, and hides any other
     * strip first, so at most one is visible; nothing happens when it is already visible.
     */
    private void mtc_secShowPult(int t_pos) {
        if (!mtc_secIsPultVisible(t_pos)) {
            mtc_secHidePults();
            if (null != lvw) {
                if (null != lvwData) {
                    if (lvwData.size() > 0) {
                        if (t_pos >= 0 && t_pos < lvwData.size()) {
                            View v = AppMisc.getLVRowViewByPos(lvw, t_pos);
                            if (v != null) {
                                v = v.findViewById(R.id.llSecPult);
                                Animation anim = AnimationUtils.loadAnimation(MainActivity.this,
                                        R.anim.from_right_medium);
                                v.setVisibility(View.VISIBLE);
                                v.startAnimation(anim);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Lists up to two remembered files, each only if it still exists: the one for op_mode first,
     * then the other if its path differs ignoring case. For a backup with backup /a/x.t2lbk and restore
     * /b/y.t2lbk both present, this gives [backup /a/x.t2lbk, restore /b/y.t2lbk]. With no remembered
     * backup, only the restore file can be listed.
     */
    private ArrayList<TBRChooserItem> br_getChooserList(int op_mode) {
        ArrayList<TBRChooserItem> ret_arr = new ArrayList<>();
        String backup_file, restore_file;
        backup_file = AppPrefs.app_loadPrefStr(MainActivity.class.getSimpleName(),
                AppConf.BR_LAST_BFILE).trim();
        restore_file = AppPrefs.app_loadPrefStr(MainActivity.class.getSimpleName(),
                AppConf.BR_LAST_RFILE).trim();
        switch (op_mode) {
            case AppConf.ACTION_BACKUP_LOCAL:
                if (backup_file.length() > 0) {
                    if (AppFiles.fileExists(backup_file))
                        ret_arr.add(new TBRChooserItem(AppConf.ACTION_BACKUP_LOCAL, backup_file));
                    if (!restore_file.equalsIgnoreCase(backup_file)) {
                        if (AppFiles.fileExists(restore_file))
                            ret_arr.add(new TBRChooserItem(AppConf.ACTION_RESTORE_LOCAL, restore_file));
                    }
                } else {
                    if (AppFiles.fileExists(restore_file))
                        ret_arr.add(new TBRChooserItem(AppConf.ACTION_RESTORE_LOCAL, restore_file));
                }
                break;
            case AppConf.ACTION_RESTORE_LOCAL:
                if (restore_file.length() > 0) {
                    if (AppFiles.fileExists(restore_file))
                        ret_arr.add(new TBRChooserItem(AppConf.ACTION_RESTORE_LOCAL, restore_file));
                    if (!backup_file.equalsIgnoreCase(restore_file)) {
                        if (AppFiles.fileExists(backup_file))
                            ret_arr.add(new TBRChooserItem(AppConf.ACTION_BACKUP_LOCAL, backup_file));
                    }
                } else {
                    if (AppFiles.fileExists(backup_file))
                        ret_arr.add(new TBRChooserItem(AppConf.ACTION_BACKUP_LOCAL, backup_file));
                }
                break;
        }
        return ret_arr;
    }

    /**
     * Shows the backup and restore chooser menu under the given tag once Dmnu reports ready.
     */
    private void br_startChooser(TDmnuHeader head_rec, String TAG) {
        if (Dmnu.dmnu_ready()) {
            show_dmnuDlgByTag(head_rec, TAG);
        }
    }

    /**
     * Turns the chooser list into Dmnu entries whose captions name the remembered file in colour.
     */
    private TDmnuHeader br_buildChooserRec(ArrayList<TBRChooserItem> arr, int act_ID) {
        if (arr == null)
            return null;
        // Only backup and restore are handled. Any other ID, a null list or a failed Dmnu.init_dmnuData()
        // yields null, and the callers then show nothing.
        if (!(act_ID == AppConf.ACTION_BACKUP_LOCAL || act_ID == AppConf.ACTION_RESTORE_LOCAL))
            return null;
        if (!Dmnu.init_dmnuData())
            return null;
        TDmnuHeader dmnu_rec = new TDmnuHeader();
        dmnu_rec.sid = "br_chooser";
        dmnu_rec.title =
                getResources().getString((act_ID == AppConf.ACTION_BACKUP_LOCAL ?
                        R.string.p_db_backup:
                        R.string.p_db_restore
                ));
        // Each remembered file becomes a "use last backup" or "use last restore" entry with the
        // path in tag; any other iconType, such as the 0 that start_backup and start_restore add,
        // becomes the choose-file entry.
        for (TBRChooserItem item_data : arr) {
            TDmnuItem data_rec = new TDmnuItem();
            data_rec.tag = item_data.path;
            if (item_data.iconType == AppConf.ACTION_BACKUP_LOCAL) {
                data_rec.caption = getResources().getString(R.string.w_use) + " " +
                        getResources().getString(R.string.p_br_last_bfile).toLowerCase() +
                        ":<br>" + br_makeHtmlFileName4ChooserRec(item_data.path, "#909090", "#6495ED");
                data_rec.drawable = "backup_64";
            } else if (item_data.iconType == AppConf.ACTION_RESTORE_LOCAL) {
                data_rec.caption = getResources().getString(R.string.w_use) + " " +
                        getResources().getString(R.string.p_br_last_rfile).toLowerCase() +
                        ":<br>" + br_makeHtmlFileName4ChooserRec(item_data.path, "#909090", "#6495ED");
                data_rec.drawable = "restore_64";
            }
            else {
                // The choose-file entry sets ival 1, which onCompleteDmnuDlg reads as opening the
                // file dialog at the path in tag.
                data_rec.caption = getResources().getString(R.string.p_choose_file) + "...";
                data_rec.drawable = "fileman_64";
                data_rec.flg = 1;
                data_rec.ival = 1;
            }
            // Every entry carries the action ID (backup or restore), so onCompleteDmnuDlg
            // routes the choice whichever file it names.
            data_rec.ID = act_ID;
            Dmnu.dmnuData.add(data_rec);
        }
        // Only a three-entry menu, two remembered files plus choose-file, has the snow colour
        // value ORed into its middle entry's flg, shifted left by four bits.
        if (Dmnu.dmnuData.size() == 3) {
            Dmnu.dmnuData.get(1).flg |= AppColor.getColorFromRes("snow") << 4;
        }
        return dmnu_rec;
    }

    /**
     * Splits a path into a directory part and a file name in two colours; "/a/b/x.t2lbk" gives the
     * grey part "/a/b/" and the blue part "x.t2lbk". A relative path is made absolute first, a
     * blank path yields an empty string, and on any exception the whole path is shown in the first
     * colour.
     */
    private String br_makeHtmlFileName4ChooserRec(String path, String path_color, String name_color) {
        path = path.trim();
        if (path.length() > 0) {
            try {
                java.io.File fexists = new java.io.File(path);
                String filename = fexists.getAbsolutePath();
                // The directory part keeps its trailing separator so the two parts join into the
                // full path.
                filename = filename.substring(0, filename.lastIndexOf(File.separator)) + File.separator;
                path = "<font color='" + path_color + "'>" +
                        filename + "</font>" +
                        "<font color='" + name_color + "'>" +
                        fexists.getName() + "</font>";
            } catch (Exception e) {
                path = "<font color='" + path_color + "'>" +
                        path + "</font>";
            }
        }
        else
            path = "";
        return path;
    }

    /**
     * Opens the file dialog for backup (a writable target, with a name hint) or restore (an
     * existing file to read, flags 1), both with the backup extension; val is where the dialog
     * starts. Any other action is ignored, and an open file dialog blocks a second one.
     */
    private void br_chooseFile(String val, int action) {
        String TAG = FmanDlg.class.getSimpleName();
        if (getSupportFragmentManager().findFragmentByTag(TAG) != null)
            return;
        if (action == AppConf.ACTION_BACKUP_LOCAL || action == AppConf.ACTION_RESTORE_LOCAL) {
            TFmanDlgRec fman_rec = new TFmanDlgRec();
            fman_rec.ID = FmanDlg.CHOOSE_FILE;
            if (action == AppConf.ACTION_BACKUP_LOCAL) {
                fman_rec.purpose = FmanDlg.PURPOSE_WRITE;
                fman_rec.hint = getResources().getString(R.string.p_br_backup_filename);
                fman_rec.ext = AppConf.EXT_T2LBK;
            } else {
                fman_rec.purpose = FmanDlg.PURPOSE_READ;
                fman_rec.ext = AppConf.EXT_T2LBK;
                fman_rec.flags = 1;
            }
            fman_rec.action = action;
            String s = AppStDlg.dlg_titleAsHTML_Sh(getResources().getString((action == AppConf.ACTION_BACKUP_LOCAL ?
                    R.string.p_db_backup : R.string.p_db_restore)),
                    getResources().getString(R.string.p_choose_file), ". ",
                    4);
            // The second title line hints that a new name may be typed for a backup, or warns that
            // the file must exist for a restore.
            s += "<br><font color=";
            s += (action == AppConf.ACTION_BACKUP_LOCAL ?
                    "'#D9ECFF'>(" + getResources().getString(R.string.p_or_enter_new_name).toLowerCase() + ")" :
                    "'#FFFF00'>" + getResources().getString(R.string.p_file_must_exists) + "!");
            s += "</font>";
            fman_rec.title = s;
            fman_rec.val = val;
            FmanDlg.newInstance(fman_rec).show(getSupportFragmentManager(),
                    FmanDlg.class.getSimpleName());
        }
    }

    /**
     * Forces the backup extension on the chosen name and checks that the file can be written; on
     * success it remembers the path and opens the backup dialog, otherwise it shows an error
     * suggesting phone memory.
     */
    private void br_prepareBackup(String fname) {
        if (fname.trim().length() > 0) {
            String res = "";
            fname = AppFiles.replaceExt(fname, AppConf.EXT_T2LBK);
            try {
                // An exception from the check counts as not writable.
                if (AppFiles.fileEnableRW(fname))
                    res = fname;
            } catch (Exception e) {
            }
            if (res.length() > 0) {
                AppPrefs.app_savePrefStr(MainActivity.class.getSimpleName(),
                        AppConf.BR_LAST_BFILE,
                        res);
                br_showDialog(res, AppConf.ACTION_BACKUP_LOCAL);
            } else {
                AppStDlg.showPopupMsgIcon(this, AppConf.POP_CLR_SH_RED,
                        "<font color='#FFFFFF'>" + getResources().getString(R.string.w_error) + "! </font>",
                        getResources().getString(R.string.p_err_unable_open_file) + ": " +
                                "<font color='#6495ED'>" + fname + "</font> " +
                                getResources().getString(R.string.p_err_for_writing) + "!" +
                                "<br><br>" +
                                "<font color='#800000'><i>" + getResources().getString(R.string.p_br_fail_try_phonemem) + ".</i></font>",
                        "att_64",
                        findViewById(R.id.llayRoot), true);
            }

        }
    }

    /**
     * Builds the default backup target: the folder of the first remembered file plus "/t2l.t2lbk",
     * otherwise internal storage plus the same name. Example: a remembered /a/x.t2lbk gives
     * /a/t2l.t2lbk. With remembered files it shows the chooser, otherwise the file dialog
     * directly.
     */
    private void start_backup() {
        if (AppMisc.checkApi23Permission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                AppConf.CODEPOINT_PERMISSIONS_BACKUP, "")) {
            String default_dir = "";
            //last folder/file used before
            ArrayList<TBRChooserItem> arr = br_getChooserList(AppConf.ACTION_BACKUP_LOCAL);
            // br_getChooserList lists only files that still exist, so a deleted backup falls back
            // to internal storage.
            if (arr.size() > 0) {
                default_dir = arr.get(0).path;
            }
            if (default_dir.length() > 0) {
                try {
                    // getParentFile is null for a bare name, and the exception that follows resets
                    // the default to empty.
                    default_dir = new java.io.File(default_dir).getParentFile().getAbsolutePath();
                } catch (Exception e) {
                    default_dir = "";
                }
            }
            if (default_dir.length() > 0) {
                File f = new File(default_dir);
                // A parent that is no longer a directory is dropped in favour of internal storage.
                if (f.isDirectory())
                    default_dir += "/t2l.t2lbk";
                else
                    default_dir = "";
            }
            //internal memory then
            if (default_dir.length() == 0) {
                default_dir =
                        AppFiles.getInternalMemoryStoragePath();
                default_dir += "/t2l.t2lbk";
            }
            if (default_dir.length() > 0) {
                // The default target joins the remembered files as the choose-file entry, starting
                // the file dialog at that path.
                if (arr.size() > 0) {
                    arr.add(new TBRChooserItem(0, default_dir));
                    TDmnuHeader rec = br_buildChooserRec(arr, AppConf.ACTION_BACKUP_LOCAL);
                    if (rec != null)
                        br_startChooser(rec, "br_chooser");
                } else
                    br_chooseFile(default_dir, AppConf.ACTION_BACKUP_LOCAL);
            }
        }
    }

    /**
     * Reports a failed backup or restore and adds a hint by where the file lay: a path under the
     * removable SD card suggests phone memory, one under internal memory suggests the SD card; the
     * prefix test ignores case.
     */
    private void br_failBR(TBaseDlgResultRec rec) {
        String sdesc = getResources().getString(R.string.p_br_fail),
                s = rec.tag.trim().toLowerCase(), s1;
        boolean full_msg = false;
        // Example: when the SD card path is /storage/sd and the file is /Storage/SD/b.t2lbk, both
        // lower-cased, the path starts with it, so the phone-memory hint is added.
        if ((s1 = AppFiles.getRemovableSDCardStoragePath()).length() > 0 &&
                s.indexOf(s1.toLowerCase()) == 0)
            full_msg = true;
        if (full_msg) {
            sdesc += "<br>" + AppStDlg.htmlStr("dark_red",
                    getResources().getString(R.string.p_br_fail_try_phonemem), "i");
        } else if (((s1 = AppFiles.getInternalMemoryStoragePath()).length() > 0 &&
                s.indexOf(s1.toLowerCase()) == 0)) {
            sdesc += "<br>" + AppStDlg.htmlStr("dark_red",
                    getResources().getString(R.string.p_br_fail_try_sd), "i");
        }
        AppStDlg.showPopupMsgIcon(this, AppConf.POP_CLR_SH_RED,
                getResources().getString(R.string.p_br),
                sdesc,
                "att_64",
                findViewById(R.id.llayRoot), true);
    }

    /**
     * Remembers the written file as the last backup and reports success with the file name in
     * colour.
     */
    private void br_okBackup(String fname) {
        AppPrefs.app_savePrefStr(MainActivity.class.getSimpleName(),
                AppConf.BR_LAST_BFILE,
                fname);
        AppStDlg.showPopupMsgIcon(this, AppConf.POP_CLR_SH_GREEN,
                getResources().getString(R.string.p_db_backup),
                getResources().getString(R.string.p_br_bk_complete) + ". " +
                        "<font color='#2F4F4F'>" + getResources().getString(R.string.w_file) + ": </font>" +
                        br_makeHtmlFileName4ChooserRec(fname, "#708090", "#1652C0"),
                "ok_64",
                findViewById(R.id.llayRoot), true);
    }

    /**
     * Opens the backup or restore dialog for fname; for a backup the target folder must first be
     * prepared by prepareDir4File, while a restore file was already checked in br_prepareRestore.
     */
    private void br_showDialog(String fname, int act) {
        fname = fname.trim();
        if (fname.length() > 0) {
            if ((act == AppConf.ACTION_BACKUP_LOCAL && AppFiles.prepareDir4File(fname)) ||
                    act == AppConf.ACTION_RESTORE_LOCAL) {
                TBrDlgRec rec = new TBrDlgRec();
                rec.ID = act;
                rec.path = fname;
                rec.title = getResources().getString((act == AppConf.ACTION_BACKUP_LOCAL ?
                        R.string.p_br_btitle : R.string.p_br_rtitle));
                String TAG = BrDlg.class.getSimpleName();
                if (getSupportFragmentManager().findFragmentByTag(TAG) == null)
                    BrDlg.newInstance(rec).show(getSupportFragmentManager(), TAG);

            }
        }
    }

    /**
     * Accepts only an existing, readable regular file at the given path, remembers it as the last
     * restore file and opens the restore dialog; any other path does nothing and shows no message.
     */
    private void br_prepareRestore(String dir) {
        dir = dir.trim();
        if (dir.length() > 0) {
            String res = "";
            try {
                File f = new File(dir);
                if (f.isFile() && f.canRead())
                    res = dir;
            } catch (Exception e) {}
            if (res.length() > 0) {
                AppPrefs.app_savePrefStr(MainActivity.class.getSimpleName(),
                        AppConf.BR_LAST_RFILE,
                        res);
                br_showDialog(res, AppConf.ACTION_RESTORE_LOCAL);
            }
        }
    }

    /**
     * Builds the default start folder for a restore: the folder of the first remembered file,
     * otherwise external storage when readable, otherwise the system root. Unlike backup, the
     * default is a folder, not a file name.
     */
    private void start_restore() {
        if (AppMisc.checkApi23Permission(this, Manifest.permission.READ_EXTERNAL_STORAGE,
                AppConf.CODEPOINT_PERMISSIONS_RESTORE, "")) {
            String default_dir = "";
            //last folder/file used before
            ArrayList<TBRChooserItem> arr = br_getChooserList(AppConf.ACTION_RESTORE_LOCAL);
            if (arr.size() > 0) {
                default_dir = arr.get(0).path;
            }
            if (default_dir.length() > 0) {
                try {
                    default_dir = new java.io.File(default_dir).getParentFile().getAbsolutePath();
                } catch (Exception e) {
                    default_dir = "";
                }
            }
            if (default_dir.length() > 0) {
                File f = new File(default_dir);
                // A parent that is no longer a directory falls back to the storage default.
                if (!f.isDirectory())
                    default_dir = "";
            }
            if (default_dir.length() == 0) {
                // Environment.getExternalStorageDirectory returns the primary shared storage; when
                // it cannot be read, the system root folder is used instead.
                File extStore = Environment.getExternalStorageDirectory();
                default_dir = (extStore.canRead()) ?
                        extStore.getAbsolutePath() :
                        Environment.getRootDirectory().getAbsolutePath();
            }
            if (default_dir.length() > 0) {
                if (arr.size() > 0) {
                    arr.add(new TBRChooserItem(0, default_dir));
                    TDmnuHeader rec = br_buildChooserRec(arr, AppConf.ACTION_RESTORE_LOCAL);
                    if (rec != null)
                        br_startChooser(rec, "br_chooser");
                } else
                    br_chooseFile(default_dir, AppConf.ACTION_RESTORE_LOCAL);
            }
        }
    }

    /**
     * Reloads the active tab, since the restore replaced the stored data the rows came from, then
     * reports success.
     */
    private void br_okRestore(String fname) {
        load_data();
        AppStDlg.showPopupMsgIcon(this, AppConf.POP_CLR_SH_GREEN,
                "<font color='#A9A9A9'>" + getResources().getString(R.string.p_db_restore) + "</font>",
                getResources().getString(R.string.p_br_rs_complete) + ". " +
                        "<font color='#2F4F4F'>" + getResources().getString(R.string.w_file) + ": </font>" +
                        br_makeHtmlFileName4ChooserRec(fname, "#708090", "#1652C0"),
                "ok_64",
                findViewById(R.id.llayRoot), true);
    }

    /**
     * The about dialog is shown under the activity's class name, with no check for an existing
     * one.
     */
    private void start_about() {
        String TAG = MainActivity.class.getSimpleName();
        AbtDlg.newInstance().show(getSupportFragmentManager(), TAG);
    }

    /**
     * Opens the quick-start page in the in-app web dialog only while the network is available; the
     * page path includes the app_language string, so the page follows the app's language.
     */
    private void start_qstart() {
        if (AppNet.internetAvail()) {
            String res = AppConf.apps_url()+ getResources().getString(R.string.app_language) +
                    "/t2l_qstart_mb.php";
            url_openInWeb(res);
        }
    }

    /**
     * A blank address does nothing, and an open web dialog blocks a second one.
     */
    private void url_openInWeb(String urladdr) {
        urladdr = urladdr.trim();
        if (urladdr.length() > 0) {
            String TAG = WebDlg.class.getSimpleName();
            if (getSupportFragmentManager().findFragmentByTag(TAG) == null)
                WebDlg.newInstance(urladdr).show(getSupportFragmentManager(),
                        TAG);
        }
    }

    /**
     * Started for a result with SYS_SETTINGS so onActivityResult can apply changed settings
     * afterwards.
     */
    private void start_settings() {
        Intent intent = new Intent();
        intent.setClass(this, PrefActivity.class);
        startActivityForResult(intent, SYS_SETTINGS);
    }

    private void start_test() {
        AppStDlg.showPopupMsgIcon(this, AppConf.POP_CLR_SH_GREEN, "dssdf", "asafasfasf",
                "ok_64", findViewById(R.id.llayRoot), true);
    }

    /**
     * Cancels a toast still showing before a new long one, so they do not queue; msg is HTML.
     */
    private void showWaitToast(String msg) {
        if (null != waitToast)
            waitToast.cancel();
        waitToast = Toast.makeText(MainActivity.this, Html.fromHtml(msg),
                Toast.LENGTH_LONG);
        if (null != waitToast)
            waitToast.show();
    }

    private void closeWaitToast() {
        if (null != waitToast)
            waitToast.cancel();
    }

    /**
     * Redraws the rows so changed font sizes and card settings apply.
     */
    private void check_mainListSettings() {
        lvwAdapter.notifyDataSetChanged();
    }

    /**
     * Builds every row of the active tab; the layout is chosen by which record field is set, and a
     * row with none of them, or a position past the data, gets def_lvw_item.
     */
    private class LvwAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return (lvwData != null) ? lvwData.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (lvwData != null) ? lvwData.get(position) : null;
        }

        /**
         * Row IDs are just positions, so they change whenever rows are inserted or removed.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each call inflates a new row and does not reuse convertView, so no earlier row's state
         * carries over into a new bind.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = null;
            LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (null != lvwData) {
                if (lvwData.size() > position) {
                    TMainLvwRec rec = lvwData.get(position);
                    if (null != rec.mtbRec) {
                        // List-item row: the icon sits at the left, and its width is the column
                        // that a single tap tests to show the picture.
                        v = vi.inflate(R.layout.lse_item, parent, false);
                        TMtbListRec lse_rec = rec.mtbRec;
                        //item drawable
                        ImageView icon_view = (ImageView) v.findViewById(R.id.item_ico);
                        //margin
                        Rect md = iLseMetrics.ico_mrMPX();
                        // Icon margins come from iLseMetrics; the stored icon bytes are decoded
                        // when present, and the question-mark drawable stands in when the array is
                        // empty.
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) icon_view.getLayoutParams();
                        lp.setMargins(md.left, md.top, md.right, md.bottom);
                        icon_view.setLayoutParams(lp);
                        //icon
                        if (lse_rec.ico.length > 0)
                            icon_view.setImageDrawable(AppGraph.
                                    getScaleDrawableAR(BitmapFactory.decodeByteArray(lse_rec.ico, 0,
                                                    lse_rec.ico.length),
                                            iLseMetrics.ico_szMPX()));
                        else
                            icon_view.setImageDrawable(AppGraph.
                                    getScaleDrawableAR("questions_128",
                                            iLseMetrics.ico_szMPX()));
                        lp = (LinearLayout.LayoutParams) icon_view.getLayoutParams();
                        // The icon is forced square at the metric size, whatever the image's own
                        // shape.
                        lp.height = lp.width = iLseMetrics.ico_szMPX();
                        icon_view.setLayoutParams(lp);
                        TextView tv = (TextView) v.findViewById(R.id.item_cap);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, main_set.getListTtlFntSz());
                        tv.setText(lse_rec.dbLse.Cap());
                        tv = (TextView) v.findViewById(R.id.item_ant);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, main_set.getListTextFntSz());
                        tv.setText(lse_rec.dbLse.Ant());
                        //important
                        ImageView important_ico = (ImageView) v.findViewById(R.id.important_ico);
                        if ((lse_rec.dbLse.flg & 1) == 1) {
                            important_ico.setImageDrawable(AppGraph.
                                    getScaleDrawableAR("important_64",
                                            iMainMetrics.important_szMPX()));
                        }
                        // Rows alternate backgrounds by position: odd positions white_smoke, even
                        // white, and highlighted rows moccasin or papaya_whip in the same pattern,
                        // so a highlighted row at position 3 is moccasin.
                        if (rec.sel)
                            v.setBackgroundColor(AppColor.getColorByName(AppContext.getContext(),
                                    position % 2 != 0 ? "moccasin" : "papaya_whip"));
                        else
                            v.setBackgroundColor(AppColor.getColorByName(AppContext.getContext(),
                                    position % 2 != 0 ? "white_smoke" : "white"));
                    } else if (null != rec.msnRec) {
                        v = vi.inflate(R.layout.msn_item, parent, false);
                        TextView title_text = (TextView) v.findViewById(R.id.item_cap);
                        title_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, main_set.getNotesTtlFntSz());
                        title_text.setText(rec.msnRec.Cap());
                        // Both text views carry the note RID as their tag.
                        title_text.setTag(rec.msnRec.Rid());
                        TextView antn_text = (TextView) v.findViewById(R.id.item_ant);
                        antn_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, main_set.getNotesTextFntSz());
                        antn_text.setText(rec.msnRec.Ant());
                        antn_text.setTag(rec.msnRec.Rid());
                        if (rec.sel)
                            v.setBackgroundColor(AppColor.getColorByName(AppContext.getContext(),
                                    "papaya_whip"));
                        else
                            v.setBackgroundColor(AppColor.getColorByName(AppContext.getContext(),
                                    "white"));
                    } else if (null != rec.mtcRec) {
                        // Group row: a header with the name and three buttons, above a horizontal
                        // strip of the group's cards.
                        v = vi.inflate(R.layout.mtc_item, parent, false);
                        TextView tv = (TextView)v.findViewById(R.id.sec_cap);
                        ViewGroup.LayoutParams layoutParams;
                        layoutParams = (FrameLayout.LayoutParams) tv.getLayoutParams();
                        layoutParams.height = iMainMetrics.mtc_sec_heightMPX();
                        tv.setLayoutParams(layoutParams);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, iMainMetrics.mtc_sec_fntSP());
                        Rect pd = iMainMetrics.mtc_sec_txt_pdMPX();
                        tv.setPadding(pd.left, pd.top, pd.right, pd.bottom);
                        tv.setText(rec.mtcRec.rowHdr.Cap());
                        // The new-card button uses the group RID captured here, while edit and
                        // delete use the position captured at bind time.
                        final String rowSecID = rec.mtcRec.rowHdr.Rid();
                        //buttons
                        ImageButton newbtn = (ImageButton)v.findViewById(R.id.btn_new_mtc);
                        newbtn.setImageDrawable(AppGraph.getScaleDrawable("new_mtc_64",
                                iGlrMetrics.sec_btnMPX()));
                        newbtn.setVisibility(View.VISIBLE);
                        newbtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mtc_startNewCard(rowSecID);
                            }
                        });
                        ImageButton editbtn = (ImageButton)v.findViewById(R.id.btn_edit_sec);
                        editbtn.setImageDrawable(AppGraph.getScaleDrawable("edit_sec_64",
                                iGlrMetrics.sec_btnMPX()));
                        editbtn.setVisibility(View.VISIBLE);
                        editbtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mtc_startEditSec(position);
                            }
                        });
                        ImageButton delbtn = (ImageButton)v.findViewById(R.id.btn_del_sec);
                        delbtn.setImageDrawable(AppGraph.getScaleDrawable(
                                (rec.mtcRec.rowCards.size() > 0) ? "trash_ex_64" : "trash_64",
                                iGlrMetrics.sec_btnMPX()));
                        // The delete button shows only for a group with no cards, matching the
                        // check in mtc_secStartDel.
                        delbtn.setVisibility(rec.mtcRec.rowCards.size() == 0 ?
                                View.VISIBLE : View.GONE);
                        delbtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mtc_secStartDel(position);
                            }
                        });
                        // The three buttons share one margin and size layout object.
                        layoutParams = (LinearLayout.LayoutParams) newbtn.getLayoutParams();
                        Rect md = iGlrMetrics.sec_btn_mrMPX();
                        ((LinearLayout.LayoutParams)layoutParams).setMargins(md.left, md.top, md.right,
                                md.bottom);
                        newbtn.setLayoutParams(layoutParams);
                        editbtn.setLayoutParams(layoutParams);
                        delbtn.setLayoutParams(layoutParams);
                        RecyclerView rvw = (RecyclerView)v.findViewById(R.id.recyc_vw);
                        rvw.setHasFixedSize(true);
                        // A one-span grid laid out horizontally puts the cards in a single row
                        // that scrolls sideways.
                        rvw.setLayoutManager(new GridLayoutManager(MainActivity.this, 1, OrientationHelper.HORIZONTAL, false));
                        // The adapter keeps a reference to the group's own rowCards list, so
                        // changes made in place by the card methods appear after its
                        // notifyDataSetChanged.
                        rvw.setAdapter(new MtcRvwAdapter(MainActivity.this, rec.mtcRec.rowCards));
                        String tag_sid = "rvw_"+rec.mtcRec.rowHdr.Rid();
                        // The mtc_ card methods find this strip again by this tag.
                        rvw.setTag(tag_sid);
                        // scroll to the card that was just changed
                        if (processed_mtc_card.length() > 0) {
                            TRowCol fp = mtc_cardPosByRid(processed_mtc_card);
                            // The mark is cleared only in the row that holds the card, so other
                            // group rows bound earlier leave it in place.
                            if (fp.isValid() && fp.row == position) {
                                if (fp.col < rec.mtcRec.rowCards.size())
                                    rvw.scrollToPosition(fp.col);
                                processed_mtc_card = "";
                            }
                        }
                        // Touching the card strip hides the button strips; returning false from
                        // onDown leaves the touch to the strip's own scrolling.
                        rvw.setOnTouchListener(new AppSwipeTouchListener(AppContext.getContext()) {
                            @Override
                            public boolean onDown(MotionEvent t_motionEvent) {
                                mtc_secHidePults();
                                return false;
                            }
                        });
                    }
                }
            }
            if (null == v)
                v = vi.inflate(R.layout.def_lvw_item, parent, false);
            return v;
        }
    }

    /**
     * Binds the cards of one group into its horizontal strip; each card shows its title and its
     * text on the stored background colour.
     */
    private class MtcRvwAdapter extends RecyclerView.Adapter<MtcRvwAdapter.ViewHolder> {
        private ArrayList<TDbMsn> cards;
        private Context context;

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView card_cap;
            private TextView card_ant;
            public ViewHolder(View itemView) {
                super(itemView);
                card_cap = (TextView)itemView.findViewById(R.id.card_cap);
                card_ant = (TextView)itemView.findViewById(R.id.card_ant);
                // The text view's touch listener hides the button strips, installs a long-click
                // handler on the first touch, detects double taps by hand, and passes horizontal
                // drags to the strip while the text itself scrolls.
                card_ant.setOnTouchListener(new View.OnTouchListener() {
                    private float priorX;
                    private float priorY;
                    private MotionEvent mCurrentDownEvent;
                    private MotionEvent mPreviousUpEvent;
                    private View.OnLongClickListener onLongClickListener = null;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        mtc_secHidePults();
                        // The long-click handler is created once per text view and finds the card
                        // by the RID in its tag, so it uses the card's current position.
                        if (null == onLongClickListener) {
                            onLongClickListener = new View.OnLongClickListener() {
                                public boolean onLongClick(View v) {
                                    TRowCol data = mtc_cardPosByRid((String)card_ant.getTag());
                                    mtc_startItemContext(data.row, data.col);
                                    return false;
                                }
                            };
                            v.setOnLongClickListener(onLongClickListener);
                        }
                        // A double tap needs an earlier down and up plus this new down; the
                        // earlier down is only required to exist.
                        switch(event.getAction()){
                            case MotionEvent.ACTION_DOWN:
                                // On a double tap the card preview opens, looked up by the RID in
                                // the tag.
                                if (null != mPreviousUpEvent && mCurrentDownEvent != null &&
                                        isConsideredDoubleTap(mCurrentDownEvent, mPreviousUpEvent, event)) {
                                    mtc_showTvw((String)card_ant.getTag());
                                }
                                mCurrentDownEvent = MotionEvent.obtain(event);
                                break;
                            case MotionEvent.ACTION_UP:
                                mPreviousUpEvent = MotionEvent.obtain(event);
                                break;
                        }
                        boolean consumed = false;
                        // The drag handling applies only when the text has more lines than it may
                        // show, meaning it can scroll inside the card.
                        if (card_ant.getLineCount() > card_ant.getMaxLines()) {
                            float currentX, currentY, currentDX, currentDY;
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    priorX = event.getX();
                                    priorY = event.getY();
                                    break;
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_MOVE:
                                    currentX = event.getX();
                                    currentY = event.getY();
                                    currentDX = priorX - currentX;
                                    currentDY = priorY - currentY;
                                    // if scrolling on x axis and no scroll on y axis self consume
                                    if (Math.abs(currentDY) < 5 && currentX != priorX) {
                                        // Example: from x=100, y=50 to x=80, y=52, dy is -2 and dx
                                        // is 20, so the strip scrolls 20 px and the event counts
                                        // as consumed.
                                        View grandParent = (View) card_ant.getParent().getParent();
                                        if ( grandParent instanceof RecyclerView) {
                                            ((RecyclerView) grandParent).scrollBy((int) currentDX, 0);
                                            consumed = true;
                                        }
                                    }
                                    priorX = currentX;
                                    priorY = currentY;
                                    break;
                            }
                            if (!consumed) {
                                // if we cant consume the event tell our parent not to intercept it
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                            }
                        }
                        // Returning false leaves the event to the text view as well, so its own
                        // scrolling and long click still work.
                        return false;
                    }
                });
                // Lets the clipped text scroll vertically inside the card.
                card_ant.setMovementMethod(new ScrollingMovementMethod());
            }

            /**
             * A second down counts as a double tap when it comes within 200 ms of the first up and
             * lies less than 100 px away.
             */
            private boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent firstUp,
                                                       MotionEvent secondDown) {
                final long deltaTime = secondDown.getEventTime() - firstUp.getEventTime();
                if (deltaTime > 200) {
                    return false;
                }
                final int deltaX = (int) firstUp.getX() - (int) secondDown.getX();
                final int deltaY = (int) firstUp.getY() - (int) secondDown.getY();
                // Example: after 150 ms, with dx 30 and dy 40, the squared distance is 2500, below
                // 10000, so it is a double tap.
                return (deltaX * deltaX + deltaY * deltaY < 10000);
            }
        }

        /**
         * Keeps the caller's card list rather than a copy, so in-place edits show up after a
         * notify.
         */
        public MtcRvwAdapter(Context context, ArrayList<TDbMsn> cards) {
            this.cards = cards;
            this.context = context;
        }

        /**
         * Each card is inflated from mtc_card and wrapped in a new holder.
         */
        @Override
        public MtcRvwAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mtc_card, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        /**
         * Binds title, text, RID tags, background colour, font sizes and fixed width, and sets
         * gestures on the whole card.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, final int card_pos) {
            final TDbMsn data = cards.get(card_pos);
            holder.card_cap.setText(data.Cap());
            holder.card_ant.setText(data.Ant());
            holder.card_cap.setTag(data.Rid());
            holder.card_ant.setTag(data.Rid());
            int flg = data.flg;
            // The colour is stored inverted above bit 8; the mask removes the sign bits that the
            // arithmetic shift copies in when bit 31 is set, so black, stored as 0xFFFFFF00, reads
            // back as 0.
            flg = ((~(flg >> 8)) & 0xFFFFFF);
            holder.card_ant.setBackgroundColor(AppColor.getColor(flg));
            holder.card_cap.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    main_set.getCardsTtlFntSz());
            holder.card_ant.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    main_set.getCardsTextFntSz());
            // The card width in dp from settings becomes pixels, and equal minimum and maximum fix
            // every card to that width.
            int fpw = AppMetrics.px_forDevice(main_set.getCardWidthDp());
            holder.card_cap.setMinWidth(fpw);
            holder.card_cap.setMaxWidth(fpw);
            holder.card_ant.setMinWidth(fpw);
            holder.card_ant.setMaxWidth(fpw);
            holder.card_ant.setMaxLines(main_set.getCardMaxLines());
            // Gestures on the whole card: a down hides the button strips, a long press opens the
            // card menu, and a double tap opens the preview.
            holder.itemView.setOnTouchListener(new AppSwipeTouchListener(AppContext.getContext()) {
                @Override
                public boolean onDown(MotionEvent t_motionEvent) {
                    mtc_secHidePults();
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent t_motionEvent) {
                    // The group position comes from the card's stored group RID, not from this
                    // adapter, while the card index is the bound position.
                    int secPos = mtc_secPosByRid(data.Sec());
                    mtc_startItemContext(secPos, card_pos);
                }

                @Override
                public void onDoubleTap(MotionEvent t_motionEvent) {
                    mtc_showTvw(cards.get(card_pos).Rid());
                }
            });
        }

        /**
         * The count follows the shared rowCards list.
         */
        @Override
        public int getItemCount() {
            return this.cards.size();
        }
    }
}
