/*
 * Gives an ImageView a pressed look by swapping its background while it is touched.
 */
package com.solbebex.today2l;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

class ImageBackchgOnTouchListener implements View.OnTouchListener {

    ImageView imageView;
    Drawable d;
    Drawable curr_d;

    public ImageBackchgOnTouchListener(ImageView aImageView, String aDrawableName) {
        imageView=aImageView;
        d = AppGraph.getDrawable(aDrawableName);
        // The background in place when the listener is built is the one restored on ACTION_UP and
        // ACTION_CANCEL, so a background set later is replaced by it on release.
        curr_d = aImageView.getBackground();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With a null drawable, touches leave the background alone.
        if(d!=null){
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                AppMisc.setViewBackground(imageView,d);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                AppMisc.setViewBackground(imageView,curr_d);
            }
        }
        // Returning false leaves the event unconsumed, so the view's click listener still fires.
        return false;
    }
}
