/*
 * Defines the GATT characteristic UUIDs, action codes and result codes for the X4S beacon. It also
 * holds one connection's GATT handle, callback, PIN and a queue of characteristics looked up from
 * the beacon service. The queue keeps the order of the UUID array passed to the five-argument
 * constructor. The nested SlotHeader turns the six-byte header at the front of each slot
 * characteristic into fields and back. On the way it translates between the firmware's beacon-type
 * bytes and the single-bit values 1, 2, 4, 8 and 16 that the unmarshaller works with.
 */
package com.radiusnetworks.radbeaconkit;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.radiusnetworks.radbeaconkit.callback.RadBeaconGattCallback;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

public class RadBeaconX4SInterface {
    /**
     * Action codes are single bits (1, 2, 4, 8, 16), so they can be tested or combined as flags;
     * zero asks for nothing.
     */
    public static final byte BEACON_ACTION_DO_NOTHING = 0;
    public static final byte BEACON_ACTION_APPLY = 1;
    public static final byte BEACON_ACTION_UPDATE_PIN = 2;
    public static final byte BEACON_ACTION_RESET_TO_FACTORY = 4;
    public static final byte BEACON_ACTION_LOCK = 8;
    public static final byte BEACON_ACTION_DFU_REBOOT = 16;
    /**
     * Result codes are bit values too; the protected RBKX4SActionResult constants further down
     * hold the same numbers.
     */
    public static final byte BEACON_RESULT_NONE = 0;
    public static final byte BEACON_RESULT_SUCCESS = 1;
    public static final byte BEACON_RESULT_INVALID_PIN = 2;
    public static final byte BEACON_RESULT_INVALID_ACTION = 4;
    public static final byte BEACON_RESULT_ERROR = 8;
    protected RadBeacon beacon;
    protected final RadBeaconGattCallback callback;
    protected BluetoothGatt gatt;
    protected BluetoothGattCharacteristic resultCharacteristic;
    protected String beaconPIN;
    /**
     * Holds characteristics in the order of the UUID array given to the five-argument constructor;
     * stays null when the three-argument constructor is used.
     */
    protected Queue<BluetoothGattCharacteristic> characteristicQueue;
    /**
     * String forms of the 128-bit IDs; the UUID constants below parse the same values once, at
     * class load, for comparison with UUID.equals.
     */
    public static final String RADBEACON_X4S_INFO_UUID128 = "890F5A8F-C586-4191-B002-35EEC9770001";
    public static final String RADBEACON_X4S_ACTION_UUID128 = "890F5A8F-C586-4191-B002-35EEC9770002";
    public static final String RADBEACON_X4S_CHALLENGE_UUID128 = "890F5A8F-C586-4191-B002-35EEC9770003";
    public static final String RADBEACON_X4S_RESULT_UUID128 = "890F5A8F-C586-4191-B002-35EEC9770004";
    public static final String RADBEACON_X4S_NAME_UUID128 = "890F5A8F-C586-4191-B002-35EEC9770005";
    public static final String RADBEACON_X4S_SLOT_1_UUID128 = "890F5A8F-C586-4191-B002-35EEC9770006";
    public static final String RADBEACON_X4S_SLOT_2_UUID128 = "890F5A8F-C586-4191-B002-35EEC9770007";
    public static final String RADBEACON_X4S_SLOT_3_UUID128 = "890F5A8F-C586-4191-B002-35EEC9770008";
    public static final String RADBEACON_X4S_SLOT_4_UUID128 = "890F5A8F-C586-4191-B002-35EEC9770009";
    public static final String RADBEACON_X4S_SLOT_5_UUID128 = "890F5A8F-C586-4191-B002-35EEC977000A";

    public static final UUID RADBEACON_X4S_INFO_UUID = UUID.fromString("890F5A8F-C586-4191-B002-35EEC9770001");
    public static final UUID RADBEACON_X4S_NAME_UUID = UUID.fromString("890F5A8F-C586-4191-B002-35EEC9770005");
    public static final UUID RADBEACON_X4S_SLOT_1_UUID = UUID.fromString("890F5A8F-C586-4191-B002-35EEC9770006");
    public static final UUID RADBEACON_X4S_SLOT_2_UUID = UUID.fromString("890F5A8F-C586-4191-B002-35EEC9770007");
    public static final UUID RADBEACON_X4S_SLOT_3_UUID = UUID.fromString("890F5A8F-C586-4191-B002-35EEC9770008");
    public static final UUID RADBEACON_X4S_SLOT_4_UUID = UUID.fromString("890F5A8F-C586-4191-B002-35EEC9770009");
    public static final UUID RADBEACON_X4S_SLOT_5_UUID = UUID.fromString("890F5A8F-C586-4191-B002-35EEC977000A");
    public static final UUID RADBEACON_X4S_RESULT_UUID = UUID.fromString("890F5A8F-C586-4191-B002-35EEC9770004");
    public static final UUID RADBEACON_X4S_CHALLENGE_UUID = UUID.fromString("890F5A8F-C586-4191-B002-35EEC9770003");
    public static final UUID RADBEACON_X4S_ACTION_UUID = UUID.fromString("890F5A8F-C586-4191-B002-35EEC9770002");
    /** A PIN change writes the new PIN here before its action. */
    public static final UUID RADBEACON_X4S_NEW_PIN_UUID = UUID.fromString("890F5A8F-C586-4191-B002-35EEC977000B");

    // Values for Action Result
    protected static final byte RBKX4SActionResultNone = 0x00;
    protected static final byte RBKX4SActionResultSuccess = 0x01;
    protected static final byte RBKX4SActionResultErrorInvalidPIN = 0x02;
    protected static final byte RBKX4SActionResultErrorInvalidAction = 0x04;
    protected static final byte RBKX4SActionResultErrorOther = 0x08;

    // Values for firmware beacon types
    private static final byte RNX4_BEACON_TYPE_IBEACON = (byte) 0xF0;
    /**
     * The 0xF0 and 0xE0 codes exceed 127, so they are cast and become negative Java bytes; switch
     * cases compare these same signed values against raw buffer bytes.
     */
    private static final byte RNX4_BEACON_TYPE_ALTBEACON = (byte) 0xE0;
    private static final byte RNX4_BEACON_TYPE_EDDYSTONE_UID = 0x00;
    private static final byte RNX4_BEACON_TYPE_EDDYSTONE_URL = 0x10;
    private static final byte RNX4_BEACON_TYPE_EDDYSTONE_TLM = 0x20;
    private static final byte RNX4_BEACON_TYPE_EDDYSTONE_EID = 0x30;

    // Maps firmware beacon type to RadBeacon type bits (1 iBeacon, 2 AltBeacon, 4 Eddystone UID, 8 Eddystone URL)
    private static byte beaconTypeForFirmwareBeaconType(byte firmwareBeaconType) {
        // Every input yields one of 1, 2, 4 or 8: for example 0x10 gives 8, while any value not
        // listed, including the TLM (0x20) and EID (0x30) codes, falls back to 1.
        switch (firmwareBeaconType) {
            case RNX4_BEACON_TYPE_ALTBEACON:
                return 2;
            case RNX4_BEACON_TYPE_IBEACON:
                return 1;
            case RNX4_BEACON_TYPE_EDDYSTONE_UID:
                return 4;
            case RNX4_BEACON_TYPE_EDDYSTONE_URL:
                return 8;
            default:
                return 1;
        }
    }

    /**
     * Leaves characteristicQueue null; only the other constructor fills it.
     */
    public RadBeaconX4SInterface(BluetoothGatt gatt, RadBeaconGattCallback callback, String pin) {
        super();
        this.gatt = gatt;
        this.callback = callback;
        this.beaconPIN = pin;
    }

    /**
     * Fills characteristicQueue at construction through saveCharacteristics, in the order of
     * serviceCharacteristicUUIDs.
     */
    public RadBeaconX4SInterface(BluetoothGatt gatt, BluetoothGattService beaconService, RadBeaconGattCallback callback, String pin, UUID[] serviceCharacteristicUUIDs) {
        super();
        this.gatt = gatt;
        this.callback = callback;
        this.beaconPIN = pin;
        saveCharacteristics(beaconService, serviceCharacteristicUUIDs);
    }

    /**
     * Replaces any earlier queue. BluetoothGattService.getCharacteristic returns null for a UUID
     * the service lacks, and LinkedList accepts null, so the queue length always equals the array
     * length but entries may be null.
     */
    protected void saveCharacteristics(BluetoothGattService beaconService, UUID[] serviceCharacteristicUUIDs) {
        characteristicQueue = new LinkedList<BluetoothGattCharacteristic>();
        for (UUID uuid : serviceCharacteristicUUIDs) {
            characteristicQueue.add(beaconService.getCharacteristic(uuid));
        }
    }

    /**
     * Header layout: byte 0 active flag, bytes 1-2 advertising interval, byte 3 transmit power
     * index, byte 4 measured power, byte 5 firmware beacon type. The slot payload starts at byte
     * 6.
     */
    public static class SlotHeader {
        private static final int RBKX4SActiveIndex = 0;
        private static final int RBKX4SAdvertisingIntervalIndex = 1;
        private static final int RBKX4STransmitPowerIndex = 3;
        private static final int RBKX4SMeasuredPowerIndex = 4;
        private static final int RBKX4SBeaconTypeIndex = 5;
        private static final int RBKX4SSlotAdvDataIndex = 6;
        private static final int RBKX4SSlotEddystoneURLAdvDataLength = 18;
        public static final int RBKX4SSlotHeaderLength = 6;

        private boolean active;
        private short advertisingInterval;
        private byte beaconType;
        private byte measuredPower;
        private byte transmitPowerIndex;

        /**
         * All fields start false or zero until the setters fill them; the unmarshaller builds
         * outgoing headers this way.
         */
        public SlotHeader() {
            super();
        }

        /**
         * buffer must hold at least six bytes; a shorter array makes the index reads in
         * initializeWithData throw.
         */
        public SlotHeader(byte[] buffer) {
            super();
            initializeWithData(buffer);
        }

        private void initializeWithData(byte[] buffer) {
            // Any nonzero byte counts as active, while getBytes always writes back exactly 1 or 0.
            active = buffer[0] != 0;
            // ByteBuffer reads big-endian by default, and Utils.swapBytesInShort is then applied
            // to that short; getBytes runs the same swap before converting back to bytes.
            advertisingInterval = Utils.swapBytesInShort(ByteBuffer.wrap(buffer, RBKX4SAdvertisingIntervalIndex, 2).getShort());
            transmitPowerIndex = buffer[RBKX4STransmitPowerIndex];
            measuredPower = buffer[RBKX4SMeasuredPowerIndex];
            // Stores the translated bit value, not the raw firmware byte, so getBeaconType after
            // parsing is 1, 2, 4 or 8.
            beaconType = beaconTypeForFirmwareBeaconType(buffer[RBKX4SBeaconTypeIndex]);
        }

        public boolean isActive() {
            return active;
        }

        public short getAdvertisingInterval() {
            return advertisingInterval;
        }

        public byte getBeaconType() {
            return beaconType;
        }

        private byte getFirmwareBeaconType() {
            // Reverse of beaconTypeForFirmwareBeaconType, plus 16 for TLM. Any other value, such
            // as a combination like 3, is written as the iBeacon code.
            switch (getBeaconType()) {
                case 1: // iBeacon
                    return RNX4_BEACON_TYPE_IBEACON;
                case 2: // AltBeacon
                    return RNX4_BEACON_TYPE_ALTBEACON;
                case 8: // Eddystone URL
                    return RNX4_BEACON_TYPE_EDDYSTONE_URL;
                case 4: // Eddystone UID
                    return RNX4_BEACON_TYPE_EDDYSTONE_UID;
                case 16: // Eddystone TLM
                    return RNX4_BEACON_TYPE_EDDYSTONE_TLM;
                default:
                    return RNX4_BEACON_TYPE_IBEACON;
            }
        }

        public byte getMeasuredPower() {
            return measuredPower;
        }

        public byte getTransmitPowerIndex() {
            return transmitPowerIndex;
        }

        public byte[] getBytes() {
            // Always exactly six bytes, matching the offset where slot payloads begin.
            byte[] buffer = new byte[RBKX4SSlotHeaderLength];
            buffer[RBKX4SActiveIndex] = (byte) (isActive() ? 1 : 0);
            // The interval is swapped before Utils.bytesFromShort, mirroring the read path, and
            // its two bytes land at offsets 1 and 2.
            System.arraycopy(Utils.bytesFromShort(Utils.swapBytesInShort(getAdvertisingInterval())), 0, buffer, RBKX4SAdvertisingIntervalIndex, 2);
            buffer[RBKX4STransmitPowerIndex] = getTransmitPowerIndex();
            buffer[RBKX4SMeasuredPowerIndex] = getMeasuredPower();
            buffer[RBKX4SBeaconTypeIndex] = (byte) getFirmwareBeaconType();
            return buffer;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public void setAdvertisingInterval(short advertisingInterval) {
            this.advertisingInterval = advertisingInterval;
        }

        /**
         * Expects a single bit value (1, 2, 4, 8 or 16); getFirmwareBeaconType writes anything
         * else as iBeacon.
         */
        public void setBeaconType(byte beaconType) {
            this.beaconType = beaconType;
        }

        public void setMeasuredPower(byte measuredPower) {
            this.measuredPower = measuredPower;
        }

        public void setTransmitPowerIndex(byte transmitPowerIndex) {
            this.transmitPowerIndex = transmitPowerIndex;
        }
    }
}
