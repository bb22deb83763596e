/*
 * Builds a centred yes/no popup from a TYnPopRec. The constructor inflates the layout and sizes
 * the window for the device. It fills in the icon, title and message, colours the title strip and
 * footer from the record's scheme, and wires both buttons. Each button click calls sendResult and
 * then dismisses the popup; sendResult copies the record's ID, tag, ival and sval into a new
 * TBaseDlgResultRec for the listener. No state is kept in fields: the click handlers capture
 * listener and pop_data directly. After constructing the popup, the caller calls show with any
 * view attached to the target window.
 */
package com.solbebex.today2l;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Popup with Yes and No buttons. Yes reports DLG_RET_YES and No reports DLG_RET_NO to the listener, then the
 * popup dismisses itself.
 */
public class YnPop extends PopupWindow{

    /**
     * Callback that receives DLG_RET_YES or DLG_RET_NO together with a record echoing the
     * request's identifying fields.
     */
    public interface OnCompleteListener {
        void onCompleteYnPop(int result_code, TBaseDlgResultRec base_rec);
    }
// >>> CONSTRUCT
    public YnPop(Context context, final OnCompleteListener listener, final TYnPopRec pop_data, Boolean ...focusable) {
        super(context);
        View templ_view = LayoutInflater.from(context).inflate(R.layout.pop_yn, null);
        setContentView(templ_view);

        DisplayMetrics dMetrics = AppContext.getContext().getResources().getDisplayMetrics();
        int device_type = AppMetrics.deviceType();
        // On 7 or 10 inch tablets the width is a share of the screen width: 80% in portrait and
        // 50% in landscape. For example, 1200x1920 portrait gives 960 px.
        if(device_type==AppConf.DEV_TAB7 || device_type==AppConf.DEV_TAB10){
            int mpx_width = dMetrics.widthPixels;
            int mpx_height = dMetrics.heightPixels;
            double rpc_width = (mpx_width<mpx_height)? mpx_width*0.8: mpx_width*0.5;
            setWidth((int) rpc_width);
        }else{
            // Phones on API 23 and up wrap content. Older phones take 95% of the width in portrait
            // (720 px wide gives 684) and wrap content in landscape.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            {
                setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            }else{
                boolean isPortrait = dMetrics.widthPixels < dMetrics.heightPixels;
                setWidth((isPortrait ? (int) (dMetrics.widthPixels * 0.95) : ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        View ref_view = getContentView();
        // Focusable is false when no extra argument is passed.
        setFocusable(focusable.length>0? focusable[0]: false);

        // The background and elevation are set only on API 21 and up, where setElevation exists.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
            setElevation(AppMetrics.px_forDevice(10));
        }

        // icon: "name" or "name:sizeDp"
        ImageView iconView = (ImageView) ref_view.findViewById(R.id.icon);

        // For "name:24" the resource is "name" and the size is 24 dp. A suffix that is not a
        // number leaves the size at -1, so the view keeps its layout size. An empty icon leaves
        // the view untouched.
        String icon_name = pop_data.icon.trim();
        int icon_size = -1;
        if(icon_name.length()>0){
            int pos = icon_name.indexOf(":");
            if (pos > 0)
                try{
                    icon_size = Integer.parseInt(icon_name.substring(pos+1), 10);
                } catch (Exception exc) {}
            String icon_res = (pos >= 0)? icon_name.substring(0, pos): icon_name;
            iconView.setImageDrawable(AppGraph.getDrawable(icon_res));
            if(icon_size >= 0) {
                // The dp size becomes pixels and is applied as square LinearLayout params,
                // replacing the view's existing params.
                icon_size = AppMisc.dpToPx(context, icon_size);
                iconView.setLayoutParams(new LinearLayout.LayoutParams(icon_size, icon_size));
            }
        }

        int bkgr_color;
        // The POP_CLR_SH_ schemes pick a colour and any other value gets the default. Keep this
        // switch in step with the footer switch below.
        switch (pop_data.scheme) {
            case AppConf.POP_CLR_SH_RED: bkgr_color = AppColor.getColorFromRes("light_salmon"); break;
            case AppConf.POP_CLR_SH_BROWN: bkgr_color = AppColor.getColorFromRes("burly_wood"); break;
            case AppConf.POP_CLR_SH_GREEN: bkgr_color = AppColor.getColorFromRes("dark_sea_green"); break;
            case AppConf.POP_CLR_SH_GRAY: bkgr_color = AppColor.getColorFromRes("dark_gray"); break;
            default: bkgr_color = AppColor.getColorFromRes("cornflower_back_dark"); break;
        }
        // Title text is always white, whatever the scheme.
        int text_color = AppColor.getColorFromRes("white");
        ref_view.findViewById(R.id.titleBody).setBackgroundColor(bkgr_color);
        TextView lblTitle = (TextView) ref_view.findViewById(R.id.lblTitle);
        lblTitle.setTextColor(text_color);
        // Title and message are parsed as HTML, so markup in them renders.
        lblTitle.setText(Html.fromHtml(pop_data.title), TextView.BufferType.SPANNABLE);
        // Null icon and dot buttons mean only the caption's font size and margins are applied,
        // including its left margin.
        iDlgTtlMetrics.setCommonDlgTitleParams(null, lblTitle, null);

        TextView lblMsg = (TextView) ref_view.findViewById(R.id.lblMsg);
        int text_size = iMsgMetrics.body_spSP();
        lblMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, text_size);
        lblMsg.setText(Html.fromHtml(pop_data.msg), TextView.BufferType.SPANNABLE);

        // footer
        View llayFoot = ref_view.findViewById(R.id.llayFoot);
        String gradCode = "grad_sb_blue";
        switch (pop_data.scheme) {
            case AppConf.POP_CLR_SH_RED: gradCode = "grad_sb_red"; break;
            case AppConf.POP_CLR_SH_BROWN: gradCode = "grad_sb_brown"; break;
            case AppConf.POP_CLR_SH_GREEN: gradCode = "grad_sb_green"; break;
            case AppConf.POP_CLR_SH_GRAY: gradCode = "grad_sb_gray"; break;
            default: gradCode = "grad_sb_blue"; break;
        }
        Drawable gradFoot = AppGraph.getDrawable(gradCode);
        AppMisc.setViewBackground(llayFoot, gradFoot);

        int btn_bh = iStatusBarMetrics.btn_bhMPX();
        // The button background is scaled to twice the button height in width. A 40 px height
        // gives 80x40. Both buttons share this one Drawable.
        Drawable bkgrBtn = AppGraph.getScaleDrawableXY("btn_back_120", btn_bh*2, btn_bh);

        Button button = (Button) ref_view.findViewById(R.id.btnYes);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, iStatusBarMetrics.btn_szSP());
        AppMisc.setViewBackground(button, bkgrBtn);
        button.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // The result is sent before dismiss, so the listener runs while the popup is still
                // showing.
                sendResult(listener, AppConf.DLG_RET_YES, pop_data);
                dismiss();
            }
        });
        // highlight the default button
        if(pop_data.btn==AppConf.POP_BTN_YES){
            button.setTypeface(null, Typeface.BOLD);
            // Reads back the size just set, in pixels, and re-applies it in pixel units, so the
            // bold button keeps that same size.
            float src_font_size_px = button.getTextSize();
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, src_font_size_px);
        }

        // The same variable is reused for the No button.
        button = (Button) ref_view.findViewById(R.id.btnNo);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, iStatusBarMetrics.btn_szSP());
        AppMisc.setViewBackground(button, bkgrBtn);
        button.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                sendResult(listener, AppConf.DLG_RET_NO, pop_data);
                dismiss();
            }
        });
        // At most one button is bolded. A btn value matching neither constant bolds none.
        if(pop_data.btn==AppConf.POP_BTN_NO){
            button.setTypeface(null, Typeface.BOLD);
            float src_font_size_px = button.getTextSize();
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, src_font_size_px);
        }

        // Footer padding comes from the status bar metrics, converted to device pixels.
        Rect fPad = iStatusBarMetrics.bar_pdMPX();
        llayFoot.setPadding(fPad.left, fPad.top, fPad.right, fPad.bottom);

    }
// >>> EVENTS AND FUNCTIONS --------------

    public void sendResult(OnCompleteListener listener, int ResultID, TYnPopRec pop_data) {
        // With a null listener a click only dismisses the popup.
        if (listener != null) {
            // A new record is built on each call, and only these four fields are copied.
            TBaseDlgResultRec std = new TBaseDlgResultRec();
            std.ID = pop_data.ID;
            std.tag = pop_data.tag;
            std.ival = pop_data.ival;
            std.sval = pop_data.sval;
            listener.onCompleteYnPop(ResultID, std);
        }
    }

// >>> SHOW ------------------------------
    public void show(View anchor_view) {
        // Centres the popup in the window of anchor_view with zero offsets.
        showAtLocation(anchor_view, Gravity.CENTER, 0, 0);
    }
// -------------
}
