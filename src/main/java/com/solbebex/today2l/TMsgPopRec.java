/*
 * Title, message and two icon strings, with a colour scheme that defaults to
 * AppConf.POP_CLR_SH_DEF.
 */
package com.solbebex.today2l;

//
// TMsgPop
//
class TMsgPopRec {
    String title = new String();
    String ticon = new String();
    String msg = new String();
    String icon = new String();
    int scheme = AppConf.POP_CLR_SH_DEF;
}
