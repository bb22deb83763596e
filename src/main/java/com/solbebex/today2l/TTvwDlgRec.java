/*
 * Caption, body and tag strings that TvwDlg.newInstance copies into fragment arguments.
 */
package com.solbebex.today2l;

class TTvwDlgRec {
    String cap = new String();
    String ant = new String();
    String tag = new String();
}
