/*
 * Shows a menu as a dialog: an expandable list built from the shared Dmnu.dmnuData groups and
 * their itemList children, with an optional title row and an optional profile header. newInstance
 * packs the header into argument keys, and each lifecycle step reads them. onViewCreated builds
 * the title, profile and background, onStart sets dimming and animations, onResume sets the window
 * size and anchoring, and onActivityCreated wires the list and restores expanded groups from
 * preferences. Clicking an enabled item stores a result record and dismisses the dialog. onDismiss
 * then resets the menu data and passes the record to the host activity, which must implement
 * OnCompleteListener.
 */
package com.solbebex.today2l;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class DmnuDlg extends DialogFragment {

	/**
	 * Dp sizes for icons, margins and the expand indicator, chosen by device type; created in
	 * onCreate and read by calc_dlgWidth and the adapter.
	 */
	DmnuDlgMetrics metrics;
    /**
     * Group IDs, as strings, of the groups shown expanded; null until onActivityCreated loads it
     * from preferences, then kept in step with every expand and collapse.
     */
    Set<String> expandedSet = null;
    /**
     * Set only by processClickAndDismiss; a non-null value at dismiss time is what makes onDismiss
     * report a result.
     */
    TBaseDlgResultRec finalDlgRec = null;
    private OnCompleteListener completeListener;

    /**
     * On API M and later the Context overload casts the listener, and below M the Activity
     * overload does; the SDK checks keep the cast to one overload per API level.
     */
    @Override
    public void onAttach (Context context) {
        super.onAttach(context);
        if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            Activity a = (Activity) context;
            checkListener(a);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            checkListener(activity);
        }
    }

    /**
     * Rethrows with the activity's description in the message, so a host that does not implement
     * OnCompleteListener fails at attach time rather than at dismiss.
     */
    private void checkListener(Activity activity) {
        try {
            completeListener = (OnCompleteListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + AppConf.MUST_IMPLEMENT_ONCOMPLETE_LISTENER);
        }
    }

    /**
     * Copies the header into argument keys read later by the lifecycle methods. Bit 0 of dlg_props
     * hides the title row, and dlg_behindPerc holds a dim percentage (0 to 100) or 200 for the
     * full-height panel with a profile header. When the header is null or Dmnu is not ready, the
     * fragment gets no arguments at all.
     */
    public static DmnuDlg newInstance(TDmnuHeader dmnuHeader) {
		DmnuDlg frag = new DmnuDlg();
		if (dmnuHeader != null && Dmnu.dmnu_ready()) {
			Bundle args = new Bundle();
			args.putString("dlg_title", dmnuHeader.title);
			args.putString("dlg_drawable", dmnuHeader.drawable);
			args.putString("dlg_prof_drw", dmnuHeader.profile.drawable);
			args.putString("dlg_prof_ead", dmnuHeader.profile.ead);
			args.putString("dlg_prof_nnm", dmnuHeader.profile.nnm);
			args.putString("dlg_prof_add", dmnuHeader.profile.add);
			args.putByteArray("dlg_prof_ppc", dmnuHeader.profile.ppc);
			args.putString("dlg_backclr", dmnuHeader.backclr);
			args.putString("dlg_sid", dmnuHeader.sid);
			args.putString("dlg_htag", dmnuHeader.htag);
			args.putInt("dlg_gravity", dmnuHeader.gravityType);
			args.putInt("dlg_props", dmnuHeader.dialogProps);
			args.putInt("dlg_behindPerc", dmnuHeader.behindPercent);
			args.putByteArray("dlg_ico", dmnuHeader.ico);
			frag.setArguments(args);
		}
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		metrics = new DmnuDlgMetrics();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A window feature must be requested before the dialog receives its content view, so the
		// title bar is removed here, before the inflated layout is attached.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View v = inflater.inflate(R.layout.dlg_dmnu, container, false);
		return v;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle args = getArguments();
		// Bit 0 clear keeps the title row; bit 0 set removes titleRoot from dialogRoot entirely,
		// so it takes no space.
		if ((args.getInt("dlg_props", 0) & 1) == 0) {
			TextView title = (TextView) view.findViewById(R.id.lblTitle);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, iDlgTtlMetrics.fnt_sp());
			title.setText(Html.fromHtml(args.getString("dlg_title", "")));
			Drawable d = null;
			// Icon bytes win over the named drawable; the name is tried only when no bytes are
			// present.
			byte[] ico = args.getByteArray("dlg_ico"); 
			if (ico != null && ico.length > 0) {
				d = AppGraph.getScaleDrawable(BitmapFactory.decodeByteArray(ico, 0, ico.length), iDlgTtlMetrics.ico_szMPX());
			} else {
				String s = args.getString("dlg_drawable", "");
				if (s.length() > 0) {
					d = AppGraph.getScaleDrawable(s, iDlgTtlMetrics.ico_szMPX());
				}
			}
			// With an icon, the left button shows it and takes the icon margins. With no icon, the
			// button is left as laid out and the title takes the text margins instead.
			if (d != null) {
				final ImageButton btn = (ImageButton) view.findViewById(R.id.btnLeft);
				btn.setImageDrawable(d);
				btn.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams lpr = (LinearLayout.LayoutParams)btn.getLayoutParams();
				Rect itm_mr = iDlgTtlMetrics.ico_mrMPX();
				lpr.setMargins(itm_mr.left, itm_mr.top, itm_mr.right, itm_mr.bottom);
				btn.setLayoutParams(lpr);
			} else {
				LinearLayout.LayoutParams lpr = (LinearLayout.LayoutParams)title.getLayoutParams();
				Rect itm_mr = iDlgTtlMetrics.txt_mrMPX();
				lpr.setMargins(itm_mr.left, itm_mr.top, itm_mr.right, itm_mr.bottom);
				title.setLayoutParams(lpr);
			}
		} else {
			LinearLayout dialogRoot = (LinearLayout) view.findViewById(R.id.dialogRoot);
			dialogRoot.removeView(view.findViewById(R.id.titleRoot));
		}
		String profDrw = args.getString("dlg_prof_drw", "").trim();
		FrameLayout flayProf = (FrameLayout) view.findViewById(R.id.flayProf);
		// The profile header appears only in mode 200 with a non-blank profile drawable. The
		// root's top padding is zeroed so the header image starts at the top edge.
		if (profDrw.length() > 0 && args.getInt("dlg_behindPerc", -1) == 200) {
			final View rootLayout = view.findViewById(R.id.dialogRoot);
			rootLayout.setPadding(rootLayout.getPaddingLeft(), 0, rootLayout.getPaddingRight(), rootLayout.getPaddingBottom());
			// Captured as final so the swipe listeners below can read it.
			final int gravityType = getArguments().getInt("dlg_gravity", AppConf.MENU_GRAVITY_DEF);
			ImageView iv = (ImageView) view.findViewById(R.id.ivwProfBack);			
			iv.setImageDrawable(AppGraph.getDrawable(profDrw));
			iv.setVisibility(View.VISIBLE);
			iv.setOnTouchListener(new AppSwipeTouchListener(getContext()) {
				@Override
				public void onSwipeRight(MotionEvent e) {
					// The TR and TRA gravities anchor the dialog to the right edge and TL and BL to
					// the left edge. A swipe toward the anchored edge dismisses it.
					if (gravityType == AppConf.MENU_GRAVITY_TR || gravityType == AppConf.MENU_GRAVITY_TRA) {
						dismiss();
					}
				}
				@Override
				public void onSwipeLeft(MotionEvent e) {
					if (gravityType == AppConf.MENU_GRAVITY_TL || gravityType == AppConf.MENU_GRAVITY_BL) {
						dismiss();
					}
				}
			});
			// Each of the three profile labels is hidden with GONE when its trimmed text is empty,
			// so a blank field leaves no gap.
			String s = args.getString("dlg_prof_nnm", "").trim();
			TextView tv = (TextView) view.findViewById(R.id.lblProfNnm);
			if (s.length() > 0) {
				tv.setText(Html.fromHtml(s));
				tv.setVisibility(View.VISIBLE);
			} else {
				tv.setVisibility(View.GONE);				
			}
			s = args.getString("dlg_prof_ead", "").trim();
			tv = (TextView) view.findViewById(R.id.lblProfEad);
			if (s.length() > 0) {
				tv.setText(Html.fromHtml(s));
				tv.setVisibility(View.VISIBLE);
			} else {
				tv.setVisibility(View.GONE);				
			}
			s = args.getString("dlg_prof_add", "").trim();
			tv = (TextView) view.findViewById(R.id.lblProfAdd);			
			if (s.length() > 0) {
				tv.setText(Html.fromHtml(s));
				tv.setVisibility(View.VISIBLE);
			} else {
				tv.setVisibility(View.GONE);				
			}
			ImageView ppc = (ImageView) view.findViewById(R.id.ivwProfPpc);
			// Picture bytes are decoded straight into the image view; missing or empty bytes fall
			// back to the bundled dmnu_profile_64 drawable.
			byte[] b = args.getByteArray("dlg_prof_ppc");			
			if (b != null && b.length > 0) {
				ppc.setImageBitmap(BitmapFactory.decodeByteArray(b, 0, b.length));
			} else {
				ppc.setImageDrawable(AppGraph.getDrawable("dmnu_profile_64"));
			}
			ExpandableListView elv = (ExpandableListView) view.findViewById(R.id.elv);
			// Applies the same edge-swipe dismissal to the list. Only this listener overrides
			// onDown, returning false.
			elv.setOnTouchListener(new AppSwipeTouchListener(getContext()) {
				@Override
				public void onSwipeRight(MotionEvent e) {
					if (gravityType == AppConf.MENU_GRAVITY_TR || gravityType == AppConf.MENU_GRAVITY_TRA) {
						dismiss();
					}
				}
				@Override
				public void onSwipeLeft(MotionEvent e) {
					if (gravityType == AppConf.MENU_GRAVITY_TL || gravityType == AppConf.MENU_GRAVITY_BL) {
						dismiss();
					}
				}
				@Override
				public boolean onDown(MotionEvent e) {
			        return false;
				}
			});
			flayProf.setVisibility(View.VISIBLE);
		} else {
			flayProf.setVisibility(View.GONE);
		}
		// The background colour is given by name and applied to dialogRoot only when non-blank.
		String s = args.getString("dlg_backclr", "").trim();
		if (s.length() > 0) {
			View dialogRoot = view.findViewById(R.id.dialogRoot);
			dialogRoot.setBackgroundColor(AppColor.getColorByName(AppContext.getContext(), s));
		}
	}

	/**
	 * Values 0 to 100 of dlg_behindPerc set dimAmount to the value divided by 100, so 60 gives 0.6
	 * with FLAG_DIM_BEHIND. In that range MENU_GRAVITY_TRA also gets a transparent background and
	 * the right slide animation. Mode 200 gets a transparent background, sliding from the right
	 * for TR and TRA and from the left otherwise. Any other value, such as the default -1, leaves
	 * the window as it is.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			int i = getArguments().getInt("dlg_behindPerc", -1);
			if (i >= 0 && i <= 100) {
				Window window = dialog.getWindow();
				WindowManager.LayoutParams windowParams = window.getAttributes();
				windowParams.dimAmount = i / 100f;
				windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				window.setAttributes(windowParams);
				if (getArguments().getInt("dlg_gravity", AppConf.MENU_GRAVITY_DEF) == AppConf.MENU_GRAVITY_TRA) {
					dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
					dialog.getWindow().setWindowAnimations(R.style.dmnu_in_out_right);
				}
			} else if (i == 200) {
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				int g = getArguments().getInt("dlg_gravity", AppConf.MENU_GRAVITY_DEF);
				if (g != AppConf.MENU_GRAVITY_TR && g != AppConf.MENU_GRAVITY_TRA) {
					dialog.getWindow().setWindowAnimations(R.style.dmnu_in_out_left);
				} else {
					dialog.getWindow().setWindowAnimations(R.style.dmnu_in_out_right);
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		// For a retained instance, clearing the dismiss message stops destroying the view from
		// also dismissing the dialog.
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		Bundle args = getArguments();
		// Mode 200 makes the panel fill the screen height; every other mode wraps its content.
		int hght = args.getInt("dlg_behindPerc", -1) == 200 ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT;

		// On API M and later with density of at least 2, the width wraps its content. Otherwise
		// calc_dlgWidth supplies a pixel width, and a result of 0 falls back to wrapping.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (! (AppContext.getContext().getResources().getDisplayMetrics().density < 2f))) {
			getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, hght);
		} else {
			int w = calc_dlgWidth();
			if (w > 0) {
				getDialog().getWindow().setLayout(w, hght);
			} else {
				getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, hght);
			}
		}
		super.onResume();

		int g = getArguments().getInt("dlg_gravity", AppConf.MENU_GRAVITY_DEF);
		// Only these four gravity codes reposition the window; any other code keeps the window's
		// existing gravity and offset.
		if (g == AppConf.MENU_GRAVITY_TR
		|| g == AppConf.MENU_GRAVITY_TRA 
		|| g == AppConf.MENU_GRAVITY_TL 
		|| g == AppConf.MENU_GRAVITY_BL) {
			 Window window = getDialog().getWindow();
			 WindowManager.LayoutParams params = window.getAttributes();
			 if (g == AppConf.MENU_GRAVITY_TR) {
				 params.gravity = Gravity.RIGHT | Gravity.TOP;
			 } else if (g == AppConf.MENU_GRAVITY_TL) {
				 params.gravity = Gravity.LEFT | Gravity.TOP;
			 } else if (g == AppConf.MENU_GRAVITY_TRA) {
				 params.gravity = Gravity.RIGHT | Gravity.TOP;
			 } else {
				 params.gravity = Gravity.LEFT | Gravity.BOTTOM;
			 }
			 // Top-anchored gravities are pushed down by a y offset below the activity's top area.
			 // MENU_GRAVITY_BL is bottom-anchored and keeps y 0.
			 if (g == AppConf.MENU_GRAVITY_TR || g == AppConf.MENU_GRAVITY_TRA || g == AppConf.MENU_GRAVITY_TL) {
				 // On API M and later, y comes from the on-screen top of the activity's llayRoot
				 // view. Below M it is the action bar height, passed through pxToDp on Lollipop
				 // and used raw on older versions.
				 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					 int[] l = new int[2];
					 getActivity().findViewById(R.id.llayRoot).getLocationOnScreen(l);
					 params.y = AppMisc.pxToDp(getContext(), l[1]);
				 } else {
					 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						 params.y = AppMisc.pxToDp(getContext(), AppMisc.getActionBarHeight(getActivity()));  
					 } else 
						 params.y = AppMisc.getActionBarHeight(getActivity());
				 }
			 }
			 window.setAttributes(params);
		}	
	}

	/**
	 * Measures the widest row, adds the expand indicator if any group has children, converts to
	 * pixels, then caps and floors the result against the screen. The floor is applied after the
	 * cap, so it wins when it is larger. For example, a phone with widthPixels 1080 outside mode
	 * 200 and TRA is capped at 1026, and with smallestPixels 1080 it is floored at 702.
	 */
	private int calc_dlgWidth() {
		Context ctx = getContext();
		int result = 0;
		TextPaint textPaint = new TextPaint();
		// The adapter sets captions bold, italic or bold italic; measuring with bold italic
		// matches the heaviest of these styles.
		textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC));		
		if ((getArguments().getInt("dlg_props", 0) & 1) == 0) {
			int fnt_sp = iDlgTtlMetrics.fnt_sp();
			// Portrait measures one sp larger than the configured size, which leaves a little
			// slack.
			textPaint.setTextSize(AppMisc.spToPx(ctx, AppMetrics.isPortrait() ? fnt_sp + 1 : fnt_sp));
			result = (int)textPaint.measureText(Html.fromHtml(largest(getArguments().getString("dlg_title", ""))).toString());
			String s = getArguments().getString("dlg_drawable", "");
			// Icon bytes show an icon in the title as a named drawable does.
			byte[] ico = getArguments().getByteArray("dlg_ico");
			boolean hasIco = ico != null && ico.length > 0;
			if (s.length() > 0 || hasIco) {
				// A named drawable counts only if it loads, while icon bytes count without being
				// decoded. Either way, the icon's margins and size are added to the title width.
				Drawable d = hasIco ? null : AppGraph.getScaleDrawable(s, iDlgTtlMetrics.ico_szDP());
				if (d != null || hasIco) {
					Rect r = iDlgTtlMetrics.ico_mrDP();
					result += r.left + iDlgTtlMetrics.ico_szDP() + r.right;
				}
			}
		}
		int fnt_sp = main_set.getDmnuFntSz();
		textPaint.setTextSize(AppMisc.spToPx(ctx, AppMetrics.isPortrait() ? fnt_sp + 1 : fnt_sp));
		boolean hasChilds = false;
		for (int i=0; i < Dmnu.dmnuData.size(); i++) {
			TDmnuItem item = Dmnu.dmnuData.get(i);
			int childsCount = item.itemList.size();
			// A group row is its icon slot plus its caption; with phone metrics this is 28 + 6 + 8
			// = 42 plus the text width.
			int w = metrics.ico_sz + metrics.ico_mr.left + metrics.ico_mr.right + (int)textPaint.measureText(Html.fromHtml(largest(item.caption)).toString());
			if (w > result) result = w;
			if (! hasChilds && childsCount > 0)
				hasChilds = true;
			for (int j=0; j <item.itemList.size(); j++) {
				TDmnuItem itmChild = item.itemList.get(j);
				// A child row is indented by a whole icon slot, matching the left margin set in
				// getChildView. With phone metrics this is 6 + 28 + 8 + 28 + 8 = 78 plus the text
				// width.
				int wc = metrics.ico_mr.left + metrics.ico_sz + metrics.ico_mr.right + metrics.ico_sz + metrics.ico_mr.right + (int)textPaint.measureText(Html.fromHtml(largest(itmChild.caption)).toString());
				if (wc > result) result = wc;
			}
		}
		// The indicator width is added once, and only when some group has children; on a phone
		// with density above 1.99 this adds 16 + 2 + 6 = 24.
		if (hasChilds)
			result += metrics.ind_sz + metrics.ind_mr.left + metrics.ind_mr.right;
		DisplayMetrics displaymetrics = ctx.getResources().getDisplayMetrics();
		// At or above the minimum density the value is converted from dp. Below it, the value is
		// multiplied by the minimum density so that low-density screens are not given a narrower
		// menu.
		if (displaymetrics.density >= AppMetrics.minDensity()) {
			result = AppMisc.dpToPx(ctx, result);
		} else {
			result = (int) ((double) result * AppMetrics.minDensity());
		}
		int behindPercent = getArguments().getInt("dlg_behindPerc", -1);
		int g = getArguments().getInt("dlg_gravity", AppConf.MENU_GRAVITY_DEF);
		// Upper bound is 90% of the screen width for the 200 mode or MENU_GRAVITY_TRA, and 95%
		// otherwise.
		int w = (int)(displaymetrics.widthPixels * (behindPercent == 200 || g == AppConf.MENU_GRAVITY_TRA ? 0.90 : 0.95));
		if (result > w) result = w;
		// The floor is a fraction of the smaller screen side: tablets use it divided by 2.5, and
		// phones use 90% in mode 200 and 65% otherwise.
		w = behindPercent == 200 ? 
				  (int)(AppMetrics.isTablet() ? (double)AppMetrics.smallestPixels() / 2.5 : (double)AppMetrics.smallestPixels() * 0.90)
				: (int)(AppMetrics.isTablet() ? (double)AppMetrics.smallestPixels() / 2.5 : (double)AppMetrics.smallestPixels() * 0.65);
		if (result < w) result = w;

		return result;
	}
	
	/**
	 * Returns the longest line of a caption so that width is measured per line. If rendering
	 * through fromHtml leaves the length unchanged, the string has no markup and is returned as
	 * is. Otherwise it is split only on the exact lowercase tag "<br>", and the longest trimmed
	 * piece is chosen by source length, tags included. For example, "Open<br>Settings file" yields
	 * "Settings file".
	 */
	private String largest(String s) {
		if (Html.fromHtml(s).toString().length() == s.length()) {
			return s; //simple string without html markup
		}
		String tag = "<br>";
		String result = "";
		int inx = s.indexOf(tag);
		String str;
		while (inx >= 0) {
			str = s.substring(0, inx).trim();
			if (str.length() > result.length()) {
				result = str; 
			}
			inx = s.indexOf(tag, inx);
			s = s.substring(inx + tag.length());
			inx = s.indexOf(tag);
		}
		str = s.trim();
		if (str.length() > result.length()) 
			result = str;
		return result;
	}

	/**
	 * Pausing the host always closes the menu, which also runs onDismiss and resets the menu data.
	 */
	@Override
	public void onPause() {
		super.onPause();
		dismiss();
	}
	
    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The preference key joins the menu's sid with a fixed suffix, so each menu remembers its
		// own expanded groups.
		final String expandedSet_key = getArguments().getString("dlg_sid").trim() + "_expandedSet";
		expandedSet = AppPrefs.app_loadPrefSetStr(DmnuDlg.class.getSimpleName(), expandedSet_key);

		final ExpandableListView elv = (ExpandableListView)getView().findViewById(R.id.elv);
		ElvAdapter adapter = new ElvAdapter();
		elv.setAdapter(adapter);
		// The vertical padding is 2 dp when the menu has more than one group and 5 dp otherwise.
		int sz = AppMisc.dpToPx(getContext(), (Dmnu.dmnu_ready() && Dmnu.dmnuData.size() > 1 ? 2 : 5));
		elv.setPadding(0, sz, 0, sz);

		// A group with children toggles its expansion, and a group without children acts as a menu
		// item. Returning true consumes the click so the list does not also run its default
		// toggle.
		elv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				if (Dmnu.dmnuData.get(groupPosition).itemList.size() > 0) {
					if (parent.isGroupExpanded(groupPosition)) {
						parent.collapseGroup(groupPosition);
					} else {
						parent.expandGroup(groupPosition);
					}
				} else {
					processClickAndDismiss(Dmnu.dmnuData.get(groupPosition));
				}
				return true;
			}
		});
		// Every expand and collapse rewrites the stored set at once, so the state survives even if
		// the dialog is closed abruptly.
		elv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			public void onGroupExpand(int groupPosition) {
				if (expandedSet != null) {
					expandedSet.add(Integer.toString(Dmnu.dmnuData.get(groupPosition).ID));
					AppPrefs.app_savePrefSetStr(DmnuDlg.class.getSimpleName(), expandedSet_key, expandedSet);
				}
			}
		});
		elv.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			public void onGroupCollapse(int groupPosition) {
				if (expandedSet != null) {
					expandedSet.remove(Integer.toString(Dmnu.dmnuData.get(groupPosition).ID));
					AppPrefs.app_savePrefSetStr(DmnuDlg.class.getSimpleName(), expandedSet_key, expandedSet);
				}
			}
		});
		elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				processClickAndDismiss(Dmnu.dmnuData.get(groupPosition).itemList.get(childPosition));
				return true;
			}
		});
		// Expands the stored groups that still exist and still have children, then rebuilds the
		// set. Keys whose IDs no longer appear in the data are kept, while groups that now have no
		// children are dropped. For example, stored {3, 7, 9} with group 3 having children and
		// group 7 having none becomes {3, 9}.
		if (Dmnu.dmnu_ready() && expandedSet != null && expandedSet.size() > 0) {
			Set<String> newSet = new HashSet<String>();
			int groupIndex = -1;
			for (TDmnuItem dmnuItem : Dmnu.dmnuData) {
				groupIndex++;
				String key = Integer.toString(dmnuItem.ID);
				if (expandedSet.contains(key) && dmnuItem.itemList.size() > 0) {
					newSet.add(key);
					elv.expandGroup(groupIndex);
				}
			}
			boolean found;
			for (String expandedKey : expandedSet) {
				found = false;
				for (TDmnuItem dmnuItem : Dmnu.dmnuData) {
					if (Integer.toString(dmnuItem.ID).equals(expandedKey)) {
						found = true;
						break;
					} 
				}
				if (! found) {
					newSet.add(expandedKey); //старый ключ, который более не существует - сохраним его и будем хранить дальше
				}
			}
			expandedSet.clear();
			expandedSet = newSet;
			AppPrefs.app_savePrefSetStr(DmnuDlg.class.getSimpleName(), expandedSet_key, expandedSet);
		}
	}
	
	/**
	 * Null or disabled items are ignored and the dialog stays open. sval carries the menu's
	 * trimmed htag, so the host can tell which menu the choice came from.
	 */
	private void processClickAndDismiss(TDmnuItem dmnuItem) {
		if (dmnuItem != null && !dmnuItem.disable) {
			finalDlgRec = new TBaseDlgResultRec();
			finalDlgRec.ID = dmnuItem.ID;
			finalDlgRec.tag = dmnuItem.tag;
			finalDlgRec.ival = dmnuItem.ival;
			finalDlgRec.sval = getArguments().getString("dlg_htag").trim();
			this.dismiss();		
		}
	}
	
	/**
	 * The menu data is reset on every dismissal. The listener is called, always with DLG_RET_OK,
	 * only when an item was chosen; a dismissal without a choice reports nothing.
	 */
	@Override
	public void onDismiss(final DialogInterface dialog) {
		Dmnu.init_dmnuData();
		if (finalDlgRec != null) {
			completeListener.onCompleteDmnuDlg(AppConf.DLG_RET_OK, finalDlgRec);
		}
		super.onDismiss(dialog);
	}

	/**
	 * Updates the nickname and picture in place while the profile header is visible, and writes
	 * the new values back into the arguments so later comparisons use them. Other profile fields
	 * are left unchanged.
	 */
	public void refreshProfile(TDmnuProfile profile) {
		if (profile != null) {
			View mainView = getView();
			if (mainView != null) {
				FrameLayout flayProf = (FrameLayout) mainView.findViewById(R.id.flayProf);
				if (flayProf != null && flayProf.getVisibility() == View.VISIBLE) {
					Bundle args = getArguments();
					String s = args.getString("dlg_prof_nnm", "").trim();
					if (profile.nnm.compareTo(s) != 0) {
						args.putString("dlg_prof_nnm", profile.nnm);
						TextView tv = (TextView) mainView.findViewById(R.id.lblProfNnm);
						String nnm = profile.nnm.trim();
						if (nnm.length() > 0) {
							tv.setText(Html.fromHtml(nnm));
							tv.setVisibility(View.VISIBLE);
						} else {
							tv.setVisibility(View.GONE);				
						}
					}
					byte[] oldBmp = args.getByteArray("dlg_prof_ppc");
					// Arrays.equals treats two null arrays as equal, so a missing picture that
					// stays missing causes no redraw.
					if (! Arrays.equals(profile.ppc, oldBmp)) {
						args.putByteArray("dlg_prof_ppc", profile.ppc);
						ImageView iv = (ImageView) mainView.findViewById(R.id.ivwProfPpc);
						byte[] newBmp = profile.ppc;
						if (newBmp != null && newBmp.length > 0) {
							iv.setImageBitmap(BitmapFactory.decodeByteArray(newBmp, 0, newBmp.length));
						} else {
							iv.setImageDrawable(AppGraph.getDrawable("dmnu_profile_64"));
						}
					}
				}
			}
		}
	}

	/**
	 * Sizes are in dp. The phone set applies to every device type other than DEV_TAB7 and
	 * DEV_TAB10, which get larger icons and margins.
	 */
	private class DmnuDlgMetrics {
		int ico_sz;
		Rect ico_mr;
		int ind_sz;
		Rect ind_mr;
		int fnt_sp;

		DmnuDlgMetrics() {
			int dType = AppMetrics.deviceType();
			if (dType != AppConf.DEV_TAB7 && dType != AppConf.DEV_TAB10) {
				this.ico_sz = 28;
				this.fnt_sp = 17;
				this.ico_mr = new Rect(6, 8, 8, 8);
				this.ind_mr = new Rect(2, 0, 6, 0);
				// Screens with density above 1.99 use a 16 dp indicator instead of 24.
				if (AppContext.getContext().getResources().getDisplayMetrics().density > 1.99) {
					this.ind_sz = 16;
				} else {
					this.ind_sz = 24;
				}
			} else {
				this.ico_sz = 36;
				this.ind_sz = 20;
				this.fnt_sp = 18;
				this.ico_mr = new Rect(8, 8, 12, 8);
				this.ind_mr = new Rect(4, 0, 12, 0);
			}
		}
	}

//-------adapter -------------------------
	class ElvAdapter extends BaseExpandableListAdapter {

		public ElvAdapter() {}
		
		/**
		 * Groups and children are read from the shared Dmnu.dmnuData on every call, so the list
		 * always reflects its current contents.
		 */
		public Object getChild(int groupPosition, int childPosition) {
			return Dmnu.dmnuData.get(groupPosition).itemList.get(childPosition);
		}

		/**
		 * IDs are plain positions; hasStableIds reports true on that basis.
		 */
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Reuses convertView when given and rebinds every attribute, since a recycled row may
		 * still hold another item's icon, colours or separator.
		 */
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			final TDmnuItem dmnuItem = (TDmnuItem) getChild(groupPosition, childPosition);
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) DmnuDlg.this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.dlg_dmnu_item, null);
			}
			
			final ImageView epop_icon = (ImageView) convertView.findViewById(R.id.epop_icon);
			LinearLayout.LayoutParams lpr = (LinearLayout.LayoutParams)epop_icon.getLayoutParams();
			lpr.width = AppMisc.dpToPxDC(metrics.ico_sz);
			lpr.height = lpr.width;
			if (dmnuItem.drawable.length() > 0) {
				epop_icon.setImageDrawable(AppGraph.getScaleDrawable(dmnuItem.drawable, metrics.ico_sz));
			} else {
				epop_icon.setImageDrawable(null);
			}
			// The left margin spans a whole group icon slot, so child icons line up under the
			// group captions; with phone metrics this is 6 + 28 + 8 = 42 dp.
			lpr.setMargins(
					  AppMisc.dpToPxDC(metrics.ico_mr.left + metrics.ico_sz + metrics.ico_mr.right)
					, AppMisc.dpToPxDC(metrics.ico_mr.top)
					, AppMisc.dpToPxDC(metrics.ico_mr.right)
					, AppMisc.dpToPxDC(metrics.ico_mr.bottom)
					);
			epop_icon.setLayoutParams(lpr);

			TextView epop_text = (TextView) convertView.findViewById(R.id.epop_text);
			epop_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, main_set.getDmnuFntSz());
			epop_text.setText(Html.fromHtml(dmnuItem.caption));
			
			// Bits of flg: bit 0 sets bold text, bit 2 shows the separator, and bits 4 and up give
			// a 24-bit RGB background. For example, (0xFF8800 << 4) | 5 gives a bold item with a
			// separator on an 0xFF8800 background.
			convertView.findViewById(R.id.epop_sep).setVisibility((dmnuItem.flg >> 2 & 1) == 1 ? View.VISIBLE : View.GONE);
			epop_text.setTextColor(AppColor.getColor(getContext(), dmnuItem.disable != true ? R.color.dark_slate_gray : R.color.pink_light));
			
			epop_text.setTypeface(null, (dmnuItem.flg & 1) == 1 ? Typeface.BOLD : Typeface.NORMAL);

			// A background value of 0 means no colour was given, and white is used.
			int bckClr = dmnuItem.flg >> 4 & 0xFFFFFF;
			int bckClrDefault = bckClr == 0 ? AppColor.getColorByName(AppContext.getContext(), "white") : AppColor.getColor(bckClr);
			// The pressed state shows the grad_li_act gradient, and every other state shows the
			// solid background colour.
			StateListDrawable stateDrawable = new StateListDrawable();
			stateDrawable.addState(new int[] {android.R.attr.state_pressed}, AppGraph.getDrawable("grad_li_act"));
			stateDrawable.addState(StateSet.WILD_CARD, new ColorDrawable(bckClrDefault));
			AppMisc.setViewBackground(convertView, stateDrawable);

			ImageView ivwExpand = (ImageView) convertView.findViewById(R.id.epop_expand);
			// Child rows never have children, so the expand indicator is always hidden.
			ivwExpand.setVisibility(View.GONE);
			
			return convertView;
		}

		public int getChildrenCount(int groupPosition) {
			return Dmnu.dmnuData.get(groupPosition).itemList.size();
		}

		public Object getGroup(int groupPosition) {
			return Dmnu.dmnuData.get(groupPosition);
		}

		public int getGroupCount() {
			return Dmnu.dmnuData.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Leaf groups get the same pressed-state background as children, while groups with
		 * children get a flat colour. Text is black for leaves, dark gray for expanded parents and
		 * steel blue for collapsed parents; disabled items are pink_light in every case.
		 */
		public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
			final TDmnuItem dmnuItem = (TDmnuItem) getGroup(groupPosition);
			View retView = convertView;
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) DmnuDlg.this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				retView = infalInflater.inflate(R.layout.dlg_dmnu_item, null);
			}

			int iconSz = metrics.ico_sz; 
			final ImageView epop_icon = (ImageView) retView.findViewById(R.id.epop_icon);
			LinearLayout.LayoutParams lpr = (LinearLayout.LayoutParams)epop_icon.getLayoutParams();
			lpr.width = AppMisc.dpToPxDC(iconSz);
			lpr.height = lpr.width;
			if (dmnuItem.drawable.length() > 0)
				epop_icon.setImageDrawable(AppGraph.getScaleDrawable(dmnuItem.drawable, metrics.ico_sz));							
			else
				epop_icon.setImageDrawable(null);

			lpr.setMargins(
					  AppMisc.dpToPxDC(metrics.ico_mr.left)
					, AppMisc.dpToPxDC(metrics.ico_mr.top)
					, AppMisc.dpToPxDC(metrics.ico_mr.right)
					, AppMisc.dpToPxDC(metrics.ico_mr.bottom)
					);
				
			epop_icon.setLayoutParams(lpr);
			TextView epop_text = (TextView) retView.findViewById(R.id.epop_text);
			epop_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, main_set.getDmnuFntSz());
			epop_text.setText(Html.fromHtml(dmnuItem.caption));
			
			retView.findViewById(R.id.epop_sep).setVisibility((dmnuItem.flg >> 2 & 1) == 1 ? View.VISIBLE : View.GONE);
			
			int childCount = getChildrenCount(groupPosition);
			int bckClr = dmnuItem.flg >> 4 & 0xFFFFFF;
			if (childCount == 0) {
				
				int bckClrDefault = bckClr == 0 ? AppColor.getColorByName(AppContext.getContext(), "white") : AppColor.getColor(bckClr);
				StateListDrawable stateDrawable = new StateListDrawable();
				stateDrawable.addState(new int[] {android.R.attr.state_pressed}, AppGraph.getDrawable("grad_li_act"));
				stateDrawable.addState(StateSet.WILD_CARD, new ColorDrawable(bckClrDefault));
				AppMisc.setViewBackground(retView, stateDrawable);
				
			} else
				retView.setBackgroundColor(bckClr == 0 ? AppColor.getColorByName(AppContext.getContext(), "white") : AppColor.getColor(bckClr));

			// Bit 0 of flg picks bold for leaves and bold italic for parents; without it, leaves
			// are normal and parents italic.
			if ((dmnuItem.flg & 1) == 1) {
				if (childCount == 0) {
					epop_text.setTypeface(null, Typeface.BOLD);
					epop_text.setTextColor(AppColor.getColor(getContext(), dmnuItem.disable != true ? R.color.black : R.color.pink_light));
				} else {
					epop_text.setTypeface(null, Typeface.BOLD_ITALIC);
					epop_text.setTextColor(AppColor.getColor(getContext(), dmnuItem.disable != true ? (isExpanded == true ? R.color.dark_gray : R.color.steel_blue) : R.color.pink_light));
				}
			} else {
				if (childCount == 0) {
					epop_text.setTypeface(null, Typeface.NORMAL);
					epop_text.setTextColor(AppColor.getColor(getContext(), dmnuItem.disable != true ? R.color.black : R.color.pink_light));
				} else {
					epop_text.setTypeface(null, Typeface.ITALIC);
					epop_text.setTextColor(AppColor.getColor(getContext(), dmnuItem.disable != true ? (isExpanded == true ? R.color.dark_gray : R.color.steel_blue) : R.color.pink_light));
				}
			}
			
			ImageView ivwExpand = (ImageView) retView.findViewById(R.id.epop_expand);
			if (childCount > 0) {
				lpr = (LinearLayout.LayoutParams)ivwExpand.getLayoutParams();
				lpr.width = AppMisc.dpToPxDC(metrics.ind_sz);
				lpr.setMargins(
						  AppMisc.dpToPxDC(metrics.ind_mr.left)
						, AppMisc.dpToPxDC(metrics.ind_mr.top)
						, AppMisc.dpToPxDC(metrics.ind_mr.right)
						, AppMisc.dpToPxDC(metrics.ind_mr.bottom)
						);
				ivwExpand.setLayoutParams(lpr);
				// Shows the collapse icon while expanded and the expand icon while collapsed,
				// scaled to the indicator size.
				ivwExpand.setImageDrawable(AppGraph.getScaleDrawable((isExpanded == true ? "collapse_64" : "expand_64"), metrics.ind_sz));
				ivwExpand.setVisibility(View.VISIBLE);
				// The click toggles using the isExpanded value captured when this row was bound.
				final ExpandableListView listView = (ExpandableListView) parent;
				ivwExpand.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (isExpanded == true) {
							listView.collapseGroup(groupPosition);
						} else {
							listView.expandGroup(groupPosition);
						}
					}
		        });
			} else {
				ivwExpand.setVisibility(View.GONE); 
			}
			return retView;
		}

		public boolean hasStableIds() {
			return true;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Implemented by the host activity; onDismiss calls it once an item has been chosen.
	 */
	public interface OnCompleteListener {
		public abstract void onCompleteDmnuDlg(int result_code, TBaseDlgResultRec base_rec);
	}	
}
