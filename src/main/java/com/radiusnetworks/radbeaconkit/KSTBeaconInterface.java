/*
 * Plugs beacon-specific encoding and decoding into the command exchange run by KSTInterface. When
 * a read completes on the response characteristic, the opcode the base class last sent decides how
 * storeResponse decodes the bytes into beacon fields. When a SET command needs an operand,
 * beaconValueForOpcode encodes the matching beacon field, and builds the passcode from the new
 * PIN.
 */
package com.radiusnetworks.radbeaconkit;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.radiusnetworks.radbeaconkit.callback.RadBeaconGattCallback;


/**
 * Reads and writes a KST beacon's settings through KSTInterface's command run: each GET response
 * is stored into the beacon by the opcode it answers, and each SET opcode takes its operand from
 * the beacon. Numbers are big-endian; the advertising rate is the interval in ms.
 */
public class KSTBeaconInterface extends KSTInterface {
    /** The GET opcodes of a read, in order. */
    public static final byte[] READ_OPCODES = {OPCODE_GET_DEVICE_TYPE, OPCODE_GET_META_NAME,
            OPCODE_GET_FIRMWARE_REVISION, OPCODE_GET_BATTERY_LEVEL, OPCODE_GET_TX_POWER, OPCODE_GET_ADVERTISEMENT_RATE,
            OPCODE_GET_UUID, OPCODE_GET_MAJOR, OPCODE_GET_MINOR, OPCODE_GET_MEASURED_POWER, OPCODE_GET_BEACON_TYPE};
    /** The SET opcodes of an update, in order. */
    public static final byte[] UPDATE_OPCODES = {OPCODE_SET_META_NAME, OPCODE_SET_TX_POWER,
            OPCODE_SET_ADVERTISING_RATE, OPCODE_SET_UUID, OPCODE_SET_MAJOR, OPCODE_SET_MINOR, OPCODE_SET_MEASURED_POWER,
            OPCODE_SET_BEACON_TYPE};

    /**
     * Used only for the SET_PASSCODE operand. The current pin goes to the base constructor
     * instead.
     */
    private final String newPIN;

    public KSTBeaconInterface(BluetoothGatt gatt, BluetoothGattService service, RadBeaconGattCallback gattCallback,
                              String pin, String newPIN) {
        super(gatt, service, gattCallback, pin);
        this.newPIN = newPIN;
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // GET opcodes have the high bit set, so as bytes they are negative.
        if (characteristic.getUuid().equals(responseCharacteristic.getUuid()) && lastOpcodeSent < 0) {
            // Decoded before the base handling runs, so the beacon already holds the new value
            // when super continues.
            storeResponse(lastOpcodeSent, characteristic.getValue());
        }
        super.onCharacteristicRead(gatt, characteristic, status);
    }

    private void storeResponse(byte opcode, byte[] value) {
        // GET opcodes without a case leave the beacon unchanged. The single-byte cases read
        // value[0] and so need at least one byte in the response.
        switch (opcode) {
            case OPCODE_GET_DEVICE_TYPE:
                // Any device-type byte other than the X2 and X4 codes is reported as a Tag.
                beacon.setModel(value[0] == DEVICE_TYPE_X2 ? "RadBeacon X2"
                        : value[0] == DEVICE_TYPE_X4 ? "RadBeacon X4" : "RadBeacon Tag");
                break;
            case OPCODE_GET_META_NAME:
                beacon.setName(Utils.stringFromByteArray(value));
                break;
            case OPCODE_GET_FIRMWARE_REVISION:
                beacon.setVersion(Utils.stringFromByteArray(value));
                break;
            case OPCODE_GET_BATTERY_LEVEL:
                beacon.setBatteryLevel(value[0]);
                break;
            case OPCODE_GET_TX_POWER:
                beacon.setTransmitPowerIndex(value[0]);
                break;
            case OPCODE_GET_ADVERTISEMENT_RATE:
                // Two bytes, for example 0x00 0x64, give an advertising interval of 100 ms.
                beacon.setAdvertisingInterval(Utils.shortFromBytes(value));
                break;
            case OPCODE_GET_UUID:
                beacon.setUUIDString(Utils.UUIDFromBytes(value).toString());
                break;
            case OPCODE_GET_MAJOR:
                beacon.setMajor(Utils.shortFromBytes(value));
                break;
            case OPCODE_GET_MINOR:
                beacon.setMinor(Utils.shortFromBytes(value));
                break;
            case OPCODE_GET_MEASURED_POWER:
                // The one measured-power byte feeds both the generic power and the iBeacon
                // calibrated power.
                beacon.setPower(value[0]);
                beacon.setIBeaconCalibratedPower(value[0]);
                break;
            case OPCODE_GET_BEACON_TYPE:
                beacon.setBeaconTypes(value[0]);
                break;
        }
    }

    @Override
    protected byte[] beaconValueForOpcode(byte command) {
        switch (command) {
            case OPCODE_SET_PASSCODE:
                // OPCODE_SET_PASSCODE is not in UPDATE_OPCODES, and it is the only command whose
                // operand comes from newPIN rather than from the beacon.
                return passcodeFromPIN(newPIN);
            case OPCODE_SET_META_NAME:
                // getBytes uses the platform default charset, which is UTF-8 on Android. No
                // terminator or length limit is applied here.
                return beacon.getName().getBytes();
            case OPCODE_SET_TX_POWER:
                return new byte[]{beacon.getTransmitPowerIndex()};
            case OPCODE_SET_ADVERTISING_RATE:
                return Utils.bytesFromShort(beacon.getAdvertisingInterval());
            case OPCODE_SET_UUID:
                return Utils.bytesFromUUIDString(beacon.getUUIDString());
            case OPCODE_SET_MAJOR:
                // For example, a major of 1000 goes out as 0x03 0xE8.
                return Utils.bytesFromShort(beacon.getMajor());
            case OPCODE_SET_MINOR:
                return Utils.bytesFromShort(beacon.getMinor());
            case OPCODE_SET_MEASURED_POWER:
                return new byte[]{beacon.getPower()};
            case OPCODE_SET_BEACON_TYPE:
                return new byte[]{beacon.getBeaconTypes()};
            default:
                // Any opcode not handled here takes its operand from KSTInterface.
                return super.beaconValueForOpcode(command);
        }
    }
}
