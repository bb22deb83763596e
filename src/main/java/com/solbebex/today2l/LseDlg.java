/*
 * Shows the stored list entries from Dbs in a ListView, with a horizontal strip of first-letter
 * buttons that highlight and scroll to the matching rows. lvwData is the shared in-memory list.
 * The row adapter, the letter list letData, the selection helpers and the add, edit and delete
 * methods all read or change it, and each change is followed by notifyDataSetChanged. Data is
 * loaded and the adapters are attached in onActivityCreated, after the view exists, because
 * refresh_letData reads getView(). A long press on a row builds a menu in Dmnu.dmnuData, while the
 * public methods processLseContext, lse_editRec, lse_delRec, lse_addNew and lse_setImage apply a
 * chosen action or entered text to the database, the list and MainActivity. The volume keys step
 * the saved font sizes.
 */
package com.solbebex.today2l;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

public class LseDlg extends DialogFragment {
    /**
     * Creates the dialog with no arguments, because all of its content is read from Dbs once the
     * activity is created.
     */
    public static LseDlg newInstance() {
        LseDlg frag = new LseDlg();

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature is dropped here, before the inflated layout becomes the dialog's
        // content, because window features cannot be requested once content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);      //No titlebar

        return inflater.inflate(R.layout.dlg_lse, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView lblTitle = view.findViewById(R.id.lblTitle);
        lblTitle.setText(getResources().getString(R.string.p_list_items));

        ImageButton lefTop_btn = view.findViewById(R.id.btnLeft);                            //LeftTopBtn

        // The back icon is scaled to the title-bar icon size, while the add icon below is scaled
        // with dot_szMPX instead.
        Drawable d = AppGraph.getScaleDrawable("back_64", iDlgTtlMetrics.ico_szMPX());

        lefTop_btn.setImageDrawable(d);
        lefTop_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close_dlg();
            }
        });
        lefTop_btn.setOnTouchListener(new ImageBackchgOnTouchListener(lefTop_btn, "grad_web_btns"));
        lefTop_btn.setVisibility(View.VISIBLE);

        ImageButton rght_top_btn = view.findViewById(R.id.btnRight);                           //Right top button

        d = AppGraph.getScaleDrawable("add_96", iDlgTtlMetrics.dot_szMPX());

        rght_top_btn.setImageDrawable(d);
        rght_top_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lse_startNew();
            }
        });
        rght_top_btn.setOnTouchListener(new ImageBackchgOnTouchListener(rght_top_btn, "grad_web_btns"));
        rght_top_btn.setVisibility(View.VISIBLE);

        // Runs after both title buttons have their drawables and listeners, so the shared title
        // sizing covers all three views.
        iDlgTtlMetrics.setCommonDlgTitleParams(lefTop_btn, lblTitle, rght_top_btn);

        ImageButton but = view.findViewById(R.id.btn_top);

        d = AppGraph.getScaleDrawable("to_top_48", iLseMetrics.bbtn_szMPX());
        but.setImageDrawable(d);

        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls only when rows exist. clear_selFlag first removes any letter or row
                // highlight, so the jump shows no stale selection.
                if (lvwData != null && lvwData.size() > 0) {
                    clear_selFlag();
                    lvw.setSelection(0);
                }
            }
        });
        but.setOnTouchListener(new ImageBackchgOnTouchListener(but, "grad_web_btns"));

        but = view.findViewById(R.id.btn_bot);

        d = AppGraph.getScaleDrawable("to_bot_48", iLseMetrics.bbtn_szMPX());
        but.setImageDrawable(d);

        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lvwData != null && lvwData.size() > 0) {
                    clear_selFlag();
                    // The last row's index is size - 1; for example, with 5 rows the list jumps to
                    // position 4.
                    lvw.setSelection(lvwData.size() - 1);
                }
            }
        });
        but.setOnTouchListener(new ImageBackchgOnTouchListener(but, "grad_web_btns"));
    }

    //======================================= Dialog implementation ===================================================

    private ListView lvw;
    /**
     * Rows in display order. Adapter positions are indexes into this list, and adds and edits keep
     * it sorted by caption, ignoring case.
     */
    private ArrayList<TLseLvwRec> lvwData;
    private LseLvwAdapter lvwAdapter;

    /**
     * Reuses the existing list rather than replacing it, then copies in only records with a
     * non-empty Rid, because every later edit, delete or image change finds its row by Rid through
     * lse_posByRid.
     */
    private void load_data() {
        if (lvwData == null) {
            lvwData = new ArrayList<>();
        } else {
            lvwData.clear();
        }

        ArrayList<TLseLvwRec> ar = new Dbs().lse_getList();
        if (ar.size() > 0) {
            for (TLseLvwRec rec : ar) {
                if (rec.dbLse.Rid().length() > 0) lvwData.add(rec);
            }
        }

        // The letter strip is rebuilt from the rows just loaded, so it never lists a letter with
        // no row.
        refresh_letData();
    }

    /**
     * Collects each distinct uppercased first letter of the captions, for example "apple",
     * "Avocado" and "banana" give ["A", "B"]. Each caption must be non-empty, since substring(0,
     * 1) throws on an empty string, and getView() must already exist.
     */
    private void refresh_letData() {
        if (letData == null) {
            letData = new ArrayList<>();
        } else {
            letData.clear();
        }

        View v = getView().findViewById(R.id.llay_let);
        if (lvwData != null && lvwData.size() > 0) {
            String let;
            for (TLseLvwRec rec : lvwData) {
                let = rec.dbLse.Cap().substring(0, 1).toUpperCase();
                if (!letData.contains(let)) letData.add(let);
            }
            // Natural String order. Since every entry is uppercased, letters sort alphabetically,
            // and digits or symbols come in character-code order.
            Collections.sort(letData);
            // Visibility changes only when needed. The strip is shown when rows exist and hidden
            // (GONE, taking no space) when the list is empty.
            if (v.getVisibility()!=View.VISIBLE) v.setVisibility(View.VISIBLE);
            // On the first call from load_data, letAdapter is still null. It is created afterwards
            // in onActivityCreated and reads letData directly, so no notify is needed then.
            if (letAdapter!=null) letAdapter.notifyDataSetChanged();
        } else {
            if (v.getVisibility()!=View.GONE) v.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the sel flag on every row and redraws, so no row keeps a highlighted background.
     */
    private void clear_selFlag() {
        //clear previous selection, if any
        if (lvwData != null) {
            for (TLseLvwRec rel : lvwData) {
                rel.sel = false;
            }
            if (lvwAdapter != null) lvwAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Flags every row whose first character matches let, ignoring case, clears all others, and
     * scrolls to the first match. For example, with rows "Apple", "avocado" and "Banana" and let
     * "A", rows 0 and 1 are flagged, i_first is 0 and the list scrolls to row 0.
     */
    private void selLet(String let) {
        //select all rows whose caption starts with the letter
        if (lvwData != null) {
            int i = -1;
            int i_first = -1;

            for (TLseLvwRec rel : lvwData) {
                i++;
                if (lvwData.get(i).dbLse.Cap().substring(0, 1).equalsIgnoreCase(let)) {
                    rel.sel = true;
                    if (i_first<0) i_first = i;
                } else {
                    rel.sel = false;
                }
            }
            if (lvwAdapter != null) lvwAdapter.notifyDataSetChanged();

            // If no caption starts with the letter, all flags are cleared and the list does not
            // move.
            if (i_first>=0) lvw.setSelection(i_first);
        }
    }

    /**
     * Highlights the single row at pos and scrolls to it. A pos outside 0 to size - 1 leaves flags
     * and scroll untouched.
     */
    private void selRow(int pos) {
        //select only the row at pos
        if (lvwData != null && pos>=0 && pos<lvwData.size()) {
            int i = -1;
            for (TLseLvwRec rel : lvwData) {
                i++;
                if (i!=pos) {
                    rel.sel = false;
                } else {
                    rel.sel = true;
                }
            }
            if (lvwAdapter != null) lvwAdapter.notifyDataSetChanged();
            lvw.setSelection(pos);
        }
    }

    private void close_dlg() {
        this.dismiss();
    }

    /**
     * The image popup currently open, or null. Each icon tap replaces it, and it is closed on Back
     * and when the dialog is dismissed.
     */
    private ImgPop imgPop;

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Closes any open image popup first, so it does not stay on screen after the dialog is
        // gone.
        if (imgPop!=null) imgPop.dismiss();

        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        Window window = getDialog().getWindow();

        // Every device type gets a window that fills the screen. The tablet cases and the default
        // case set the same size.
        int dt = AppMetrics.deviceType();
        switch (dt) {
            case AppConf.DEV_TAB7:
            case AppConf.DEV_TAB10:
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                break;
            default:
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                break;
        }
        // The transparent window background lets the layout's own background and the dlg_in_out
        // animation show without a default dialog frame around them.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setWindowAnimations(R.style.dlg_in_out);

        super.onResume();

        //------------------------------------------------------------------ onKeyListener
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Both volume keys are consumed on down and up, but only ACTION_DOWN changes the
                // size, so one press steps the font once. Back is consumed only while an image
                // popup is open, so the first Back closes the popup. When none is open, false lets
                // the dialog handle Back itself.
                boolean result = false;
                switch(keyCode){
                    case KeyEvent.KEYCODE_VOLUME_UP: {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) checkFontSz(1);
                        result = true;
                        break;
                    }
                    case KeyEvent.KEYCODE_VOLUME_DOWN: {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) checkFontSz(-1);
                        result = true;
                        break;
                    }
                    case KeyEvent.KEYCODE_BACK: {
                        if (imgPop!=null) {
                            imgPop.dismiss();
                            imgPop = null;
                            result = true;
                        }
                        break;
                    }
                }
                return result;
            }
        });
        //------------------------------------------------------------------ --

    }

    /**
     * Finds new title and text sizes from the short_arr_fnt_sz array, the step incr and each
     * current size, and saves each one that differs under its own preference key. The list is
     * redrawn only if at least one size changed; getView reads both sizes from lse_set on every
     * redraw. lvwAdapter must already exist.
     */
    private void checkFontSz(int incr) {
        if (incr==0) return;

        int curTtlFntSz = lse_set.getTtlFntSz();
        int curTextFntSz = lse_set.getTextFntSz();
        int newTtlFntSz = AppPrefs.nearestPrefFontSzFromArr(R.array.short_arr_fnt_sz, incr, curTtlFntSz);
        int newTextFntSz = AppPrefs.nearestPrefFontSzFromArr(R.array.short_arr_fnt_sz, incr, curTextFntSz);

        if (curTtlFntSz != newTtlFntSz || curTextFntSz != newTextFntSz) {
            if (curTtlFntSz != newTtlFntSz) AppPrefs.prefs_saveStrVal("pref_litems_title_fnt_sz", Integer.toString(newTtlFntSz));
            if (curTextFntSz != newTextFntSz) AppPrefs.prefs_saveStrVal("pref_litems_text_fnt_sz", Integer.toString(newTextFntSz));

            lvwAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onViewCreated, so getView() is non-null, which load_data's call to
        // refresh_letData requires.
        View v = getView();
        //Load data
        load_data();

        // load_data always creates lvwData, and refresh_letData always creates letData, so both
        // adapters are attached here.
        if (lvwData != null) {
            lvwAdapter = new LseLvwAdapter();
            if (lvw==null) lvw = v.findViewById(R.id.lvw);
            lvw.setAdapter(lvwAdapter);

            if (letData != null) {
                letAdapter = new LseLetAdapter();
                RecyclerView rvw = v.findViewById(R.id.rvw_let);
                rvw.setHasFixedSize(true);
                // use a grid layout manager
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false);
                rvw.setLayoutManager(gridLayoutManager);
                rvw.setAdapter(letAdapter);
            }
        }
    }

    /**
     * Maps each position straight to an index in lvwData. The item id is the position itself, so
     * ids change when rows move.
     */
    private class LseLvwAdapter extends BaseAdapter {                             //----------------- adapter

        @Override
        public int getCount() {
            return lvwData != null ? lvwData.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return lvwData != null ? lvwData.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final View row;
            // A new row is inflated on every call and the recycled view is ignored, so each row
            // gets fresh listeners and background colours.
            row = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lse_item, viewGroup, false);

            if (lvwData != null && lvwData.size() > i) {
                TLseLvwRec row_rec = lvwData.get(i);

                ImageView ico = row.findViewById(R.id.item_ico);
                Rect rc = iLseMetrics.ico_mrMPX();
                LinearLayout.LayoutParams ico_lay = (LinearLayout.LayoutParams) ico.getLayoutParams();
                ico_lay.setMargins(rc.left, rc.top, rc.right, rc.bottom);
                ico.setLayoutParams(ico_lay);
                // An empty ico array means no picture. Those rows show the questions_128
                // placeholder, which includes rows just made by lse_addNew until lse_setImage
                // stores icon bytes.
                if (row_rec.ico.length > 0) {
                    Bitmap btm = BitmapFactory.decodeByteArray(row_rec.ico, 0, row_rec.ico.length);
                    ico.setImageDrawable(AppGraph.getScaleDrawableAR(btm, iLseMetrics.ico_szMPX()));
                } else {
                    ico.setImageDrawable(AppGraph.getScaleDrawableAR("questions_128", iLseMetrics.ico_szMPX()));
                }

                // Makes the icon square, with width and height both ico_szMPX pixels.
                ico_lay = (LinearLayout.LayoutParams) ico.getLayoutParams();
                ico_lay.height = ico_lay.width = iLseMetrics.ico_szMPX();
                ico.setLayoutParams(ico_lay);

                // A final copy of the position for the listeners, which run after getView has
                // returned.
                final int ii = i;
                ico.setOnTouchListener(new AppSwipeTouchListener(AppContext.getContext()) {
                    @Override
                    public boolean onDown(MotionEvent event) {
                        return true;
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent event) {
                        //show image popup when the icon is tapped
                        if (imgPop!=null) {
                            imgPop.dismiss();
                            imgPop = null;
                        }
                        boolean result = false;

                        // Only taps whose x falls inside the icon width open the popup. It shows
                        // the row's Img() value and is anchored to the list view.
                        if (event.getX() < iLseMetrics.ico_szMPX()) {
                            imgPop = new ImgPop(LseDlg.this.getContext(), row_rec.dbLse.Img(), false);
                            imgPop.show(LseDlg.this.getView().findViewById(R.id.lvw));

                            result = true;
                        }
                        return result;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        startItemContext(ii);
                    }
                });

                TextView txt = row.findViewById(R.id.item_cap);
                // Both sizes are in SP and read from lse_set, so a font step from checkFontSz
                // shows up on the next redraw.
                txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, lse_set.getTtlFntSz());
                txt.setText(row_rec.dbLse.Cap());
                txt = row.findViewById(R.id.item_ant);
                txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, lse_set.getTextFntSz());
                txt.setText(row_rec.dbLse.Ant());

                //------------------------------------------------------------------------------------------
                View llay = row.findViewById(R.id.llay_item);

                // A long press on the caption and text area opens the same menu as a long press on
                // the icon.
                llay.setOnTouchListener(new AppSwipeTouchListener(getContext()) {
                    @Override
                    public void onLongPress(MotionEvent e) {
                        startItemContext(ii);
                    }
                });
                //------------------------------------------------------------------------------------------
                if (row_rec.sel) {
                    row.setBackgroundColor(AppColor.getColorByName(AppContext.getContext(), (i % 2 == 0) ? "papaya_whip" : "moccasin"));
                } else {
                    row.setBackgroundColor(AppColor.getColorByName(AppContext.getContext(), (i % 2 == 0) ? "white" : "white_smoke"));
                }
            }

            return row;
        }
    }                                                                              //------------------ //adapter

    //========================================= Context popup ==========================================

    private void startItemContext(int i) {
        // Builds the row's action menu: an HTML title made of the caption plus a small italic
        // actions label, and items for edit, picture and delete in that order. Each item carries
        // the row's Rid as its tag. Nothing is shown for an index past the end or when
        // Dmnu.init_dmnuData returns false.
        if (lvwData!=null) {
            if (i<lvwData.size()) {
                TLseLvwRec rec = lvwData.get(i);

                if (rec != null) {
                    String tag;
                    String caption;
                    String drawable;

                    String ttl = AppStDlg.htmlStr("gray_title_cyan", rec.dbLse.Cap() + ". ");

                    ttl = ttl + "<small>" + AppStDlg.htmlStr("white", getResources().getString(R.string.w_actions), "i") + "</small>";

                    if (Dmnu.init_dmnuData()) {
                        TDmnuHeader dmnuRec = new TDmnuHeader();

                        dmnuRec.sid = "glr_img_popup";
                        dmnuRec.behindPercent = 20;
                        dmnuRec.ico = rec.ico;
                        dmnuRec.title = ttl;

                        TDmnuItem dmnuItemRec;
                        int ID;

                        tag = rec.dbLse.Rid();
                        caption = getResources().getString(R.string.w_edit);
                        drawable = "edit_text_64";
                        ID = AppConf.NOTE_ACT_EDIT_LSE;
                        //------------
                        dmnuItemRec = new TDmnuItem();
                        dmnuItemRec.tag = tag;
                        dmnuItemRec.caption = caption;
                        dmnuItemRec.drawable = drawable;
                        dmnuItemRec.ID = ID;

                        // Items are appended to the static Dmnu.dmnuData list, and DmnuDlg is
                        // shown only after Dmnu.dmnu_ready() accepts it.
                        Dmnu.dmnuData.add(dmnuItemRec);                                      //-- --
                        caption = getResources().getString(R.string.w_picture);
                        drawable = "image_menu_96";
                        ID = AppConf.CIMG_FOR_LSE;
                        //------------
                        dmnuItemRec = new TDmnuItem();
                        dmnuItemRec.tag = tag;
                        dmnuItemRec.caption = caption;
                        dmnuItemRec.drawable = drawable;
                        dmnuItemRec.ID = ID;

                        Dmnu.dmnuData.add(dmnuItemRec);                                      //-- --
                        caption = getResources().getString(R.string.w_delete);
                        drawable = "trash_64";
                        ID = AppConf.LSE_DELETE;
                        //------------
                        dmnuItemRec = new TDmnuItem();
                        dmnuItemRec.tag = tag;
                        dmnuItemRec.caption = caption;
                        dmnuItemRec.drawable = drawable;
                        dmnuItemRec.ID = ID;

                        dmnuItemRec.flg |= 4;

                        Dmnu.dmnuData.add(dmnuItemRec);                                      //-- --

                        //======================================
                        if (Dmnu.dmnu_ready()) {
                            DmnuDlg fd = DmnuDlg.newInstance(dmnuRec);

                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            fd.show(fm, DmnuDlg.class.getSimpleName());
                        }
                    }
                }
            }
        }
    }

    /**
     * The tag must not be null. A tag that is empty after trimming is ignored, as are IDs other
     * than NOTE_ACT_EDIT_LSE and LSE_DELETE.
     */
    public void processLseContext(int ID, String tag) {
        // The tag is the row Rid set in startItemContext. It is trimmed before the length check,
        // so a tag of spaces counts as empty.
        tag = tag.trim();
        if (tag.length()>0) {
            switch (ID) {                                                                          //---

                case AppConf.NOTE_ACT_EDIT_LSE:
                    lse_startEdit(tag);
                    break;
                case AppConf.LSE_DELETE:
                    lse_startDel(tag);
                    break;
            }
        }
    }

    //========================================= DBS ==========================================
    public void lse_setImage(String rid, String file) {
        // Does nothing, not even the database update, unless the Rid matches a loaded row. Only
        // after Dbs.lse_editImg succeeds is the row's img set, and the record is read back so the
        // row gets the icon bytes produced by the database. MainActivity is told of the change
        // only when that read returns a record.
        String rid_trim = rid.trim();

        //find lse position
        int lse_pos = lse_posByRid(rid_trim);

        if (lse_pos >= 0) {
            Dbs dbs = new Dbs();
            if (dbs.lse_editImg(rid_trim, file)) {
                TLseLvwRec lse_rec = lvwData.get(lse_pos);
                lse_rec.dbLse.img = file.trim();

                //Read lse record from DB
                TLseLvwRec lse_rec_1 = dbs.lse_getRec(rid);

                if (lse_rec_1 != null) {
                    lse_rec.ico = lse_rec_1.ico; //store updated ico here

                    lvwAdapter.notifyDataSetChanged();

                    FragmentActivity act = getActivity();
                    if (act instanceof MainActivity) ((MainActivity) act).mtb_editLse(rid);
                }
            }
        }
    }

    //----------------------------------------------------------- lse_ ---
    private void lse_startNew() {
        // The note dialog tag is shared with lse_startEdit, so while any note dialog from this
        // list is open, neither a new nor an edit dialog is opened.
        String tag = LseDlg.class.getSimpleName() + AppConf.SUFF_NOTE_DLG;
        Fragment prev_fragment = getActivity().getSupportFragmentManager().findFragmentByTag(tag);
        if (prev_fragment == null) {
            TNoteDlgRec note_rec = new TNoteDlgRec();

            // ID NOTE_ACT_NEW_LSE with empty caption, text and tag marks this note dialog as
            // creating an entry rather than editing one.
            note_rec.ID = AppConf.NOTE_ACT_NEW_LSE;
            note_rec.title = AppStDlg.dlg_titleAsHTML_Sh(getResources().getString(R.string.p_list_items), getResources().getString(R.string.p_new_item), ". ", 4);
            note_rec.tcap = getResources().getString(R.string.w_title);
            note_rec.tant = getResources().getString(R.string.w_text);
            note_rec.cap = "";
            note_rec.ant = "";
            note_rec.tag = "";

            DialogFragment fd = NoteDlg.newInstance(note_rec);

            FragmentManager fm = getActivity().getSupportFragmentManager();
            fd.show(fm, tag);
        }
    }

    /**
     * Distinct uppercased first letters of the captions, sorted. LseLetAdapter reads this list
     * directly by position.
     */
    private ArrayList<String> letData;
    private LseLetAdapter letAdapter;

    private class LseLetAdapter extends RecyclerView.Adapter<LseLetAdapter.ViewHolder> {
        @Override
        public LseLetAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.let_item, parent, false);
            return new LseLetAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(LseLetAdapter.ViewHolder holder, int position) {
            //bind item; make it 'final' and use it in listeners as 'positions' can shift
            final String let = letData.get(position);
            holder.let_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, iLseMetrics.bfntSP());
            holder.let_btn.setText(let);
            // The button's minimum width is 1.9 times the pixel font size, truncated to an int;
            // for example, 20 px gives 38 and 21 px gives 39.
            int sz = (int) ((double) iLseMetrics.bfnt_spMPX() * 1.9);
            holder.let_btn.setMinWidth(sz);
            holder.let_btn.setMinimumWidth(sz);
            //- - - - - - - - - - - - - - - - - - - - - - - - - - - -
            holder.let_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selLet(let);
                }
            });
            //- - - - - - - - - - - - - - - - - - - - - - - - - - - -
        }

        @Override
        public int getItemCount() {
            // letData is non-null here because refresh_letData runs before this adapter is
            // created.
            return letData.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private Button let_btn;

            public ViewHolder(View itemView) {
                super(itemView);
                let_btn = itemView.findViewById(R.id.let_btn);
            }
        }
    }

    //=========================================================================
    private int lse_posByRid(String rid) {
        int result = -1;

        if (lvwData != null && lvwData.size() > 0) {
            rid = rid.trim();
            int i = -1;
            for (TLseLvwRec cur_lse : lvwData) {
                i++;
                if (cur_lse.dbLse.Rid().equalsIgnoreCase(rid)) {
                    result = i;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * ID NOTE_ACT_EDIT_LSE and a tag holding the Rid let the note dialog's result be matched back to
     * this row.
     */
    private void lse_startEdit(String rid) {
        //find lse position
        int lse_pos = lse_posByRid(rid);

        // An Rid with no loaded row opens nothing.
        if (lse_pos >= 0) {

            TDbLse lse_rec = lvwData.get(lse_pos).dbLse;

            TNoteDlgRec note_rec = new TNoteDlgRec();

            note_rec.ID = AppConf.NOTE_ACT_EDIT_LSE;
            note_rec.title = AppStDlg.dlg_titleAsHTML_Sh(getResources().getString(R.string.w_edit), lse_rec.Cap(), ": ", 4);
            note_rec.tcap = getResources().getString(R.string.w_title);
            note_rec.tant = getResources().getString(R.string.w_text);
            note_rec.cap = lse_rec.Cap();
            note_rec.ant = lse_rec.Ant();
            note_rec.tag = lse_rec.Rid();

            // Uses the same tag as lse_startNew, so an edit is refused while any note dialog from
            // this list is still open.
            String tag = LseDlg.class.getSimpleName() + AppConf.SUFF_NOTE_DLG;
            Fragment prev_fragment = getActivity().getSupportFragmentManager().findFragmentByTag(tag);
            if (prev_fragment == null) {

                DialogFragment fd = NoteDlg.newInstance(note_rec);

                FragmentManager fm = getActivity().getSupportFragmentManager();
                fd.show(fm, tag);
            }
        }
    }

    /**
     * Applies edited text to the row with this Rid. A blank caption with non-empty text gets an
     * automatic caption built from the text, and if both are blank nothing happens. The database
     * is updated only when a field really differs, and memory, the letters and MainActivity change
     * only after Dbs.lse_editTextFields succeeds.
     */
    public void lse_editRec(String rid, String cap, String ant) {
        //find lse position
        int lse_pos = lse_posByRid(rid);

        if (lse_pos >= 0) {
            TLseLvwRec lse_rec = lvwData.get(lse_pos);
            cap = cap.trim();
            ant = ant.trim();
            // Trimming comes before the change check, so text that differs only by surrounding
            // spaces counts as unchanged.
            if (cap.length()==0 && ant.length()>0) cap = AppMisc.makeAutoCaption(ant);
            if (cap.length()>0) {
                //Check at least one field has been changed; if !changed -> nothing happens
                boolean cap_changed = !lse_rec.dbLse.Cap().equals(cap);
                boolean ant_changed = !lse_rec.dbLse.Ant().equals(ant);
                if (cap_changed || ant_changed) {
                    Dbs dbs = new Dbs();
                    if (dbs.lse_editTextFields(lse_rec.dbLse.Rid(), cap, ant)) {

                        if (ant_changed) lse_rec.dbLse.ant = ant;

                        // A new caption can move the row, so it is taken out and put back in
                        // sorted order. The row goes before the first caption that compares
                        // greater (ignoring case), so ties land after existing equal captions.
                        // With "Apple" and "Cherry", the caption "Banana" is inserted at index 1.
                        if (cap_changed) {
                            //LseLvwAdapter remove -> set a new value -> re-add to sorted lse
                            lvwData.remove(lse_pos);
                            // The caption is set after the row is removed, so the search below
                            // compares only against the other rows. For example, editing "Apple"
                            // to "Date" in ["Apple", "Banana", "Cherry"] finds no greater caption
                            // and appends the row at index 2.
                            lse_rec.dbLse.cap = cap;

                            if (lvwData.size()>0) {
                                int new_pos = -1;
                                int i = -1;
                                for (TLseLvwRec rec : lvwData) {
                                    i++;
                                    if (rec.dbLse.Cap().compareToIgnoreCase(cap)>0) {
                                        new_pos = i;
                                        break;
                                    }
                                }

                                if (new_pos>=0) {
                                    lvwData.add(new_pos, lse_rec);
                                } else {
                                    lvwData.add(lse_rec);
                                }
                            } else {
                                lvwData.add(lse_rec);
                            }
                            // Letters are rebuilt only when the caption changed, since only a
                            // caption change can add or drop a first letter.
                            refresh_letData();
                        }

                        lvwAdapter.notifyDataSetChanged();

                        //scroll LseLvwAdapter and select edited
                        lse_pos = lse_posByRid(rid);
                        if (lse_pos>=0) selRow(lse_pos);

                        //Notify MainActivity
                        FragmentActivity act = getActivity();
                        if (act instanceof MainActivity) ((MainActivity) act).mtb_editLse(rid);
                    }
                }
            }
        }
    }

    /**
     * Only asks for confirmation and deletes nothing. The yes/no popup carries ID YN_LSE_DEL and
     * the row's Rid, uses the red scheme with No as the default button, and is anchored to the
     * dialog's root layout.
     */
    private void lse_startDel(String rid) {
        //find lse position
        int lse_pos = lse_posByRid(rid);

        if (lse_pos >= 0) {

            TLseLvwRec lse_rec = lvwData.get(lse_pos);

            int ID = AppConf.YN_LSE_DEL;
            int scheme = AppConf.POP_CLR_SH_RED;
            int defaultBtn = AppConf.POP_BTN_NO;

            String title = getResources().getString(R.string.w_attention);
            String msg = getResources().getString(R.string.p_del_lse) + " " +
                    AppStDlg.htmlStr("sienna", lse_rec.dbLse.Cap(), "i")+"?";
            String ico = "qu_64";

            AppStDlg.showPopupYnDefPosIcon(getActivity(), ID, scheme, defaultBtn,
                    title, msg, ico, lse_rec.dbLse.Rid(), getView().findViewById(R.id.llayRootLse), true);
        }
    }

    /**
     * The database delete runs first. The row, the letter strip and MainActivity are updated only
     * when it succeeds and the Rid matches a loaded row, so a failed delete leaves the list
     * untouched.
     */
    public void lse_delRec(String rid) {
        Dbs dbs = new Dbs();
        if (dbs.lse_delRec(rid)) {
            //find Lse position
            int rec_pos = lse_posByRid(rid);
            //LseLvwAdapter and notify
            if (rec_pos>=0) {
                lvwData.remove(rec_pos);

                lvwAdapter.notifyDataSetChanged();
                //refresh letData
                refresh_letData();

                //Notify MainActivity
                FragmentActivity act = getActivity();
                if (act instanceof MainActivity) ((MainActivity)act).mtb_removeLse(rid);
            }
        }
    }

    /**
     * Adds an entry when at least one field is non-blank after trimming, and a blank caption is
     * built from the text. A failed insert, shown by an empty Rid from Dbs.lse_addRec, adds
     * nothing to the list.
     */
    public void lse_addNew(String cap, String ant) {
        cap = cap.trim();
        ant = ant.trim();
        if (cap.length()>0 || ant.length()>0) {         //cap empty -> automatically
            if (cap.length()==0) cap = AppMisc.makeAutoCaption(ant);

            TDbLse dbLse = new TDbLse(cap);

            //create record
            dbLse.ant = ant;

            Dbs dbs = new Dbs();

            String new_rid = dbs.lse_addRec(dbLse);
            if (new_rid.length()>0) {
                dbLse.rid = new_rid;

                if (lvwData==null) lvwData = new ArrayList<>();

                // A new row starts with an empty icon array, which getView shows as the
                // placeholder image.
                TLseLvwRec lse_rec = new TLseLvwRec(dbLse, new String().getBytes());

                //LseLvwAdapter and notify data changed
                if (lvwData.size()>0) {
                    int new_pos = -1;
                    int i = -1;
                    for (TLseLvwRec rec : lvwData) {
                        i++;
                        // Uses >= 0, so a new row goes before an existing row with an equal
                        // caption, while lse_editRec puts ties after. For example, adding "Apple"
                        // to ["apple", "Cherry"] gives 0 on the first comparison, so it is
                        // inserted at index 0.
                        if (rec.dbLse.Cap().compareToIgnoreCase(lse_rec.dbLse.Cap())>=0) {
                            new_pos = i;
                            break;
                        }
                    }

                    if (new_pos>=0) {
                        lvwData.add(new_pos, lse_rec);
                    } else {
                        lvwData.add(lse_rec);
                    }
                } else {
                    lvwData.add(lse_rec);
                }
                lvwAdapter.notifyDataSetChanged();

                //scroll LseLvwAdapter and select added
                int lse_pos = lse_posByRid(new_rid);
                if (lse_pos>=0) selRow(lse_pos);
                //refresh letData
                refresh_letData();
            }
        }
    }

}
