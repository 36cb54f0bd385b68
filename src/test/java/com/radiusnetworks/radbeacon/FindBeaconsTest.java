/*
 * Checks how the beacon list finds and shows beacons, using an X4S, a Dot and a G Dot simulator.
 * Screens.list starts the list with them and idle advances it. Rows are read through the list's
 * adapter or Screens.texts. The tests cover one row per device as frames arrive, a recycled row
 * view rebinding its own battery, the scan item's title and enabled state over a scan, and the
 * toast shown when Bluetooth is off.
 */
package com.radiusnetworks.radbeacon;

import static com.radiusnetworks.radbeacon.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.radiusnetworks.radbeaconkit.RadBeacon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import simulated.BeaconAir;
import simulated.SimulatedDot;
import simulated.SimulatedX4S;

@RunWith(RobolectricTestRunner.class)
public class FindBeaconsTest {
    private final SimulatedX4S x4s = new SimulatedX4S("C0:FF:EE:00:00:01");
    private final SimulatedDot dot = new SimulatedDot("C0:FF:EE:00:00:02", false);
    private final SimulatedDot gDot = new SimulatedDot("C0:FF:EE:00:00:03", true);

    @Test
    public void rangedBeaconsAppearOncePerDeviceAndLaterFramesMergeIntoTheirRows() {
        RadBeaconListActivity list = Screens.list(x4s, dot, gDot);
        idle(3);
        ListView rows = Screens.listView(list);
        // The beacon library parses AltBeacon, iBeacon and Eddystone frames: the G Dot sends Eddystone only.
        assertEquals(3, rows.getAdapter().getCount());

        // Writes the high byte of the X4S's major in slot 1. The count staying at 3 shows the new
        // frame merged into the existing row, whose major then reads 0x0501, that is 1281.
        x4s.slots[1][6 + 16] = 0x05;
        idle(3);
        assertEquals(3, rows.getAdapter().getCount());
        RadBeacon row = (RadBeacon) rows.getAdapter().getItem(Screens.row(list, x4s.address));
        assertEquals(0x0501, row.getMajor());
        assertEquals("RadBeacon X4S", row.getBluetoothDeviceName());
    }

    @Test
    public void aRecycledRowShowsTheBatteryOfItsOwnBeacon() {
        // With no name, the X4S row reads "No name" and its battery reads "N/A".
        x4s.name = null;
        RadBeaconListActivity list = Screens.list(x4s, dot);
        idle(3);
        ListView rows = Screens.listView(list);
        int dotRow = Screens.row(list, dot.address);
        int unnamedRow = Screens.row(list, x4s.address);
        // Passing the previous view back in makes the adapter reuse it for the Dot, then the X4S,
        // then the Dot again, so a battery left over from another beacon would show in the wrong
        // row. Before a scan the Dot's battery reads 0 %; after one it reads 87 %.
        View view = rows.getAdapter().getView(dotRow, null, rows);
        assertEquals("RBDot C0:FF:EE:00:00:02 0 % ", simulated.Start.texts(view));
        view = rows.getAdapter().getView(unnamedRow, view, rows);
        assertEquals("No name C0:FF:EE:00:00:01 N/A ", simulated.Start.texts(view));
        view = rows.getAdapter().getView(dotRow, view, rows);
        assertEquals("RBDot C0:FF:EE:00:00:02 0 % ", simulated.Start.texts(view));
    }

    @Test
    public void scanListsEachBeaconOnceWithWhatItAdvertises() {
        RadBeaconListActivity list = Screens.list(x4s, dot, gDot);
        idle(3);
        RoboMenu menu = new RoboMenu(list);
        list.onCreateOptionsMenu(menu);
        MenuItem scan = menu.findItem(R.id.menu_item_scan);
        // Starting a scan renames the item and disables it. It is still scanning after 5 more idle
        // steps, and it is back to Scan and enabled after 6 more.
        list.onOptionsItemSelected(scan);
        assertEquals(list.getString(R.string.scanning), scan.getTitle().toString());
        assertFalse(scan.isEnabled());
        idle(5);
        assertEquals(list.getString(R.string.scanning), scan.getTitle().toString());
        idle(6);
        assertEquals(list.getString(R.string.scan), scan.getTitle().toString());
        assertTrue(scan.isEnabled());

        String rows = Screens.texts(list);
        // split with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // counts the address's occurrences: exactly one X4S row.
        assertEquals(1, rows.split("C0:FF:EE:00:00:01", -1).length - 1);
        assertTrue(rows.contains("RadBeacon X4S C0:FF:EE:00:00:01 N/A \n"));
        assertTrue(rows.contains("RBDot C0:FF:EE:00:00:02 87 % \n"));
        assertTrue(rows.contains("RadBeacon G C0:FF:EE:00:00:03 N/A 2F234454CF6D4A0FADF2 000000001234 https://example.com \n"));
    }

    @Test
    public void scanWithBluetoothOffSaysBluetoothIsUnavailable() {
        RadBeaconListActivity list = Screens.list(x4s);
        // With the adapter off, clicking the scan item ends in the Bluetooth-unavailable toast.
        shadowOf(BeaconAir.adapter()).setEnabled(false);
        shadowOf(list).clickMenuItem(R.id.menu_item_scan);
        idle(1);
        assertEquals(list.getString(R.string.bluetooth_unavailable), ShadowToast.getTextOfLatestToast());
    }
}
