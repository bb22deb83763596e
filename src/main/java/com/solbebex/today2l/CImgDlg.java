/*
 * Shows stored pictures grouped by section in a full-screen dialog and hands the picture the user
 * taps back to the host activity. load_data turns the database's section/image pairs into lvwData,
 * one record per section. CImgLvwAdapter draws each record as a caption above a sideways-scrolling
 * strip, and CImgRvwAdapter fills that strip with thumbnails. A tap sends the image Rid through
 * OnCompleteListener and closes the dialog. The dots menu builds a Dmnu list of sections and opens
 * DmnuDlg; processImgContext, given IMG_GOGRP and a section Rid, scrolls the list to that section.
 * The host activity must implement OnCompleteListener, or attaching fails.
 */
package com.solbebex.today2l;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

// сборные окна изображений
public class CImgDlg extends DialogFragment {
    /**
     * Callback the host activity implements; result_code is AppConf.DLG_RET_OK when a picture was
     * chosen, and base_rec carries the dialog id, the passed-in sval and the image Rid.
     */
    public interface OnCompleteListener { // incapsulate result from dialog
        void onCompleteCImgDlg(int result_code, TBaseDlgResultRec base_rec);
    }
    /**
     * Set while attaching by checkListener; ret_result calls it, so the dialog must be attached
     * before any result can go out.
     */
    private OnCompleteListener completeListener;
    /**
     * Menu item id for the jump-to-section entry of the dots menu.
     */
    final private int DLG_DOTS_GOGRP = 38501;
    /**
     * One record per section in list order: rowHdr is the section, rowImgs its pictures. Row
     * positions here are the positions used by the ListView, sec_posByRid and ret_result.
     */
    private ArrayList<TGlrLvwRec> lvwData;
    private CImgLvwAdapter lvwAdapter;
    private ListView        lvw;

    public CImgDlg() { super();
    }

    @Override // from 23
    public void onAttach(Context context) {
        super.onAttach(context);
        // The SDK checks split the work between the two overloads, so checkListener runs in only
        // one of them on any device.
        if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkListener((Activity)context);
        }
    }
    // to 23
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            checkListener(activity);
        }
    }
    /**
     * Fails the attach with a ClassCastException naming the activity when it does not implement
     * OnCompleteListener.
     */
    private void checkListener(Activity activity) {
        try
        {
            completeListener = (OnCompleteListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + AppConf.MUST_IMPLEMENT_ONCOMPLETE_LISTENER);
        }
    }

    // Call instead constuctor when create dialog for pass in params
    public static CImgDlg newInstance(TTinyDlgRec pass_in_recRef) {
        // The id and sval are kept in arguments so they survive re-creation and are echoed back
        // unchanged in the result.
        CImgDlg cstDlg = new CImgDlg();
        if(pass_in_recRef != null) {
            Bundle args = new Bundle();
            args.putInt("dlg_id", pass_in_recRef.ID);
            args.putString("dlg_sval", pass_in_recRef.sval);
            cstDlg.setArguments(args);
        } else cstDlg.setArguments(new Bundle());
        return cstDlg;
    }

    @Override
    public void onCreate(Bundle b) { super.onCreate(b);
    }

    @Override
    public void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
    }

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup cont, Bundle b) {
        // Dropping the title bar has to happen before the dialog's content is set, which is why it
        // is done here and not after inflating; the layout supplies its own title row.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inf.inflate(R.layout.dlg_cimg, cont, false);
    }

    @Override
    public void onViewCreated(View dlgView, Bundle savedInstanceState) { super.onViewCreated(dlgView, savedInstanceState);
        TextView lblTitle = (TextView) dlgView.findViewById(R.id.lblTitle);
        lblTitle.setText(getResources().getString(R.string.w_pictures));
        ImageButton btnRight = (ImageButton) dlgView.findViewById(R.id.btnRight);
        // The dots button opens the pop-up menu; its icon size and the title layout come from the
        // shared dialog title metrics.
        btnRight.setImageDrawable(AppGraph.getScaleDrawable("dots_96", iDlgTtlMetrics.dot_szMPX()));
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) { // show pop-up menu
            show_dotsMenu(); }
        });
        btnRight.setOnTouchListener(new ImageBackchgOnTouchListener(btnRight, "grad_web_btns") );
        btnRight.setVisibility(View.VISIBLE);
        iDlgTtlMetrics.setCommonDlgTitleParams(null, lblTitle ,btnRight);
        // Loading here, in onViewCreated, means lvwData is filled before onActivityCreated binds
        // the adapter to it.
        load_data();
    }

    // make & load from db rowData
    private void load_data() { // clear data
        // On a reload each section's image list is emptied before the section list itself, so
        // nothing stays reachable through old records.
        if (lvwData == null) lvwData = new ArrayList<TGlrLvwRec>();
        else {
            for (TGlrLvwRec tgr : lvwData) {
                if (tgr.rowImgs != null) {
                    if (tgr.rowImgs.size() > 0) tgr.rowImgs.clear();
                }
            } // end-for
            lvwData.clear();
        } // end-if
        // Records are grouped by watching for a change of section Rid, so rows of one section must
        // be adjacent; a section that reappears after another opens a second row.
        ArrayList<TGrpImgRec> gls = new Dbs().glr_getGrpList();
        if (gls.size() > 0) {
            TGlrLvwRec ret = null;
            // The sentinel differs from any empty Rid, so the first record always opens a section,
            // even when it belongs to the Unsorted one.
            String lastSid = "...";
            for (TGrpImgRec gi : gls) {
                if (!gi.sec.Rid().equals(lastSid)) {
                    // An empty section Rid is the Unsorted group; it gets the localized caption in
                    // place of its own.
                    if (gi.sec.Rid().length() == 0) gi.sec.cap = getResources().getString(R.string.w_unsorted);
                    lvwData.add(new TGlrLvwRec(gi.sec) ); ret = lvwData.get( lvwData.size() -1 );
                    lastSid = gi.sec.Rid(); // reset
                }
                // Pairs with an empty image Rid still create their section header but add no
                // thumbnail, so a section can show an empty strip.
                if (gi.img.Rid().length() > 0) { ret.rowImgs.add( gi.img ); } // only if is
            } // end-for
        } // end-if
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        final Window window = getDialog().getWindow();
        int dType = AppMetrics.deviceType();
        // Both branches set the window to fill the screen in width and height; it is done before
        // super.onResume so the size applies as the dialog shows.
        if ( (dType != AppConf.DEV_TAB7) && (dType != AppConf.DEV_TAB10) ) window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        else window.setLayout( WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
        super.onResume();
    }

    //========================= lvw sources ===========================
    @Override
    public void onActivityCreated(Bundle savedInstanceState) { super.onActivityCreated(savedInstanceState);
        // bind to adapter
        View dialogView = getView();
        // The ListView is looked up once and cached in lvw; sec_doGogrp relies on it being set
        // here.
        if (lvwData != null) {
            lvwAdapter = new CImgLvwAdapter();
            if (lvw == null) lvw = (ListView) dialogView.findViewById(R.id.lvw);
            lvw.setAdapter(lvwAdapter);
        } // end-if
    }
    // SECTIONS .......................................
    private int sec_posByRid(String findRid) {
        // Linear search that returns the index of the first section whose Rid matches, or -1 if
        // none does or the list is empty; e.g. with sections "", "a", "b", finding "b" gives 2.
        int ret = -1;
        if (lvwData != null) {
            if (lvwData.size() > 0) {
                findRid.trim();
                int posIdx = -1;
                for (TGlrLvwRec tgr : lvwData) {
                    posIdx++; if (tgr.rowHdr.Rid().equals(findRid)) { ret = posIdx; break; };
                } // end-for
            } // end-if
        } // end-if
        return ret;
    }
    // pass in: section position, image position
    private void ret_result(int secPos, int imgPos) {
        // Every bound is checked first, so a stale or unknown position simply returns nothing and
        // leaves the dialog open.
        if (secPos >= 0) {
            if (imgPos >= 0) {
                if (lvwData != null) {
                    if (secPos < lvwData.size()) {
                        TGlrLvwRec tgr = lvwData.get(secPos);
                        if (tgr != null) {
                            if (imgPos < tgr.rowImgs.size()) {
                                TDbImg img_rec = tgr.rowImgs.get(imgPos);
                                // do return result
                                TBaseDlgResultRec rspres = new TBaseDlgResultRec();
                                Bundle dlg_args = this.getArguments();
                                rspres.ID   = dlg_args.getInt("dlg_id");
                                // The caller receives the chosen image Rid in tag, under response
                                // code DLG_RET_OK.
                                rspres.tag  = img_rec.Rid();
                                rspres.sval = dlg_args.getString("dlg_sval");
                                {
                                    // The listener is called before dismiss, so the host gets the
                                    // result while this dialog still exists.
                                    completeListener.onCompleteCImgDlg(AppConf.DLG_RET_OK, rspres );
                                    // issue close self
                                    CImgDlg.this.dismiss();
                                } // end-block
                            } // end-if
                        } // end-if
                    } // end-if
                } // end-if
            } // end-if
        } // end-if
    }

    // ------------------------- pop-up menu --------------------------
    // pop menu response view
    private void show_dotsMenu() {
        // The menu hangs from the popupAnchor view and opens at its right edge.
        View interested_v = getView().findViewById(R.id.popupAnchor);
        PopupMenu popupMenu = new PopupMenu(getContext(), interested_v);
        AppMisc.forcePopupIcons(popupMenu); // force menu & icons
        Menu mnum = popupMenu.getMenu();
        if (lvwData != null) {
            // The jump entry is added only when there are two or more sections; with fewer the
            // menu opens empty.
            if (lvwData.size() > 1) {
                mnum.add(0, DLG_DOTS_GOGRP, 0, getResources().getString(R.string.p_go_grp) + " ...");
                MenuItem mnit = mnum.getItem(mnum.size()-1);
                mnit.setIcon( AppGraph.getScaleDrawable("jump_64", iPopMnuMetrics.ico_szMPX()) );
                mnit.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        sec_startGogrp();
                        return true;
                    } });
            } // end-if
        }
        popupMenu.setGravity(Gravity.RIGHT);
        popupMenu.show();
    }
    // go to section
    public void sec_startGogrp() { // show category dialog
        if (lvwData != null) {
            if (lvwData.size() > 1) {
                String dlgTtl = AppStDlg.htmlStr("gray_title_cyan", getResources().getString(R.string.p_go_grp) );
                if (Dmnu.init_dmnuData()) {
                    TDmnuHeader dlgHdr = new TDmnuHeader();
                    dlgHdr.sid = "glr_go_grp";
                    dlgHdr.behindPercent = 20;
                    dlgHdr.drawable = "jump_64";
                    dlgHdr.title = dlgTtl; // htmlText sensitive
                    int arrPos = -1;
                    for (TGlrLvwRec tgr : lvwData) {
                        TDmnuItem rowToAdd = new TDmnuItem();
                        // ival is the section's row index and tag its Rid; for three sections the
                        // items get ival 0, 1 and 2 in list order.
                        ++arrPos; rowToAdd.ival = arrPos; // record index
                        rowToAdd.tag = tgr.rowHdr.Rid();
                        rowToAdd.caption = tgr.rowHdr.Cap(); // simple text
                        // unsorted section gets its own icon
                        if (tgr.rowHdr.Rid().length() == 0) { rowToAdd.drawable = "bullet_yel_96"; }
                        else { rowToAdd.drawable = "bullet_blu_96"; }
                        // IMG_GOGRP marks these items as coming from this dialog; processImgContext
                        // acts only on that issuer ID.
                        rowToAdd.ID      = AppConf.IMG_GOGRP;
                        Dmnu.dmnuData.add(rowToAdd);
                    } // end-for
                    if (Dmnu.dmnu_ready()) {
                        DmnuDlg dmnuDlg = DmnuDlg.newInstance(dlgHdr);
                        dmnuDlg.show(getActivity().getSupportFragmentManager(), DmnuDlg.class.getSimpleName());
                    } // end-if dmnu-ready
                } // ende if init ready
            } // end-if
        } // end-if
    }
    /**
     * Scrolls the list so the matching section is at the top; an unknown Rid gives -1 and leaves
     * the list as it is.
     */
    private void sec_doGogrp(String grpRid) {
        int go_POS = sec_posByRid(grpRid);
        if (go_POS >= 0) {
            // set selected
            lvw.setSelection(go_POS);
        } // end-if
    }
    // external messages
    public void processImgContext(int issuerDlgID, String ridTag) {
        // Blank or whitespace-only Rids are ignored after trimming, except for IMG_GOGRP, whose empty Rid is the Unsorted row.
        String rid = ridTag.trim();
        if (rid.length() > 0 || issuerDlgID == AppConf.IMG_GOGRP) {
            // Any other issuer ID passes the check but does nothing here.
            if (issuerDlgID == AppConf.IMG_GOGRP) {
                sec_doGogrp(rid);
            } // end-if
        }
    }

    // ============================== SUB-ROUTINES ==============================
    private class CImgLvwAdapter extends BaseAdapter {
        /**
         * Outer list adapter: each row is one section of lvwData.
         */
        CImgLvwAdapter() { super();
        }
        @Override
        public int getCount() { return lvwData == null ? 0 : lvwData.size();
        }

        @Override
        public Object getItem(int position) { return lvwData == null ? null : lvwData.get(position);
        }

        @Override
        public long getItemId(int position) { return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so each row also
            // gets a new RecyclerView adapter.
            LayoutInflater inflater = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            View rowView = inflater.inflate(R.layout.cimg_item, parent, false);
            if (lvwData != null) {
                if (lvwData.size() > position) {
                    TGlrLvwRec lvwRwc = lvwData.get(position);
                    TextView sec_title = (TextView) rowView.findViewById(R.id.sec_cap);
                    // set scaled section height
                    LinearLayout.LayoutParams sts_params = (LinearLayout.LayoutParams) sec_title.getLayoutParams();
                    // Caption height, font size and padding all come from iGlrMetrics, so section
                    // headers scale with the gallery metrics.
                    sts_params.height = iGlrMetrics.sec_heightMPX();
                    sec_title.setLayoutParams(sts_params);
                    sec_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, iGlrMetrics.sec_fntSP() );
                    Rect sspd = iGlrMetrics.sec_txt_pdMPX();
                    sec_title.setPadding(sspd.left, sspd.top, sspd.right, sspd.bottom);
                    sec_title.setText(lvwRwc.rowHdr.Cap());
                    RecyclerView rec_vw = (RecyclerView) rowView.findViewById(R.id.rec_vw);
                    // A grid with one span laid out horizontally gives a single row of thumbnails
                    // that scrolls sideways.
                    rec_vw.setHasFixedSize(true); rec_vw.setLayoutManager(new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false));
                    // The adapter holds the section's own rowImgs list, so clearing it in
                    // load_data also empties this strip.
                    rec_vw.setAdapter(new CImgRvwAdapter(getContext(), lvwRwc.rowImgs)); // adapter
                } // end-if
            } // end-if
            return rowView;
        }
    }; // =========================== end-class CImgLvwAdapter =============================================================

    // adapter for  horizontal scroll in recycler view
    private class CImgRvwAdapter extends RecyclerView.Adapter<CImgRvwAdapter.ViewHolder> {
        private Context context;
        private ArrayList<TDbImg> imgs;

        // constructor
        public CImgRvwAdapter(Context ctx, ArrayList<TDbImg> irecs) { this.imgs = irecs; this.context = ctx; }

        // inner holder-class
        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView  gcap;
            private ImageView gimg;
            private View llay_gimg;
            //
            public ViewHolder(View itemView) { super(itemView);
                llay_gimg = itemView.findViewById(R.id.llay_gimg);
                gcap    = (TextView)  itemView.findViewById(R.id.gcap);
                gimg    = (ImageView) itemView.findViewById(R.id.gimg);
            } }

        // required methods
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,  int viewType) {
            View rview = LayoutInflater.from( parent.getContext() ).inflate(R.layout.glr_img, parent, false);
            return new ViewHolder(rview);
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
            // The caption is numbered from 1; captions over 15 characters are shortened by
            // AppMisc.makeAutoCaption and end with "...". For example, position 2 with a
            // 20-character caption shows "3. " followed by the shortened text and "...".
            TDbImg clImg = imgs.get(position);
            // set texts
            String cap = clImg.Cap().length() > 15 ? (AppMisc.makeAutoCaption(clImg.Cap(), 15) + "...") : clImg.Cap();
            viewHolder.gcap.setText(Integer.toString(position + 1) + ". " + cap);
            viewHolder.gimg.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The thumbnail is decoded from the stored ico bytes on every bind and shown in a
            // square of img_szMPX on each side.
            Bitmap gbmp = BitmapFactory.decodeByteArray(clImg.ico, 0, clImg.ico.length);
            int szPx = iGlrMetrics.img_szMPX();
            LinearLayout.LayoutParams gmlps = new LinearLayout.LayoutParams(szPx, szPx);
            viewHolder.gimg.setLayoutParams(gmlps);
            viewHolder.gimg.setImageBitmap(gbmp);
            // implements click listener from anonymous listener class
            viewHolder.itemView.setOnTouchListener(new AppSwipeTouchListener(AppContext.getContext()) {
                @Override public boolean onSingleTapUp(MotionEvent event) {
                    viewHolder.llay_gimg.setBackgroundColor( AppColor.getColorByName(AppContext.getContext(), "cornflower_border") );
                    Handler delayHandler = new Handler();
                    delayHandler.postDelayed(new Runnable() {
                        @Override public void run() {
                            // Only while the dialog still shows: after a first result or a
                            // close, a later tap returns nothing.
                            if (getDialog() == null || !getDialog().isShowing()) return;
                            // The section is found again by the image's Sec() Rid, so it must
                            // match its header's Rid; if it does not, ret_result gets -1 and
                            // returns nothing.
                            int secInt = sec_posByRid( imgs.get(position).Sec() );
                            ret_result(secInt, position); // return result to issuer
                        }
                    }, 200);
                    return true;
                } });
        }
        @Override
        public int getItemCount() { return imgs.size();
        }
    }; // ------------------------ end-u-adapter ----------------------

} // ================================ end class ================================
