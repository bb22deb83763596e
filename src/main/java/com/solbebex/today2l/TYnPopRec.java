package com.solbebex.today2l;

class TYnPopRec {
    int ival = 0;
    int ID = 0;
    int btn = -1;
    String title = new String();
    String msg = new String();
    String tag = new String();
    String icon = new String();
    String sval = new String();
    int scheme = AppConf.POP_CLR_SH_DEF;

    TYnPopRec() {
        // The default constructor replaces the field's initial -1 with POP_BTN_NO.
        btn = AppConf.POP_BTN_NO;
    }
}
