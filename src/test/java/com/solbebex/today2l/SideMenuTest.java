/*
 * Drives the side menu the way a user does, by tapping the toolbar's navigation icon. Captions are
 * read as one "a|b|" string. The Service group's expanded state must be remembered from one
 * opening of the menu to the next. Each entry must open its dialog or the settings activity, and a
 * disabled entry does nothing. Quick start appears only when a usable network is reported.
 */
package com.solbebex.today2l;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

/**
 * The toolbar's navigation icon opens the side menu; each entry opens its job.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

    /**
     * Each test launches its own main activity in start().
     */
    private MainActivity main;

    @Before
    public void start() {
        // Permissions are granted before launch, so the entries that touch storage are not blocked
        // by a permission request.
        Ui.grantStorage();
        main = Phone.launch();
    }

    @Test
    public void menuListsItsEntriesAndRemembersTheServiceGroup() {
        DmnuDlg menu = Ui.openSideMenu(main);
        // With Service collapsed, exactly six captions show, in this order.
        assertEquals("Pictures|List items|Settings|Service|About Today2L|Quick start|", Ui.captions(menu));
        Ui.pick(menu, "Service");
        // Picking Service expands it, inserting its two children right after it.
        assertEquals("Pictures|List items|Settings|Service|Backup data|Restore data|About Today2L|Quick start|",
                Ui.captions(menu));
        menu.dismiss();
        Ui.idle();

        menu = Ui.openSideMenu(main);
        // The reopened menu is a new dialog, yet Service is still expanded.
        assertTrue(Ui.captions(menu).contains("Service|Backup data|Restore data|"));
        Ui.pick(menu, "Service");
        menu.dismiss();
        Ui.idle();
        // Collapsing Service is remembered in the same way.
        assertFalse(Ui.captions(Ui.openSideMenu(main)).contains("Backup data"));
    }

    @Test
    public void entriesOpenPicturesListItemsSettingsAndAbout() {
        Ui.pick(Ui.openSideMenu(main), "Pictures");
        // Gives the dialog 200 ms to attach before it is looked up by its class name.
        Ui.wait(200);
        Ui.shown(main, GlrDlg.class).dismiss();
        Ui.idle();

        Ui.pick(Ui.openSideMenu(main), "List items");
        Ui.wait(200);
        Ui.shown(main, LseDlg.class).dismiss();
        Ui.idle();

        Ui.pick(Ui.openSideMenu(main), "Settings");
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PrefActivity.class.getName(), started.getComponent().getClassName());

        Ui.pick(Ui.openSideMenu(main), "About");
        // The About dialog is found under the tag "MainActivity", not under its class name.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("MainActivity") instanceof AbtDlg);
        ((AbtDlg) main.getSupportFragmentManager().findFragmentByTag("MainActivity")).dismiss();
        Ui.idle();

        DmnuDlg menu = Ui.openSideMenu(main);
        // Only the About entries are disabled, in the shared data of the menu that is already
        // open.
        for (TDmnuItem item : Dmnu.dmnuData) item.disable = item.caption.contains("About");
        Ui.pick(menu, "About");
        // Picking a disabled entry must not show the About dialog.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("MainActivity"));
    }

    @Test
    public void quickStartOnlyWithANetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no networks at all, the Quick start entry is hidden.
        shadowOf(cm).clearAllNetworks();
        assertFalse(Ui.captions(Ui.openSideMenu(main)).contains("Quick start"));
        Ui.shown(main, DmnuDlg.class).dismiss();
        Ui.idle();
        // A listed network that has gone by the time its info is asked for.
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(7), null);
        // A network whose info is null must also hide Quick start, and building the menu must not
        // fail on it.
        assertFalse(Ui.captions(Ui.openSideMenu(main)).contains("Quick start"));
    }
}
