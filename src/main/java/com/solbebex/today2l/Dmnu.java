/*
 * Keeps TDmnuItem entries in one static list shared by all callers. init_dmnuData empties it,
 * dmnu_ready reports whether it has entries, and dmnu_hasChilds reports whether any entry has
 * items in its itemList.
 */
package com.solbebex.today2l;

import java.util.ArrayList;

class Dmnu {

    public static ArrayList<TDmnuItem> dmnuData=new ArrayList<TDmnuItem>();

    public static boolean dmnu_ready() {
        return (dmnuData != null) && (dmnuData.size()>0);
    }

    public static boolean init_dmnuData() {
        if (dmnuData==null) dmnuData=new ArrayList<TDmnuItem>();
        else {
            // Entries are removed from the end. Before each removal, that entry's itemList is cut
            // back to its first element, which stays in place.
            while(dmnuData.size()>0){
                TDmnuItem ddi=dmnuData.get(dmnuData.size()-1);
                if(ddi.itemList!=null){
                    while(ddi.itemList.size()>1){
                        ddi.itemList.remove(ddi.itemList.size()-1);
                    }
                }
                dmnuData.remove(dmnuData.size()-1);
            }
        }

        // After clearing, the list is non-null and empty, so this returns true.
        return (dmnuData != null) && (dmnuData.size() == 0);
    }

    public static boolean dmnu_hasChilds() {
        boolean result = false;
        if ((dmnuData != null) && (dmnuData.size()>0)) {
            for (int i = 0; i < dmnuData.size(); i++) {
                TDmnuItem di = dmnuData.get(i);
                // Stops at the first entry with a non-empty itemList; an empty dmnuData gives
                // false.
                result = di.itemList.size()>0;
                if(result) break;
            }
        }
        return result;
    }

}
