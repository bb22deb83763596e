/*
 * Loads drawables and mipmaps by name through the app-wide context, scales bitmaps to a fixed size
 * or within a bound, rotates them and encodes them as PNG. The name-based overloads resolve the
 * resource and then cast it to BitmapDrawable, so they need bitmap resources. Scaling uses no
 * filtering except in rotation.
 */
package com.solbebex.today2l;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;

public class AppGraph {

    /**
     * Only shrinks and keeps the aspect ratio: the longer side becomes maxWH and the other is
     * rounded from the ratio. For 300x200 with a bound of 128, fraq is 1.5, so the result is
     * 128x85. A null source, a bound of 0 or less, or an image already within the bound returns
     * the same object.
     */
    public static Bitmap setBitmapMaxWH(Bitmap srcBM, int maxWH) {

        Bitmap rBM = srcBM;

        if (srcBM != null && maxWH > 0) {
            int bw = srcBM.getWidth();
            int bh = srcBM.getHeight();
            if (bw>maxWH || bh>maxWH) {
                float fraq = ((float)bw)/((float)bh); int rw=0; int rh=0;
                if (bw >= bh)
                    { rw=maxWH;
                      rh=Math.round(((float)rw)/fraq);
                      rBM = Bitmap.createScaledBitmap(srcBM,rw,rh,false); }
                else
                    { rh=maxWH;
                      rw=Math.round(((float)rh)*fraq);
                      rBM = Bitmap.createScaledBitmap(srcBM,rw,rh,false); }
            }
        }

        return rBM;

    }

    public static Drawable getDrawable(String n) {
        Context context = AppContext.getContext();
        // An unknown name yields id 0, which makes the getDrawable call below throw
        // Resources.NotFoundException.
        int drawableRes = context.getResources().getIdentifier(n, "drawable", context.getPackageName());
        Drawable ret = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ret=context.getResources().getDrawable(drawableRes,context.getTheme()); else ret=context.getResources().getDrawable(drawableRes);
        return ret;
    }

    public static Drawable getMaxMipmapDrawable(String mipMapName) {
        Context context = AppContext.getContext();
        int drawableRes = context.getResources().getIdentifier(mipMapName, "mipmap", context.getPackageName());
        // Asking for xxxhigh density decodes the largest variant whatever the device density.
        int deps = DisplayMetrics.DENSITY_XXXHIGH;
        Drawable ret = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ret=context.getResources().getDrawableForDensity(drawableRes,deps,context.getTheme()); else ret=context.getResources().getDrawableForDensity(drawableRes,deps);
        return ret;
    }

    public static Bitmap getMaxMipmapBitmap(String mipMapName) {
        return ((BitmapDrawable)getMaxMipmapDrawable(mipMapName)).getBitmap();
    }

    public static Drawable getScaleDrawable(Bitmap bitmap, int widthHeigthPX) {
            // The output is always square, so a source that is not square is stretched.
            Bitmap bmRet = Bitmap.createScaledBitmap(bitmap, widthHeigthPX, widthHeigthPX, false);
            return new BitmapDrawable(AppContext.getContext().getResources(),bmRet);
    }
    public static Drawable getScaleDrawable(String drwName, int widthHeigthPX) {
        return getScaleDrawable(((BitmapDrawable)getDrawable(drwName)).getBitmap(),widthHeigthPX);
    }

    public static Drawable getScaleDrawableDP(Bitmap bitmap, int widthHeigthDPI) {
        // The dp size is converted to pixels by AppMisc.dpToPxDC before the square scale.
        return getScaleDrawable(bitmap,AppMisc.dpToPxDC(widthHeigthDPI));
    }
    public static Drawable getScaleDrawableDP(String drwName, int widthHeigthDPI) {
        return getScaleDrawable(drwName,AppMisc.dpToPxDC(widthHeigthDPI));
    }

    public static Drawable getScaleDrawableAR(Bitmap bitmap, int maxHeigthWidthPX) {
        return new BitmapDrawable(AppContext.getContext().getResources(),setBitmapMaxWH(bitmap,maxHeigthWidthPX));
    }

    public static Drawable getScaleDrawableAR(String drwName, int maxHeigthWidthPX) {
        return getScaleDrawableAR(((BitmapDrawable)getDrawable(drwName)).getBitmap(),maxHeigthWidthPX);
    }

    public static Drawable getScaleDrawableXY(Bitmap bitmap, int widthPX, int heigthPX) {
        Bitmap bmRet = Bitmap.createScaledBitmap(bitmap, widthPX, heigthPX, false);
        return new BitmapDrawable(AppContext.getContext().getResources(),bmRet);
    }
    public static Drawable getScaleDrawableXY(String drwName, int widthPX, int heigthPX) {
        return getScaleDrawableXY(((BitmapDrawable)getDrawable(drwName)).getBitmap(),widthPX,heigthPX);
    }

    public static byte[] bitmapToPNGBytesAR(Bitmap bitmap, int maxHeigthWidthPX) {
        // Bounded first and then encoded; PNG is lossless, so the quality value of 100 has no
        // effect.
        Bitmap b = setBitmapMaxWH(bitmap,maxHeigthWidthPX);
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, bs);
        return bs.toByteArray();
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float angle) {

        Matrix matrix = new Matrix();

        matrix.postRotate(angle);

        // Filtering is on here. For angles that are not multiples of 90 the result grows to the
        // bounding box of the rotated image.
        Bitmap bitmapRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        return bitmapRotated;

    }

}
