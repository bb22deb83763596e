/*
 * Shows an about dialog with the app icon, name, version, contact text and a logo that reports a
 * link tap back to the hosting activity. The host must implement OnCompleteListener: the Context
 * overload of onAttach casts it on API 23 and up, and the Activity overload casts it below that,
 * so only one of the two ever stores completeListener. onCreateView drops the title bar and
 * inflates the layout, onViewCreated fills the texts and sizes them from the shared metric
 * helpers, and onResume sizes the window from the device type and orientation.
 */
package com.solbebex.today2l;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class AbtDlg extends DialogFragment {

    private OnCompleteListener completeListener;
    public interface OnCompleteListener { void onCompleteAbtDlg(int result_code, TBaseDlgResultRec base_rec); }

    @Override
    public void onAttach(Context context) { super.onAttach(context); if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) checkListener((Activity)context); }
    @Override
    public void onAttach(Activity activity) { super.onAttach(activity); if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) checkListener(activity); }

    /**
     * A failed cast is rethrown with the activity's description plus the shared suffix, so the
     * message names the host that lacks the interface.
     */
    private void checkListener(Activity activity) { try { completeListener = (OnCompleteListener) activity; } catch (ClassCastException e) { throw new ClassCastException(activity.toString() + AppConf.MUST_IMPLEMENT_ONCOMPLETE_LISTENER); } }

    public AbtDlg() { }
    public static AbtDlg newInstance() { return new AbtDlg(); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Window features must be requested before the dialog's content is set, which is why this
        // comes before the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dlg_abt, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View vw, Bundle savedInstanceState) {

        super.onViewCreated(vw, savedInstanceState);

        // The icon is decoded at the highest mipmap density and then scaled to a 64 px square, so
        // it stays sharp whatever the screen density.
        Bitmap bmp = AppGraph.getMaxMipmapBitmap("today2l");
        ((ImageView)vw.findViewById(R.id.ivwApp)).setImageDrawable(AppGraph.getScaleDrawable(bmp,64));

        TextView tv;
        tv = (TextView)vw.findViewById(R.id.lblTitle);
        // The title is built as the localized "about" word, a space, then the app name; the title
        // helper is passed null for its other two arguments.
        tv.setText(getResources().getString(R.string.w_about)+" "+getResources().getString(R.string.app_name)); iDlgTtlMetrics.setCommonDlgTitleParams(null,tv,null);

        tv = (TextView)vw.findViewById(R.id.lblAppName);
        tv.setText(getResources().getString(R.string.app_name));

        tv = (TextView)vw.findViewById(R.id.lblAppVer);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFieldsMetrics.prom_szSP());
        tv.setText(getResources().getString(R.string.w_version)+" 1.1.40");

        tv = (TextView)vw.findViewById(R.id.lblMailUs);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFieldsMetrics.prom_szSP());
        tv.setText(getResources().getString(R.string.p_mail_us)+":");

        tv = (TextView)vw.findViewById(R.id.lblEmail);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFieldsMetrics.prom_szSP());
        tv.setText(AppConf.CONTACT_EMAIL);

        tv = (TextView)vw.findViewById(R.id.lblPPLnk);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, iStatusBarMetrics.txt_szSP());
        tv.setText("");

        tv = (TextView)vw.findViewById(R.id.lblBy);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, iStatusBarMetrics.txt_szSP());
        tv.setText(getResources().getString(R.string.w_by)+" ");

        ImageView iv;

        // A tap passes the site URL in the record's tag with DLG_RET_URL, so the host knows to
        // open it, and then the dialog closes itself.
        iv=(ImageView) vw.findViewById(R.id.ivwJ2L); iv.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { TBaseDlgResultRec r=new TBaseDlgResultRec(); r.tag=AppConf.URL_J2LR; completeListener.onCompleteAbtDlg(AppConf.DLG_RET_URL,r); dismiss(); }});

        // The footer padding comes as a Rect in pixels from the status bar metrics.
        Rect pdmpx = iStatusBarMetrics.bar_pdMPX();
        View ll = vw.findViewById(R.id.llayFoot);
        ll.setPadding(pdmpx.left,pdmpx.top,pdmpx.right,pdmpx.bottom);

    }

    @Override
    public void onResume() { // noinspection SuspiciousNameCombination
        // Tablets in portrait get 80% of the screen width, for example 864 px on a screen 1080 px
        // wide, and tablets in landscape keep the layout's own size. Phones get full width in
        // portrait and 80% in landscape; height wraps content whenever a layout is set.
        Window window = getDialog().getWindow(); DisplayMetrics dm = getResources().getDisplayMetrics(); int dt = AppMetrics.deviceType();
        if (dt == AppConf.DEV_TAB10 || dt == AppConf.DEV_TAB7) { if (dm.widthPixels < dm.heightPixels) window.setLayout((int)(dm.widthPixels*0.8d), ViewGroup.LayoutParams.WRAP_CONTENT); }
        else { if (dm.widthPixels < dm.heightPixels) window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); else window.setLayout((int)(dm.widthPixels*0.8d), ViewGroup.LayoutParams.WRAP_CONTENT); }
        super.onResume();
    }

}
