/*
 * Holds three strings that start empty and are set through the fields; each getter returns its
 * field trimmed.
 */
package com.solbebex.today2l;

class TDbMtb {
    String rid;
    String sec;
    String lse;

    TDbMtb() {
        this.rid = new String();
        this.sec = new String();
        this.lse = new String();
    }

    String Rid() {
        return rid.trim();
    }

    String Sec() {
        return sec.trim();
    }

    String Lse() {
        return lse.trim();
    }
}
