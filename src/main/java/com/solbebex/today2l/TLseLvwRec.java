/*
 * Wraps a TDbLse with icon bytes, an int tag and a selection flag, which start as 0 and false.
 */
package com.solbebex.today2l;

//
// TLseLvwRec
//
class TLseLvwRec {
    TDbLse dbLse;
    byte[] ico;
    int tag;
    boolean sel;

    TLseLvwRec(TDbLse hdr, byte[] ico) {
        this.dbLse = hdr;
        this.ico = ico;
        this.tag = 0;
        this.sel = false;
    }
}
