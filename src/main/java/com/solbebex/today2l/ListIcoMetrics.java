/*
 * Picks one icon's size and the margins around it when constructed: tablets get 36 with margins
 * 8,6,12,6, while other devices choose by screen density, so density 3.0 gives 14, 2.0 gives 20
 * and 1.5 gives 32.
 */
package com.solbebex.today2l;

import android.graphics.Rect;
import android.util.DisplayMetrics;

//-----------инфернируемые метрические данные для 1го значка----------
class ListIcoMetrics {
   int ico_sz;  //размер единственного изображения
   Rect ico_mr;  //отступы вокруг него

   ListIcoMetrics(){
      int context_type = AppMetrics.deviceType();

      if(context_type == AppConf.DEV_TAB7 || context_type == AppConf.DEV_TAB10) {
         ico_sz = 36;
         ico_mr= new Rect(8,6,12,6);
      }
      else {
         DisplayMetrics metrics = AppContext.getContext().getResources().getDisplayMetrics();

         if (metrics.density > 2.99) ico_sz = 14;
         else if (metrics.density > 1.99) ico_sz = 20;
         else ico_sz = 32;
         ico_mr= new Rect(6,4,8,4);
      }
   }
}
