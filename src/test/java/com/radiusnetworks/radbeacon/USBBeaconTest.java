/*
 * Runs three simulated USB beacons of different types through the list and detail screens. Each
 * test builds the list with all three beacons, scans until the scan ends and taps a row. The v1
 * beacon opens the plain detail screen and the other two open the unified one. Edits and PIN
 * actions go through dialogs filled by Screens.answer, and the results are checked on the
 * simulated beacons' own state.
 */
package com.radiusnetworks.radbeacon;

import static com.radiusnetworks.radbeacon.Screens.answer;
import static com.radiusnetworks.radbeacon.Screens.image;
import static com.radiusnetworks.radbeacon.Screens.latestDialog;
import static com.radiusnetworks.radbeacon.Screens.message;
import static com.radiusnetworks.radbeacon.Screens.open;
import static com.radiusnetworks.radbeacon.Screens.text;
import static com.radiusnetworks.radbeacon.Screens.title;
import static com.radiusnetworks.radbeacon.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.radiusnetworks.radbeaconkit.RadBeacon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import simulated.SimulatedUSB;

@RunWith(RobolectricTestRunner.class)
public class USBBeaconTest {
    /**
     * JUnit makes a new test instance for each test, so every test starts with fresh simulated
     * beacons.
     */
    private final SimulatedUSB v1 = new SimulatedUSB("C0:FF:EE:00:00:04", RadBeacon.RadBeaconType.RADBEACON_V1);
    private final SimulatedUSB v32 = new SimulatedUSB("C0:FF:EE:00:00:05", RadBeacon.RadBeaconType.RADBEACON_V32);
    private final SimulatedUSB dotV11 = new SimulatedUSB("C0:FF:EE:00:00:06", RadBeacon.RadBeaconType.RADBEACON_DOT_V11);
    private RadBeaconListActivity list;

    /**
     * Opens the given beacon's screen and keeps the list in the field, so a test can open more
     * rows or pass results back to the list.
     */
    private Activity openBeacon(SimulatedUSB beacon) {
        list = Screens.list(v1, v32, dotV11);
        Screens.scan(list);
        return open(list, beacon.address);
    }

    @Test
    public void eachUSBBeaconOpensOnItsScreenWithItsValues() {
        Activity screen = openBeacon(v1);
        assertTrue(screen instanceof RadBeaconDetailActivity);
        assertEquals("RadBeacon USB", text(screen, R.id.beacon_model));
        assertEquals("1.0", text(screen, R.id.beacon_version));
        assertEquals("010203040500", text(screen, R.id.beacon_device_id));
        assertEquals("10", text(screen, R.id.beacon_major));
        assertEquals("-62", text(screen, R.id.beacon_power));
        assertEquals("10", text(screen, R.id.beacon_advertising_rate_value));
        assertEquals("2", text(screen, R.id.beacon_advertising_rate_min));
        assertEquals("20", text(screen, R.id.beacon_advertising_rate_max));
        assertEquals("-18", text(screen, R.id.beacon_transmit_power_value));

        // Opening another row from the same list pauses the screen now on top, through
        // Screens.resumed, before the next one starts.
        Activity v32Screen = open(list, v32.address);
        assertTrue(v32Screen instanceof UnifiedRadBeaconDetailActivity);
        assertEquals("3.2", text(v32Screen, R.id.beacon_version));
        assertEquals("4", text(v32Screen, R.id.beacon_advertising_rate_value));
        assertEquals("-18", text(v32Screen, R.id.beacon_transmit_power_value));
        assertEquals("https://example.com", text(v32Screen, R.id.beacon_eddystone_url));

        Activity dotScreen = open(list, dotV11.address);
        assertTrue(dotScreen instanceof UnifiedRadBeaconDetailActivity);
        assertEquals("RadBeacon Dot", text(dotScreen, R.id.beacon_model));
        assertEquals("-9", text(dotScreen, R.id.beacon_transmit_power_value));
        assertEquals(R.drawable.rad_dot, image(dotScreen));
    }

    @Test
    public void editsApplyWithThePinOnBothScreens() {
        Activity screen = openBeacon(v1);
        type(screen, R.id.beacon_minor, "-1");
        shadowOf(screen).clickMenuItem(R.id.menu_item_apply);
        // A minor of -1 is refused with no PIN dialog in between. The dialog text is the
        // out-of-range string followed by a newline.
        assertEquals(screen.getString(R.string.minor_value_out_of_range) + "\n", message(latestDialog()));
        type(screen, R.id.beacon_minor, "21");
        type(screen, R.id.beacon_major, "11");
        type(screen, R.id.beacon_name_editable, "Shelf");
        shadowOf(screen).clickMenuItem(R.id.menu_item_apply);
        // The text goes into the dialog's pin field. A wrong PIN gives the invalid-PIN message,
        // while the second PIN is accepted and the new major and name reach the beacon.
        answer("11111111");
        assertEquals(screen.getString(R.string.result_invalid_pin), message(latestDialog()));
        shadowOf(screen).clickMenuItem(R.id.menu_item_apply);
        answer("00000000");
        assertEquals(screen.getString(R.string.result_success), message(latestDialog()));
        assertEquals(11, v1.major());
        assertEquals("Shelf", v1.name);

        Activity unified = open(list, v32.address);
        type(unified, R.id.beacon_major, "12");
        type(unified, R.id.beacon_name_editable, "Door");
        shadowOf(unified).clickMenuItem(R.id.menu_item_apply);
        answer("00000000");
        assertEquals(screen.getString(R.string.result_success), message(latestDialog()));
        assertEquals(12, v32.major());
        // The unified screen was built on its own, so its result reaches the list only through
        // this direct call with request code 2. The list row then shows the new name, and
        // reopening the row reads the new major.
        list.onActivityResult(2, shadowOf(unified).getResultCode(), shadowOf(unified).getResultIntent());
        Screens.idle(1);
        assertTrue(Screens.texts(list).contains("Door"));
        assertEquals("12", text(open(list, v32.address), R.id.beacon_major));
    }

    @Test
    public void pinActionsRunAndTheUnifiedMenuFollowsTheSupportedActions() {
        Activity screen = openBeacon(dotV11);
        shadowOf(screen).clickMenuItem(R.id.menu_item_update_pin);
        // The texts go to the dialog's fields that are present, in the order of answer's id list.
        // The new PIN must end up as the beacon's PIN, and lock and DFU then need that PIN.
        answer("00000000", "44444444");
        assertEquals("44444444", dotV11.pin);
        shadowOf(screen).clickMenuItem(R.id.menu_item_lock);
        answer("44444444");
        assertTrue(dotV11.locked);
        shadowOf(screen).clickMenuItem(R.id.menu_item_dfu);
        answer("44444444");
        assertTrue(dotV11.inDFU);
        // A different major is written straight into the simulated settings, so the test can see
        // reset bring the major back to 10.
        dotV11.settings.put(com.radiusnetworks.radbeaconkit.RadBeaconUSBInterface.BEACON_MAJOR_UUID, new byte[]{0, 99});
        shadowOf(screen).clickMenuItem(R.id.menu_item_reset);
        answer("44444444");
        assertEquals(screen.getString(R.string.settings_reset), title(latestDialog()));
        assertEquals(10, dotV11.major());

        // A one-byte supported-actions value is set on the other beacon before its screen opens.
        // With it, the unified menu must keep Apply and hide Reset and Lock.
        v32.settings.put(com.radiusnetworks.radbeaconkit.RadBeaconUSBV32Interface.BEACON_SUPPORTED_ACTIONS_UUID, new byte[]{1});
        Activity unified = open(list, v32.address);
        RoboMenu menu = new RoboMenu(unified);
        unified.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_item_apply).isVisible());
        assertFalse(menu.findItem(R.id.menu_item_reset).isVisible());
        assertFalse(menu.findItem(R.id.menu_item_lock).isVisible());
    }
}
