/*
 * Combines an id and a section with a TDbLse row and its icon bytes.
 */
package com.solbebex.today2l;

//
// TMtbListRec
//
class TMtbListRec {
    String rid;
    String sec;
    TDbLse dbLse;
    byte[] ico;

    TMtbListRec() {
        this.rid = new String();
        this.sec = new String();
        this.dbLse = new TDbLse();
        this.ico = new String().getBytes();
    }

    /**
     * Stores lvwRec's TDbLse and icon array by reference, so changes through either record show in
     * both; a null lvwRec yields an empty row. rid and sec are kept untrimmed, but the getters
     * trim them.
     */
    TMtbListRec(String rid, String sec, TLseLvwRec lvwRec) {
        this.rid = rid;
        this.sec = sec;
        if (lvwRec != null) {
            this.dbLse = lvwRec.dbLse;
            this.ico = lvwRec.ico;
        } else {
            this.dbLse = new TDbLse();
            this.ico = new String().getBytes();
        }
    }

    /**
     * Every string must be non-null, because each is trimmed here or in the TDbLse constructor.
     */
    TMtbListRec(String rid, String sec,
                String lseRid, String lseSec, String lseImg, String lseCap, String lseAnt, int lseFlg,
                byte[] ico) {
        this.rid = rid.trim();
        this.sec = sec.trim();
        this.dbLse = new TDbLse(lseRid, lseSec, lseImg, lseCap, lseAnt, lseFlg);
        this.ico = ico;
    }

    String Rid() {
        return rid.trim();
    }

    String Sec() {
        return sec.trim();
    }
}
