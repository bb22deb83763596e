/*
 * Pairs one TDbSec with one TDbImg; the no-arg constructor fills both with empty records instead
 * of null.
 */
package com.solbebex.today2l;

//
// TGrpImgRec
//
class TGrpImgRec {
    TDbSec sec;
    TDbImg img;

    TGrpImgRec() {
        this.sec = new TDbSec();
        this.img = new TDbImg();
    }

    TGrpImgRec(TDbSec sec, TDbImg img) {
        this.sec = sec;
        this.img = img;
    }
}
