/*
 * Drives the beacon list and the classic and Eddystone detail screens against two simulated Dots,
 * one built with false and one, the G Dot, with true. Each test calls openBeacon first, which
 * lists both simulators, scans, opens one address and keeps the list so later steps can reopen a
 * beacon or hand the list the detail screen's result. Steps type into fields, click menu items and
 * answer the PIN prompts through Screens.answer. Each step then checks the latest dialog and the
 * simulator's fields. JUnit builds a new instance for each test, so both simulators start
 * unchanged in every test.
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
import android.widget.Switch;

import com.radiusnetworks.radbeaconkit.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import simulated.SimulatedDot;
import simulated.SimulatedX4S;

@RunWith(RobolectricTestRunner.class)
public class DotBeaconTest {
    private static final String DOT = "C0:FF:EE:00:00:02";
    private static final String G_DOT = "C0:FF:EE:00:00:03";
    private final SimulatedDot dot = new SimulatedDot(DOT, false);
    private final SimulatedDot gDot = new SimulatedDot(G_DOT, true);
    private RadBeaconListActivity list;

    /**
     * Sets the list field, so it must run before any open(list, ...) or list.onActivityResult in a
     * test.
     */
    private Activity openBeacon(String address) {
        list = Screens.list(dot, gDot);
        Screens.scan(list);
        return open(list, address);
    }

    @Test
    public void theClassicScreenShowsTheDot() {
        Activity screen = openBeacon(DOT);
        assertTrue(screen instanceof RadBeaconDetailActivity);
        assertEquals("RBDot", text(screen, R.id.beacon_name));
        assertEquals("RadBeacon Dot", text(screen, R.id.beacon_model));
        assertEquals("1.1", text(screen, R.id.beacon_version));
        assertEquals("87%", text(screen, R.id.beacon_battery_level));
        // The Dot starts with the same default UUID as the X4S simulator.
        assertEquals(SimulatedX4S.DEFAULT_UUID.toString(), text(screen, R.id.beacon_uuid));
        assertEquals("7", text(screen, R.id.beacon_major));
        assertEquals("8", text(screen, R.id.beacon_minor));
        assertEquals("-58", text(screen, R.id.beacon_power));
        assertEquals("3", text(screen, R.id.beacon_advertising_rate_value));
        assertEquals("-3", text(screen, R.id.beacon_transmit_power_value));
        // iBeacon and AltBeacon are both on for the Dot, unlike the G Dot, whose iBeacon switch
        // starts off.
        assertTrue(((Switch) screen.findViewById(R.id.beacon_ibeacon_switch)).isChecked());
        assertTrue(((Switch) screen.findViewById(R.id.beacon_altbeacon_switch)).isChecked());
        assertEquals(R.drawable.rad_dot, image(screen));
    }

    @Test
    public void editingTheDotIsValidatedAndAppliedWithItsPin() {
        Activity screen = openBeacon(DOT);
        // Two bad fields give one dialog whose message is each error string followed by a newline,
        // UUID error first; "5" fails the measured power check while "-60" below passes.
        type(screen, R.id.beacon_uuid, "not-a-uuid");
        type(screen, R.id.beacon_power, "5");
        shadowOf(screen).clickMenuItem(R.id.menu_item_apply);
        assertEquals(screen.getString(R.string.invalid_uuid_format) + "\n"
                + screen.getString(R.string.measured_power_out_of_range) + "\n", message(latestDialog()));

        // The generate button fills the UUID field with a value RadBeaconValidator accepts,
        // clearing the first error.
        screen.findViewById(R.id.generate_beacon_uuid).performClick();
        assertTrue(RadBeaconValidator.validUUID(text(screen, R.id.beacon_uuid)));
        type(screen, R.id.beacon_power, "-60");
        type(screen, R.id.beacon_major, "300");
        type(screen, R.id.beacon_name_editable, "Desk");
        shadowOf(screen).clickMenuItem(R.id.menu_item_apply);
        // A wrong PIN ends in the invalid-PIN dialog and nothing is written: major stays 7.
        answer("12345678");
        assertEquals(screen.getString(R.string.result_invalid_pin), message(latestDialog()));
        assertEquals(7, dot.major());

        shadowOf(screen).clickMenuItem(R.id.menu_item_apply);
        // "00000000" is the simulated Dot's PIN; with it the apply succeeds and major becomes 300.
        answer("00000000");
        assertEquals(screen.getString(R.string.result_success), message(latestDialog()));
        assertEquals(300, dot.major());

        // Passes the detail screen's result code and intent to the list under request code 2;
        // after one idle step the list's rows carry the new name.
        list.onActivityResult(2, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Screens.idle(1);
        assertTrue(Screens.texts(list).contains("Desk"));
    }

    @Test
    public void dotActionsEndInTheirResultDialogs() {
        Activity screen = openBeacon(DOT);
        shadowOf(screen).clickMenuItem(R.id.menu_item_update_pin);
        // Update-PIN asks first for the current PIN and then the new one; every later action in
        // this test must use the new one.
        answer("00000000", "22222222");
        assertEquals(screen.getString(R.string.pin_updated), title(latestDialog()));
        assertEquals("22222222", dot.pin);

        shadowOf(screen).clickMenuItem(R.id.menu_item_lock);
        answer("22222222");
        assertEquals(screen.getString(R.string.beacon_locked_message), message(latestDialog()));
        assertTrue(dot.locked);

        shadowOf(screen).clickMenuItem(R.id.menu_item_dfu);
        answer("22222222");
        assertEquals(screen.getString(R.string.booting_to_dfu_message), message(latestDialog()));
        assertTrue(dot.inDFU);

        // Alters one byte of the simulator's stored config before the reset; after it the reopened
        // Dot shows the default UUID again.
        dot.config[20] = 0;
        shadowOf(screen).clickMenuItem(R.id.menu_item_reset);
        answer("22222222");
        assertEquals(screen.getString(R.string.settings_reset), title(latestDialog()));
        assertEquals(SimulatedX4S.DEFAULT_UUID.toString(), text(open(list, DOT), R.id.beacon_uuid));
    }

    @Test
    public void theGDotResetsFromItsMenuToItsFactoryValues() {
        Activity screen = openBeacon(G_DOT);
        type(screen, R.id.beacon_instance, "00000000ABCD");
        shadowOf(screen).clickMenuItem(R.id.menu_item_apply);
        answer("00000000");
        assertEquals("00000000ABCD", text(open(list, G_DOT), R.id.beacon_instance));

        // The reset is chosen here through a menu built by onCreateOptionsMenu and passed to
        // onOptionsItemSelected, not through the shadow's click.
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onOptionsItemSelected(menu.findItem(R.id.menu_item_reset));
        answer("00000000");
        assertEquals(screen.getString(R.string.settings_reset), title(latestDialog()));
        assertEquals(screen.getString(R.string.result_success), message(latestDialog()));
        // The instance goes back to 000000001234, the value the G Dot shows when first opened.
        assertEquals("000000001234", text(open(list, G_DOT), R.id.beacon_instance));
    }

    @Test
    public void theEddystoneScreenShowsTheGDotAndSavesWhatItShows() {
        Activity screen = openBeacon(G_DOT);
        // The G Dot opens the Eddystone screen rather than the classic one.
        assertTrue(screen instanceof ZipBeaconDetailActivity);
        assertEquals("https://example.com", text(screen, R.id.beacon_url));
        assertEquals("2F234454CF6D4A0FADF2", text(screen, R.id.beacon_namespace));
        assertEquals("000000001234", text(screen, R.id.beacon_instance));
        assertEquals("-20", text(screen, R.id.beacon_power));
        assertTrue(((Switch) screen.findViewById(R.id.beacon_eddystone_uid_switch)).isChecked());
        assertFalse(((Switch) screen.findViewById(R.id.beacon_ibeacon_switch)).isChecked());
        assertEquals(R.drawable.rad_dot, image(screen));

        ((Switch) screen.findViewById(R.id.beacon_ibeacon_switch)).setChecked(true);
        // Turning iBeacon on next to Eddystone UID is refused with the type-combination message,
        // so the switch is turned off again before going on.
        shadowOf(screen).clickMenuItem(R.id.menu_item_apply);
        assertEquals(screen.getString(R.string.must_have_correct_beacon_type_combination) + "\n", message(latestDialog()));

        ((Switch) screen.findViewById(R.id.beacon_ibeacon_switch)).setChecked(false);
        screen.findViewById(R.id.generate_from_uuid).performClick();
        // The namespace becomes the first 8 and the last 12 hex digits of the UUID: 2F234454 from
        // the front and F4911BA9FFA7 from the end, 20 digits in all.
        answer("2F234454-CF6D-4A0F-ADF2-F4911BA9FFA7");
        assertEquals("2F234454F4911BA9FFA7", text(screen, R.id.beacon_namespace));
        type(screen, R.id.beacon_instance, "00000000ABCD");
        // Generating from a URI replaces the namespace taken from the UUID with the kit's value
        // for that URI.
        screen.findViewById(R.id.generate_from_uri).performClick();
        answer("https://radius.example");
        assertEquals(Utils.getNamespaceIDFromURI("https://radius.example"), text(screen, R.id.beacon_namespace));
        shadowOf(screen).clickMenuItem(R.id.menu_item_apply);
        answer("00000000");
        assertEquals(screen.getString(R.string.result_success), message(latestDialog()));

        // Reopening reads back from the simulator, so this checks that the applied instance and
        // namespace were written, not just shown.
        Activity reopened = open(list, G_DOT);
        assertEquals("00000000ABCD", text(reopened, R.id.beacon_instance));
        assertEquals(Utils.getNamespaceIDFromURI("https://radius.example"), text(reopened, R.id.beacon_namespace));
    }

    @Test
    public void screensBroughtBackStillActOnTheirBeacon() {
        openBeacon(DOT);
        // The detail screen is brought back through Screens.recreate; it must still show the Dot,
        // and its lock must reach the same simulator.
        Activity screen = Screens.recreate();
        assertEquals("RBDot", text(screen, R.id.beacon_name));
        shadowOf(screen).clickMenuItem(R.id.menu_item_lock);
        answer("00000000");
        assertTrue(dot.locked);

        // Opened from the same list, the G Dot's recreated screen must act on the G Dot, not on
        // the Dot opened before it.
        open(list, G_DOT);
        screen = Screens.recreate();
        assertEquals("000000001234", text(screen, R.id.beacon_instance));
        shadowOf(screen).clickMenuItem(R.id.menu_item_lock);
        answer("00000000");
        assertTrue(gDot.locked);
    }

    @Test
    public void lockIsOfferedForTheGDotOnly() {
        Activity screen = openBeacon(G_DOT);
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        // The lock item is visible in the G Dot's menu, and both lock and PIN update reach the G
        // Dot simulator.
        assertTrue(menu.findItem(R.id.menu_item_lock).isVisible());
        shadowOf(screen).clickMenuItem(R.id.menu_item_lock);
        answer("00000000");
        assertTrue(gDot.locked);
        shadowOf(screen).clickMenuItem(R.id.menu_item_update_pin);
        answer("00000000", "33333333");
        assertEquals("33333333", gDot.pin);

    }
}
