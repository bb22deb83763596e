/*
 * Holds an ID, a title, two caption/body pairs and a tag, all starting empty.
 */
package com.solbebex.today2l;

class TNoteDlgRec {
    int ID = 0;
    String title = new String();
    String tcap  = new String();
    String tant  = new String();
    String cap   = new String();
    String ant   = new String();
    String tag   = new String();
}
