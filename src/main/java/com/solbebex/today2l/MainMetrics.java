/*
 * Fills the main screen's size fields once, in the constructor, and callers then read them
 * directly. Tablets are recognised by device type and get fixed values, the 7-inch and 10-inch
 * kinds differing only in bar button size. Every other device falls into one of four
 * screen-density bands, where a denser screen never gets larger numbers. Padding and margin
 * rectangles are the same in both branches.
 */
package com.solbebex.today2l;

import android.graphics.Rect;
import android.util.DisplayMetrics;

//-----------инфернируемые метрические данные для главного экрана----------
class MainMetrics {
   int lvw_bar_btn_sz;  //размер кнопок главного экрана (панель иконок)
   int lvw_bar_lbl_sp;  //размер текста панели заголовка
   Rect lvw_bar_pd;     //паддинг, задающий расстояние между кнопками на панели

   int important_sz;  //размер основного текста в списков
   int mtc_sec_fnt_sp; //размер заголовков секций
   Rect mtc_sec_txt_pd;
   Rect mtc_sec_btn_mr;
   int mtc_sec_height_dp;
   int mtc_sec_btn_dp;

   MainMetrics(){
      DisplayMetrics metrics = null;
      int context_type = AppMetrics.deviceType();

      // The outer test already limits the switch to these two types, so every tablet path sets
      // both bar fields.
      if(context_type == AppConf.DEV_TAB7 || context_type == AppConf.DEV_TAB10) {
         switch (context_type) {
            case AppConf.DEV_TAB7: {
               lvw_bar_btn_sz = 32;
               lvw_bar_lbl_sp = 12;
               break;
            }
            case AppConf.DEV_TAB10: {
               lvw_bar_btn_sz = 36;
               lvw_bar_lbl_sp = 12;
               break;
            }
         }
         lvw_bar_pd = new Rect(15, 5, 15, 1);

         important_sz= 48;
         mtc_sec_fnt_sp = 18;
         mtc_sec_txt_pd= new Rect(8, 0, 8, 4);
         mtc_sec_height_dp = 48;
         mtc_sec_btn_dp= 32;
         mtc_sec_btn_mr= new Rect(10, 0, 10, 0);
      }

      else {
         // Display metrics are read only on this branch; tablets never consult density.
         metrics = AppContext.getContext().getResources().getDisplayMetrics();

         lvw_bar_pd = new Rect(15, 5, 15, 1);
         mtc_sec_fnt_sp = 17;
         mtc_sec_txt_pd= new Rect(8, 0, 8, 4);
         mtc_sec_btn_mr= new Rect(10, 0, 10, 0);

         // Thresholds sit just under whole and half values, so density 3.0 lands in the first band
         // and 2.5 in the second; 2.0 gives buttons 20, text 24, height 36, while 1.5 falls
         // through to 36, 32, 44.
         if (metrics.density > 2.99) {
            lvw_bar_btn_sz = 14;
            lvw_bar_lbl_sp = 10;
            important_sz= 16;
            mtc_sec_height_dp = 36;
            mtc_sec_btn_dp= 20;
         } else if (metrics.density > 2.49) {
            lvw_bar_btn_sz = 18;
            lvw_bar_lbl_sp = 10;
            important_sz= 18;
            mtc_sec_height_dp = 36;
            mtc_sec_btn_dp= 20;
         } else if (metrics.density > 1.99) {
            lvw_bar_btn_sz = 20;
            lvw_bar_lbl_sp = 10;
            important_sz= 24;
            mtc_sec_height_dp = 36;
            mtc_sec_btn_dp= 20;
         } else {
            lvw_bar_btn_sz = 36;
            lvw_bar_lbl_sp = 10;
            important_sz= 32;
            mtc_sec_height_dp = 44;
            mtc_sec_btn_dp= 32;
         }
      }
   }
}
