package com.solbebex.today2l;

//-----------инфернируемые метрические данные для всплывающего сообщения----------
class MsgMetrics {
	int ticon_sz;  //размер заглавного изображения
	int body_sp;  //размер текста
	
	MsgMetrics(){
		int context_type = AppMetrics.deviceType();

		// The title icon size is the same on every device. Body text is 18 on types 1 and 2 and 17
		// elsewhere.
		if(context_type == AppConf.DEV_TAB7 || context_type == AppConf.DEV_TAB10) {
			ticon_sz = 24;
			body_sp = 18;
		}
		else {
			ticon_sz = 24;
			body_sp = 17;
		}
	}
}
