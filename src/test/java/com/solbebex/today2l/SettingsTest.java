/*
 * Walks the settings round trip. The side menu starts PrefActivity for a result. The test builds
 * that activity from the captured intent, checks that each summary shows the value the app is
 * using, and changes four preferences. After the result comes back, the main screen and the
 * existing widget must show the new values. The main screen is expected to refresh even though the
 * result is RESULT_CANCELED.
 */
package com.solbebex.today2l;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Side menu -> Settings; the changed values show on the main screen and the widget on return.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Converts sp to pixels with the app's display metrics, since getTextSize() reports pixels.
     */
    private static float sp(int sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void changedSettingsShowOnTheMainScreenAndTheWidgetOnReturn() {
        // The widget exists before the change, so the test checks an update to it rather than a
        // first draw.
        int widget = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .createWidget(OneAppWidget.class, R.layout.one_app_widget);
        MainActivity main = Phone.launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.llayCal).getVisibility());

        // These keys run parallel to inUse below: index i of one matches index i of the other.
        String[] keys = {"pref_key_main_day_clk_fnt_sz", "pref_key_main_dow_mon_fnt_sz", "pref_cards_width_sz",
                "pref_cards_max_lines", "pref_dmnu_fnt_sz", "pref_cam_method", "pref_widget_day_clk_fnt_sz",
                "pref_widget_dow_mon_fnt_sz"};
        int[] inUse = {main_set.getDayClkFntSz(), main_set.getDowMonFntSz(), main_set.getCardWidthDp(),
                main_set.getCardMaxLines(), main_set.getDmnuFntSz(), main_set.getCamMethod(),
                oawid_set.getDayClkFntSz(), oawid_set.getDowMonFntSz()};

        Ui.pick(Ui.openSideMenu(main), "Settings");
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        // The settings screen must be started with request code 1140.
        assertEquals(1140, open.requestCode);
        // The shadow only records the started intent, so the activity is built here from that same
        // intent.
        PreferenceActivity settings = Robolectric.buildActivity(PrefActivity.class, open.intent).setup().get();
        // Each summary must equal the getter's current value written as a decimal string.
        for (int i = 0; i < keys.length; i++)
            assertEquals(keys[i], Integer.toString(inUse[i]), settings.findPreference(keys[i]).getSummary().toString());
        ((CheckBoxPreference) settings.findPreference("pref_key_main_clock_show")).setChecked(false);
        ((ListPreference) settings.findPreference("pref_key_main_day_clk_fnt_sz")).setValue("56");
        ((ListPreference) settings.findPreference("pref_widget_day_clk_fnt_sz")).setValue("36");
        ((ListPreference) settings.findPreference("pref_cards_width_sz")).setValue("200");
        settings.finish();
        // Hands back the same request with RESULT_CANCELED; the changes must still show
        // afterwards.
        shadowOf(main).receiveResult(open.intent, Activity.RESULT_CANCELED, null);
        Ui.idle();

        assertEquals(View.GONE, main.findViewById(R.id.llayCal).getVisibility());
        // The 0.5 px tolerance absorbs float rounding in the sp-to-pixel conversion.
        assertEquals(sp(56), ((TextView) main.findViewById(R.id.lblDay)).getTextSize(), 0.5f);
        assertEquals(200, main_set.getCardWidthDp());
        // The widget view is fetched after the return, so it reflects the redraw.
        View shown = shadowOf(AppWidgetManager.getInstance(main)).getViewFor(widget);
        assertEquals(sp(36), ((TextView) shown.findViewById(R.id.lblTime)).getTextSize(), 0.5f);
    }
}
