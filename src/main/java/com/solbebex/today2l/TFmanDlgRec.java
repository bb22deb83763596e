/*
 * Request record whose purpose and action start at FmanDlg's common constants; the other fields
 * start as zero or empty strings.
 */
package com.solbebex.today2l;

//
// TFmanDlgRec
//
class TFmanDlgRec {
    int flags = 0;
    int ID = 0;
    int purpose = FmanDlg.PURPOSE_COMMON;
    int action = FmanDlg.ACTION_COMMON;
    String title = new String();
    String val = new String();
    String ext = new String();
    String hint = new String();
    String tag = new String();
}
