/*
 * Holds an ID, a title and a path, which start as 0 and empty strings.
 */
package com.solbebex.today2l;

class TBrDlgRec {
    int ID = 0;
    String title = new String();
    String path = new String();
}
