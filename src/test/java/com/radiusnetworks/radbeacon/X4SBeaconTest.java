/*
 * Exercises one simulated X4S beacon through the list and the unified detail screen. Each test
 * builds the list with the beacon in range, scans and opens its row. It then checks what the
 * screen shows, how its switches and helper buttons behave, and what applying, PIN actions and
 * recreation do to the simulated beacon. Changes are confirmed on the simulated beacon's fields.
 * The list is updated by passing the detail screen's result back to it by hand.
 */
package com.radiusnetworks.radbeacon;

import static com.radiusnetworks.radbeacon.Screens.answer;
import static com.radiusnetworks.radbeacon.Screens.idle;
import static com.radiusnetworks.radbeacon.Screens.image;
import static com.radiusnetworks.radbeacon.Screens.latestDialog;
import static com.radiusnetworks.radbeacon.Screens.message;
import static com.radiusnetworks.radbeacon.Screens.open;
import static com.radiusnetworks.radbeacon.Screens.text;
import static com.radiusnetworks.radbeacon.Screens.title;
import static com.radiusnetworks.radbeacon.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import simulated.SimulatedX4S;

@RunWith(RobolectricTestRunner.class)
public class X4SBeaconTest {
    private static final String ADDRESS = "C0:FF:EE:00:00:01";
    private final SimulatedX4S beacon = new SimulatedX4S(ADDRESS);

    private RadBeaconListActivity list;

    /**
     * Shared start for most tests. The cast holds because an X4S row opens the unified screen, as
     * the first test asserts.
     */
    private UnifiedRadBeaconDetailActivity openBeacon() {
        list = Screens.list(beacon);
        Screens.scan(list);
        return (UnifiedRadBeaconDetailActivity) open(list, ADDRESS);
    }

    @Test
    public void openingARowReadsTheBeaconIntoTheUnifiedScreen() {
        list = Screens.list(beacon);
        Screens.scan(list);
        android.widget.ListView listView = Screens.listView(list);
        int row = Screens.row(list, ADDRESS);
        // The row is tapped by hand rather than through Screens.open, so the connecting dialog can
        // be caught before the looper runs. One second later that dialog must be gone, and the
        // intent started for a result is launched.
        listView.performItemClick(listView.getAdapter().getView(row, null, listView), row, row);
        ProgressDialog connecting = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.connecting), title(connecting));
        idle(1);
        assertFalse(connecting.isShowing());
        Activity screen = Screens.launch(shadowOf(list).getNextStartedActivityForResult().intent);

        assertTrue(screen instanceof UnifiedRadBeaconDetailActivity);
        assertEquals("RadBeacon X4S", text(screen, R.id.beacon_name));
        assertEquals("RadBeacon X4S", text(screen, R.id.beacon_model));
        assertEquals("2.3", text(screen, R.id.beacon_version));
        assertEquals("0A0B0C0D0E0F", text(screen, R.id.beacon_device_id));
        assertEquals("87%", text(screen, R.id.beacon_battery_level));
        // The screen shows the simulated beacon's values. The iBeacon and AltBeacon switches start
        // on and Eddystone-URL starts off.
        assertEquals(SimulatedX4S.DEFAULT_UUID.toString(), text(screen, R.id.beacon_uuid));
        assertEquals("1", text(screen, R.id.beacon_major));
        assertEquals("-59", text(screen, R.id.beacon_power));
        assertEquals("-9", text(screen, R.id.beacon_transmit_power_value));
        assertEquals("5", text(screen, R.id.beacon_advertising_rate_value));
        assertTrue(((Switch) screen.findViewById(R.id.beacon_ibeacon_switch)).isChecked());
        assertTrue(((Switch) screen.findViewById(R.id.beacon_altbeacon_switch)).isChecked());
        assertFalse(((Switch) screen.findViewById(R.id.beacon_eddystone_url_switch)).isChecked());
        assertEquals(R.drawable.rad_usb, image(screen));
    }

    @Test
    public void anUnreachableBeaconGivesTheConnectionFailedAlert() {
        list = Screens.list(beacon);
        Screens.scan(list);
        // The beacon is taken out of range after the scan, so its row is still listed. open
        // returns null because no screen starts within its one second. After 20 more seconds of
        // looper time, the connection-failed alert must be showing.
        beacon.inRange = false;
        assertNull(open(list, ADDRESS));
        idle(20);
        assertEquals(list.getString(R.string.beacon_connection_failed), title(latestDialog()));
    }

    @Test
    public void typeSwitchesShowTheirGroupsAndTheLastOneCannotBeTurnedOff() {
        Activity screen = openBeacon();
        View urlGroup = screen.findViewById(R.id.group_eddystone_url);
        // The Eddystone-URL group is hidden while its switch is off and appears once the switch is
        // checked.
        assertEquals(View.GONE, urlGroup.getVisibility());
        ((Switch) screen.findViewById(R.id.beacon_eddystone_url_switch)).setChecked(true);
        assertEquals(View.VISIBLE, urlGroup.getVisibility());

        ((Switch) screen.findViewById(R.id.beacon_eddystone_url_switch)).setChecked(false);
        ((Switch) screen.findViewById(R.id.beacon_altbeacon_switch)).setChecked(false);
        Switch iBeacon = screen.findViewById(R.id.beacon_ibeacon_switch);
        // With the other two types off, unchecking iBeacon is undone and a dialog says one type
        // must stay on.
        iBeacon.setChecked(false);
        assertTrue(iBeacon.isChecked());
        assertEquals(screen.getString(R.string.must_have_one_beacon_type), message(latestDialog()));
    }

    @Test
    public void applyingWithTheRightPinChangesTheBeaconAndTheListRow() {
        UnifiedRadBeaconDetailActivity screen = openBeacon();
        type(screen, R.id.beacon_major, "70000");
        shadowOf(screen).clickMenuItem(R.id.menu_item_apply);
        // 70000 is refused as out of range with no PIN dialog in between.
        assertEquals(screen.getString(R.string.major_value_out_of_range) + "\n", message(latestDialog()));

        type(screen, R.id.beacon_major, "4242");
        type(screen, R.id.beacon_name_editable, "Lobby");
        shadowOf(screen).clickMenuItem(R.id.menu_item_apply);
        // A wrong PIN leaves the beacon's major at 1. After the right PIN, both the major and the
        // name reach the beacon.
        answer("99999999");
        assertEquals(screen.getString(R.string.result_invalid_pin), message(latestDialog()));
        assertEquals(1, beacon.major());

        shadowOf(screen).clickMenuItem(R.id.menu_item_apply);
        answer("00000000");
        assertEquals(screen.getString(R.string.result_success), message(latestDialog()));
        assertEquals(4242, beacon.major());
        assertEquals("Lobby", beacon.name);

        // Request code 2 carries the detail screen's result to the list, whose row must then show
        // the new name. Reopening the row reads 4242 back from the beacon.
        list.onActivityResult(2, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle(1);
        assertTrue(Screens.texts(list).contains("Lobby"));
        assertEquals("4242", text(open(list, ADDRESS), R.id.beacon_major));
    }

    @Test
    public void identifierHelpersFillTheirFields() {
        Activity screen = openBeacon();
        EditText uuid = screen.findViewById(R.id.beacon_uuid);
        // Generating a UUID must replace the default in the field. Only the change is checked, not
        // the new value.
        screen.findViewById(R.id.generate_beacon_uuid).performClick();
        assertFalse(uuid.getText().toString().equals(SimulatedX4S.DEFAULT_UUID.toString()));

        screen.findViewById(R.id.generate_from_uri).performClick();
        // An invalid URL leaves the dialog open for another try. The valid one fills the namespace
        // with the value the kit's Utils computes from that URL.
        answer("not a url");
        assertTrue(latestDialog().isShowing());
        answer("https://example.com");
        assertEquals(com.radiusnetworks.radbeaconkit.Utils.getNamespaceIDFromURI("https://example.com"),
                text(screen, R.id.beacon_eddystone_namespace));

        screen.findViewById(R.id.generate_from_uuid).performClick();
        TextView error = latestDialog().findViewById(R.id.error_message);
        // The UUID dialog's error line starts hidden. After bad input it shows the invalid-format
        // message and the dialog stays open.
        assertEquals(View.GONE, error.getVisibility());
        answer("not-a-uuid");
        assertTrue(latestDialog().isShowing());
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(screen.getString(R.string.invalid_uuid_format), error.getText().toString());
        // The expected namespace is the UUID's first eight and last twelve hex digits, 2F234454
        // and F4911BA9FFA6, with the middle dropped.
        answer("2F234454-CF6D-4A0F-ADF2-F4911BA9FFA6");
        assertEquals("2F234454F4911BA9FFA6", text(screen, R.id.beacon_eddystone_namespace));
    }

    @Test
    public void pinProtectedActionsEndInTheirResultDialogs() {
        UnifiedRadBeaconDetailActivity screen = openBeacon();
        shadowOf(screen).clickMenuItem(R.id.menu_item_update_pin);
        // The PIN is changed first, so lock, DFU and reset must all be given the new one. Each
        // action ends in its own result dialog and sets its own flag on the beacon.
        answer("00000000", "11111111");
        assertEquals(screen.getString(R.string.result_success), message(latestDialog()));
        assertEquals("11111111", beacon.pin);

        shadowOf(screen).clickMenuItem(R.id.menu_item_lock);
        answer("11111111");
        assertEquals(screen.getString(R.string.x4s_beacon_locked_message), message(latestDialog()));
        assertTrue(beacon.locked);

        shadowOf(screen).clickMenuItem(R.id.menu_item_dfu);
        answer("11111111");
        assertEquals(screen.getString(R.string.booting_to_dfu_message), message(latestDialog()));
        assertTrue(beacon.inDFU);

        // The name is changed directly on the simulated beacon, so the test can see reset restore
        // it.
        beacon.name = "Changed";
        shadowOf(screen).clickMenuItem(R.id.menu_item_reset);
        answer("11111111");
        assertEquals(screen.getString(R.string.settings_reset), title(latestDialog()));
        assertEquals("RadBeacon X4S", beacon.name);
    }

    @Test
    public void theScreenBroughtBackStillActsOnTheBeacon() {
        openBeacon();
        // recreate saves the top screen's state through a parcel and rebuilds the screen. The new
        // screen must still show the name, and locking from it must still reach the beacon.
        Activity screen = Screens.recreate();
        assertEquals("RadBeacon X4S", text(screen, R.id.beacon_name));
        shadowOf(screen).clickMenuItem(R.id.menu_item_lock);
        answer("00000000");
        assertTrue(beacon.locked);
    }

    @Test
    public void theMenuHidesActionsTheBeaconDoesNotSupport() {
        // The mask is set before the screen opens. With this value, only Apply and Reset stay
        // visible.
        beacon.supportedActions = 0x05;
        UnifiedRadBeaconDetailActivity screen = openBeacon();
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_item_apply).isVisible());
        assertTrue(menu.findItem(R.id.menu_item_reset).isVisible());
        assertFalse(menu.findItem(R.id.menu_item_update_pin).isVisible());
        assertFalse(menu.findItem(R.id.menu_item_lock).isVisible());
        assertFalse(menu.findItem(R.id.menu_item_dfu).isVisible());
    }
}
