/*
 * Each item keeps its own list of child items, so items can nest; ID starts at -1 and the list
 * starts empty.
 */
package com.solbebex.today2l;

import java.util.ArrayList;

class TDmnuItem {
    int ID = -1;
    int ival = 0;
    int flg = 0;
    boolean disable = false;
    String caption = new String();
    String drawable = new String();
    String tag = new String();
    ArrayList<TDmnuItem> itemList = new ArrayList<TDmnuItem>();
}
