/*
 * Result record carrying an ID, purpose, action, value and tag.
 */
package com.solbebex.today2l;

//
// TFmanResultRec
//
class TFmanResultRec {
    int ID = 0;
    int purpose = 0;
    int action = 0;
    String val = new String();
    String tag = new String();
}
