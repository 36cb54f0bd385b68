/*
 * Adds the characteristic identifiers and telemetry constants for this beacon family to the shared
 * USB interface, with no behaviour of its own. Each identifier exists twice: as a four-hex-digit
 * short string and as a full UUID built from it when the class loads. Subclasses such as the
 * action-with-PIN class pass their characteristic list through the second constructor and fill
 * each characteristic by UUID.
 */
package com.radiusnetworks.radbeaconkit;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import com.radiusnetworks.radbeaconkit.callback.RadBeaconGattCallback;

import java.util.UUID;

public abstract class RadBeaconUSBV32Interface extends RadBeaconUSBInterface {
    public static final String BEACON_ADVERTISING_RATE_UUID16 = "AABA";
    public static final String BEACON_TELEMETRY_RATIO_UUID16 = "AAB6";
    public static final String BEACON_TELEMETRY_TYPES_UUID16 = "AAB8";
    public static final String BEACON_FRAME_0_UUID16 = "AAC0";
    public static final String BEACON_FRAME_1_UUID16 = "AAC1";
    public static final String BEACON_FRAME_2_UUID16 = "AAC2";
    public static final String BEACON_FRAME_3_UUID16 = "AAC3";
    public static final String BEACON_FRAME_4_UUID16 = "AAC4";
    public static final String BEACON_SUPPORTED_ACTIONS_UUID16 = "AAD2";

    /**
     * Each full UUID is computed once at class initialisation from the short string above it, so
     * editing a short string also changes the matching UUID.
     */
    public static final UUID BEACON_ADVERTISING_RATE_UUID = Utils.UUIDFrom16BitString(BEACON_ADVERTISING_RATE_UUID16);
    public static final UUID BEACON_TELEMETRY_RATIO_UUID = Utils.UUIDFrom16BitString(BEACON_TELEMETRY_RATIO_UUID16);
    public static final UUID BEACON_TELEMETRY_TYPES_UUID = Utils.UUIDFrom16BitString(BEACON_TELEMETRY_TYPES_UUID16);
    public static final UUID BEACON_FRAME_0_UUID = Utils.UUIDFrom16BitString(BEACON_FRAME_0_UUID16);
    public static final UUID BEACON_FRAME_1_UUID = Utils.UUIDFrom16BitString(BEACON_FRAME_1_UUID16);
    public static final UUID BEACON_FRAME_2_UUID = Utils.UUIDFrom16BitString(BEACON_FRAME_2_UUID16);
    public static final UUID BEACON_FRAME_3_UUID = Utils.UUIDFrom16BitString(BEACON_FRAME_3_UUID16);
    public static final UUID BEACON_FRAME_4_UUID = Utils.UUIDFrom16BitString(BEACON_FRAME_4_UUID16);
    public static final UUID BEACON_SUPPORTED_ACTIONS_UUID = Utils.UUIDFrom16BitString(BEACON_SUPPORTED_ACTIONS_UUID16);

    /**
     * Fixed name length of 24 for this beacon family; the code that uses it decides the unit.
     */
    public static final int BEACON_V32_NAME_LENGTH = 24;

    /**
     * The telemetry constants are declared as bytes, so they can go straight into a byte array for
     * a characteristic value.
     */
    public static final byte TELEMETRY_INTERVAL_SECONDS = 10;
    /**
     * Values 0, 1 and 2 are the telemetry type codes for none, AltBeacon and Eddystone.
     */
    public static final byte TELEMETRY_TYPE_NONE = 0x00;
    public static final byte TELEMETRY_TYPE_ALTBEACON = 0x01;
    public static final byte TELEMETRY_TYPE_EDDYSTONE = 0x02;

    /**
     * Constructor without a service or characteristic list; it only forwards the connection, the
     * callback and the PIN.
     */
    public RadBeaconUSBV32Interface(BluetoothGatt gatt, RadBeaconGattCallback callback, String beaconPIN) {
        super(gatt, callback, beaconPIN);
    }

    /**
     * Constructor for operations that work through a given service and a fixed list of
     * characteristic UUIDs, as the action-with-PIN subclass does.
     */
    public RadBeaconUSBV32Interface(BluetoothGatt gatt, BluetoothGattService service, RadBeaconGattCallback callback, String beaconPIN, UUID[] characteristicUUIDs) {
        super(gatt, service, callback, beaconPIN, characteristicUUIDs);
    }
}
