/*
 * Tests the classic detail screen with two simulated KST beacons, an X2 and a Tag, each built with
 * a device type constant and a flag. openBeacon lists both, scans and opens one, keeping the list
 * so a beacon can be reopened to read back what was written. Edits and actions are confirmed with
 * a four-digit passcode, which starts as 1234. Results are checked on the latest dialog and on the
 * simulator's fields.
 */
package com.radiusnetworks.radbeacon;

import static com.radiusnetworks.radbeacon.Screens.answer;
import static com.radiusnetworks.radbeacon.Screens.image;
import static com.radiusnetworks.radbeacon.Screens.latestDialog;
import static com.radiusnetworks.radbeacon.Screens.message;
import static com.radiusnetworks.radbeacon.Screens.open;
import static com.radiusnetworks.radbeacon.Screens.text;
import static com.radiusnetworks.radbeacon.Screens.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.SeekBar;

import com.radiusnetworks.radbeaconkit.KSTInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import simulated.SimulatedKST;

@RunWith(RobolectricTestRunner.class)
public class KSTBeaconTest {
    private final SimulatedKST x2 = new SimulatedKST("C0:FF:EE:00:00:07", KSTInterface.DEVICE_TYPE_X2, true);
    private final SimulatedKST tag = new SimulatedKST("C0:FF:EE:00:00:08", KSTInterface.DEVICE_TYPE_TAG, false);
    private RadBeaconListActivity list;

    private Activity openBeacon(SimulatedKST beacon) {
        list = Screens.list(x2, tag);
        Screens.scan(list);
        return open(list, beacon.address);
    }

    @Test
    public void theClassicScreenShowsAKSTBeaconOnItsOwnScale() {
        Activity screen = openBeacon(x2);
        assertTrue(screen instanceof RadBeaconDetailActivity);
        assertEquals("RadBeacon KST", text(screen, R.id.beacon_name));
        assertEquals("RadBeacon X2", text(screen, R.id.beacon_model));
        assertEquals("4.1", text(screen, R.id.beacon_version));
        assertEquals("87%", text(screen, R.id.beacon_battery_level));
        assertEquals("30", text(screen, R.id.beacon_major));
        assertEquals("40", text(screen, R.id.beacon_minor));
        assertEquals("-66", text(screen, R.id.beacon_power));
        // Progress 3 is a position on the beacon's own power scale, not an offset in dBm from the
        // -20 dBm minimum, which would give -17.
        assertEquals("-8", text(screen, R.id.beacon_transmit_power_value));
        assertEquals("-20 dBm", text(screen, R.id.beacon_transmit_power_min));
        assertEquals(3, ((SeekBar) screen.findViewById(R.id.beacon_transmit_power)).getProgress());
        assertEquals(R.drawable.rad_x2, image(screen));
        // The Tag gets its own picture, distinct from the X2's.
        assertEquals(R.drawable.rad_tag, image(open(list, tag.address)));
    }

    @Test
    public void editsApplyWithTheFourDigitPin() {
        Activity screen = openBeacon(tag);
        ((EditText) screen.findViewById(R.id.beacon_name_editable)).setText("Tag 1");
        ((EditText) screen.findViewById(R.id.beacon_major)).setText("31");
        shadowOf(screen).clickMenuItem(R.id.menu_item_apply);
        // A wrong passcode gives the invalid-PIN dialog and leaves major at 30.
        answer("9999");
        assertEquals(screen.getString(R.string.result_invalid_pin), message(latestDialog()));
        assertEquals(30, tag.major);

        shadowOf(screen).clickMenuItem(R.id.menu_item_apply);
        // With the right passcode both the name and the major are written, and reopening shows the
        // new major.
        answer("1234");
        assertEquals(screen.getString(R.string.result_success), message(latestDialog()));
        assertEquals(31, tag.major);
        assertEquals("Tag 1", tag.name);
        assertEquals("31", text(open(list, tag.address), R.id.beacon_major));
    }

    @Test
    public void actionsEndInTheirResultDialogs() {
        Activity screen = openBeacon(x2);
        shadowOf(screen).clickMenuItem(R.id.menu_item_update_pin);
        // The current passcode comes first, then the new one, which every later prompt in this
        // test must use.
        answer("1234", "5678");
        assertEquals(screen.getString(R.string.pin_updated), title(latestDialog()));
        assertEquals("5678", x2.passcode);
        // Changes minor on the simulator so the reset has something to undo; reopening afterwards
        // shows the original 40.
        x2.minor = 41;
        shadowOf(screen).clickMenuItem(R.id.menu_item_reset);
        answer("5678");
        assertEquals(screen.getString(R.string.settings_reset), title(latestDialog()));
        assertEquals("40", text(open(list, x2.address), R.id.beacon_minor));
        // Lock and DFU each end in a dialog titled by their action, and they set locked and inOTA
        // on the simulator.
        shadowOf(screen).clickMenuItem(R.id.menu_item_lock);
        answer("5678");
        assertEquals(screen.getString(R.string.beacon_locked), title(latestDialog()));
        assertTrue(x2.locked);
        shadowOf(screen).clickMenuItem(R.id.menu_item_dfu);
        answer("5678");
        assertEquals(screen.getString(R.string.boot_to_dfu), title(latestDialog()));
        assertTrue(x2.inOTA);
    }
}
