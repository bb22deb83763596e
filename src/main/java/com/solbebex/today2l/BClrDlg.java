/*
 * Shows a dialog with a grid of ten fixed colors and reports the picked one to the hosting
 * activity. newInstance stores a title, a tag and an initial color in the arguments. onViewCreated
 * styles the title and the OK button, and onActivityCreated attaches the grid adapter. Touching a
 * cell highlights it and records lastColor. OK sends the result through OnCompleteListener, which
 * the host must implement (checked on attach), and then closes the dialog.
 */
package com.solbebex.today2l;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BClrDlg extends DialogFragment {

    /**
     * -1 means not yet read from the arguments; grid colors are compared as RGB without alpha, so
     * real values are never negative.
     */
    private int initColor = -1;
    /**
     * -1 means nothing selected yet; set by a touch or seeded from initColor when a cell matches
     * it.
     */
    private int lastColor = -1;
    private GridView gvwc;
    private List<Integer> colorList;
    private OnCompleteListener completeListener;

    @Override
    public void onAttach(Context context) {
         super.onAttach(context);
        // The version checks make the listener check run in just one of the two attach callbacks,
        // split at API 23.
        if (context instanceof Activity && Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) checkListener((Activity)context);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.M) checkListener(activity);
    }

    private void checkListener(Activity activity) {
        try {completeListener = (OnCompleteListener) activity;}
        catch (ClassCastException e) {
            // The rethrown message names the host activity, so a missing interface shows which
            // activity caused it.
            throw new ClassCastException(activity.toString() + AppConf.MUST_IMPLEMENT_ONCOMPLETE_LISTENER);
        }
    }

    public static BClrDlg newInstance(TBClrDlgRec rec) {
        // The keys written here are read back in onViewCreated, onActivityCreated and the OK
        // handler.
        BClrDlg fragment = new BClrDlg();
        if (rec != null) {
            Bundle args = new Bundle();
            args.putString("dlg_title",rec.title);
            args.putString("dlg_tag",rec.tag);
            args.putInt("dlg_ival",rec.ival);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hides the dialog's own title bar, since the layout draws its title in lblTitle; this
        // must come before the content view is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dlg_bclr,container,false);
        return view;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView,savedInstanceState);
        Bundle args = getArguments();

        TextView lblTitle = (TextView)rootView.findViewById(R.id.lblTitle);
        lblTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,iDlgTtlMetrics.fnt_sp());
        LinearLayout.LayoutParams prms = (LinearLayout.LayoutParams)lblTitle.getLayoutParams();
        Rect rect = iDlgTtlMetrics.txt_mrMPX();
        prms.setMargins(rect.left,rect.top,rect.right,rect.bottom);
        lblTitle.setLayoutParams(prms);
        lblTitle.setText(Html.fromHtml(args.getString("dlg_title","")), TextView.BufferType.SPANNABLE);

        gvwc = (GridView) rootView.findViewById(R.id.gvwc);

        // Reading only while the sentinel remains keeps an already set initial color from being
        // overwritten.
        if (initColor < 0) initColor = args.getInt("dlg_ival");

        Button btn = (Button)rootView.findViewById(R.id.btnOk);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP,iStatusBarMetrics.btn_szSP());
        int bh = iStatusBarMetrics.btn_bhMPX();

        // The button background is scaled to twice the button height wide and one height high.
        AppMisc.setViewBackground(btn, AppGraph.getScaleDrawableXY("btn_back_120", bh*2, bh));

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Result DLG_RET_OK carries the new color and the tag when a color is selected and it
                // differs from the initial color. Otherwise DLG_RET_NO is sent with an empty record. The
                // dialog closes in both cases.
                if(lastColor>=0 && initColor!=lastColor) {
                    TBaseDlgResultRec rec = new TBaseDlgResultRec();
                    rec.ival = lastColor;
                    rec.tag = args.getString("dlg_tag");
                    completeListener.onCompleteBClrDlg(AppConf.DLG_RET_OK, rec);
                } else {
                    completeListener.onCompleteBClrDlg(AppConf.DLG_RET_NO,new TBaseDlgResultRec());
                }
                dismiss();
            }
        });

        rect = iStatusBarMetrics.bar_pdMPX();
        View foot = rootView.findViewById(R.id.llayFoot);
        foot.setPadding(rect.left,rect.top,rect.right,rect.bottom);

    }

    @Override
    public void onResume() {
        // Example: on a phone 1080 px wide the window becomes 972 px wide; tablet types use 80% of
        // the width. The window layout is set before super.onResume.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        switch(AppMetrics.deviceType()) {
            case AppConf.DEV_TAB7:
                getDialog().getWindow().setLayout((int)(0.8D*dm.widthPixels),ViewGroup.LayoutParams.WRAP_CONTENT);
                if (gvwc != null)
                    gvwc.setVerticalSpacing(15);
                break;
            case AppConf.DEV_TAB10:
                getDialog().getWindow().setLayout((int)(0.8D*dm.widthPixels),ViewGroup.LayoutParams.WRAP_CONTENT);
                if (gvwc != null)
                    gvwc.setVerticalSpacing(30);
                break;
            default:
                getDialog().getWindow().setLayout((int)(0.9D*dm.widthPixels),ViewGroup.LayoutParams.WRAP_CONTENT);
                // Only a landscape phone gets extra row spacing: 10 dp at density of about 2 or
                // more, else 3 dp.
                if (gvwc != null && dm.widthPixels>dm.heightPixels) {
                    int hs = dm.density>1.99?10:3;
                    gvwc.setVerticalSpacing(AppMisc.dpToPxDC(hs));
                }
                break;
        }
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();

        if (initColor < 0) initColor = args.getInt("dlg_ival");

        // gvwc was found in onViewCreated, which runs before this callback, so it is ready for the
        // adapter.
        BClrAdapter adapter = new BClrAdapter(getContext());
        gvwc.setAdapter(adapter);
    }

    public interface OnCompleteListener {
        void onCompleteBClrDlg(int result_code, TBaseDlgResultRec base_rec);
    }

    class BClrAdapter extends BaseAdapter {
        private Context context;

        public BClrAdapter(Context context) {
            this.context = context;
            // Two rows of five; the loops add them row by row, so positions 0–4 hold the first
            // row.
            String[][] scwc = new String[][]{
                    {
                            "F9DAD5","FFE8CA","D2EEE1","D3E2FA","E6DAF8"
                    },
                    {
                            "FDDFE9","FFF2E6","FFFFEA","EBEBEB","FFFFFF"
                    }
            };
            colorList = new ArrayList<>();
            for (int i = 0; i < scwc.length; i++) {
                for (int j = 0; j < scwc[i].length; j++) {
                    // parseColor turns "#RRGGBB" into an opaque ARGB int, so every entry carries
                    // full alpha that later comparisons mask off.
                    colorList.add(Color.parseColor("#"+scwc[i][j]));
                }
            }
        }

        @Override
        public int getCount() {
            return colorList.size();
        }
        @Override
        public Object getItem(int i) {
            return null;
        }
        @Override
        public long getItemId(int i) {
            return 0L;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup parent) {
            // The cell's id holds the position it was built for, which is how reuse is checked.
            FrameLayout frame;
                // A recycled cell of another position is built anew, so its swatch, highlight
                // and touch listener belong to position i.
                if (convertView == null || convertView.getId() != i) {
                    frame = new FrameLayout(context);
                    final ImageView bvw = new ImageView(context);
                    // Cells are 40×40 px with 5 px padding, leaving a 30×30 px swatch inside the
                    // highlight frame.
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(40,40);
                    frame.setLayoutParams(lp);
                    frame.setPadding(5, 5, 5, 5);
                    frame.addView(bvw, 30, 30);
                    final FrameLayout ffrm = frame;
                    frame.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // The loop's i is its own counter; after it ends, i again means this
                            // cell's position. Every visible cell is cleared so that only one
                            // highlight remains.
                            for (int i=0; i<gvwc.getChildCount(); i++) {
                                if (gvwc.getChildAt(i) instanceof FrameLayout) {
                                    ((FrameLayout) gvwc.getChildAt(i)).setBackgroundColor(0);
                                }
                            }
                            ffrm.setBackgroundColor(AppColor.getColor(context, R.color.aqua));
                            // colors are compared without the alpha channel
                            lastColor = colorList.get(i)&0x00FFFFFF;
                            // Consuming the touch keeps the grid from handling it further.
                            return true;
                        }
                    });

                    // Example: an initial color of 0xFFFFFF matches position 9, which starts
                    // highlighted and seeds lastColor, so pressing OK without a touch reports
                    // DLG_RET_NO.
                    if (initColor == (colorList.get(i)&0x00FFFFFF)) {
                        frame.setBackgroundColor(AppColor.getColor(context, R.color.aqua));
                        if(lastColor<0) lastColor = initColor;
                    } else {
                        frame.setBackgroundColor(0);
                    }
                    bvw.setBackgroundColor(colorList.get(i));
                } else frame = (FrameLayout) convertView;
            // Set on both paths so a reused view keeps the position matching the check above.
            frame.setId(i);
            return frame;
        }
    }

}
