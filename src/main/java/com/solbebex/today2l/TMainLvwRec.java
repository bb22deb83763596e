/*
 * Holds one of three kinds of row in its matching field, with the other two null, plus a selection
 * flag.
 */
package com.solbebex.today2l;

//
// MainLvw record
//
class TMainLvwRec {
    TMtbListRec mtbRec;
    TDbMsn msnRec;
    TMtcLvwRec mtcRec;

    boolean sel;

    TMainLvwRec() {
        mtbRec = null;
        msnRec = null;
        mtcRec = null;
        sel = false;
    }

    /**
     * mtcRec is not assigned here, so it keeps Java's field default of null.
     */
    TMainLvwRec(TMtbListRec mtbRec) {
        this.mtbRec = mtbRec;
        this.msnRec = null;
        this.sel = false;
    }

    TMainLvwRec(TDbMsn msnRec) {
        this.mtbRec = null;
        this.msnRec = msnRec;
        this.sel = false;
    }

    TMainLvwRec(TMtcLvwRec mtcRec) {
        this.mtbRec = null;
        this.msnRec = null;
        this.mtcRec = mtcRec;
        this.sel = false;
    }
}
