/*
 * One TDbSec header plus a list of image rows that starts empty.
 */
package com.solbebex.today2l;

import java.util.ArrayList;

//
// TGlrLvwRec
//
class TGlrLvwRec {
    TDbSec rowHdr;
    ArrayList<TDbImg> rowImgs;

    TGlrLvwRec(TDbSec hdr) {
        rowHdr = hdr;
        rowImgs = new ArrayList<TDbImg>();
    }
}
