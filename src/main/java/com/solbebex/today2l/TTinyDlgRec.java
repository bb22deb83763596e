/*
 * An ID and one string value, which start as 0 and empty.
 */
package com.solbebex.today2l;

//
// TTinyDlgRec
//
class TTinyDlgRec {
    int ID = 0;
    String sval = new String();
}
