package com.solbebex.today2l;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * Different metrics values for dynamic UI elements
 * with Density, Configuration, and so on
 */
public class AppMetrics {
	/** Get the screen type
	 *
	 * @return Screen type (0 - phone, 1 - tablet, 2 - large tablet)
	 */
	public static int deviceType() {
		int res = AppConf.DEV_SMART;
		Configuration conf = AppContext.getContext().getResources().getConfiguration();
		// smallestScreenWidthDp does not change with rotation. 700 dp and up gives 2, 600 to 699
		// gives 1, anything smaller gives 0.
		if (conf.smallestScreenWidthDp >= 700) res = AppConf.DEV_TAB10;
		else if (conf.smallestScreenWidthDp >= 600) res = AppConf.DEV_TAB7;
		return res;
	}
	/**
	 * Absolute pixels resolution for the smallest screen size for the device
	 *
	 * @return The smallest screen size pixel value
	 */
	public static int smallestPixels()	{
		return px_forDevice(AppContext.getContext().getResources().getConfiguration().smallestScreenWidthDp);
	}
	/**
	 * Device type - tablet or phone
	 *
	 * @return true for tablet, else for phone
	 */
	public static boolean isTablet() {
		return AppContext.getContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}
   /**
     * Check a 'landscape' device orientation
     *
     * @return boolean (true for landscape mode)
     */
	public static boolean isLandscape() {
		DisplayMetrics metrics = AppContext.getContext().getResources().getDisplayMetrics();
		return metrics.widthPixels > metrics.heightPixels;
	}
   /**
     * Check a 'portrait' device orientation
     *
     * @return boolean (true for portrait mode)
     */
	public static boolean isPortrait() {
		DisplayMetrics metrics = AppContext.getContext().getResources().getDisplayMetrics();
		// A square screen counts as portrait, so isLandscape and isPortrait are never both true.
		return metrics.widthPixels <= metrics.heightPixels;
	}
	/**
	 * The minimal density for the device screen or graphic
	 *
	 * @return The minimal density (tablet or phone)
	 */
	public static double minDensity() {
		int dt = deviceType();
		// Both tablet types get a floor of 1.2. Phones get 1.1.
		return (dt == AppConf.DEV_TAB7 || dt == AppConf.DEV_TAB10) ? 1.2 : 1.1;
	}
	/**
	 * Absolute pixels for the "qty" dp creen size value for the device
	 *
	 * @param qty The "qty" dp screen size value
	 * @return The absolute pixels for the "qty" dp screen size value
	 */
	public static int px_forDevice(int qty)	{
		int px = 0;
		float density = AppContext.getContext().getResources().getDisplayMetrics().density;
		/** Actual (absolute) pixels for graphic screen size */
		if (density >= minDensity()) {
			px = AppMisc.dpToPxDC(qty);
		} else { // Pixels Correction
			px = (int) (qty * minDensity());
		}
		return px;
	}
	/**
	 * Absolute pixels Rect for the "rect" dp Rect size value for the device
	 *
	 * @param rect The "rect" dp Rect value
	 * @return The absolute pixels Rect for the "rect" dp Rect value
	 */
	public static Rect dpRect_toMpxRectDC(Rect rect)	{
		// Normal from DP to PX
		Rect res = new Rect(AppMisc.dpToPxDC(rect.left), AppMisc.dpToPxDC(rect.top), AppMisc.dpToPxDC(rect.right), AppMisc.dpToPxDC(rect.bottom));
		// Correction
		if (AppContext.getContext().getResources().getDisplayMetrics().density < minDensity()) {
			// As in px_forDevice, the floor multiplies the dp values. At density 0.75, a 100 dp
			// phone edge becomes 110 px.
			double cf = minDensity();
			res = new Rect((int)(cf * (double)rect.left), (int)(cf * (double)rect.top), (int)(cf * (double)rect.right), (int)(cf * (double)rect.bottom));
		}
		return res;
	}
}
