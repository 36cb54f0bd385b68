/*
 * Collects the constants that describe a RadBeacon Dot's GATT layout: command codes, beacon-type
 * bit flags, payload type and length bytes, characteristic UUIDs, lengths and byte indices. The
 * marshaller and unmarshaller in this package use these values to build and parse the bytes
 * written to and read from characteristics 0 and 2 through 4. The two overrides tell the
 * superclass which characteristic to read after a command and which byte of it holds the result.
 */
package com.radiusnetworks.radbeaconkit;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.radiusnetworks.radbeaconkit.callback.RadBeaconGattCallback;

import java.util.UUID;

public abstract class ZipBeaconDotInterface extends RadBeaconUSBInterface {
    /**
     * A command code goes in byte 0 of characteristic 0, ahead of the PIN; the marshaller stores
     * whichever code it is given there.
     */
    public static final byte ZIPBEACON_DOT_COMMAND_UPDATE = 1;
    public static final byte ZIPBEACON_DOT_COMMAND_CHANGE_PIN = 2;
    public static final byte ZIPBEACON_DOT_COMMAND_RESET = 3;
    public static final byte ZIPBEACON_DOT_COMMAND_DFU = 4;
    public static final byte ZIPBEACON_DOT_COMMAND_LOCK = 5;

    /**
     * Beacon types are bit flags that can be OR-ed together; the default 7 is 1|2|4, setting the
     * iBeacon, AltBeacon and UID bits but not the URL bit 8.
     */
    public static final byte BEACON_TYPE_DEFAULT = 7;
    public static final byte BEACON_TYPE_IBEACON = 1;
    public static final byte BEACON_TYPE_ALTBEACON = 2;
    public static final byte BEACON_TYPE_ZIPBEACON_UID = 4;
    public static final byte BEACON_TYPE_ZIPBEACON_URL = 8;

    /**
     * A payload's type byte sits right after its length byte; iBeacon and AltBeacon share one
     * payload, type 3.
     */
    public static final byte PAYLOAD_TYPE_ALT_IBEACON = 3;
    public static final byte PAYLOAD_TYPE_ZIPBEACON_UID = 4;
    public static final byte PAYLOAD_TYPE_ZIPBEACON_URL = 8;

    /**
     * Length bytes count every payload byte except the length byte itself: 22 = type + 16 UUID
     * bytes + 4 major/minor bytes + power, and 18 = type + power + 10 namespace bytes + 6 instance
     * bytes.
     */
    public static final byte PAYLOAD_LENGTH_ALT_IBEACON = 22;
    public static final byte PAYLOAD_LENGTH_ZIPBEACON_UID = 18;

    public static final int UUID_LENGTH = 16;

    /**
     * 9 bytes = 1 command byte at index 0 followed by the 8-byte PIN from index 1.
     */
    public static final int ZIPBEACON_DOT_CHARACTERISTIC_0_LENGTH = 9;

    public static final int ZIPBEACON_DOT_CHARACTERISTIC_2_LENGTH = 20;
    public static final int ZIPBEACON_DOT_CHARACTERISTIC_3_LENGTH = 20;
    public static final int ZIPBEACON_DOT_CHARACTERISTIC_4_LENGTH = 12;

    /**
     * 20 + 20 + 12 = 52 bytes; the marshaller fills one buffer of this size and splits it across
     * characteristics 2, 3 and 4 in that order.
     */
    public static final int ZIPBEACON_DOT_CHARACTERISTIC_2TO4_LENGTH = ZIPBEACON_DOT_CHARACTERISTIC_2_LENGTH +
                                                                        ZIPBEACON_DOT_CHARACTERISTIC_3_LENGTH +
                                                                        ZIPBEACON_DOT_CHARACTERISTIC_4_LENGTH;


    // Characteristic 0 f12d2e13-e630-4a8d-a381-3a55aca95823
    public static final String     ZIPBEACON_DOT_CHARACTERISTIC_0_UUID128 = "F12D2E13-E630-4A8D-A381-3A55ACA95823";
    public static final UUID       ZIPBEACON_DOT_CHARACTERISTIC_0_UUID    = UUID.fromString(ZIPBEACON_DOT_CHARACTERISTIC_0_UUID128);

    public static final int ZIPBEACON_DOT_CHARACTERISTIC_0_COMMAND_INDEX = 0;
    public static final int ZIPBEACON_DOT_CHARACTERISTIC_0_PIN_INDEX     = 1;

    public static final int ZIPBEACON_DOT_PIN_LENGTH                     = 8;

    /**
     * A PIN change carries the new PIN in characteristic 2, from this index on.
     */
    public static final int ZIPBEACON_DOT_NEW_PIN_INDEX                  = 0;

    // Characteristic 1 f22d2e13-e630-4a8d-a381-3a55aca95823
    public static final String      ZIPBEACON_DOT_CHARACTERISTIC_1_UUID128 = "F22D2E13-E630-4A8D-A381-3A55ACA95823";
    public static final UUID        ZIPBEACON_DOT_CHARACTERISTIC_1_UUID    = UUID.fromString(ZIPBEACON_DOT_CHARACTERISTIC_1_UUID128);

    public static final int ZIPBEACON_DOT_CHARACTERISTIC_1_LENGTH = 10;

    public static final int ZIPBEACON_DOT_NAME_LENGTH = 8;

    // Characteristic 2 f32d2e13-e630-4a8d-a381-3a55aca95823
    public static final String      ZIPBEACON_DOT_CHARACTERISTIC_2_UUID128 = "F32D2E13-E630-4A8D-A381-3A55ACA95823";
    public static final UUID        ZIPBEACON_DOT_CHARACTERISTIC_2_UUID    = UUID.fromString(ZIPBEACON_DOT_CHARACTERISTIC_2_UUID128);

    /**
     * In characteristic 2, which is also the start of the 52-byte buffer, byte 0 holds the
     * advertising power and byte 1 the beacon-type flags; payloads follow from index 2.
     */
    public static final int ZIPBEACON_DOT_CHARACTERISTIC_2_ADV_POWER_INDEX    = 0;
    public static final int ZIPBEACON_DOT_CHARACTERISTIC_2_BEACON_TYPES_INDEX = 1;

    /**
     * The marshaller writes this fixed value into byte 0 of characteristic 2 on every write rather
     * than taking it from the beacon object.
     */
    public static final byte ZIPBEACON_DOT_DEFAULT_ADV_POWER = -91;

    // Characteristic 3 f42d2e13-e630-4a8d-a381-3a55aca95823
    public static final String      ZIPBEACON_DOT_CHARACTERISTIC_3_UUID128 = "F42D2E13-E630-4A8D-A381-3A55ACA95823";
    public static final UUID        ZIPBEACON_DOT_CHARACTERISTIC_3_UUID    = UUID.fromString(ZIPBEACON_DOT_CHARACTERISTIC_3_UUID128);

    // Characteristic 4 f52d2e13-e630-4a8d-a381-3a55aca95823
    public static final String     ZIPBEACON_DOT_CHARACTERISTIC_4_UUID128 = "F52D2E13-E630-4A8D-A381-3A55ACA95823";
    public static final UUID       ZIPBEACON_DOT_CHARACTERISTIC_4_UUID    = UUID.fromString(ZIPBEACON_DOT_CHARACTERISTIC_4_UUID128);

    protected BluetoothGattCharacteristic characteristic0;

    public ZipBeaconDotInterface(BluetoothGatt gatt, RadBeaconGattCallback defaultGattCallback, String filterTag) {
        super(gatt, defaultGattCallback, filterTag);
    }

    public ZipBeaconDotInterface(BluetoothGatt gatt, BluetoothGattService gattService, RadBeaconGattCallback defaultGattCallback,
                                 String filterTag, UUID[] characteristicUUIDs) {
        super(gatt, gattService, defaultGattCallback, filterTag, characteristicUUIDs);
    }

    /**
     * Returns the UUID that results should be read from.
     *
     * @return The result UUID.
     */
    @Override
    protected UUID getBeaconResultUUID() {
        // Command results are read back from characteristic 0, the same characteristic that the
        // command and PIN are written to.
        return ZIPBEACON_DOT_CHARACTERISTIC_0_UUID;
    }

    /**
     * Parse result value from a characteristic read.
     *
     * @param value The read characteristic value from the beacon.
     *
     * @return The result value read from the beacon.
     */
    @Override
    protected int readResultCharacteristicValue(byte[] value) {
        // The command-index byte is widened to int with its sign, so bytes 0x80 to 0xFF come back
        // negative; an empty value throws.
        return value[ZIPBEACON_DOT_CHARACTERISTIC_0_COMMAND_INDEX];
    }


}
