/*
 * Holds a flag, an ID and four strings, which start as zero and empty strings.
 */
package com.solbebex.today2l;

class TEdDlgRec {
    int flg = 0;
    int ID = 0;
    String title = new String();
    String msg = new String();
    String tag = new String();
    String val = new String();
}
