/*
 * Checks how the list screen starts and what its Help and Shop menu items do, under Robolectric.
 * The first test builds the list screen without granting any permissions, so the rationale dialogs
 * appear. It answers them with a refusal on one screen and with grants on a second, and reads the
 * outcome from the shown dialogs and the last permission request. The second test follows each web
 * menu item's intent into the web screen, then opens Help through Screens and recreates that
 * screen from its saved state.
 */
package com.radiusnetworks.radbeacon;

import static com.radiusnetworks.radbeacon.Screens.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Menu;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import simulated.Start;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startAsksForPermissionsAndLimitsFunctionalityOnlyWhenBluetoothIsRefused() {
        // Built directly rather than through Screens.list, so no permissions are granted
        // beforehand and the prompts have to show.
        RadBeaconListActivity activity = Robolectric.buildActivity(RadBeaconListActivity.class).setup().get();

        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // The menu's titles in order, joined with single spaces by the titles helper below.
        assertEquals("Scan Keys Help Shop", titles(menu));

        // Both rationale dialogs are up, location first; each leads to its request when closed.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(activity.getString(R.string.fine_location_permission_title), title(ShadowDialog.getShownDialogs().get(0)));
        assertEquals(activity.getString(R.string.permission_rationale_bluetooth_title), title(ShadowDialog.getShownDialogs().get(1)));
        // After the refusal, the last request must be exactly the two Bluetooth permissions, in
        // this order, and a limited-functionality alert must still be showing. It is dismissed so
        // that it does not fail the check that follows.
        Start.answerAtPrompts(activity, PackageManager.PERMISSION_DENIED);
        assertEquals(Arrays.asList(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        AlertDialog limited = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permission_functionality_limited), title(limited));
        assertTrue(limited.isShowing());
        limited.dismiss();

        activity = Robolectric.buildActivity(RadBeaconListActivity.class).setup().get();
        Start.grantAtPrompts(activity);
        // This loop covers every dialog shown during the test, including those of the first
        // screen. The dialog's title is the failure message, so a failure names the dialog still
        // open.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(title(dialog), dialog.isShowing());
        }
    }

    @Test
    public void helpAndShopOpenTheirPagesInTheWebScreen() {
        RadBeaconListActivity activity = Robolectric.buildActivity(RadBeaconListActivity.class).setup().get();
        for (int item : new int[]{R.id.menu_item_help, R.id.menu_item_shop}) {
            shadowOf(activity).clickMenuItem(item);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // The web screen is built from the very intent the menu started, so its title and its
            // loaded page come from that intent.
            WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
            WebView webView = web.findViewById(R.id.web_view);
            assertNotNull(shadowOf(webView).getLastLoadedUrl());
            assertEquals(activity.getString(item == R.id.menu_item_help ? R.string.help : R.string.shop), web.getTitle().toString());
            assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("http"));
        }

        // Going through Screens here makes the web screen the tracked top screen, which recreate
        // needs. The loaded address must survive the parcel round trip of the saved state.
        RadBeaconListActivity list = Screens.list();
        shadowOf(list).clickMenuItem(R.id.menu_item_help);
        Screens.launch(shadowOf(list).getNextStartedActivity());
        WebActivity web = Screens.recreate();
        assertEquals("https://support.beaconvendor.example/hc/en-us/categories/help",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    private static String titles(Menu menu) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            titles.append(i == 0 ? "" : " ").append(menu.getItem(i).getTitle());
        }
        return titles.toString();
    }
}
