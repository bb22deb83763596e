/*
 * Holds an id, a caption and an int flag whose low bits iTbl extracts.
 */
package com.solbebex.today2l;

class TDbSec {
    String rid;
    String cap;
    int flg;

    TDbSec() {
        this.rid = new String();
        this.cap = new String();
        this.flg = 0;
    }

    TDbSec(String rid, int flg, String cap) {
        this.rid = rid.trim();
        this.cap = cap.trim();
        this.flg = flg;
    }

    String Rid() {
        return rid.trim();
    }

    String Cap() {
        return cap.trim();
    }

    /**
     * Keeps the low four bits of flg, giving 0 to 15; for example, flg 0x23 gives 3.
     */
    int iTbl() {
        return flg & 0x000F;
    }
}
