/*
 * Runs one PIN-guarded beacon action. The PIN and the UUIDs of the action and PIN characteristics
 * go to RadBeaconUSBInterface, and this class supplies writeValueForCharacteristic, which fills in
 * and writes whichever of the two it is given.
 */
package com.radiusnetworks.radbeaconkit;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.radiusnetworks.radbeaconkit.callback.RadBeaconGattCallback;

import java.util.UUID;

public class RadBeaconUSBActionWithPIN extends RadBeaconUSBInterface {
    private static final UUID[] actionWithPINCharacteristics = {
            BEACON_ACTION_UUID,
            BEACON_PIN_UUID
    };
    /**
     * Action code, encoded by Utils.bytesFromInt, which sets its width and byte order.
     */
    private int beaconAction;


    public RadBeaconUSBActionWithPIN(BluetoothGatt gatt, BluetoothGattService service, RadBeaconGattCallback callback, String pin, int action) {
        super(gatt, service, callback, pin, actionWithPINCharacteristics);
        this.beaconAction = action;
    }

    @Override
    protected void writeValueForCharacteristic(BluetoothGattCharacteristic characteristic) {
        // The two checks are independent; a characteristic matching neither UUID is neither set
        // nor written, and each match issues its own GATT write request.
        if (characteristic.getUuid().equals(BEACON_PIN_UUID)) {
            characteristic.setValue(beaconPIN);
            gatt.writeCharacteristic(characteristic);
        }
        if (characteristic.getUuid().equals(BEACON_ACTION_UUID)) {
            characteristic.setValue(Utils.bytesFromInt(beaconAction));
            gatt.writeCharacteristic(characteristic);
        }
    }
}
