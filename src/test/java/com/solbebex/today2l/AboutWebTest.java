/*
 * Drives the About dialog and the in-app browser (WebDlg) from the side menu under Robolectric,
 * checking the last URL each WebView was asked to load. The helpers find views inside the shown
 * WebDlg, read its main WebView's last loaded URL and pick entries from the popup behind its left
 * bar button, so the web field must hold the shown dialog before any of them is called. The second
 * test is one long sequence in which later steps rely on state left by earlier ones: the stored
 * last URL, the home page and the bookmark set.
 */
package com.solbebex.today2l;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashSet;
import java.util.Set;

/**
 * About and its link; the in-app browser opened by Quick start, with its URL bar,
 * page buttons, home page, bookmarks, loading overlay and settings. Robolectric's WebView records
 * the URLs it is asked to load and fetches nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutWebTest {

    private MainActivity main;
    private WebDlg web;

    /**
     * Looks inside the browser dialog's own layout, so this fails until web is assigned.
     */
    private View view(int id) {
        return web.getView().findViewById(id);
    }

    /**
     * Reads the shadow's record of the main page view (wvw); it is null when nothing was loaded,
     * as the overlay check below relies on.
     */
    private String loaded() {
        return shadowOf((WebView) view(R.id.wvw)).getLastLoadedUrl();
    }

    /**
     * Opens the left button's popup and picks the entry with this text; the idle step lets the
     * popup appear before it is searched.
     */
    private void menu(String entry) {
        view(R.id.btnLeft).performClick();
        Ui.idle();
        Ui.popupPick(entry);
    }

    @Test
    public void aboutShowsTheAppAndItsLinkOpensTheSite() {
        main = Phone.launch();
        Ui.pick(Ui.openSideMenu(main), "About");
        // The About dialog is found under the tag "MainActivity", the tag it is shown with.
        AbtDlg about = (AbtDlg) main.getSupportFragmentManager().findFragmentByTag("MainActivity");
        assertEquals("Today2L", ((TextView) about.getView().findViewById(R.id.lblAppName)).getText().toString());
        assertTrue(((TextView) about.getView().findViewById(R.id.lblAppVer)).getText().toString().startsWith("Version "));
        // Tapping the logo must open the app's own browser on AppConf.URL_J2LR.
        about.getView().findViewById(R.id.ivwJ2L).performClick();
        Ui.idle();
        web = Ui.shown(main, WebDlg.class);
        assertEquals(AppConf.URL_J2LR, loaded());
    }

    @Test
    public void quickStartOpensTheBrowserWhoseBarsMenuAndSettingsWork() {
        main = Phone.launch();
        Ui.pick(Ui.openSideMenu(main), "Quick start");
        web = Ui.shown(main, WebDlg.class);
        // Quick start loads the apps base URL followed by the English mobile quick-start page.
        assertEquals(AppConf.apps_url() + "en/t2l_qstart_mb.php", loaded());
        WebView wvw = (WebView) view(R.id.wvw);

        // Runs the page-load callbacks once, so the dialog's client sees the first page finish
        // before the loading-overlay checks start.
        shadowOf(wvw).performSuccessfulPageLoadClientCallbacks();
        // With the loading cursor off, loading a URL never touches the overlay view wvwl, whose
        // last URL stays null, yet the URL is still saved as lastUrlStr.
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putBoolean("pref_key_web_page_load_cursor", false).commit();
        web.load_url("http://first.example/");
        Ui.idle();
        assertEquals(null, shadowOf((WebView) view(R.id.wvwl)).getLastLoadedUrl());
        assertEquals("http://first.example/", AppPrefs.app_loadPrefStr("WebDlg", "lastUrlStr"));
        // With the cursor on, the overlay loads the bundled spinner page; after the idle step it
        // is GONE again.
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putBoolean("pref_key_web_page_load_cursor", true).commit();
        web.load_url("http://second.example/");
        Ui.idle();
        assertEquals("file:///android_asset/loading_spinner.html", shadowOf((WebView) view(R.id.wvwl)).getLastLoadedUrl());
        assertEquals(View.GONE, view(R.id.wvwl).getVisibility());

        view(R.id.btnRight).performClick();
        assertEquals(View.VISIBLE, view(R.id.llayGo).getVisibility());
        EditText url = (EditText) view(R.id.edUrl);
        url.setText("example.org");
        view(R.id.btnHttps).performClick();
        view(R.id.btnWww).performClick();
        assertEquals("https://www.example.org", url.getText().toString());
        view(R.id.btnHttp).performClick();
        assertEquals("http://www.example.org", url.getText().toString());
        view(R.id.btnErase).performClick();
        assertEquals("", url.getText().toString());
        url.setText("docs.example/a");
        view(R.id.btnGo).performClick();
        assertEquals("http://docs.example/a", loaded());
        assertEquals(View.GONE, view(R.id.llayGo).getVisibility());

        // Back reaches the WebView only when it reports it can go back: no goBack call at first,
        // one after setCanGoBack(true). Forward is compared with canGoForward read before the tap,
        // so either answer passes.
        view(R.id.btnPgBk).performClick();
        assertEquals(0, shadowOf(wvw).getGoBackInvocations());
        shadowOf(wvw).setCanGoBack(true);
        view(R.id.btnPgBk).performClick();
        assertEquals(1, shadowOf(wvw).getGoBackInvocations());
        int forward = wvw.canGoForward() ? 1 : 0;
        view(R.id.btnPgFw).performClick();
        assertEquals(forward, shadowOf(wvw).getGoForwardInvocations());
        view(R.id.btnRefresh).performClick();
        assertEquals(1, shadowOf(wvw).getReloadInvocations());

        Ui.idle();
        // "Mark as" stores the current page as the home page, after a "|" in homeUrlStr, and the
        // bookmark list button then shows.
        String page = wvw.getUrl();
        menu("Mark as");
        assertTrue(AppPrefs.app_loadPrefStr("WebDlg", "homeUrlStr").endsWith("|" + page));
        assertEquals(View.VISIBLE, view(R.id.btnBookmarkLst).getVisibility());
        menu("Add bookmark");
        web.load_url("http://other.example/");
        view(R.id.btnBookmarkLst).performClick();
        Ui.idle();
        // After "Add bookmark" and loading another page, the bookmark list popup holds two
        // entries, and picking the page's entry loads it again.
        assertEquals(2, Ui.popupMenu().getAdapter().getCount());
        Ui.popupPick(page);
        assertEquals(page, loaded());
        // The same page saved once more under a title it had before.
        Set<String> saved = new HashSet<>(AppPrefs.app_loadPrefSetStr("WebDlg", "WebDlg_bookmarkSet"));
        // Bookmarks are kept as Base64 of the UTF-8 title, "|", then the URL; adding this gives
        // one URL two records when "Delete bookmark" runs.
        saved.add(AppMisc.utf8_toBase64("Docs") + "|" + page);
        AppPrefs.app_savePrefSetStr("WebDlg", "WebDlg_bookmarkSet", saved);
        menu("Delete bookmark");
        // Unmark empties homeUrlStr and hides the bookmark list button.
        menu("Unmark");
        assertEquals("", AppPrefs.app_loadPrefStr("WebDlg", "homeUrlStr"));
        assertEquals(View.GONE, view(R.id.btnBookmarkLst).getVisibility());

        menu("Settings");
        // Settings starts PrefWebActivity for a result; building it from the recorded intent
        // checks that its frame shows the start page id as the summary and offers the loading
        // cursor switch.
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        String startPage = Integer.toString(web_set.startPageID());
        PrefWebActivity settings = Robolectric.buildActivity(PrefWebActivity.class, open.intent).setup().get();
        PrefWebFrame frame = (PrefWebFrame) settings.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(startPage, frame.findPreference("pref_key_web_start_page").getSummary().toString());
        assertTrue(frame.findPreference("pref_key_web_page_load_cursor") != null);
    }
}
