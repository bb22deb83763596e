/*
 * Holds an id, a section and a caption as strings, plus an int flag and icon bytes.
 */
package com.solbebex.today2l;

class TDbImg {
    String rid;
    String sec;
    String cap;
    int flg;
    byte[] ico;

    TDbImg() {
        this.rid = new String();
        this.sec = new String();
        this.cap = new String();
        this.flg = 0;
        // An empty byte array, so ico starts non-null.
        this.ico = new String().getBytes();
    }

    /**
     * Trims every string argument, so a null one throws NullPointerException; ico is stored as
     * passed.
     */
    TDbImg(String rid, String sec, String cap, int flg, byte[] ico) {
        this.rid = rid.trim();
        this.sec = sec.trim();
        this.cap = cap.trim();
        this.flg = flg;
        this.ico = ico;
    }

    String Rid() {
        return rid.trim();
    }

    String Sec() {
        return sec.trim();
    }

    String Cap() {
        return cap.trim();
    }
}
