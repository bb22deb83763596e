/*
 * Shows a one-field text-entry dialog and hands the typed text back to the hosting activity.
 * newInstance packs a TEdDlgRec into the fragment arguments, and onAttach binds the activity as
 * the OnCompleteListener. onViewCreated builds the title, prompt, edit field and buttons from
 * those arguments and the metric helpers. onResume sizes the window on tablets and brings up the
 * soft keyboard. Only the OK button calls the listener.
 */
package com.solbebex.today2l;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EdDlg extends DialogFragment {

    /**
     * Set during onAttach and called by the OK handler, so it must be bound before the user can
     * press OK.
     */
    private OnCompleteListener completeListener;

    /**
     * On Marshmallow and later this overload binds the listener, and the Activity overload below
     * does it on older releases, so each device binds through one path.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity && android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M) {
            checkListener((Activity) context);
        }
    }

    /**
     * The version check leaves binding on Marshmallow and later to the Context overload.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.M) checkListener(activity);
    }

    /**
     * Throws a ClassCastException naming the activity if it does not implement OnCompleteListener,
     * so the error appears on attach rather than when OK is pressed.
     */
    private void checkListener(Activity activity){
        try
        {
            completeListener = (OnCompleteListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString()
                    + AppConf.MUST_IMPLEMENT_ONCOMPLETE_LISTENER);
        }
    }

    /**
     * Copies each field of the record into the argument bundle so the values survive the fragment
     * being recreated; the lowest bit of dlg_flg later turns on sentence capitalisation.
     */
    public static EdDlg newInstance(TEdDlgRec dlgData) {
        EdDlg n = new EdDlg();
        if(dlgData!=null){
            Bundle args = new Bundle();
            args.putInt("dlg_id", dlgData.ID);
            args.putString("dlg_title", dlgData.title);
            args.putString("dlg_msg", dlgData.msg);
            args.putString("dlg_tag", dlgData.tag);
            args.putString("dlg_val", dlgData.val);
            args.putInt("dlg_flg",dlgData.flg);
            n.setArguments(args);
        }
        return n;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A window feature must be requested before content is added, which is why it is done here
        // before inflating.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dlg_ed, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle a = getArguments();

        final TextView lblTitle = (TextView) view.findViewById(R.id.lblTitle);
        // The title is parsed as HTML, so markup in it is rendered rather than shown as text.
        lblTitle.setText(Html.fromHtml(a.getString("dlg_title","")));
        iDlgTtlMetrics.setCommonDlgTitleParams(null, lblTitle, null);

        // The message is trimmed and given a trailing colon, so "Name " becomes "Name:" and an
        // empty message shows just ":".
        String st=a.getString("dlg_msg","").trim();
        st+=":";

        TextView lblPrompt=(TextView) view.findViewById(R.id.lblPrompt);
        lblPrompt.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFieldsMetrics.prom_szSP());
        lblPrompt.setText(st);

        final EditText edVal=(EditText) view.findViewById(R.id.edVal);
        // Plain text without suggestions, except for the dialog whose ID is idc_grp_browser_add,
        // which also gets the email-address variation. Any odd dlg_flg, such as 1 or 3, then adds
        // sentence capitalisation.
        final int inptp = (a.getInt("dlg_id") != R.id.idc_grp_browser_add) ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        edVal.setInputType((a.getInt("dlg_flg") & (1))==1 ? inptp | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES : inptp);
        edVal.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFieldsMetrics.edit_szSP());
        edVal.setText(a.getString("dlg_val",""));

        Rect r=iFieldsMetrics.fld_pdMPX();
        edVal.setPadding(r.left,r.top,r.right,r.bottom);

        r=iFieldsMetrics.fld_mrMPX();
        // The margins are changed on the existing params, and setting them back on the view makes
        // the change take effect.
        LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) edVal.getLayoutParams();
        lp.setMargins(r.left,r.top,r.right,r.bottom);
        edVal.setLayoutParams(lp);

        r=iFieldsPanelMetrics.pan_pdMPX();
        view.findViewById(R.id.llayFPanel).setPadding(r.left,r.top,r.right,r.bottom);

        ImageButton btnSela=(ImageButton)view.findViewById(R.id.btn_sela);
        btnSela.setImageDrawable(AppGraph.getScaleDrawable("select_all_64", iStatusBarMetrics.ico_szMPX()));
        btnSela.setOnClickListener(new View.OnClickListener() {
            @Override
             public void onClick(View arg0) {
                if(edVal.getText().length()>0){
                    edVal.clearFocus();
                    edVal.selectAll();
                    edVal.requestFocus();
                }
            }
        });
        // Shows the named background while the button is pressed and restores the original on
        // release.
        btnSela.setOnTouchListener(new ImageBackchgOnTouchListener(btnSela,"grad_web_btns"));

        Button btnOk=(Button)view.findViewById(R.id.btnOk);
        btnOk.setTextSize(TypedValue.COMPLEX_UNIT_SP, iStatusBarMetrics.btn_szSP());
        int bh = iStatusBarMetrics.btn_bhMPX();
        // The background is twice as wide as it is tall, so bh = 48 gives 96x48.
        AppMisc.setViewBackground(btnOk,AppGraph.getScaleDrawableXY("btn_back_120",2 * bh, bh));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                TBaseDlgResultRec dlgResultRec = new TBaseDlgResultRec();
                Bundle a=getArguments();
                dlgResultRec.ID = a.getInt("dlg_id");
                dlgResultRec.tag = a.getString("dlg_tag");
                // The raw, untrimmed text is returned with result DLG_RET_OK, as the other dialogs
                // report OK; dlgResultRec.ID carries the caller's own dlg_id.
                dlgResultRec.sval=edVal.getText().toString();
                completeListener.onCompleteEdDlg(AppConf.DLG_RET_OK, dlgResultRec);
                // Dismissed only after the listener returns, so the listener runs while the dialog
                // is still showing.
                EdDlg.this.dismiss();
            }
        });

        r=iStatusBarMetrics.bar_pdMPX();
        view.findViewById(R.id.llayFoot).setPadding(r.left,r.top,r.right,r.bottom);
    }

    @Override
    public void onResume() {
        // On tablets held in portrait the window is set to 90% of the screen width, e.g. 800 px
        // gives 720 px; in landscape the default width is kept.
        int dt=AppMetrics.deviceType();
        if (dt==AppConf.DEV_TAB7 || dt==AppConf.DEV_TAB10) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            if(dm.widthPixels<dm.heightPixels) getDialog().getWindow().setLayout((int)(0.9*dm.widthPixels),ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        super.onResume();

    //solve keyboard
        final View v = getDialog().findViewById(R.id.edVal);
        v.post(new Runnable() {
            @Override
            public void run() {
                v.requestFocus();
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

    }

    /**
     * Implemented by the hosting activity. From this dialog result_code is DLG_RET_OK, and
     * base_rec carries ID, tag and the entered text in sval.
     */
    public static interface OnCompleteListener {
        public abstract void onCompleteEdDlg(int result_code, TBaseDlgResultRec base_rec);
    }

}
