package com.solbebex.today2l;

import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;

class TextViewTouch {
    /**
     * Steps the font one entry through fsz_list per pinch step. The searches assume the list
     * ascends. Growing takes the first entry above the current size, and shrinking takes the last
     * entry below it.
     */
    public void ProcessDTouch(MotionEvent event, TextView tvw, TextViewTouchRes tvtRes, ArrayList<Integer> fsz_list) {
        final float scale = AppContext.getContext().getResources().getDisplayMetrics().scaledDensity;
        int pointerCount = event.getPointerCount();

        //only for 2 or more pointers
        if (pointerCount > 1) {

            //only two pointers are supported
            if ((pointerCount == 2) && (fsz_list != null) && (fsz_list.size() > 0)) {
                // distance between the two pointers
                double dx = Math.sqrt(Math.pow(event.getX(0) - event.getX(1), 2) +
                        Math.pow(event.getY(0) - event.getY(1), 2));
                // The first move of a gesture only records the start distance. ddx is then 0, so
                // nothing changes.
                if (tvtRes.dx == null) {
                    tvtRes.dx = dx;
                }

                    // The distance change is in scale-independent units. At scaledDensity 2, the
                    // fingers must move 20 px farther apart or closer together.
                    double ddx = Math.abs(dx - tvtRes.dx) / (double)scale;
                    if (ddx >= 10.0) {

                        // Converts pixels back to sp, rounded. For example, 42 px at scale 2
                        // gives 21.
                        int fntSz = Math.round(tvw.getTextSize() / scale);
                        int nextFntSz = fntSz;

                        if ((dx-tvtRes.dx) > 0.0) { //we need to make the font bigger
                            for (int i = 0; i < fsz_list.size(); i++) {
                                if (fsz_list.get(i) > fntSz) {
                                    nextFntSz = fsz_list.get(i);
                                    break;
                                }
                            }
                        } else {    //we need to make the font smaller
                            for (int i = fsz_list.size()-1; i >= 0; i--) {
                                if (fsz_list.get(i) < fntSz) {
                                    nextFntSz = fsz_list.get(i);
                                    break;
                                }
                            }
                        }

                        // At either end of the list nextFntSz equals fntSz, so the size stays put.
                        if (nextFntSz != fntSz) {
                            tvw.setTextSize(TypedValue.COMPLEX_UNIT_SP, nextFntSz);
                            tvtRes.fntSz = nextFntSz; //save font size to move to pref later
                        }
                        // The baseline moves after each step, so every further step needs another
                        // 10 units of travel.
                        tvtRes.dx = dx;
                    }
            }
        }
    }

}
