/*
 * Holds five strings and an int flag. The constructors trim their arguments, and the getters trim
 * again. As a result, values assigned straight to the fields still come back without surrounding
 * whitespace.
 */
package com.solbebex.today2l;

class TDbLse {
    String rid;
    String sec;
    String img;
    String cap;
    String ant;
    int flg;

    TDbLse() {
        this.rid = new String();
        this.sec = new String();
        this.img = new String();
        this.cap = new String();
        this.ant = new String();
        this.flg = 0;
    }

    /**
     * Only cap comes from the caller and it must be non-null, since it is trimmed; every other
     * field starts empty with flag 0.
     */
    TDbLse(String cap) {
        this.rid = new String();
        this.sec = new String();
        this.img = new String();
        this.cap = cap.trim();
        this.ant = new String();
        this.flg = 0;
    }

    /**
     * rid, sec, img, cap and ant must be non-null, because each is trimmed.
     */
    TDbLse(String rid, String sec, String img, String cap, String ant, int flg) {
        this.rid = rid.trim();
        this.sec = sec.trim();
        this.img = img.trim();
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

    String Img() {
        return img.trim();
    }

    String Cap() {
        return cap.trim();
    }

    String Ant() {
        return ant.trim();
    }
}
