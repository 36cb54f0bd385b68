/*
 * Sends one command to a Dot or G Dot beacon as four writes: characteristics 2, 3 and 4 and then
 * 0. The queue order comes from the static array passed to the base class. All four values are
 * computed once in the constructor by a marshaller chosen by beacon type: ZipBeaconDotMarshaller
 * for G Dot and RadBeaconDotMarshaller for every other type. setNewPIN patches a stored value, so
 * it must be called before start() for the change to be sent.
 */
package com.radiusnetworks.radbeaconkit;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.radiusnetworks.radbeaconkit.callback.RadBeaconGattCallback;

import java.util.Arrays;
import java.util.UUID;

/**
 * Sends a Dot or G Dot beacon one command: the configuration in characteristics 2 to 4, then the
 * command and PIN in characteristic 0, whose value the beacon replaces with the result.
 */
public class ZipBeaconDotActionWithPIN extends ZipBeaconDotInterface {
    /**
     * Write order, and also the index into values: values[i] belongs to the characteristic at
     * position i, so characteristic 0's value is values[3].
     */
    private static final UUID[] actionWithPINCharacteristics = {
            ZIPBEACON_DOT_CHARACTERISTIC_2_UUID,
            ZIPBEACON_DOT_CHARACTERISTIC_3_UUID,
            ZIPBEACON_DOT_CHARACTERISTIC_4_UUID,
            ZIPBEACON_DOT_CHARACTERISTIC_0_UUID
    };
    private final byte[][] values;

    public ZipBeaconDotActionWithPIN(BluetoothGatt gatt, BluetoothGattService service, RadBeaconGattCallback callback,
                                     String pin, byte command) {
        super(gatt, service, callback, pin, actionWithPINCharacteristics);
        RadBeacon beacon = callback.getBeacon();
        if (beacon.getRadBeaconType() == RadBeacon.RadBeaconType.RADBEACON_G_DOT) {
            ZipBeaconDotMarshaller marshaller = new ZipBeaconDotMarshaller(beacon, pin, command);
            values = new byte[][]{marshaller.getCharacteristic2Value(), marshaller.getCharacteristic3Value(),
                    marshaller.getCharacteristic4Value(), marshaller.getCharacteristic0Value()};
        } else {
            RadBeaconDotMarshaller marshaller = new RadBeaconDotMarshaller(beacon, pin, command);
            values = new byte[][]{marshaller.getCharacteristic2Value(), marshaller.getCharacteristic3Value(),
                    marshaller.getCharacteristic4Value(), marshaller.getCharacteristic0Value()};
        }
    }

    /** For a PIN change: the new PIN goes where ZIPBEACON_DOT_NEW_PIN_INDEX says. */
    public void setNewPIN(String newPIN) {
        // The new PIN is zero-padded or cut to exactly ZIPBEACON_DOT_PIN_LENGTH bytes. values[0]
        // is characteristic 2's value, so that is where the PIN lands. It is copied first, so the
        // patch goes into a fresh array. The arraycopy throws if that value is shorter than
        // ZIPBEACON_DOT_NEW_PIN_INDEX plus the PIN length.
        byte[] pinBytes = Arrays.copyOf(newPIN.getBytes(), ZIPBEACON_DOT_PIN_LENGTH);
        values[0] = Arrays.copyOf(values[0], values[0].length);
        System.arraycopy(pinBytes, 0, values[0], ZIPBEACON_DOT_NEW_PIN_INDEX, ZIPBEACON_DOT_PIN_LENGTH);
    }

    @Override
    protected void writeValueForCharacteristic(BluetoothGattCharacteristic characteristic) {
        // The value is found by the characteristic's position in the array; for example,
        // characteristic 4 is at index 2 and gets values[2].
        characteristic.setValue(values[Arrays.asList(actionWithPINCharacteristics).indexOf(characteristic.getUuid())]);
        gatt.writeCharacteristic(characteristic);
    }
}
