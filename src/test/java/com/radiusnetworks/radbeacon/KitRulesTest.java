/*
 * Tests rules of the kit library directly, with no app screens. It covers turning a DER ECDSA
 * signature into a fixed 64-byte raw form, how RadBeaconManager reports a read when Bluetooth is
 * off, and how RadBeacon classifies scan records.
 */
package com.radiusnetworks.radbeacon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.radiusnetworks.radbeaconkit.RadBeacon;
import com.radiusnetworks.radbeaconkit.RadBeaconEKeys;
import com.radiusnetworks.radbeaconkit.RadBeaconManager;
import com.radiusnetworks.radbeaconkit.RadBeaconReadCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import simulated.SimulatedDot;

@RunWith(RobolectricTestRunner.class)
public class KitRulesTest {

    @Test
    public void rawSignaturesKeepShortAndPaddedIntegersInPlace() {
        // r is one byte short of 32. s is 33 bytes because its first value byte 0x82 has the high
        // bit set, so DER puts a zero in front to keep it positive.
        byte[] r = new byte[31];
        Arrays.fill(r, (byte) 0x11);
        byte[] s = new byte[33];
        Arrays.fill(s, (byte) 0x82);
        s[0] = 0;
        // The layout is the SEQUENCE tag 0x30 and its length, then each INTEGER as tag 0x02,
        // length and bytes: 2 + 2 + 31 + 2 + 33 = 70 bytes, with 68 in der[1].
        byte[] der = new byte[2 + 2 + r.length + 2 + s.length];
        der[0] = 0x30;
        der[1] = (byte) (der.length - 2);
        der[2] = 0x02;
        der[3] = (byte) r.length;
        System.arraycopy(r, 0, der, 4, r.length);
        der[4 + r.length] = 0x02;
        der[5 + r.length] = (byte) s.length;
        System.arraycopy(s, 0, der, 6 + r.length, s.length);

        byte[] raw = RadBeaconEKeys.signatureASN1ToRaw(der);
        // In the raw form each integer fills 32 bytes: r is right-aligned after one zero byte, and
        // s loses its padding zero.
        byte[] expected = new byte[64];
        System.arraycopy(r, 0, expected, 1, 31);
        System.arraycopy(s, 1, expected, 32, 32);
        assertArrayEquals(expected, raw);
    }

    @Test
    public void anOperationWithoutARadioFailsOnceInBothFormsOnTheMainThread() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        RadBeacon beacon = new RadBeacon();
        beacon.setHardwareAddress("C0:FF:EE:00:00:01");
        List<String> outcomes = new ArrayList<>();
        // All three callback forms are implemented so the test can see which of them fire and in
        // what order.
        new RadBeaconManager(RuntimeEnvironment.getApplication()).readBeacon(beacon, new RadBeaconReadCallback() {
            @Override
            public void onBeaconRead(RadBeacon read) {
                outcomes.add("read");
            }

            @Override
            public void onBeaconConnectFailed(RadBeacon failed) {
                outcomes.add("failed");
            }

            @Override
            public void onBeaconConnectFailed(RadBeacon failed, ConnectionStatus status) {
                outcomes.add(status.name());
            }
        });
        // Nothing is reported during the call itself.
        assertTrue(outcomes.isEmpty());
        // After the main looper runs for 20 seconds, exactly two reports arrive: the plain failure
        // first, then the one with CONNECTION_ERROR_BLE_OTHER. No read is reported.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("failed", "CONNECTION_ERROR_BLE_OTHER"), outcomes);
    }

    @Test
    public void advertisementsNameTheirFamilyAndOnlyKnownOnesCount() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:FF:EE:00:00:03");
        SimulatedDot gDot = new SimulatedDot("C0:FF:EE:00:00:03", true);
        // The G Dot's scan record alone yields the family, the Eddystone flag, battery, URL,
        // instance and a beacon types value of 12.
        RadBeacon beacon = new RadBeacon(device, gDot.scanRecord());
        assertTrue(RadBeacon.mightBeARadBeacon(device, gDot.scanRecord()));
        assertEquals(RadBeacon.RadBeaconType.RADBEACON_G_DOT, beacon.getRadBeaconType());
        assertTrue(beacon.isEddystone());
        assertEquals(87, beacon.getBatteryLevel());
        assertEquals("https://example.com", beacon.getURL());
        assertEquals(0x1234, beacon.getInstanceIDLong());
        assertEquals(12, beacon.getBeaconTypes());

        // An iBeacon of another maker: listed data, but no family to configure.
        byte[] other = new byte[30];
        // Copied into an otherwise zero 30-byte record, this header makes the kit read the record
        // as beacon data but not as a RadBeacon.
        byte[] frame = {0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(frame, 0, other, 0, frame.length);
        assertFalse(RadBeacon.mightBeARadBeacon(device, other));
        assertTrue(new RadBeacon(device, other).hasValidData());
        // A three-byte record carries no valid beacon data.
        assertFalse(new RadBeacon(device, new byte[]{0x02, 0x01, 0x06}).hasValidData());
    }
}
