/*
 * Writes a PIN and an action code to a beacon so that it performs the action. The constructor
 * hands the base class both characteristic UUIDs, and writeValueForCharacteristic fills each
 * characteristic it receives according to its UUID.
 */
package com.radiusnetworks.radbeaconkit;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.radiusnetworks.radbeaconkit.callback.RadBeaconGattCallback;

import java.util.UUID;

/**
 * Class for interfacing with beacon to invoke an action that requires PIN authentication
 */
public class RadBeaconUSBV32ActionWithPIN extends RadBeaconUSBV32Interface {
    private int beaconAction;
    /**
     * Static, so every instance shares this one array; it lists the action characteristic first
     * and the PIN characteristic second.
     */
    private static final UUID[] actionWithPINCharacteristics = {RadBeaconUSBInterface.BEACON_ACTION_UUID, RadBeaconUSBInterface.BEACON_PIN_UUID};

    public RadBeaconUSBV32ActionWithPIN(BluetoothGatt gatt, BluetoothGattService service, RadBeaconGattCallback callback, String beaconPin, int beaconAction) {
        super(gatt, service, callback, beaconPin, actionWithPINCharacteristics);
        this.beaconAction = beaconAction;
    }

    @Override
    protected void writeValueForCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Any other UUID is left unwritten, and each matching branch both sets the value and
        // starts its own GATT write.
        if(characteristic.getUuid().equals(RadBeaconUSBInterface.BEACON_PIN_UUID)) {
            characteristic.setValue(beaconPIN);
            gatt.writeCharacteristic(characteristic);
        }
        if(characteristic.getUuid().equals(RadBeaconUSBInterface.BEACON_ACTION_UUID)) {
            characteristic.setValue(Utils.bytesFromInt(beaconAction));
            gatt.writeCharacteristic(characteristic);
        }
    }
}
