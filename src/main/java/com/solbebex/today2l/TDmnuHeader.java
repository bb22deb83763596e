/*
 * Groups header strings, icon bytes, gravity and dialog settings, and a nested profile;
 * behindPercent starts at -1 and ico as an empty array.
 */
package com.solbebex.today2l;

class TDmnuHeader {
    String title = new String();
    String drawable = new String();
    String backclr = new String();
    String sid = new String();
    String htag = new String();
    byte[] ico = new String().getBytes();
    int gravityType = AppConf.MENU_GRAVITY_DEF;
    int dialogProps = 0;
    int behindPercent = -1;
    TDmnuProfile profile = new TDmnuProfile();
}
