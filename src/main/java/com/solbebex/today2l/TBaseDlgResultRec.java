/*
 * Holds a result ID, an int value, a string value and a tag, which start as zero and empty
 * strings.
 */
package com.solbebex.today2l;

class TBaseDlgResultRec {
    int ival = 0;
    int ID = 0;
    String tag = new String();
    String sval = new String();
}
