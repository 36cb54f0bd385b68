package com.radiusnetworks.radbeaconkit;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.radiusnetworks.radbeaconkit.callback.RadBeaconGattCallback;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

/**
 * Writes a queue of characteristics of a USB beacon's configuration service, one after another,
 * and then reads the result of what they asked for. Subclasses give each characteristic its value.
 */
public abstract class RadBeaconUSBInterface implements RadBeaconManager.BeaconOperation {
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

    public static final int BEACON_NAME_LENGTH = 20;

    protected final BluetoothGatt gatt;
    protected final RadBeaconGattCallback callback;
    protected final String beaconPIN;
    protected final RadBeacon beacon;
    protected BluetoothGattService service;
    protected Queue<BluetoothGattCharacteristic> characteristicQueue = new LinkedList<>();

    public RadBeaconUSBInterface(BluetoothGatt gatt, RadBeaconGattCallback callback, String beaconPIN) {
        this.gatt = gatt;
        this.callback = callback;
        this.beaconPIN = beaconPIN;
        this.beacon = callback.getBeacon();
    }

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

    protected int readResultCharacteristicValue(byte[] value) {
        return value[0];
    }

    private void writeNextCharacteristic() {
        BluetoothGattCharacteristic next = characteristicQueue.poll();
        if (next != null) {
            writeValueForCharacteristic(next);
        } else {
            gatt.readCharacteristic(service.getCharacteristic(getBeaconResultUUID()));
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
