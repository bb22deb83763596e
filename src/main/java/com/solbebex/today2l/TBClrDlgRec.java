/*
 * Holds an int value, a title and a tag, which start as 0 and empty strings.
 */
package com.solbebex.today2l;

class TBClrDlgRec {
    int ival = 0;
    String title = new String();
    String tag = new String();
}
