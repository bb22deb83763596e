/*
 * Builds a centred pop-up message from a record whose fields supply an icon spec, a title icon, an
 * HTML title, an HTML body and a colour scheme. The constructor does all the work: it inflates the
 * layout, sizes the window by device type and orientation, fills the title bar and body, picks
 * matching title and footer colours from the one scheme value, and wires the OK button to dismiss.
 * Callers construct it and then call show with any view in the target window.
 */
package com.solbebex.today2l;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class MsgPop extends PopupWindow {
	
   /**
    * The optional trailing Boolean makes the pop-up focusable; with no extra argument it stays
    * non-focusable.
    */
   public MsgPop(final Context mainContext, TMsgPopRec pop_set, Boolean...args) {
      super(mainContext);

      View	layout = LayoutInflater.from(mainContext).inflate(R.layout.pop_msg, null);
      setContentView(layout);

      DisplayMetrics metrics = AppContext.getContext().getResources().getDisplayMetrics();

      //ограничение ширины окна
      int context_type = AppMetrics.deviceType();
      // Width examples: a tablet 800 px wide gets 640 px in portrait and half its width in
      // landscape; phones from API 23 wrap their content, and older phones take 95% in portrait,
      // 760 px of 800, or wrap in landscape.
      if (context_type == AppConf.DEV_TAB7 || context_type == AppConf.DEV_TAB10) {
         if (metrics.widthPixels < metrics.heightPixels) setWidth((int) ((double) metrics.widthPixels * 0.8));
         else setWidth((int) ((double) metrics.widthPixels * 0.5));
      }
      else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	      setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
      }
      else {
         if (metrics.widthPixels < metrics.heightPixels) setWidth((int) ((double)metrics.widthPixels * 0.95));
         else setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
      }

      setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
      
      this.setOutsideTouchable(true);
      final View content = getContentView();

      boolean may_focus = false;
      if (args.length > 0) may_focus = args[0];
      setFocusable(may_focus);

       // From API 21 a dark grey background and an elevation of 10, converted for the device, are
       // set on the window.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
          setElevation(AppMetrics.px_forDevice(10));
       }

      	ImageView imgvMIco = (ImageView) content.findViewById(R.id.icon);
      	String icon = pop_set.icon.trim();
      	int icon_sz = -1;
      	
      	//формат значка: имя[:размер_dp]
      	if (icon.length() > 0) {

	      	int pos;
	      	pos = icon.indexOf(":");
								
				// Spec examples: "star:48" gives pos 4, size 48 dp and name "star"; "star" has no
				// colon and keeps its layout size; "star:big" fails to parse, so the size stays -1
				// and only the name is cut; ":48" leaves an empty name, since a colon at index 0
				// is cut but not parsed.
				if (pos > 0) {
					try{
						icon_sz = Integer.parseInt(icon.substring(pos + 1), 10);
					}
					catch (Exception e){
					}
				}
				if (pos >= 0) icon = icon.substring(0, pos);
      		
				// The MIPMAP_PREF prefix selects a mipmap resource by the remaining
				// name.
				if (icon.startsWith(AppConf.MIPMAP_PREF)) {
					imgvMIco.setImageDrawable(AppGraph.getMaxMipmapDrawable(icon.substring(AppConf.MIPMAP_PREF.length())));
				}
				else {
					Drawable dr = AppGraph.getDrawable(icon);
					imgvMIco.setImageDrawable(dr);
				}
				// Only a parsed, non-negative size replaces the layout params, with the dp value
				// converted to pixels for a square view.
				if (icon_sz >= 0) {
					int sz_px = AppMisc.dpToPx(mainContext, icon_sz);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(sz_px, sz_px);
					imgvMIco.setLayoutParams(lp);
				}
		}
      
      	int back_clr = 0;
         // The POP_CLR_SH_ schemes pick a title color, and any other value gets the blue default. The
         // footer gradient switch below uses the same numbering, so keep the two in step.
         switch (pop_set.scheme) {
            case AppConf.POP_CLR_SH_RED: {
	            back_clr = AppColor.getColorFromRes("light_salmon");
               break;
            }
            case AppConf.POP_CLR_SH_BROWN: {
	            back_clr = AppColor.getColorFromRes("burly_wood_dark");
               break;
            }
            case AppConf.POP_CLR_SH_GREEN: {
	            back_clr = AppColor.getColorFromRes("dark_sea_green");
               break;
            }
            case AppConf.POP_CLR_SH_GRAY: {
	            back_clr = AppColor.getColorFromRes("dark_gray");
               break;
            }
            default: {
	            back_clr = AppColor.getColorFromRes("cornflower_back_dark");
               break;
            }
         }
         int title_clr = AppColor.getColorFromRes("white");
      	
      	// The button stays null unless a title icon resolves to a drawable, and that null is
      	// handed on to the title metrics call.
      	ImageButton btn = null;
         if (pop_set.ticon.length() > 0) {
	         Drawable iDrawable = null;
	         if (pop_set.ticon.startsWith(AppConf.MIPMAP_PREF)) iDrawable = AppGraph.getScaleDrawable(AppGraph.getMaxMipmapBitmap(pop_set.ticon.substring(AppConf.MIPMAP_PREF.length())), iMsgMetrics.ticon_szMPX());
	         else iDrawable = AppGraph.getScaleDrawable(pop_set.ticon, iMsgMetrics.ticon_szMPX());
	         
	         if (iDrawable != null) {
		         btn = (ImageButton) content.findViewById(R.id.btnLeft);
		         btn.setImageDrawable(iDrawable);
		         btn.setVisibility(View.VISIBLE);
	         }
         }
         
         content.findViewById(R.id.titleBody).setBackgroundColor(back_clr);
 			TextView lblTtl = (TextView) content.findViewById(R.id.lblTitle);
         lblTtl.setTextColor(title_clr);
         lblTtl.setText(Html.fromHtml(pop_set.title), TextView.BufferType.SPANNABLE);

	      iDlgTtlMetrics.setCommonDlgTitleParams(btn, lblTtl, null);

         TextView lblMsg = (TextView) content.findViewById(R.id.lblMsg);
	      lblMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, iMsgMetrics.body_spSP());
	      // Images named in the body HTML are loaded by name and given bounds at their intrinsic
	      // size, because a Drawable with empty bounds draws nothing.
	      lblMsg.setText(Html.fromHtml(pop_set.msg, new Html.ImageGetter() {
		      @Override
		      public Drawable getDrawable(String source) {
			      Drawable dr = AppGraph.getDrawable(source);
			      if (dr != null) {
				      int w = dr.getIntrinsicWidth();
				      int h = dr.getIntrinsicHeight();
				      dr.setBounds(0, 0, w, h);
			      }
			      return dr;
		      }
	      }, null));

         //---подвал окна
         String grad_name = "";
         switch (pop_set.scheme) {
            case AppConf.POP_CLR_SH_RED: {
               grad_name = "grad_sb_red";
               break;
            }
            case AppConf.POP_CLR_SH_BROWN: {
               grad_name = "grad_sb_brown";
               break;
            }
            case AppConf.POP_CLR_SH_GREEN: {
               grad_name = "grad_sb_green";
               break;
            }
            case AppConf.POP_CLR_SH_GRAY: {
               grad_name = "grad_sb_gray";
               break;
            }
            default: {
               grad_name = "grad_sb_blue";
               break;
            }
         }
	      Drawable dr = AppGraph.getDrawable(grad_name);
	      AppMisc.setViewBackground(content.findViewById(R.id.llayFoot), dr);
      
       	final Button btnOk = (Button) content.findViewById(R.id.btnOk);
       	btnOk.setTextSize(TypedValue.COMPLEX_UNIT_SP, iStatusBarMetrics.btn_szSP());
       	int btn_bh = iStatusBarMetrics.btn_bhMPX();
       	// The button background is scaled to twice the bar button height by that height, for
       	// example 80 by 40 px when the height is 40.
       	dr = AppGraph.getScaleDrawableXY("btn_back_120", 2 * btn_bh, btn_bh);
	      AppMisc.setViewBackground(btnOk, dr);
       	
       	btnOk.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
               dismiss();
             }
         });

	      Rect rect = iStatusBarMetrics.bar_pdMPX();
	      content.findViewById(R.id.llayFoot).setPadding(rect.left, rect.top, rect.right, rect.bottom);
   }
   
   /**
    * Shows the pop-up in the centre of the window that holds the given view, with no offset.
    */
   public void show(View parent) {
      showAtLocation(parent, Gravity.CENTER, 0, 0);
   }
}
