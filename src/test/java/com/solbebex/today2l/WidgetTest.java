/*
 * Checks the home-screen widget and its generated binding. The first test sets a default time zone
 * that puts the local clock one minute past midnight, then creates the widget. It checks the
 * widget's sizes, weekday colour, tap intent and midnight alarm, changes the zone and sizes, and
 * expects a redraw and a re-armed alarm. The second test checks that OneAppWidgetBinding inflates
 * the expected view tree and rejects views that lack the layout's tag. The original default zone
 * is restored after each test.
 */
package com.solbebex.today2l;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbebex.today2l.databinding.OneAppWidgetBinding;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The home-screen widget, and its layout binding through DataBinderMapperImpl.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {

    /**
     * The application context used for preferences, system services and broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static float sp(int sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
    }

    /**
     * Captured when the test instance is created, before any test changes the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // Restores the default zone, since it is process-wide and would otherwise carry over into
        // later tests.
        TimeZone.setDefault(zone);
    }

    @Test
    public void widgetDrawsTheDateOpensTheAppRedrawsOnTimeChangesAndArmsMidnight() throws Exception {
        // A new process: no midnight alarm armed yet. The clock reads a minute past midnight.
        ReflectionHelpers.setStaticField(OneAppWidget.class, "lastMillis", 0L);
        // Negates the UTC time of day and adds one minute, so local time becomes 00:01; at 10:30
        // UTC the offset is -10:29 hours.
        int offset = (int) -(System.currentTimeMillis() % (24 * 3600 * 1000L)) + 60 * 1000;
        TimeZone.setDefault(new SimpleTimeZone(offset, "before"));
        // Stored before the widget is created, so the first draw already uses size 18.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_widget_dow_mon_fnt_sz", "18").commit();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(OneAppWidget.class, R.layout.one_app_widget);
        View widget = shadowOf(manager).getViewFor(id);

        // No day-clock size is stored, so the day label uses 48 sp.
        assertEquals(sp(48), ((TextView) widget.findViewById(R.id.lblDay)).getTextSize(), 0.5f);
        assertEquals(sp(18), ((TextView) widget.findViewById(R.id.lblDow)).getTextSize(), 0.5f);
        // The loading bar must be hidden once the widget has drawn.
        assertEquals(View.GONE, widget.findViewById(R.id.pbarLoad).getVisibility());
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Saturday, Friday and Sunday each have their own colour; every other day uses
        // darker_gray.
        String colour = day == Calendar.SATURDAY ? "indian_red" : day == Calendar.FRIDAY ? "steel_blue"
                : day == Calendar.SUNDAY ? "chocolate" : "darker_gray";
        assertEquals(AppColor.getColorFromRes(colour),
                ((ColorDrawable) widget.findViewById(R.id.lblDay).getBackground()).getColor());

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The midnight alarm must be armed by the first draw itself.
        ShadowAlarmManager.ScheduledAlarm midnight = shadowOf(alarms).getNextScheduledAlarm();
        long now = System.currentTimeMillis();
        assertTrue(midnight.triggerAtTime > now && midnight.triggerAtTime <= now + 24 * 3600 * 1000L);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(midnight.triggerAtTime);
        // The alarm fires at one second past local midnight, within the next 24 hours.
        assertEquals("0:0:1", at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE) + ":" + at.get(Calendar.SECOND));

        widget.findViewById(R.id.llayOneWidgetRoot).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        // The tap intent carries the widget id; the -1 default makes a missing extra fail the
        // check.
        assertEquals(id, opened.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_widget_day_clk_fnt_sz", "64")
                .putString("pref_widget_dow_mon_fnt_sz", "32").commit();
        // The zone moves an hour east: its midnight comes an hour before the armed one.
        TimeZone.setDefault(new SimpleTimeZone(offset + 3600 * 1000, "east"));
        // An explicit broadcast to OneAppWidget, delivered when the looper runs below.
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).setClass(app, OneAppWidget.class));
        Ui.idle();
        // The re-armed alarm is exactly one hour earlier than the first one.
        assertEquals(midnight.triggerAtTime - 3600 * 1000L, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        // The view is fetched again because the redraw replaces it.
        widget = shadowOf(manager).getViewFor(id);
        assertEquals(sp(64), ((TextView) widget.findViewById(R.id.lblTime)).getTextSize(), 0.5f);
        // Unspecified measure specs give the widget's natural height.
        widget.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        XmlResourceParser xml = app.getResources().getXml(R.xml.one_app_widget_info);
        while (xml.next() != XmlResourceParser.START_TAG) ;
        TypedArray info = app.getResources().obtainAttributes(Xml.asAttributeSet(xml), new int[] {android.R.attr.minHeight});
        // The default of 0 makes a missing minHeight fail, since a natural height of 0 is not
        // expected.
        assertTrue(widget.getMeasuredHeight() <= info.getDimensionPixelSize(0, 0));
    }

    @Test
    public void bindingInflatesTheWidgetLayoutAndRefusesOtherViews() {
        OneAppWidgetBinding binding = OneAppWidgetBinding.inflate(LayoutInflater.from(app));
        assertEquals(R.id.lblDay, binding.lblDay.getId());
        assertEquals(R.id.lblMon, binding.lblMon.getId());
        assertEquals(R.id.lblTime, binding.lblTime.getId());
        assertEquals(R.id.lblDow, binding.lblDow.getId());
        assertEquals(R.id.llayCalDay, binding.llayCalDay.getId());
        assertEquals(R.id.llayCalTime, binding.llayCalTime.getId());
        assertEquals(R.id.pbarLoad, binding.pbarLoad.getId());
        // The day label must sit inside llayCalDay, and llayCalTime directly under the root.
        assertSame(binding.llayCalDay, binding.lblDay.getParent());
        assertSame(binding.llayOneWidgetRoot, binding.llayCalTime.getParent());

        try {
            // A view with no tag cannot be bound; the error must mention the tag.
            OneAppWidgetBinding.bind(new LinearLayout(app));
            fail("a view without the layout's tag was bound");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("tag"));
        }
        View other = new LinearLayout(app);
        // The tag of a different layout must be rejected with an IllegalArgumentException that
        // names one_app_widget.
        other.setTag("layout/other_0");
        try {
            OneAppWidgetBinding.bind(other);
            fail("a view of another layout was bound");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("one_app_widget"));
        }
    }
}
