/*
 * Pinch state for one listener: the last font size set and the last finger distance.
 */
package com.solbebex.today2l;

class TextViewTouchRes {
    int fntSz;    //saved font size
    Double dx;

    TextViewTouchRes(int fntSz, Double dx) {
        this.fntSz = fntSz;
        this.dx = dx;
    }
}
