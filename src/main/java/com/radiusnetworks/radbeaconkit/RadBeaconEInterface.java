/*
 * Holds the GATT UUIDs, action and result codes and sizes for configuring a RadBeacon E over
 * Bluetooth, together with the state one operation works from: the BluetoothGatt, a callback and,
 * when built from a service, a queue of that service's characteristics in the order given. The
 * nested SlotHeader handles slot records in both directions. It decodes a record read from the
 * beacon into a RadBeaconEAdvSlot stored on a RadBeacon, and it encodes its own fields into the
 * 8-byte header form, keeping the advertising interval in the same byte order.
 */
package com.radiusnetworks.radbeaconkit;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.radiusnetworks.radbeaconkit.callback.RadBeaconEGattCallback;
import com.radiusnetworks.radbeaconkit.callback.RadBeaconGattCallback;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

public class RadBeaconEInterface implements RadBeaconManager.BeaconOperation {

    /**
     * The configuration service ends in ...0000, and the characteristics below end in ...0001 to
     * ...0008 of the same base. Advertising settings are written through ...0006 and read back
     * through ...0007.
     */
    public static final String RADBEACON_E_ACTION_UUID128 = "18010003-DDBC-4617-924E-5B8DC925F111";
    public static final String RADBEACON_E_ACTION_RESULT_UUID128 = "18010004-DDBC-4617-924E-5B8DC925F111";
    public static final String RADBEACON_E_CHALLENGE_UUID128 = "18010005-DDBC-4617-924E-5B8DC925F111";
    public static final String RADBEACON_E_R_ADV_SETTING_UUID128 = "18010007-DDBC-4617-924E-5B8DC925F111";
    public static final String RADBEACON_E_W_ADV_SETTING_UUID128 = "18010006-DDBC-4617-924E-5B8DC925F111";
    public static final String RADBEACON_E_NAME_UUID128 = "18010002-DDBC-4617-924E-5B8DC925F111";
    public static final String RADBEACON_E_INFO_UUID128 = "18010001-DDBC-4617-924E-5B8DC925F111";
    public static final String RADBEACON_E_W_KEY_UUID128 = "18010008-DDBC-4617-924E-5B8DC925F111";
    /**
     * On the Bluetooth base UUID, 0x2902 is the standard Client Characteristic Configuration
     * Descriptor, which is written to turn on notifications or indications for a characteristic.
     */
    public static final String RADBEACON_E_W_ADV_SETTING_DESCRIPTOR_UUID128 = "00002902-0000-1000-8000-00805F9B34FB";
    public static final String RADBEACON_E_CONFIGURATION_SERVICE_UUID128 = "18010000-DDBC-4617-924E-5B8DC925F111";
    public static final UUID RADBEACON_E_ACTION_UUID = UUID.fromString(RADBEACON_E_ACTION_UUID128);
    public static final UUID RADBEACON_E_ACTION_RESULT_UUID = UUID.fromString(RADBEACON_E_ACTION_RESULT_UUID128);
    public static final UUID RADBEACON_E_CHALLENGE_UUID = UUID.fromString(RADBEACON_E_CHALLENGE_UUID128);
    public static final UUID RADBEACON_E_CONFIGURATION_SERVICE_UUID = UUID.fromString(RADBEACON_E_CONFIGURATION_SERVICE_UUID128);

    /**
     * Declared as a byte and widened to int when isNameValid compares it with a String length.
     */
    private static final byte RADBEACON_E_NAME_MAX_LENGTH = 32;

    public static final UUID RADBEACON_E_NAME_UUID = UUID.fromString(RADBEACON_E_NAME_UUID128);
    public static final UUID RADBEACON_E_INFO_UUID = UUID.fromString(RADBEACON_E_INFO_UUID128);
    public static final UUID RADBEACON_E_W_ADV_SETTING_UUID = UUID.fromString(RADBEACON_E_W_ADV_SETTING_UUID128);
    public static final UUID RADBEACON_E_R_ADV_SETTING_UUID = UUID.fromString(RADBEACON_E_R_ADV_SETTING_UUID128);
    public static final UUID RADBEACON_E_W_KEY_UUID = UUID.fromString(RADBEACON_E_W_KEY_UUID128);
    public static final UUID RADBEACON_E_W_ADV_SETTING_DESCRIPTOR_UUID = UUID.fromString(RADBEACON_E_W_ADV_SETTING_DESCRIPTOR_UUID128);
    public static final int UUID_LENGTH = 16;
    /**
     * The 10 namespace bytes plus the 6 instance bytes make up the 16-byte Eddystone-UID beacon
     * ID, the same size as UUID_LENGTH.
     */
    public static final int INSTANCE_ID_LENGTH = 6;
    public static final int NAMESPACE_ID_LENGTH = 10;
    /**
     * 17 bytes is the longest encoded URL an Eddystone-URL frame carries.
     */
    public static final int MAX_URL_LENGTH = 17;
    public static final byte RADBEACON_E_PUBLIC_KEY_LENGTH = 0x20;
    public static final byte RADBEACON_E_CHALLENGE_LENGTH = 0x20;
    public static final byte RADBEACON_E_CHALLENGE_HASH_SIGNATURE_LENGTH = 0x20;
    /**
     * 64 bytes hold two 32-byte halves, which is the size RadBeaconEKeys.signatureASN1ToRaw
     * returns.
     */
    public static final byte RADBEACON_E_CHALLENGE_SIGNATURE_LENGTH = 0x40;
    public static final byte BEACON_E_WRITE_KEY_SUCCESS = 0x00;
    /**
     * These match the frame-type byte that the Eddystone format puts first in each frame.
     */
    public static final byte BEACON_TYPE_EDDYSTONE_UID = 0x00;
    public static final byte BEACON_TYPE_EDDYSTONE_URL = 0x10;
    public static final byte BEACON_TYPE_EDDYSTONE_TLM = 0x20;
    public static final byte BEACON_TYPE_EDDYSTONE_EID = 0x30;
    public static final int BEACON_TYPE_IBEACON = 0x02154C00;
    public static final int BEACON_TYPE_ALTBEACON = 0xBEAC1801;
    /**
     * Apart from DO_NOTHING at zero, each action code is a distinct single bit, from 0x01 up to
     * 0x10.
     */
    public static final byte BEACON_ACTION_DO_NOTHING= 0x00;
    public static final byte BEACON_ACTION_APPLY = 0x01;
    public static final byte BEACON_ACTION_UPDATE_KEY = 0x02;
    public static final byte BEACON_ACTION_RESET_TO_FACTORY= 0x04;
    public static final byte BEACON_ACTION_LOCK = 0x08;
    public static final byte BEACON_ACTION_DFU_REBOOT = 0x10;
    /**
     * As a byte, -1 is 0xFF, which sets it apart from the positive result codes.
     */
    public static final byte BEACON_E_RESULT_ERROR_OTHER = -1;
    public static final byte BEACON_E_RESULT_NONE = 0x00;
    public static final byte BEACON_E_RESULT_SUCCESS = 0x01;
    public static final byte BEACON_E_RESULT_INVALID_ACTION = 0x02;
    public static final byte BEACON_E_RESULT_INVALID_CHALLENGE = 0x03;
    public static final int MAX_SLOT_NUMBER = 5;
    public static final byte BEACON_E_WRITE_ADV_SUCCESS = 0x00;
    /**
     * As a byte, -1 is 0xFF, which sets it apart from the positive error codes from 0x01 to 0x15.
     */
    public static final byte BEACON_E_WRITE_ADV_ERROR_UNKNOWN = -1;
    public static final byte BEACON_E_WRITE_ADV_ERR_BAD_LENGTH = 0x01;
    public static final byte BEACON_E_WRITE_ADV_ERR_MALFORMED_DATA = 0x02;
    public static final byte BEACON_E_WRITE_ADV_ERR_INVALID_SLOT = 0x03;
    public static final byte BEACON_E_WRITE_ADV_ERR_INVALID_CHANNELS = 0x04;
    public static final byte BEACON_E_WRITE_ADV_ERR_INVALID_INTERVAL = 0x05;
    public static final byte BEACON_E_WRITE_ADV_ERR_INVALID_TXPOWER = 0x06;
    public static final byte BEACON_E_WRITE_ADV_ERR_INVALID_FORMAT_OTHER = 0x10;
    public static final byte BEACON_E_WRITE_ADV_ERR_INVALID_FORMAT_GENERIC = 0x11;
    public static final byte BEACON_E_WRITE_ADV_ERR_INVALID_FORMAT_IBEACON = 0x12;
    public static final byte BEACON_E_WRITE_ADV_ERR_INVALID_FORMAT_ALTBEACON = 0x13;
    public static final byte BEACON_E_WRITE_ADV_ERR_INVALID_FORMAT_EDDYSTONE = 0x14;
    public static final byte BEACON_E_WRITE_ADV_ERR_INVALID_FORMAT_DBEACON = 0x15;

    public static final int BEACON_TYPE_IDX_IBEACON = 0;
    public static final int BEACON_TYPE_IDX_ALTBEACON = 1;
    public static final int BEACON_TYPE_IDX_EDDYSTONE_UUID = 2;
    public static final int BEACON_TYPE_IDX_EDDYSTONE_URL = 3;
    public static final int BEACON_TYPE_IDX_UNKNOWN = 8;

    protected RadBeaconEGattCallback callback;

    protected RadBeaconGattCallback readGattCallback;

    protected BluetoothGatt gatt;

    private BluetoothGattCharacteristic challengeCharacteristic;

    protected BluetoothGattCharacteristic actionCharacteristic;

    protected BluetoothGattCharacteristic resultCharacteristic;

    /**
     * Filled by saveCharacteristics. It stays null after either of the first two constructors,
     * since neither of them calls saveCharacteristics.
     */
    protected Queue<BluetoothGattCharacteristic> characteristicQueue;

    protected String beaconPIN;

    protected RadBeacon beacon;

    protected byte currentSlot;

    private BluetoothGattService beaconService;

    private byte beaconAction;

    /**
     * Copies the callback's RadBeacon into beacon. The other two constructors leave beacon null.
     */
    public RadBeaconEInterface(BluetoothGatt gatt, RadBeaconEGattCallback callback) {
        this.gatt = gatt;
        this.callback = callback;
        this.beacon = callback.getBeacon();
    }

    /**
     * Sets readGattCallback and leaves callback, beacon and characteristicQueue null.
     */
    public RadBeaconEInterface(BluetoothGatt gatt, RadBeaconGattCallback callback) {
        this.gatt = gatt;
        this.readGattCallback = callback;
    }

    /**
     * Resolves every listed UUID against beaconService straight away through saveCharacteristics.
     * The beaconService field and beacon are not assigned here.
     */
    public RadBeaconEInterface(BluetoothGatt gatt, BluetoothGattService beaconService,
                               RadBeaconEGattCallback callback, String pin, UUID[] characteristics) {
        this.gatt = gatt;
        this.callback = callback;
        this.beaconPIN = pin;
        this.saveCharacteristics(beaconService, characteristics);
    }

    /**
     * Replaces any earlier queue with a new one holding one entry per UUID, in array order. A UUID
     * the service lacks yields a null entry, because BluetoothGattService.getCharacteristic
     * returns null then and LinkedList accepts nulls. An empty array leaves an empty queue.
     */
    protected void saveCharacteristics(BluetoothGattService beaconService, UUID[] characteristics) {
        this.characteristicQueue = new LinkedList<>();
        for (UUID characteristicUUID : characteristics) {
            BluetoothGattCharacteristic characteristic =
                    beaconService.getCharacteristic(characteristicUUID);
            this.characteristicQueue.add(characteristic);
        }
    }

    /**
     * String.length() counts UTF-16 chars, not encoded bytes, so the 32 limit is on chars. An
     * empty name passes, and a null name throws NullPointerException.
     */
    public boolean isNameValid(String name) {
        return name.length() <= RADBEACON_E_NAME_MAX_LENGTH;
    }

    /**
     * A slot record is 8 header bytes followed by 31 bytes of advertisement data at offset 8. The
     * header holds the slot index, active flag, channels, transmit power and a 2-byte interval;
     * bytes 6 and 7 are neither read nor set.
     */
    public static class SlotHeader {
        public static final int slotHeaderLength = 8;
        private static final int slotDataLength = 31;
        private static final int slotIndexIdx = 0;
        private static final int activeIndex = 1;
        private static final int channelIndex = 2;
        private static final int txPowerIndex = 3;
        private static final int advIntervalIndex = 4;
        private static final int advDataIndex = 8;
        private byte index;
        private boolean active;
        private byte channels;
        private short advInterval;
        private byte txPower;
        private byte beaconType;

        public SlotHeader() {
        }

        public SlotHeader(byte[] data, RadBeacon beacon, byte currentSlot) {
            initializeWithData(data, beacon, currentSlot);
        }

        /**
         * data must hold at least 39 bytes (8 + 31), or ByteBuffer.wrap throws
         * IndexOutOfBoundsException. Bytes past offset 38 are ignored.
         */
        private void initializeWithData(byte[] data, RadBeacon beacon, byte currentSlot) {
            RadBeaconEAdvSlot radBeaconEAdvSlot = new RadBeaconEAdvSlot();
            // Wrapping with an offset and a length limits the view to bytes 8 to 38, so get copies
            // exactly those 31 bytes.
            ByteBuffer byteBuffer = ByteBuffer.wrap(data, advDataIndex, RadBeaconEInterface.SlotHeader.slotDataLength);
            byte[] advData = new byte[RadBeaconEInterface.SlotHeader.slotDataLength];
            byteBuffer.get(advData);

            radBeaconEAdvSlot.setSlotIndex(data[slotIndexIdx]);
            radBeaconEAdvSlot.setActive(data[activeIndex]);
            radBeaconEAdvSlot.setChannels(data[channelIndex]);
            // The transmit-power byte is passed on unchanged, so raw values 0x80 and above arrive
            // as negative numbers.
            radBeaconEAdvSlot.setTxPower(data[txPowerIndex]);
            // Two bytes, low byte first, as getBytes writes them.
            radBeaconEAdvSlot.setAdvInterval(Utils.swapBytesInShort(ByteBuffer.wrap(data, advIntervalIndex, 2).getShort()) & 0xFFFF);
            radBeaconEAdvSlot.setAdvData(advData);

            // The slot goes in at the currentSlot the caller passes, while data[0] only becomes
            // the slot's own index.
            beacon.insertSlot(currentSlot, radBeaconEAdvSlot);
        }

        public boolean isActive() {
            return this.active;
        }

        public short getAdvertisingInterval() {
            return advInterval;
        }

        public byte getBeaconType() {
            return this.beaconType;
        }

        public byte getTransmitPower() {
            return this.txPower;
        }

        public void setTransmitPower(byte transmitPower) {
            this.txPower = transmitPower;
        }

        /**
         * Produces the 8 header bytes only. Bytes 6 and 7 stay zero, and no advertisement data is
         * appended.
         */
        public byte[] getBytes() {
            byte[] data = new byte[slotHeaderLength];
            data[0] = this.getSlotIndex();
            data[1] = this.isActive() ? (byte) 1 : (byte) 0;
            data[2] = this.getChannels();
            data[3] = this.getTransmitPower();
            // Swapping before bytesFromShort puts the low byte first, matching how
            // initializeWithData reads it back. For example, an interval of 160 (0x00A0) is
            // written as A0 00 at offsets 4 and 5.
            byte[] advIntervalBytes = Utils.bytesFromShort(Utils.swapBytesInShort(this.getAdvertisingInterval()));
            System.arraycopy(advIntervalBytes, 0, data, 4, 2);
            return data;
        }

        public void setSlotIndex(byte slotIndex) {
            this.index = slotIndex;
        }

        public byte getSlotIndex() {
            return this.index;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public byte getChannels() {
            return this.channels;
        }

        public void setChannels(byte channels) {
            this.channels = channels;
        }

        public void setAdvertisingInterval(short advertisingInterval) {
            this.advInterval = advertisingInterval;
        }

        public void setBeaconType(byte beaconType) {
            this.beaconType = beaconType;
        }
    }
}
