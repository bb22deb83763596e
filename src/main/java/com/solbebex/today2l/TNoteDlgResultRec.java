/*
 * Unlike cap and tag, ant starts as null, not empty.
 */
package com.solbebex.today2l;

class TNoteDlgResultRec {
    int ID = 0;
    String tag = new String();
    String cap = new String();
    String ant;
}
