/*
 * Shows a dialog fragment for editing a note's caption and annotation, with a title and prompts
 * taken from the arguments built by newInstance. The hosting activity must implement the nested
 * listener; attaching casts it and fails otherwise. View setup sizes fields, paddings and margins
 * from shared metrics objects, a button selects all text in the focused field, and OK returns both
 * trimmed texts with the stored ID and tag. On resume it narrows the window on portrait tablets
 * and opens the keyboard on the caption field.
 */
package com.solbebex.today2l;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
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

public class NoteDlg extends DialogFragment {

   //--------результат----------
   private OnCompleteListener completeListener;

   /**
    * Receives the result once per OK press; this class passes only DLG_RET_OK as the code.
    */
   public interface OnCompleteListener {
      void onCompleteNoteDlg(int result_code, TNoteDlgResultRec base_rec);
   }

/** Called when a fragment is first attached to its context.
 * {@link #onCreate(Bundle)} will be called after this. */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
      if(!(context instanceof Activity)) return;
      //на API 23+ слушатель проверяется здесь, на более ранних - в onAttach(Activity)
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
      checkListener((Activity)context);
   }
   
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

         // The SDK tests here and in the Context overload are complementary, so only one of them
         // can store the listener on a given device.
         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return;
         checkListener(activity);
    }
   
   /**
    * A host that does not implement the listener makes attaching throw a ClassCastException whose
    * message is the host's string plus a fixed text.
    */
   private void checkListener(Activity dlg_ctx){
      try {
         completeListener = (OnCompleteListener) dlg_ctx;
      } catch (ClassCastException e) {
         throw new ClassCastException(dlg_ctx.toString() + AppConf.MUST_IMPLEMENT_ONCOMPLETE_LISTENER);
      }
   }

	public NoteDlg() {
   }
   
   /**
    * A null record yields empty arguments, so the dialog shows blank texts and the OK handler
    * returns ID 0 and a null tag, the Bundle defaults.
    */
   public static NoteDlg newInstance( TNoteDlgRec edt) {
      NoteDlg 	fragment = new NoteDlg();

      if(edt != null) {
	   	Bundle args = new Bundle();
	   	args.putInt("dlg_id", edt.ID);
	   	args.putString("dlg_title", edt.title);
	   	
	   	args.putString("dlg_tcap", edt.tcap);
	   	args.putString("dlg_tant", edt.tant);
	   	args.putString("dlg_cap", edt.cap);
	   	args.putString("dlg_ant", edt.ant);
	   	args.putString("dlg_tag", edt.tag);
	      fragment.setArguments(args);
      } else fragment.setArguments(new Bundle());
      return fragment;
   }
   
	// Fragment lifecycle methods
	@Override
	public void onCreate(Bundle ins) {
		super.onCreate(ins);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle ins) {
    	// Window features must be requested before the dialog receives content, so this runs
    	// before the layout is inflated.
    	getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		return inflater.inflate(R.layout.dlg_note, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle ins) {
		super.onViewCreated(view, ins);
		
		//***** Устанавливаем надпись заголовка
	   
	   Bundle args_bundle = getArguments();
	   TextView lblTtl = (TextView) view.findViewById(R.id.lblTitle);
      lblTtl.setText(Html.fromHtml(args_bundle.getString("dlg_title", "")));
	   iDlgTtlMetrics.setCommonDlgTitleParams(null, lblTtl, null);
	   
	   // Each prompt is trimmed and given a colon, so " Title " becomes "Title:" and a missing
	   // prompt becomes just ":".
	   String prom_cap = args_bundle.getString("dlg_tcap", "").trim() + ":";
	   String prom_ant = args_bundle.getString("dlg_tant", "").trim() + ":";

	   TextView lbl_tcap = (TextView) view.findViewById(R.id.lbl_tcap);
	   lbl_tcap.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFieldsMetrics.prom_szSP());
	   lbl_tcap.setText(prom_cap);
	   
	   TextView lbl_tant = (TextView) view.findViewById(R.id.lbl_tant);
	   lbl_tant.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFieldsMetrics.prom_szSP());
	   lbl_tant.setText(prom_ant);
	   
	   Drawable drawable = null;
	   Rect rect = iFieldsMetrics.fld_pdMPX();
	   
	   final EditText ed_cap = (EditText) view.findViewById(R.id.ed_cap);
	   final EditText ed_ant = (EditText) view.findViewById(R.id.ed_ant);
	   // The caption is single-line; the annotation adds the multi-line flag and shows at least
	   // two lines.
	   ed_cap.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
	   ed_ant.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

	   ed_cap.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFieldsMetrics.edit_szSP());
	   ed_ant.setTextSize(TypedValue.COMPLEX_UNIT_SP, iFieldsMetrics.edit_szSP());
	   ed_cap.setText(args_bundle.getString("dlg_cap", ""));
	   ed_ant.setText(args_bundle.getString("dlg_ant", ""));
	   
	   rect = iFieldsMetrics.fld_pdMPX();
	   ed_cap.setPadding(rect.left, rect.top, rect.right, rect.bottom);
	   ed_ant.setPadding(rect.left, rect.top, rect.right, rect.bottom);
	   rect = iFieldsMetrics.fld_mrMPX();
	   LinearLayout.LayoutParams loParams = (LinearLayout.LayoutParams) ed_cap.getLayoutParams();
	   loParams.setMargins(rect.left, rect.top, rect.right, rect.bottom);
	   ed_cap.setLayoutParams(loParams);
	   loParams = (LinearLayout.LayoutParams) ed_ant.getLayoutParams();
	   loParams.setMargins(rect.left, rect.top, rect.right, rect.bottom);
	   ed_ant.setLayoutParams(loParams);
	   ed_ant.setMinLines(2);
	   
	   rect = iFieldsPanelMetrics.pan_pdMPX();
	   view.findViewById(R.id.llayFPanel).setPadding(rect.left, rect.top, rect.right, rect.bottom);
	   

   // копку выделить всё
	   final ImageButton btn_sela = (ImageButton) view.findViewById(R.id.btn_sela);
	   btn_sela.setImageDrawable(AppGraph.getScaleDrawable("select_all_64", iStatusBarMetrics.ico_szMPX()));
	   btn_sela.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
	   	   EditText ed = null;
	   	   // Only the field holding focus is affected; an empty field, or no focused field, leaves
	   	   // everything as is.
	   	   if (ed_cap.hasFocus()) {
		   	   ed = ed_cap;
	   	   }
	   	   else if (ed_ant.hasFocus()) {
		   	   ed = ed_ant;
	   	   }
	   	   if (ed != null) {
	   	   	if (ed.getText().length() > 0) {
			      ed.clearFocus();
		   	   	ed.selectAll();
		   	   	ed.requestFocus();
	   	   	}
	   	   }
         }
	   });
	   btn_sela.setOnTouchListener(new ImageBackchgOnTouchListener(btn_sela, "grad_web_btns"));

	   // копка OK===
	   final Button btnOk = (Button) view.findViewById(R.id.btnOk);
	   btnOk.setTextSize(TypedValue.COMPLEX_UNIT_SP, iStatusBarMetrics.btn_szSP());
       
      // The OK background is scaled to twice the bar button height by that height.
      int btn_bh = iStatusBarMetrics.btn_bhMPX();
      drawable = AppGraph.getScaleDrawableXY("btn_back_120", 2 * btn_bh, btn_bh);
	   AppMisc.setViewBackground(btnOk, drawable);
       
       btnOk.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
           	TNoteDlgResultRec ret_rec = new TNoteDlgResultRec();

	            Bundle args_bundle = getArguments();
	            ret_rec.ID = args_bundle.getInt("dlg_id");
	            ret_rec.tag = args_bundle.getString("dlg_tag");
	       	   ret_rec.cap = ed_cap.getText().toString().trim();
	       	   ret_rec.ant = ed_ant.getText().toString().trim();
	       	   // Both texts are trimmed before they reach the listener, with result code DLG_RET_OK. The
	       	   // dialog closes only after the listener returns.
	       	   completeListener.onCompleteNoteDlg(AppConf.DLG_RET_OK, ret_rec);
	       	   dismiss();
           }
       });
		
		//***** Устанавливаем отступы нижней панели
		rect = iStatusBarMetrics.bar_pdMPX();
		view.findViewById(R.id.llayFoot).setPadding(rect.left, rect.top, rect.right, rect.bottom);
	}
   
   @Override
   public void onResume() {
      int device_type = AppMetrics.deviceType();
      if (device_type == AppConf.DEV_TAB7 || device_type == AppConf.DEV_TAB10) {
         DisplayMetrics metrics = this.getResources().getDisplayMetrics();
         // Only portrait tablets are resized, to 90% of the screen width, for example 720 px of
         // 800, with height wrapped; other devices keep the default dialog size.
         if (metrics.widthPixels < metrics.heightPixels) getDialog().getWindow().setLayout((int) (0.9 * metrics.widthPixels), LinearLayout.LayoutParams.WRAP_CONTENT);
      }

       super.onResume();
	   //установка фокуса на текстовое поле
	   final View editCap = getDialog().findViewById(R.id.ed_cap);
	   // Focus and the soft keyboard are requested in a posted task, which runs on the UI thread
	   // after the current work, once the dialog view is in place.
	   editCap.post(new Runnable() {
		   @Override
		   public void run() {
			   editCap.requestFocus();
			   InputMethodManager imgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			   if (imgr != null)
				   imgr.showSoftInput(editCap, InputMethodManager.SHOW_IMPLICIT);
		   }
	   });
   }
}
