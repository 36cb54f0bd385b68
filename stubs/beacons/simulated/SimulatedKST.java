/*
 * Simulated KST beacon (Tag, X2 or X4), on the alt-beacon or the other characteristic set:
 * a passcode write authorises the SET and action opcodes that follow; each opcode, and each
 * operand of a SET, leaves its answer in the response characteristic.
 */
package simulated;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.radiusnetworks.radbeaconkit.KSTInterface;
import com.radiusnetworks.radbeaconkit.RadBeacon;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class SimulatedKST extends SimulatedBeacon {
    private static final byte OK = 0x01;
    private static final byte REFUSED = 0x00;
    public String passcode = "1234";
    public byte deviceType;
    public String firmware = "4.1";
    public byte txPower;
    public short interval;
    public byte[] uuid;
    public short major;
    public short minor;
    public byte measuredPower;
    public byte types;
    public boolean locked;
    public boolean reset;
    public boolean inOTA;

    private final BluetoothGattCharacteristic passcodeCharacteristic;
    private final BluetoothGattCharacteristic opcode;
    private final BluetoothGattCharacteristic operand;
    private final BluetoothGattCharacteristic response;
    private boolean authorised;
    private byte pendingSet;

    public SimulatedKST(String address, byte deviceType, boolean altBeaconService) {
        super(address, "RadBeacon KST", RadBeacon.RadBeaconType.KST_ALT_BEACON.getServiceUUIDs()[altBeaconService ? 0 : 1]);
        this.deviceType = deviceType;
        passcodeCharacteristic = characteristic(altBeaconService ? KSTInterface.ALT_BEACON_PASSCODE_UUID : KSTInterface.PARTICLE_PASSCODE_UUID);
        opcode = characteristic(altBeaconService ? KSTInterface.ALT_BEACON_OPCODE_UUID : KSTInterface.PARTICLE_OPCODE_UUID);
        operand = characteristic(altBeaconService ? KSTInterface.ALT_BEACON_OPERAND_UUID : KSTInterface.PARTICLE_OPERAND_UUID);
        response = characteristic(altBeaconService ? KSTInterface.ALT_BEACON_RESPONSE_UUID : KSTInterface.PARTICLE_RESPONSE_UUID);
        factoryReset();
    }

    /** The settings it starts with, and returns to on a factory reset. */
    private void factoryReset() {
        name = "RadBeacon KST";
        txPower = -8;
        interval = 500;
        uuid = bytes(SimulatedX4S.DEFAULT_UUID);
        major = 30;
        minor = 40;
        measuredPower = -66;
        types = 2;
    }

    @Override
    protected void refresh() {
        authorised = false;
        response.setValue(new byte[]{REFUSED});
    }

    @Override
    protected void onWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        if (characteristic == passcodeCharacteristic) {
            authorised = java.util.Arrays.equals(value, digits(passcode));
            respond(authorised ? OK : REFUSED);
        } else if (characteristic == opcode) {
            onOpcode(value[0]);
        } else if (characteristic == operand) {
            respond(authorised && applySet(pendingSet, value) ? OK : REFUSED);
        }
    }

    private void onOpcode(byte code) {
        if (code < 0) {
            response.setValue(valueFor(code));
            return;
        }
        if (!authorised) {
            respond(REFUSED);
            return;
        }
        switch (code) {
            case KSTInterface.OPCODE_FACTORY_RESET:
                reset = true;
                factoryReset();
                break;
            case KSTInterface.OPCODE_DISABLE_CONNECTABILITY:
                locked = true;
                break;
            case KSTInterface.OPCODE_ENTER_OTA_MODE:
                inOTA = true;
                break;
            default:
                pendingSet = code;
        }
        respond(OK);
    }

    private byte[] valueFor(byte code) {
        switch (code) {
            case KSTInterface.OPCODE_GET_DEVICE_TYPE:
                return new byte[]{deviceType};
            case KSTInterface.OPCODE_GET_META_NAME:
                return name.getBytes();
            case KSTInterface.OPCODE_GET_FIRMWARE_REVISION:
                return firmware.getBytes();
            case KSTInterface.OPCODE_GET_BATTERY_LEVEL:
                return new byte[]{batteryLevel};
            case KSTInterface.OPCODE_GET_TX_POWER:
                return new byte[]{txPower};
            case KSTInterface.OPCODE_GET_ADVERTISEMENT_RATE:
                return ByteBuffer.allocate(2).putShort(interval).array();
            case KSTInterface.OPCODE_GET_UUID:
                return uuid.clone();
            case KSTInterface.OPCODE_GET_MAJOR:
                return ByteBuffer.allocate(2).putShort(major).array();
            case KSTInterface.OPCODE_GET_MINOR:
                return ByteBuffer.allocate(2).putShort(minor).array();
            case KSTInterface.OPCODE_GET_MEASURED_POWER:
                return new byte[]{measuredPower};
            case KSTInterface.OPCODE_GET_BEACON_TYPE:
                return new byte[]{types};
            default:
                return new byte[]{REFUSED};
        }
    }

    private boolean applySet(byte code, byte[] value) {
        ByteBuffer buffer = ByteBuffer.wrap(value);
        switch (code) {
            case KSTInterface.OPCODE_SET_PASSCODE:
                StringBuilder digits = new StringBuilder();
                for (byte digit : value) {
                    digits.append((char) ('0' + digit));
                }
                passcode = digits.toString();
                return true;
            case KSTInterface.OPCODE_SET_META_NAME:
                name = new String(value);
                return true;
            case KSTInterface.OPCODE_SET_TX_POWER:
                txPower = value[0];
                return true;
            case KSTInterface.OPCODE_SET_ADVERTISING_RATE:
                interval = buffer.getShort();
                return true;
            case KSTInterface.OPCODE_SET_UUID:
                uuid = value.clone();
                return true;
            case KSTInterface.OPCODE_SET_MAJOR:
                major = buffer.getShort();
                return true;
            case KSTInterface.OPCODE_SET_MINOR:
                minor = buffer.getShort();
                return true;
            case KSTInterface.OPCODE_SET_MEASURED_POWER:
                measuredPower = value[0];
                return true;
            case KSTInterface.OPCODE_SET_BEACON_TYPE:
                types = value[0];
                return true;
            default:
                return false;
        }
    }

    private void respond(byte code) {
        response.setValue(new byte[]{code});
    }

    private static byte[] digits(String pin) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < pin.length() && i < 4; i++) {
            bytes[i] = (byte) (pin.charAt(i) - '0');
        }
        return bytes;
    }

    @Override
    protected List<byte[]> frames() {
        List<byte[]> frames = new ArrayList<>();
        for (int bit = 1; bit <= 2; bit++) {
            if ((types & bit) != 0) {
                frames.add(identifierFrame(bit, uuid, major, minor, measuredPower));
            }
        }
        return frames;
    }
}
