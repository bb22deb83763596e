package com.solbebex.today2l;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

class AppMisc {
  // UTF-8 Support
  public static String utf8_toBase64(String s) {
	  String res = "";
	  try {
		  byte[] bytes = s.getBytes("UTF-8");
		  res = Base64.encodeToString(bytes, Base64.DEFAULT);
	  } catch (Exception ex) { /* ...*/ }
	  return res;
  }

  public static String utf8_fromBase64(String s) {
	  String res = "";
	  try {
		  res = new String(Base64.decode(s, Base64.DEFAULT), "UTF-8");
	  } catch (Exception ex) { /* ...*/ }
	  return res;
  }

	/**
	 * Get action bar height from 'attr' (standard method)
	 *
	 * @return Action bar height or -1
	 */
	public static int getActionBarHeightFromAttr(Activity ac) {
	    if (ac != null) {
	    	TypedValue tv = new TypedValue();
	    	// If the theme does not define actionBarSize, resolveAttribute returns false and the
	    	// caller gets -1.
	    	if (ac.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))	{
	    		return TypedValue.complexToDimensionPixelSize(tv.data, ac.getResources().getDisplayMetrics());
	    	}
		}
		return -1;
	}

	/**
	 * Get action bar height
	 *
	 * @param ac
	 * @return Action bar height or -1
	 */
	public static int getActionBarHeight(Activity ac) {
		int height = -1;
		if (ac != null) {
			// Below API 23 a null support action bar throws here, and the catch falls back to the
			// theme value.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Api 23 - take only ActionBar height using standart method
				height = getActionBarHeightFromAttr(ac);
			}	else try {
				if (ac instanceof AppCompatActivity) height = ((AppCompatActivity)ac).getSupportActionBar().getHeight();
				else height = getActionBarHeightFromAttr(ac); // Else try to get a standard way for all technologies
 			} catch (Exception ex) {
				height = getActionBarHeightFromAttr(ac); // Else try to get a standard way for all technologies
			}
		}
		return height;
	}

	public static int pxToDp(Context context, int px) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Truncates toward zero. 3 px at density 2.0 gives 1 dp.
		int dp = (int) ((float)px / displayMetrics.density);
		return dp;
	}
	public static int pxToDpDC(int px) { return pxToDp(AppContext.getContext(), px); }
	/**
	 * Convert dimension
	 *
	 * @param context
	 * @param dp
	 * @return
	 */
	public static int dpToPx(Context context, int dp) {
	    // The float result is truncated. 10 dp at density 1.5 gives 15 px, and 3 dp at density
	    // 1.33 gives 3 px.
	    int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
		return pixels;
	}
	public static int dpToPxDC(int dp) {
		return dpToPx(AppContext.getContext(),dp);
	}

	public static int spToPx(Context context, int sp) {
		int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
		return pixels;
	}
	public static int spToPxDC(int sp) {
		return spToPx(AppContext.getContext(),sp);
	}

	@SuppressLint({ "DiscouragedPrivateApi", "PrivateApi" })
	public static void forcePopupIcons(PopupMenu pm) {
		// Force icons in the popup menu via reflection
		if (pm != null) {
			try {
				// The private field is found by name. If it is absent, the loop ends with no
				// effect, and any reflection failure is swallowed, so the menu simply shows no
				// icons.
				Field[] fields = pm.getClass().getDeclaredFields();
				for(Field f : fields) {
					if ("mPopup".equals(f.getName())) {
						f.setAccessible(true);
						Object menuPopupHelper= f.get(pm);
						Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
						Method m = classPopupHelper.getMethod("setForceShowIcon", new Class[] {boolean.class});
						m.invoke(menuPopupHelper, new Object[]{true});
						break;
					}
				}
			} catch (Exception ex) { /* ... */ }
		}
	}

	public static boolean checkApi23Permission(Activity ac, String perm, int reqCode, String param) {
		boolean result = true;
		if ((ac != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
			// The param is stored before the grant check, so it is written even when the
			// permission is already held.
			AppConf.pairs_putOrRemoveIfEmpty(AppConf.PAIR_PERMISSION23SPARAM, param); // Save custom permission param
			if (ContextCompat.checkSelfPermission(ac, perm) != PackageManager.PERMISSION_GRANTED) {
				// The outcome arrives later through the activity's permission callback with
				// reqCode. This method returns true when ac is null, below API 23, or when the
				// permission is already granted.
				ActivityCompat.requestPermissions(ac, new String[] { perm }, reqCode);
				result = false;
			}
		}
		return result;
	}

	public static void setViewBackground(View view, Drawable dr) {
		if (view != null) {
			// setBackground exists only from API 16. Older versions need the deprecated call.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) view.setBackground(dr);
			else view.setBackgroundDrawable(dr);
		}
	}

	public static void setViewBackground(View view, String name) {
		setViewBackground(view, AppGraph.getDrawable(name));
	}

	public static boolean cameraExists(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	public static boolean cameraDefAppExists(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// An empty match list means no activity handles the action.
		return list.size() > 0;
	}

	public static Uri camera_getUri(Context context) {
		Uri captImgUri = Uri.EMPTY;
		/** Find the last picture */
		ContentResolver contentResolver = context.getContentResolver();
		final String[] imageColumns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN };
		// Sorting by DATE_TAKEN descending puts the newest image in the first row.
		final String imageOrderBy = imageColumns[1] + " DESC";
		Cursor imageCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  // Last photos
				imageColumns, null, null, imageOrderBy);
		if (imageCursor.moveToFirst()) {
			// Column 0 is _ID, by the order of imageColumns. With no images the result stays
			// Uri.EMPTY.
			int columnIndex = 0;
			captImgUri = Uri.parse("content://media/external/images/media/" + imageCursor.getInt(columnIndex));
		}
		imageCursor.close();
		return captImgUri;
	}

	public static Intent getCropIntent(Uri uri, int cropSz) {
		Intent result = null;
		// This is a reference comparison, so only the shared Uri.EMPTY instance is rejected. The
		// result is null for a null uri, Uri.EMPTY, or cropSz <= 0.
		if ((uri != null) && (uri != Uri.EMPTY) && (cropSz > 0)) {
			result = new Intent("com.android.camera.action.CROP"); // Intent Crop
			result.setDataAndType(uri, "image/*");
			// Set parameters for final image size
			result.putExtra("crop", "true"); // Crop in a square
			result.putExtra("aspectX", 1); // Simplify it... - aspect ratio of x side is 1 (square)
			result.putExtra("aspectY", 1); // Simplify it... - aspect ratio of y side is 1 (square)
			result.putExtra("outputX", cropSz); // Max side of resulted cropped image
			result.putExtra("outputY", cropSz); // Max side of resulted cropped image
			result.putExtra("return-data", true);
		}
		return result;
	}

	/**
	 * Main configuration for standard-view app buttons
	 */
	public static void drawStandardButton(Button btn, String... params) {
	    if (btn != null) {
	            // TextView minimums and View minimums are separate constraints, so both pairs are
	            // cleared.
	            btn.setMinHeight(0);
	            btn.setMinimumHeight(0);
	            btn.setMinWidth(0);
	            btn.setMinimumWidth(0);
	            btn.setPadding(0, 0, 0, 0);
	            btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, iStatusBarMetrics.btn_szSP());
	        int bh = iStatusBarMetrics.btn_bhMPX(); // Main sizes for android-themes
	        // Get standard button name
	        String b_name = (params.length != 0) && (params[0].length() != 0) ? params[0] : "btn_back_120";
	        // Draw it
	        int bw = (int)((double)bh * 2d); // Default Width
	        setViewBackground(btn, AppGraph.getScaleDrawableXY(b_name, bw, bh));
	    }
	}

	/**
	 * Get row view top coordinate from motion
	 *
	 * @param listView
	 * @param event
	 * @return Async Row Top, or -1
	 */
	public static int getLVRowTopFromME(ListView listView, MotionEvent event)	{
		Rect viewRect = new Rect();
		int childCount = listView.getChildCount();
		int[] listViewCoords = new int[2];
		listView.getLocationOnScreen(listViewCoords);
		// Raw screen coordinates minus the list's screen origin give list-local coordinates, the
		// same space getHitRect uses. listView must be non-null here.
		int x = (int)event.getRawX() - listViewCoords[0];
		int y = (int)event.getRawY() - listViewCoords[1];
		View child;
		for(int i = 0; i < childCount; i++)	{
			child = listView.getChildAt(i);
			child.getHitRect(viewRect);
			if(viewRect.contains(x, y)) return viewRect.top;
		}
		return -1;
	}

	/**
	 * Get row view from MotionEvent
	 *
	 * @param listView
	 * @param event
	 * @return Row View or null
	 */
	public static View getLVRowViewFromME(ListView listView, MotionEvent event)	{
		if (listView != null) {
			Rect viewRect = new Rect();
			int childCount = listView.getChildCount();
			int[] listViewCoords = new int[2];
			listView.getLocationOnScreen(listViewCoords);
			int x = (int) event.getRawX() - listViewCoords[0];
			int y = (int) event.getRawY() - listViewCoords[1];
			View child;
			for (int i = 0; i < childCount; i++) {
				child = listView.getChildAt(i);
				child.getHitRect(viewRect);
				if (viewRect.contains(x, y)) return child;
			}
		}
		return null;
	}

	/**
	 * Get row position from MotionEvent
	 *
	 * @param listView
	 * @param event
	 * @return Async Row position, or -1
	 */
	public static int getLVRowPosFromME(ListView listView, MotionEvent event)	{
		View itemView = getLVRowViewFromME(listView, event);
		// Returns -1 when no visible row is under the event.
		if(itemView != null) return listView.getPositionForView(itemView);
		return -1;
	}

	/**
	 * Get absolute or static ListView row view by position
	 * @param listView
	 * @param pos
	 * @return
	 */
	public static View getLVRowViewByPos(ListView listView, int pos) {
		final int first = listView.getFirstVisiblePosition(); // Возвращает индекс первой отображаемой строки
		final int last = first + listView.getChildCount() - 1; // Возвращает индекс последней отображаемой строки
		// Если view находится в пределах видимых элементов, возвращаем view
		if (pos >= first && pos <= last) return listView.getChildAt(pos - first);
		else return listView.getAdapter().getView(pos, null, listView);
	}

	/**
	 * Hide a device keyboard
	 */
	public static void hideViewKeyboard(Activity ac, View view) {
		if ((ac != null) && (view != null)) {
			   InputMethodManager imm = (InputMethodManager)ac.getSystemService(Context.INPUT_METHOD_SERVICE);
			   imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Forces the current screen orientation to a static rotation (lock)
	 */
	public static void disableScreenRotation(Activity ac, boolean showStr) {
		// Locks only when rotation is currently free. An already fixed orientation is left as is,
		// and an undefined configuration orientation becomes NOSENSOR.
		if ((ac != null) && (ac.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)) {
			if (ac.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				ac.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (ac.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				ac.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				ac.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			}
			// The toast is shown only if the request actually took effect.
			if (showStr && (ac.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)) {
				Toast.makeText(ac, ac.getResources().getString(R.string.p_scr_rot_lock), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Restore a custom static screen orientation
	 *
	 * @param ac Current activity
	 * @param code New screen orientation code
	 * @param showStr Show or not screen rotation messages
	 */
	public static void restoreScreenRotation(Activity ac, int code, boolean showStr) {
		// Nothing happens when the code is already set, so no toast is shown either.
		if ((ac != null) && (ac.getRequestedOrientation() != code)) {
			ac.setRequestedOrientation(code); // Back to the given screen orientation
			if (showStr && (ac.getRequestedOrientation() == code)) {
				Toast.makeText(ac, ac.getResources().getString(R.string.p_scr_rot_restore), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Screen rotation enable
	 *
	 * @param ac  Current activity
	 * @param showStr Show or not screen rotation messages
	 */
	public static void enableScreenRotation(Activity ac, boolean showStr) {
		if ((ac != null) && (ac.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)) {
			ac.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); // Back to start automatic screen rotation
			if (showStr && (ac.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)) {
				Toast.makeText(ac, ac.getResources().getString(R.string.p_scr_rot_en), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	* Is screen rotation enable or lock
	*
	* @param ac Current activity
	* @return boolean true - enable, false - locked
	 */
	public static boolean isScreenRotationEnable(Activity ac) {
		return (ac != null) && (ac.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	/**
	 * Are there opened dialogs
	 */
	 public static boolean IsOpenedDialogsExists(Activity ac) {
		 // A plain Activity always gives false. A DialogFragment counts as soon as it is in the
		 // support manager's list, and nested fragments are not searched.
		 if((ac != null) && (ac instanceof AppCompatActivity)) {
			 // Get manager of fragment dialogs
			 android.support.v4.app.FragmentManager dlg_mgr = ((AppCompatActivity)ac).getSupportFragmentManager();
			 List<Fragment> fragments = dlg_mgr.getFragments();
			 if(fragments != null) {
				 for(Fragment f : fragments) {
					 if(f instanceof DialogFragment) return true;
				 }
			 }
		 }
		 return false;
	 }

	/**
	 * Generate device-smart caption text
	 *
	 * @param text
	 * @param len
	 * @return
	 */
	public static String makeAutoCaption(String text, Integer...len)	{
		String res = new String();
		text = text.trim();
		if(text.length() > 0) {
			/** Device-Smart Length */
			int smartLen = len.length > 0 ? len[0] : 25;
			// A negative length is treated as 0. At 0 the loop never runs and the result is empty.
			if (smartLen < 0) smartLen = 0;
			int smartIdx = -1;
			if (text.length() > smartLen) {
				// Cut at the last whitespace not after the smart length
				for (int i = smartLen; i > 1; --i) {
					char ch = text.charAt(i);
					if (Character.isWhitespace(ch)) {
						smartIdx = i;
						break;
					}
				}
				smartIdx = smartIdx > 0 ? smartIdx : smartLen;
				res = text.substring(0, smartIdx);
			} else res = text;
		}
		return res;
	}
}
