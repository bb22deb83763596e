/*
 * Holds four strings and an int flag, the same fields as TDbLse without img. The getters trim
 * again, so whitespace assigned straight to the fields is still stripped on read.
 */
package com.solbebex.today2l;

class TDbMsn {
    String rid;
    String sec;
    String cap;
    String ant;
    int flg;

    TDbMsn() {
        this.rid = new String();
        this.sec = new String();
        this.cap = new String();
        this.ant = new String();
        this.flg = 0;
    }

    TDbMsn(String cap) {
        this.rid = new String();
        this.sec = new String();
        this.cap = cap.trim();
        this.ant = new String();
        this.flg = 0;
    }

    /**
     * Every string argument must be non-null, because each is trimmed.
     */
    TDbMsn(String rid, String sec, String cap, String ant, int flg) {
        this.rid = rid.trim();
        this.sec = sec.trim();
        this.cap = cap.trim();
        this.ant = ant.trim();
        this.flg = flg;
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

    String Ant() {
        return ant.trim();
    }
}
