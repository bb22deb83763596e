/*
 * Drives a home-screen widget that redraws every placed instance when the clock or time zone
 * changes and when its own alarm fires. Each redraw colours the day label by weekday, applies two
 * font sizes from the widget settings, makes a tap open the splash activity and hides the progress
 * bar. It then arms an alarm for one second after the next midnight. A static field keeps the last
 * armed time, so repeated redraws on one day do not re-arm it.
 */
package com.solbebex.today2l;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;

public class OneAppWidget extends AppWidgetProvider {

   final static private String ACTION_SCHEDULED_UPDATE = "com.solbebex.today2l.SCHEDULED_UPDATE";

	private static long lastMillis;

	@Override
	public void onEnabled(Context ctx) {
		super.onEnabled(ctx);
	}
	
	@Override
	public void onDisabled(Context ctx) {
		super.onDisabled(ctx);
	}

@Override
public void onReceive(Context context, Intent intent) {
	// Only these three actions are handled here; every intent, these included, still goes to the
	// base class afterwards, which dispatches the standard widget broadcasts.
	switch (intent.getAction()) {
		case Intent.ACTION_TIME_CHANGED:
		case Intent.ACTION_TIMEZONE_CHANGED:
		case ACTION_SCHEDULED_UPDATE:
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(_getComponentName(context)));
			break;
	}
	
	super.onReceive(context, intent);
}

private static ComponentName _getComponentName(Context context) {
	return new ComponentName(context, OneAppWidget.class);
}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		for (int widgetId : appWidgetIds) {
			Intent intent = new Intent(context, SplashActivity.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			// уникальные данные, чтобы PendingIntent не совпадали между вызовами
			intent.setData(Uri.parse("tel:/"+(int) System.currentTimeMillis()));

			// Using the widget ID as request code gives each instance its own PendingIntent, and
			// FLAG_UPDATE_CURRENT replaces the extras of an existing one.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.one_app_widget);
			remoteViews.setInt(R.id.lblDay, "setBackgroundResource", dow_backColor());
			
			 int nD = oawid_set.getDayClkFntSz(); // размер шрифта времени и даты
			 int nDM = oawid_set.getDowMonFntSz(); // размер шрифта дня недели/месяца
			 remoteViews.setFloat(R.id.lblDay, "setTextSize", (float) nD);
			 remoteViews.setFloat(R.id.lblTime, "setTextSize", (float) nD);
			 remoteViews.setFloat(R.id.lblMon, "setTextSize", (float) nDM);
			 remoteViews.setFloat(R.id.lblDow, "setTextSize", (float) nDM);
			
			remoteViews.setOnClickPendingIntent(R.id.llayOneWidgetRoot, pendingIntent);
			
			remoteViews.setViewVisibility(R.id.pbarLoad, View.GONE);
			
			appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}
		
		_scheduleNextUpdate(context);
	}
  
	private int dow_backColor() {
		Calendar calendar = Calendar.getInstance();
		// Saturday, Friday and Sunday get their own colours; the default label shares the weekday
		// branch, so any other value also gives dark grey.
		switch(calendar.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SATURDAY:
				return R.color.indian_red;
			case Calendar.FRIDAY:
				return R.color.steel_blue;
			case Calendar.SUNDAY:
				return R.color.chocolate;
			default:
			case Calendar.TUESDAY:
			case Calendar.WEDNESDAY:
			case Calendar.THURSDAY:
			case Calendar.MONDAY:
				return R.color.darker_gray;
		}
	}
  
  private static void _scheduleNextUpdate(Context context) {
    AlarmManager alarmManager = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    // обновление в начале следующих суток
      Intent intent = new Intent(context, OneAppWidget.class).setAction(ACTION_SCHEDULED_UPDATE);
      // Request code 0 and an intent with a fixed action and target mean every call refers to the
      // same broadcast, so a new alarm replaces the previous one.
      PendingIntent intentUpdate = PendingIntent.getBroadcast(context, 0, intent, 0);

      // Example: called at 14:30, the calendar is moved to 00:00:01.000 today and then one day on,
      // giving 00:00:01 tomorrow.
      Calendar calendar = Calendar.getInstance();
      calendar.set(Calendar.HOUR_OF_DAY, 0);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 1);
      calendar.set(Calendar.MILLISECOND, 0);
      calendar.add(Calendar.DAY_OF_YEAR, 1);
      long updateTime = calendar.getTimeInMillis();
      // The time is held only in memory. Repeated updates on the same day do not re-arm the alarm
      // for the same midnight; an earlier midnight, after the clock or the time zone moved, does.
      if (updateTime != lastMillis) {
	      lastMillis = updateTime;
         // From API 19 plain set may be delivered inexactly, so setExact is used there.
         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), intentUpdate);
         else alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), intentUpdate);
      }
  }
   
}
