/*
 * Pairs an icon type code with a path, which start as 0 and an empty string.
 */
package com.solbebex.today2l;

//
// TBRChooserItem
//
class TBRChooserItem {
    int iconType = 0;
    String path = new String();

    TBRChooserItem() { }

    TBRChooserItem(int iT, String s) {
        iconType = iT;
        path = s;
    }
}
