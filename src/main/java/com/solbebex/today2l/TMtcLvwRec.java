/*
 * One TDbSec header plus a list of TDbMsn rows that starts empty.
 */
package com.solbebex.today2l;

import java.util.ArrayList;

class TMtcLvwRec {
    TDbSec rowHdr;
    ArrayList<TDbMsn> rowCards;

    TMtcLvwRec(TDbSec hdr) {
        rowHdr = hdr;
        rowCards = new ArrayList<TDbMsn>();
    }
}
