/*
 * Robolectric UI tests that drive the list, detail, calibration and ranging screens against a
 * simulated USB V1 beacon. Between waits, the tests change the beacon's rssi and inRange fields
 * and check what the screens show. fromDetailMenu gives each test its screen by scanning, opening
 * the beacon's detail view and following the chosen menu item.
 */
package com.radiusnetworks.radbeacon;

import static com.radiusnetworks.radbeacon.Screens.idle;
import static com.radiusnetworks.radbeacon.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.radiusnetworks.radbeaconkit.RadBeacon;
import com.radiusnetworks.radbeaconkit.RadBeaconUSBInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import simulated.SimulatedUSB;
import simulated.SimulatedX4S;

@RunWith(RobolectricTestRunner.class)
public class CalibrationAndDistanceTest {
    /** A USB V1 sends iBeacon frames only. */
    private final SimulatedUSB beacon = new SimulatedUSB("C0:FF:EE:00:00:04", RadBeacon.RadBeaconType.RADBEACON_V1);

    /**
     * Launches the intent that the menu click started, so the returned activity is the calibration
     * or range screen, not the detail screen.
     */
    private Activity fromDetailMenu(int item) {
        RadBeaconListActivity list = Screens.list(beacon);
        Screens.scan(list);
        Activity detail = Screens.open(list, beacon.address);
        shadowOf(detail).clickMenuItem(item);
        Intent intent = shadowOf(detail).getNextStartedActivity();
        return Screens.launch(intent);
    }

    @Test
    public void calibrationShowsTheBeaconAndTheTrimmedMeanOfTwentySamples() {
        // 0x80E9 read big-endian is 33001, which is the ID3 expected below. The minor must show as
        // unsigned, not as the negative signed short.
        beacon.settings.put(RadBeaconUSBInterface.BEACON_MINOR_UUID, new byte[]{(byte) 0x80, (byte) 0xE9});
        Activity screen = fromDetailMenu(R.id.menu_item_calibrate);
        assertEquals("ID1: " + SimulatedX4S.DEFAULT_UUID + "\nID2: 10\nID3: 33001\ntxPower: -18", text(screen, R.id.beaconIdentifiers));
        idle(2);
        assertEquals("RSSI: -65", text(screen, R.id.distanceReading));

        screen.findViewById(R.id.calibrate_button).performClick();
        List<Integer> samples = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            // Offsets (i * 7) % 11 give RSSIs from -60 to -70. Each value appears twice, except
            // -64 and -68, which appear once, for 20 samples in all.
            beacon.rssi = -60 - (i * 7) % 11;
            samples.add(beacon.rssi);
            idle(1);
        }
        idle(1);
        Collections.sort(samples);
        int total = 0;
        // After sorting, the two -70s and two -60s are dropped. The middle 16 sum to -1038, and
        // integer division truncates -64.875 to -64, the expected Tx Power value.
        for (int rssi : samples.subList(2, 18)) {
            total += rssi;
        }
        assertTrue(text(screen, R.id.calibrationInstructions),
                text(screen, R.id.calibrationInstructions).startsWith("Calibration complete.  Tx Power value: " + total / 16 + "."));

        // The text switches to "not detected" after six seconds with no frames.
        beacon.inRange = false;
        Screens.waitReally(6);
        assertEquals("not detected", text(screen, R.id.distanceReading));
    }

    @Test
    public void tooFewSamplesInAMinuteFailTheCalibration() {
        Activity screen = fromDetailMenu(R.id.menu_item_calibrate);
        idle(2);
        // Out of range before calibration starts, so no packet arrives in the 61 seconds that
        // follow, and the count shown is 0.
        beacon.inRange = false;
        screen.findViewById(R.id.calibrate_button).performClick();
        Screens.waitReally(61);
        assertTrue(text(screen, R.id.calibrationInstructions).startsWith("Calibration Failed.  Only 0 beacon packets seen"));
    }

    @Test
    public void distanceFollowsTheRangedFramesAndShowsDashesOutOfRange() {
        Activity screen = fromDetailMenu(R.id.menu_item_range);
        idle(2);
        String near = text(screen, R.id.distance);
        // The distance shows as digits with at most one decimal place.
        assertTrue(near, near.matches("\\d+(\\.\\d)?"));
        // A weaker signal must give a larger distance than the reading taken at the default RSSI.
        beacon.rssi = -85;
        idle(2);
        assertTrue(text(screen, R.id.distance), Double.parseDouble(text(screen, R.id.distance)) > Double.parseDouble(near));
        beacon.inRange = false;
        Screens.waitReally(4);
        // Four seconds without frames replaces the number with dashes.
        assertEquals("--", text(screen, R.id.distance));
    }
}
