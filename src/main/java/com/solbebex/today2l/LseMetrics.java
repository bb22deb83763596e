package com.solbebex.today2l;

import android.graphics.Rect;
import android.util.DisplayMetrics;

//-----------инфернируемые метрические данные для главного экрана----------
class LseMetrics {
   int bbtn_sz;  //кнопок на нижней панельке
   int ico_sz;  //размер изображения одной часто лежащей заметки
   int bfnt_sp;  //размер основного текста 1й строки (дата/время)
   int cap_sp, ant_sp;  //размер заголовка/анонса в виджете-одельной заметке
   Rect ico_mr;

   LseMetrics(){
      int context_type = AppMetrics.deviceType();

      // Type 1 and 2 devices get fixed sizes. Other devices pick only the bottom bar button size
      // by screen density.
      if(context_type == AppConf.DEV_TAB7 || context_type == AppConf.DEV_TAB10) {

         ico_sz = 96;
         ico_mr= new Rect(5,5,5,5);
         cap_sp= 20;
         ant_sp= 16;
         bbtn_sz = 32;
         bfnt_sp = 24;
      }
      else {
         bfnt_sp = 24;
         cap_sp= 20;  //размер заголовка в виджете-одельной заметке
         ant_sp= 16;  //размер аннотации в виджете-одельной заметке
         ico_sz= 80;  //размер изображения одной часто лежащей заметки
         // Same as the type 1 and 2 value. Only ico_sz differs between the branches.
         ico_mr= new Rect(5,5,5,5);

         DisplayMetrics metrics = AppContext.getContext().getResources().getDisplayMetrics();

         //тут для нижней панельки
         if (metrics.density > 2.99) bbtn_sz = 14;
         else if (metrics.density > 2.49) bbtn_sz = 16;
         else if (metrics.density > 1.99) bbtn_sz = 20;
         else bbtn_sz = 32;
      }

   }
}
