/*
 * Writes a fixed list of characteristics of a USB beacon's configuration service one at a time,
 * then reads one result characteristic. Each write goes out only after the previous one has
 * completed. When the queue is empty the result is read, stored in the shared
 * RadBeaconGattCallback, and the beacon is marked complete, which ends the operation. A second
 * constructor fills the queue, start() sends the first write, and the GATT callback forwards the
 * later events. The static marshal and unmarshal methods convert between the RadBeacon model and
 * the characteristic bytes for both reads and writes.
 */
package com.radiusnetworks.radbeaconkit;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.radiusnetworks.radbeaconkit.callback.RadBeaconGattCallback;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

/**
 * Writes a queue of characteristics of a USB beacon's configuration service, one after another,
 * and then reads the result of what they asked for. Subclasses give each characteristic its value.
 */
public abstract class RadBeaconUSBInterface implements RadBeaconManager.BeaconOperation {
    /**
     * Short 16-bit forms of the characteristic identifiers; the full UUIDs below are built from
     * them and are what all lookups and comparisons use.
     */
    public static final String BEACON_UUID_UUID16 = "AAA1";
    public static final String BEACON_MAJOR_UUID16 = "AAA2";
    public static final String BEACON_MINOR_UUID16 = "AAA3";
    public static final String BEACON_MEASURED_POWER_UUID16 = "AAA4";
    public static final String BEACON_TRANSMIT_POWER_UUID16 = "AAA5";
    public static final String BEACON_ADVERTISING_INTERVAL_UUID16 = "AAA6";
    public static final String BEACON_NAME_UUID16 = "AAA7";
    public static final String BEACON_VERSION_UUID16 = "AAA8";
    public static final String BEACON_DEVICE_ID_UUID16 = "AAA9";
    public static final String BEACON_BATTERY_LEVEL_UUID16 = "AAAA";
    public static final String BEACON_TYPES_UUID16 = "AAAB";
    public static final String BEACON_NEW_PIN_UUID16 = "AAAC";
    public static final String BEACON_PIN_UUID16 = "AAAD";
    public static final String BEACON_ACTION_UUID16 = "AAAE";
    public static final String BEACON_RESULT_UUID16 = "AAAF";

    /**
     * These full UUIDs are the keys for service.getCharacteristic and for the uuid.equals chains
     * in marshalCharacteristic and unmarshalCharacteristic.
     */
    public static final UUID BEACON_UUID_UUID = Utils.UUIDFrom16BitString(BEACON_UUID_UUID16);
    public static final UUID BEACON_MAJOR_UUID = Utils.UUIDFrom16BitString(BEACON_MAJOR_UUID16);
    public static final UUID BEACON_MINOR_UUID = Utils.UUIDFrom16BitString(BEACON_MINOR_UUID16);
    public static final UUID BEACON_MEASURED_POWER_UUID = Utils.UUIDFrom16BitString(BEACON_MEASURED_POWER_UUID16);
    public static final UUID BEACON_TRANSMIT_POWER_UUID = Utils.UUIDFrom16BitString(BEACON_TRANSMIT_POWER_UUID16);
    public static final UUID BEACON_ADVERTISING_INTERVAL_UUID = Utils.UUIDFrom16BitString(BEACON_ADVERTISING_INTERVAL_UUID16);
    public static final UUID BEACON_NAME_UUID = Utils.UUIDFrom16BitString(BEACON_NAME_UUID16);
    public static final UUID BEACON_VERSION_UUID = Utils.UUIDFrom16BitString(BEACON_VERSION_UUID16);
    public static final UUID BEACON_DEVICE_ID_UUID = Utils.UUIDFrom16BitString(BEACON_DEVICE_ID_UUID16);
    public static final UUID BEACON_BATTERY_LEVEL_UUID = Utils.UUIDFrom16BitString(BEACON_BATTERY_LEVEL_UUID16);
    public static final UUID BEACON_TYPES_UUID = Utils.UUIDFrom16BitString(BEACON_TYPES_UUID16);
    public static final UUID BEACON_NEW_PIN_UUID = Utils.UUIDFrom16BitString(BEACON_NEW_PIN_UUID16);
    public static final UUID BEACON_PIN_UUID = Utils.UUIDFrom16BitString(BEACON_PIN_UUID16);
    public static final UUID BEACON_ACTION_UUID = Utils.UUIDFrom16BitString(BEACON_ACTION_UUID16);
    public static final UUID BEACON_RESULT_UUID = Utils.UUIDFrom16BitString(BEACON_RESULT_UUID16);

    /** The action runs when the PIN is written after it; its result is 0, 1 (invalid PIN) or 2. */
    public static final int BEACON_ACTION_APPLY = 1;
    public static final int BEACON_ACTION_UPDATE_PIN = 2;
    public static final int BEACON_ACTION_RESET_TO_FACTORY = 3;
    public static final int BEACON_ACTION_LOCK = 4;
    public static final int BEACON_ACTION_DFU_REBOOT = 5;

    /**
     * Byte cap for a V1 beacon's name in marshalCharacteristic; every other type is capped at
     * RadBeaconUSBV32Interface.BEACON_V32_NAME_LENGTH instead.
     */
    public static final int BEACON_NAME_LENGTH = 20;

    /** What a read of a V1 beacon fetches; V3.2 and Dot V1.1 beacons read V32_SETTINGS too. */
    public static final UUID[] SETTINGS = {BEACON_NAME_UUID, BEACON_VERSION_UUID, BEACON_DEVICE_ID_UUID,
            BEACON_BATTERY_LEVEL_UUID, BEACON_UUID_UUID, BEACON_MAJOR_UUID, BEACON_MINOR_UUID, BEACON_MEASURED_POWER_UUID,
            BEACON_TRANSMIT_POWER_UUID, BEACON_TYPES_UUID};
    /**
     * V1 beacons also read the advertising interval, a two-byte big-endian number in unmarshal and
     * marshal.
     */
    public static final UUID[] V1_SETTINGS = {BEACON_ADVERTISING_INTERVAL_UUID};
    public static final UUID[] V32_SETTINGS = {RadBeaconUSBV32Interface.BEACON_ADVERTISING_RATE_UUID,
            RadBeaconUSBV32Interface.BEACON_SUPPORTED_ACTIONS_UUID, RadBeaconUSBV32Interface.BEACON_FRAME_2_UUID,
            RadBeaconUSBV32Interface.BEACON_FRAME_3_UUID};
    /** What an update writes, before the apply action. */
    public static final UUID[] WRITABLE_SETTINGS = {BEACON_NAME_UUID, BEACON_UUID_UUID, BEACON_MAJOR_UUID,
            BEACON_MINOR_UUID, BEACON_MEASURED_POWER_UUID, BEACON_TRANSMIT_POWER_UUID, BEACON_TYPES_UUID};
    /**
     * Supported actions is read but never written, so it is left out here, unlike V32_SETTINGS.
     */
    public static final UUID[] V32_WRITABLE_SETTINGS = {RadBeaconUSBV32Interface.BEACON_ADVERTISING_RATE_UUID,
            RadBeaconUSBV32Interface.BEACON_FRAME_2_UUID, RadBeaconUSBV32Interface.BEACON_FRAME_3_UUID};

    protected final BluetoothGatt gatt;
    protected final RadBeaconGattCallback callback;
    protected final String beaconPIN;
    protected final RadBeacon beacon;
    /**
     * Not final because only the second constructor sets it; writeNextCharacteristic needs it to
     * find the result characteristic.
     */
    protected BluetoothGattService service;
    /**
     * Drained from the head by poll, so the order of characteristicUUIDs is the write order.
     */
    protected Queue<BluetoothGattCharacteristic> characteristicQueue = new LinkedList<>();

    /**
     * The beacon is the one the callback holds, so values the subclasses marshal and the
     * completion flag set here refer to the same object that RadBeaconGattCallback watches.
     */
    public RadBeaconUSBInterface(BluetoothGatt gatt, RadBeaconGattCallback callback, String beaconPIN) {
        this.gatt = gatt;
        this.callback = callback;
        this.beaconPIN = beaconPIN;
        this.beacon = callback.getBeacon();
    }

    /**
     * Each UUID is resolved to this service's characteristic once, at construction, and queued in
     * the given order.
     */
    public RadBeaconUSBInterface(BluetoothGatt gatt, BluetoothGattService service, RadBeaconGattCallback callback,
                                 String beaconPIN, UUID[] characteristicUUIDs) {
        this(gatt, callback, beaconPIN);
        this.service = service;
        for (UUID uuid : characteristicUUIDs) {
            characteristicQueue.add(service.getCharacteristic(uuid));
        }
    }

    /** Starts the operation with the first write of the queue. */
    public void start() {
        writeNextCharacteristic();
    }

    /** Gives the characteristic its value and writes it. */
    protected abstract void writeValueForCharacteristic(BluetoothGattCharacteristic characteristic);

    /** The characteristic that the result is read from. */
    protected UUID getBeaconResultUUID() {
        return BEACON_RESULT_UUID;
    }

    /**
     * The result is the first byte, signed; subclasses may override this to read it differently.
     * An empty value throws ArrayIndexOutOfBoundsException.
     */
    protected int readResultCharacteristicValue(byte[] value) {
        return value[0];
    }

    /**
     * poll both removes and returns the head. A null return means the queue is used up, and the
     * single read of the result characteristic follows.
     */
    private void writeNextCharacteristic() {
        BluetoothGattCharacteristic next = characteristicQueue.poll();
        if (next != null) {
            writeValueForCharacteristic(next);
        } else {
            gatt.readCharacteristic(service.getCharacteristic(getBeaconResultUUID()));
        }
    }

    /**
     * Puts one setting read from the beacon into it. Numbers are big-endian; frame 2 holds the
     * Eddystone UID power, namespace and instance, frame 3 the Eddystone URL power and URL.
     */
    public static void unmarshalCharacteristic(RadBeacon beacon, BluetoothGattCharacteristic characteristic) {
        UUID uuid = characteristic.getUuid();
        byte[] value = characteristic.getValue();
        if (uuid.equals(BEACON_NAME_UUID)) {
            beacon.setName(Utils.stringFromByteArray(value));
        } else if (uuid.equals(BEACON_VERSION_UUID)) {
            beacon.setVersion(Utils.stringFromByteArray(value));
        } else if (uuid.equals(BEACON_DEVICE_ID_UUID)) {
            beacon.setDeviceID(Utils.bytesToHex(value));
        } else if (uuid.equals(BEACON_BATTERY_LEVEL_UUID)) {
            // Single-byte settings are stored as the raw signed byte, so 0xFF arrives as -1.
            beacon.setBatteryLevel(value[0]);
        } else if (uuid.equals(BEACON_UUID_UUID)) {
            beacon.setUUIDString(Utils.UUIDFromBytes(value).toString());
        } else if (uuid.equals(BEACON_MAJOR_UUID)) {
            beacon.setMajor(Utils.shortFromBytes(value));
        } else if (uuid.equals(BEACON_MINOR_UUID)) {
            beacon.setMinor(Utils.shortFromBytes(value));
        } else if (uuid.equals(BEACON_MEASURED_POWER_UUID)) {
            // One byte feeds both fields; marshalCharacteristic writes power for V1 and the
            // iBeacon calibrated power otherwise, so a read followed by a write sends the same
            // byte back.
            beacon.setPower(value[0]);
            beacon.setIBeaconCalibratedPower(value[0]);
        } else if (uuid.equals(BEACON_TRANSMIT_POWER_UUID)) {
            beacon.setTransmitPowerIndex(value[0]);
        } else if (uuid.equals(BEACON_TYPES_UUID)) {
            beacon.setBeaconTypes(value[0]);
        } else if (uuid.equals(BEACON_ADVERTISING_INTERVAL_UUID)) {
            beacon.setAdvertisingInterval(Utils.shortFromBytes(value));
        } else if (uuid.equals(RadBeaconUSBV32Interface.BEACON_ADVERTISING_RATE_UUID)) {
            beacon.setAdvertisingRate(value[0]);
        } else if (uuid.equals(RadBeaconUSBV32Interface.BEACON_SUPPORTED_ACTIONS_UUID)) {
            beacon.setSupportedActions(value[0]);
        } else if (uuid.equals(RadBeaconUSBV32Interface.BEACON_FRAME_2_UUID) && value.length >= 17) {
            beacon.setEddystoneUIDCalibratedPower(value[0]);
            beacon.setNamespaceID(Arrays.copyOfRange(value, 1, 11));
            beacon.setInstanceID(Arrays.copyOfRange(value, 11, 17));
        } else if (uuid.equals(RadBeaconUSBV32Interface.BEACON_FRAME_3_UUID) && value.length >= 1) {
            beacon.setEddystoneURLCalibratedPower(value[0]);
            beacon.setEncodedURL(Arrays.copyOfRange(value, 1, value.length));
        }
    }

    /** Gives a setting characteristic the beacon's value, in the form the read takes it. */
    public static void marshalCharacteristic(RadBeacon beacon, BluetoothGattCharacteristic characteristic) {
        UUID uuid = characteristic.getUuid();
        boolean v1 = beacon.getRadBeaconType() == RadBeacon.RadBeaconType.RADBEACON_V1;
        if (uuid.equals(BEACON_NAME_UUID)) {
            // getBytes() with no argument encodes in the platform's default charset. The result is
            // cut to the type's limit and never padded, so on V1 a 25-byte name is sent as its
            // first 20 bytes and an 8-byte name as 8.
            byte[] name = beacon.getName().getBytes();
            characteristic.setValue(Arrays.copyOf(name, Math.min(name.length,
                    v1 ? BEACON_NAME_LENGTH : RadBeaconUSBV32Interface.BEACON_V32_NAME_LENGTH)));
        } else if (uuid.equals(BEACON_UUID_UUID)) {
            characteristic.setValue(Utils.bytesFromUUIDString(beacon.getUUIDString()));
        } else if (uuid.equals(BEACON_MAJOR_UUID)) {
            characteristic.setValue(Utils.bytesFromShort(beacon.getMajor()));
        } else if (uuid.equals(BEACON_MINOR_UUID)) {
            characteristic.setValue(Utils.bytesFromShort(beacon.getMinor()));
        } else if (uuid.equals(BEACON_MEASURED_POWER_UUID)) {
            characteristic.setValue(new byte[]{v1 ? beacon.getPower() : beacon.getIBeaconCalibratedPower()});
        } else if (uuid.equals(BEACON_TRANSMIT_POWER_UUID)) {
            characteristic.setValue(new byte[]{beacon.getTransmitPowerIndex()});
        } else if (uuid.equals(BEACON_TYPES_UUID)) {
            characteristic.setValue(new byte[]{beacon.getBeaconTypes()});
        } else if (uuid.equals(BEACON_ADVERTISING_INTERVAL_UUID)) {
            characteristic.setValue(Utils.bytesFromShort(beacon.getAdvertisingInterval()));
        } else if (uuid.equals(RadBeaconUSBV32Interface.BEACON_ADVERTISING_RATE_UUID)) {
            characteristic.setValue(new byte[]{beacon.getAdvertisingRate()});
        } else if (uuid.equals(RadBeaconUSBV32Interface.BEACON_FRAME_2_UUID)) {
            // Always 17 bytes, zero-filled. The IDs are copied only when both are non-null, and
            // each is cut to 10 or 6 bytes. A 4-byte namespace, for example, leaves bytes 5 to 10
            // zero.
            byte[] frame = new byte[17];
            frame[0] = beacon.getEddystoneUIDCalibratedPower();
            if (beacon.getNamespaceID() != null && beacon.getInstanceID() != null) {
                System.arraycopy(beacon.getNamespaceID(), 0, frame, 1, Math.min(10, beacon.getNamespaceID().length));
                System.arraycopy(beacon.getInstanceID(), 0, frame, 11, Math.min(6, beacon.getInstanceID().length));
            }
            characteristic.setValue(frame);
        } else if (uuid.equals(RadBeaconUSBV32Interface.BEACON_FRAME_3_UUID)) {
            byte[] url = beacon.getEncodedURL();
            // One byte longer than the encoded URL, so the power byte can go first, mirroring the
            // layout unmarshal reads.
            byte[] frame = new byte[url.length + 1];
            frame[0] = beacon.getEddystoneURLCalibratedPower();
            System.arraycopy(url, 0, frame, 1, url.length);
            characteristic.setValue(frame);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        writeNextCharacteristic();
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (characteristic.getUuid().equals(getBeaconResultUUID())) {
            callback.setOperationResult(readResultCharacteristicValue(characteristic.getValue()));
            beacon.setComplete(true);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    }
}
