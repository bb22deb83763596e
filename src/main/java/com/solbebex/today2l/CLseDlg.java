/*
 * Shows a full-screen dialog listing linked records loaded from Dbs, lets the user check rows or
 * tap one, and reports the choice to the hosting activity through OnCompleteListener.
 * onViewCreated sets up the title and scroll buttons first. onActivityCreated then loads the rows
 * into lvwData, derives the sorted first-letter index in letData, and wires the list and
 * letter-bar adapters. Per-row check and highlight state live on the TLseLvwRec objects rather
 * than in the views, since rows are rebuilt on every getView. A row tap returns that row's Rid,
 * the OK button returns a comma-joined list of the checked rows' Rids, and both then dismiss.
 */
package com.solbebex.today2l;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

public class CLseDlg extends DialogFragment {

    /**
     * Callback the host activity must implement; base_rec carries the dialog ID from the arguments
     * and the selected Rid or Rids in its tag.
     */
    public interface OnCompleteListener
    {
        void onCompleteCLseDlg(int result_code, TBaseDlgResultRec base_rec);
    }

    /**
     * Bound in onAttach; a host that doesn't implement the interface fails there with a
     * ClassCastException rather than later when a result is delivered.
     */
    private OnCompleteListener completeListener;

    private ListView lvw;
    private LseLvwAdapter lvwAdapter;
    /**
     * Only records with a non-empty Rid, in the order Dbs returns them; each record also carries
     * its row's checkbox state (tag 1 or 0) and letter-highlight flag (sel).
     */
    private ArrayList<TLseLvwRec> lvwData;
    private LseLetAdapter letAdapter;
    /**
     * Distinct uppercase first letters of the captions in lvwData, sorted, one per letter button.
     */
    private ArrayList<String> letData;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The SDK checks ensure that only one of the two attach callbacks binds the listener on a
        // given API level.
        if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkListener((Activity) context);
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            checkListener(activity);
        }
    }

    private void checkListener(Activity activity)
    {
        try {
            completeListener = (OnCompleteListener) activity;
        }
        catch (ClassCastException e) {
            // Rethrown with the activity's description and the AppConf message appended, so the
            // crash names the host class that lacks the interface.
            throw new ClassCastException(activity.toString() + AppConf.MUST_IMPLEMENT_ONCOMPLETE_LISTENER);
        }
    }

    /**
     * Always sets an arguments Bundle, so getArguments() is non-null later; with a null tiny_rec
     * the bundle has no dlg_id, and getInt then returns the default 0 as the result ID.
     */
    public static CLseDlg newInstance(TTinyDlgRec tiny_rec)
    {
        CLseDlg fragment = new CLseDlg();
        if (tiny_rec != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("dlg_id", tiny_rec.ID);
            fragment.setArguments(bundle);
        } else fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A window feature must be requested before the dialog's content is set, which is why this
        // happens here, ahead of inflation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dlg_lse, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        final TextView lblTitle = view.findViewById(R.id.lblTitle);
        lblTitle.setText(getResources().getString(R.string.p_list_items));

        final ImageButton btnLeft = view.findViewById(R.id.btnLeft);
        btnLeft.setImageDrawable(AppGraph.getScaleDrawable("back_64", iDlgTtlMetrics.ico_szMPX()));
        // The back button only dismisses; the listener is not called, so the host receives no
        // result.
        btnLeft.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {close_dlg();}});
        btnLeft.setOnTouchListener(new ImageBackchgOnTouchListener(btnLeft, "grad_web_btns"));
        btnLeft.setVisibility(View.VISIBLE);

        ImageButton btnRight = view.findViewById(R.id.btnRight);
        btnRight.setImageDrawable(AppGraph.getScaleDrawable("ok_round_66", iCLseMetrics.dot_szMPX()));
        // OK returns the checked rows through ret_result.
        btnRight.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {ret_result();}});
        btnRight.setOnTouchListener(new ImageBackchgOnTouchListener(btnRight, "grad_web_btns"));
        btnRight.setVisibility(View.VISIBLE);

        iDlgTtlMetrics.setCommonDlgTitleParams(btnLeft, lblTitle, btnRight);

        ImageButton btn_top = view.findViewById(R.id.btn_top);
        btn_top.setImageDrawable(AppGraph.getScaleDrawable("to_top_48", iLseMetrics.bbtn_szMPX()));
        btn_top.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (lvwData != null && lvwData.size() > 0) {
                    // The highlight from a letter selection is cleared before jumping, so only the
                    // scroll position changes.
                    clear_selFlag();
                    lvw.setSelection(0);
                }
            }
        });
        btn_top.setOnTouchListener(new ImageBackchgOnTouchListener(btn_top, "grad_web_btns"));

        ImageButton btn_bot = view.findViewById(R.id.btn_bot);
        btn_bot.setImageDrawable(AppGraph.getScaleDrawable("to_bot_48", iLseMetrics.bbtn_szMPX()));
        btn_bot.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (lvwData != null && lvwData.size() > 0) {
                    clear_selFlag();
                    // size() - 1 is the last index; the size check above keeps it from becoming -1
                    // on an empty list.
                    lvw.setSelection(lvwData.size() - 1);
                }
            }
        });
        btn_bot.setOnTouchListener(new ImageBackchgOnTouchListener(btn_bot, "grad_web_btns"));
    }

    /**
     * Rebuilds lvwData in place, so an adapter already reading the field sees the new contents,
     * then refreshes the letter index; it must run after the view exists because refresh_letData
     * calls getView().
     */
    private void load_data() {

        if (lvwData == null) lvwData = new ArrayList<>();
        else lvwData.clear();

        Dbs dbs = new Dbs();
        ArrayList<TLseLvwRec> full_lvwData = dbs.lse_getList();

        if (full_lvwData.size() > 0) {
            for (TLseLvwRec lvw_rec : full_lvwData) {
                // Rid is the value both result paths return to the caller, so rows without one are
                // excluded.
                if (lvw_rec.dbLse.Rid().length() > 0) {    //linked only
                    lvwData.add(lvw_rec);
                }
            }
        }

        refresh_letData();
    }

    private void refresh_letData() {

        if (letData == null) letData = new ArrayList<>();
        else letData.clear();

        View v_llay_let = getView().findViewById(R.id.llay_let);

        // With no rows the letter bar is hidden and letData stays empty but non-null, so
        // LseLetAdapter can still report zero items.
        if (lvwData == null || lvwData.size() == 0) {
            if (v_llay_let.getVisibility() != View.GONE) {
                v_llay_let.setVisibility(View.GONE);
            }
            return;
        }

        // collect the distinct first letters of the captions
        for (TLseLvwRec lvw_rec : lvwData) {
            // Example: captions "apple", "Avocado" and "berry" give the letters "A" and "B";
            // toUpperCase makes lower and upper case share one button.
            String let = lvw_rec.dbLse.Cap().substring(0, 1).toUpperCase();
            if (!letData.contains(let)) {
                letData.add(let);
            }
        }
        // Uses natural String ordering, so letters sort by character code.
        Collections.sort(letData);
        if (v_llay_let.getVisibility() != View.VISIBLE) {
            v_llay_let.setVisibility(View.VISIBLE);
        }
        // On the first load letAdapter is still null; onActivityCreated creates it afterwards, and
        // it reads letData directly.
        if (letAdapter != null) letAdapter.notifyDataSetChanged();
    }

    /**
     * Adapter over lvwData; getCount and getItem tolerate a null list by returning 0 and null.
     */
    private class LseLvwAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return lvwData != null ? lvwData.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return lvwData != null ? lvwData.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            // A fresh row is inflated on every call, so its listeners and state are set from the
            // record each time rather than carried over in a recycled view.
            View rowView = inflater.inflate(R.layout.clse_item, parent, false);

            if (lvwData != null && lvwData.size() > position) {
                final TLseLvwRec row_rec = lvwData.get(position);

                ImageView item_ico = rowView.findViewById(R.id.item_ico);
                // Empty ico bytes fall back to a bundled placeholder; otherwise the stored bytes
                // are decoded to a bitmap and scaled with the aspect ratio kept.
                if (row_rec.ico.length > 0) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(row_rec.ico, 0, row_rec.ico.length);
                    item_ico.setImageDrawable(AppGraph.getScaleDrawableAR(bitmap, iLseMetrics.ico_szMPX()));
                }
                else {
                    item_ico.setImageDrawable(AppGraph.getScaleDrawableAR("questions_128",iLseMetrics.ico_szMPX()));
                }

                // The icon's size and margins are applied through FrameLayout params, so item_ico
                // must stay a direct child of a FrameLayout in the row layout or the cast throws.
                Rect lay_params = iLseMetrics.ico_mrMPX();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) item_ico.getLayoutParams();
                params.height = params.width = iLseMetrics.ico_szMPX();
                params.setMargins(lay_params.left, lay_params.top, lay_params.right, lay_params.bottom);
                item_ico.setLayoutParams(params);

                final CheckBox item_chk = rowView.findViewById(R.id.item_chk);
                // The checked state is restored from tag before the listener is attached, so the
                // restore doesn't run through the listener; after that, every toggle writes 1 or 0
                // back to the record for ret_result.
                item_chk.setChecked(row_rec.tag == 0 ? false : true);
                item_chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                    public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                        row_rec.tag = checked ? 1 : 0;
                    }
                });

                View llay_item = rowView.findViewById(R.id.llay_item);
                // A double tap on the row body toggles the checkbox, which in turn updates tag
                // through the listener above.
                llay_item.setOnTouchListener(new AppSwipeTouchListener(getContext())
                {
                    public void onDoubleTap(MotionEvent event)
                    {
                        item_chk.setChecked(!item_chk.isChecked());
                    }
                });

                TextView item_cap = rowView.findViewById(R.id.item_cap);
                item_cap.setTextSize(TypedValue.COMPLEX_UNIT_SP, lse_set.getTtlFntSz());
                item_cap.setText(row_rec.dbLse.Cap());

                TextView item_ant = rowView.findViewById(R.id.item_ant);
                item_ant.setTextSize(TypedValue.COMPLEX_UNIT_SP, lse_set.getTextFntSz());
                item_ant.setText(row_rec.dbLse.Ant());

                // Rows flagged by selLet get warm shades and the rest get white shades,
                // alternating by position: even positions use papaya_whip or white, odd ones
                // moccasin or white_smoke.
                if (row_rec.sel) {
                    rowView.setBackgroundColor(AppColor.getColorByName(AppContext.getContext(), position%2 == 0 ? "papaya_whip" : "moccasin"));
                }
                else {
                    rowView.setBackgroundColor(AppColor.getColorByName(AppContext.getContext(), position%2 == 0 ? "white" : "white_smoke"));
                }

            }
            return rowView;
        }
    }

    /**
     * Horizontal letter bar over letData; each button highlights and jumps to the captions that
     * start with its letter.
     */
    private class LseLetAdapter extends RecyclerView.Adapter<LseLetAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {
            private Button let_btn;
            public ViewHolder(View view) {
                super(view);
                let_btn = view.findViewById(R.id.let_btn);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.let_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final String let = letData.get(position);
            holder.let_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, iLseMetrics.bfntSP());
            holder.let_btn.setText(let);
            // Example: if bfnt_spMPX() returns 20, minWidth is (int) 38.0 = 38 px; both the
            // TextView and the View minimum widths are set because measurement honors each.
            int minWidth = (int)(iLseMetrics.bfnt_spMPX() * 1.9);
            holder.let_btn.setMinWidth(minWidth);
            holder.let_btn.setMinimumWidth(minWidth);
            // let is final, so each button's listener captures its own letter at bind time.
            holder.let_btn.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {selLet(let);}});
        }

        @Override
        public int getItemCount() {
            return letData.size();
        }

    }

    /**
     * Resets every letter-highlight flag and redraws, leaving the checkbox state untouched.
     */
    private void clear_selFlag() {
        if (lvwData != null) {
            for (TLseLvwRec lvw_rec : lvwData) lvw_rec.sel = false;
            if (lvwAdapter != null) lvwAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Highlights every row whose caption starts with let, ignoring case, clears the flag on the
     * rest, and scrolls to the first match; with no match nothing scrolls.
     */
    private void selLet(String let) {

        if (lvwData == null) return;

        int index = -1;
        int first_idx = -1;
        for (TLseLvwRec lvw_rec : lvwData) {
            // index advances in step with the loop, so lvwData.get(index) is the current lvw_rec.
            // Example: let "A" over [Berry, apple, Avocado] flags rows 1 and 2 and scrolls to row
            // 1.
            index++;
            String detFld = lvwData.get(index).dbLse.Cap().substring(0, 1);
            if (detFld.equalsIgnoreCase(let)) {
                lvw_rec.sel = true;
                if (first_idx < 0) first_idx = index;
            }
            else {
                lvw_rec.sel = false;
            }
        }
        if (lvwAdapter != null) lvwAdapter.notifyDataSetChanged();
        if (first_idx >= 0) lvw.setSelection(first_idx);
    }

    private void close_dlg() {
        dismiss();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        Window window = getDialog().getWindow();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int deviceType = AppMetrics.deviceType();

        // Every branch fills the screen; only non-tablet devices in portrait (width less than
        // height) also get a transparent window background.
        if (deviceType == AppConf.DEV_TAB7) {

            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        else if (deviceType == AppConf.DEV_TAB10) {

            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        else {
             window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (metrics.widthPixels < metrics.heightPixels) {//portrait
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
        }

        // The layout and animations are applied before super.onResume.
        window.setWindowAnimations(R.style.dlg_in_out);
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        View view = getView();

        // load_data reads the view, which exists by this point; it always leaves lvwData non-null.
        load_data();
        if (lvwData == null) return;

        lvwAdapter = new LseLvwAdapter();
        if (lvw == null) {
            lvw = view.findViewById(R.id.lvw);
        }
        // Setting the adapter after loading means the first layout already shows the filtered
        // rows.
        lvw.setAdapter(lvwAdapter);
        lvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View v, int rec_idx, long id) {
                // rec_idx is checked against the list size before indexing.
                if (lvwData != null && rec_idx < lvwData.size()) {

                    TBaseDlgResultRec rec = new TBaseDlgResultRec();
                    rec.ID = getArguments().getInt("dlg_id");
                    rec.tag = lvwData.get(rec_idx).dbLse.Rid();
                    // Both result paths report DLG_RET_OK. A row tap sends a single Rid and ignores the
                    // checkboxes.
                    completeListener.onCompleteCLseDlg(AppConf.DLG_RET_OK, rec);
                    dismiss();
                }
            }
        });

        // refresh_letData always creates letData, so the letter bar is set up even when the list
        // is empty and the bar is hidden.
        if (letData == null) return;

        letAdapter = new LseLetAdapter();
        RecyclerView rvw_let = view.findViewById(R.id.rvw_let);
        rvw_let.setHasFixedSize(true);
        // Span count 1 with horizontal orientation lays the letters out in a single scrolling
        // row.
        rvw_let.setLayoutManager(new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false));
        rvw_let.setAdapter(letAdapter);



    }

    /**
     * Joins the Rids of checked rows (non-zero tag) with commas in list order and reports them
     * with DLG_RET_OK, then dismisses. Example: checked rows with Rids "7" and "12" give "7,12";
     * no checked rows give an empty string, still with DLG_RET_OK.
     */
    private void ret_result()
    {
        String tag = "";
        if(lvwData != null && lvwData.size() > 0){

            for(TLseLvwRec rec : lvwData){
                if(rec.tag != 0) {
                    if(tag.length() > 0)tag += ",";
                    tag += rec.dbLse.Rid();
                }
            }
        }

        TBaseDlgResultRec rec = new TBaseDlgResultRec();
        rec.ID = getArguments().getInt("dlg_id");
        rec.tag = tag;
        completeListener.onCompleteCLseDlg(AppConf.DLG_RET_OK, rec);

        dismiss();
    }
}
