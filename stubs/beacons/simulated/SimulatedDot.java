/*
 * Simulated RadBeacon Dot or G Dot: static configuration in characteristic 1, configuration
 * records in characteristics 2 to 4, and each command with its PIN in characteristic 0, where the
 * result replaces it.
 */
package simulated;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.radiusnetworks.radbeaconkit.RadBeacon;
import com.radiusnetworks.radbeaconkit.ZipBeaconDotInterface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SimulatedDot extends SimulatedBeacon {
    public static final byte RESULT_SUCCESS = 0;
    public static final byte RESULT_INVALID_PIN = 1;
    public static final byte RESULT_ERROR = 2;
    public final boolean gDot;
    public String pin = "00000000";
    public boolean locked;
    public boolean inDFU;
    /** Characteristics 2 to 4 as one 52-byte buffer. */
    public byte[] config;

    private final BluetoothGattCharacteristic command = characteristic(ZipBeaconDotInterface.ZIPBEACON_DOT_CHARACTERISTIC_0_UUID);
    private final BluetoothGattCharacteristic staticConfig = characteristic(ZipBeaconDotInterface.ZIPBEACON_DOT_CHARACTERISTIC_1_UUID);
    private final BluetoothGattCharacteristic[] configCharacteristics = {
            characteristic(ZipBeaconDotInterface.ZIPBEACON_DOT_CHARACTERISTIC_2_UUID),
            characteristic(ZipBeaconDotInterface.ZIPBEACON_DOT_CHARACTERISTIC_3_UUID),
            characteristic(ZipBeaconDotInterface.ZIPBEACON_DOT_CHARACTERISTIC_4_UUID)};

    public SimulatedDot(String address, boolean gDot) {
        super(address, gDot ? "RadBeacon G" : "RBDot",
                (gDot ? RadBeacon.RadBeaconType.RADBEACON_G_DOT : RadBeacon.RadBeaconType.RADBEACON_DOT).getServiceUUIDs()[0]);
        this.gDot = gDot;
        factoryReset();
    }

    public void factoryReset() {
        ByteBuffer buffer = ByteBuffer.allocate(52);
        if (gDot) {
            byte[] url = encodedUrl("https://example.com");
            buffer.put((byte) -91).put((byte) (8 | 4));
            buffer.put((byte) (url.length + 2)).put((byte) 8).put((byte) -20).put(url);
            buffer.put((byte) 18).put((byte) 4).put((byte) -20).put(Arrays.copyOf(bytes(SimulatedX4S.DEFAULT_UUID), 10))
                    .put(new byte[]{0, 0, 0, 0, 0x12, 0x34});
        } else {
            buffer.put(Arrays.copyOf("RBDot".getBytes(), 8)).put((byte) 0x35).put((byte) 3);
            buffer.put((byte) 22).put((byte) 3).put(bytes(SimulatedX4S.DEFAULT_UUID)).putShort((short) 7)
                    .putShort((short) 8).put((byte) -58);
        }
        config = buffer.array();
        if (!gDot) {
            name = "RBDot";
        }
    }

    /** The configuration records: length, type, data. */
    private List<byte[]> records() {
        List<byte[]> records = new ArrayList<>();
        int index = gDot ? 2 : 10;
        while (index < config.length && config[index] > 0 && index + config[index] < config.length) {
            records.add(Arrays.copyOfRange(config, index + 1, index + 1 + config[index]));
            index += config[index] + 1;
        }
        return records;
    }

    public byte types() {
        return config[gDot ? 1 : 9];
    }

    public short major() {
        for (byte[] record : records()) {
            if (record[0] == 3) {
                return ByteBuffer.wrap(record, 17, 2).getShort();
            }
        }
        return -1;
    }

    @Override
    protected void refresh() {
        byte[] staticValue = new byte[10];
        staticValue[1] = 1;
        staticValue[2] = (byte) (gDot ? 2 : 1);
        staticValue[9] = batteryLevel;
        staticConfig.setValue(staticValue);
        for (int i = 0; i < 3; i++) {
            configCharacteristics[i].setValue(Arrays.copyOfRange(config, i * 20, Math.min(52, i * 20 + 20)));
        }
        command.setValue(new byte[9]);
    }

    @Override
    protected void onWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (characteristic != command) {
            return;
        }
        byte[] value = characteristic.getValue();
        boolean validPin = Arrays.equals(Arrays.copyOfRange(value, 1, 9), Arrays.copyOf(pin.getBytes(), 8));
        command.setValue(new byte[]{validPin ? perform(value[0]) : RESULT_INVALID_PIN});
    }

    private byte perform(byte requested) {
        byte[] staged = new byte[52];
        for (int i = 0; i < 3; i++) {
            byte[] part = configCharacteristics[i].getValue();
            System.arraycopy(part, 0, staged, i * 20, Math.min(part.length, 52 - i * 20));
        }
        switch (requested) {
            case ZipBeaconDotInterface.ZIPBEACON_DOT_COMMAND_UPDATE:
                config = staged;
                if (!gDot) {
                    name = new String(staged, 0, 8).trim();
                }
                break;
            case ZipBeaconDotInterface.ZIPBEACON_DOT_COMMAND_CHANGE_PIN:
                pin = new String(staged, ZipBeaconDotInterface.ZIPBEACON_DOT_NEW_PIN_INDEX, 8).trim();
                break;
            case ZipBeaconDotInterface.ZIPBEACON_DOT_COMMAND_RESET:
                factoryReset();
                break;
            case ZipBeaconDotInterface.ZIPBEACON_DOT_COMMAND_DFU:
                inDFU = true;
                break;
            case ZipBeaconDotInterface.ZIPBEACON_DOT_COMMAND_LOCK:
                locked = true;
                break;
            default:
                return RESULT_ERROR;
        }
        return RESULT_SUCCESS;
    }

    @Override
    protected List<byte[]> frames() {
        List<byte[]> frames = new ArrayList<>();
        for (byte[] record : records()) {
            ByteBuffer data = ByteBuffer.wrap(record, 1, record.length - 1);
            if (record[0] == 3) {
                byte[] uuid = new byte[16];
                data.get(uuid);
                short major = data.getShort();
                short minor = data.getShort();
                byte power = data.get();
                for (int type = 1; type <= 2; type++) {
                    if ((types() & type) != 0) {
                        frames.add(identifierFrame(type, uuid, major, minor, power));
                    }
                }
            } else if (record[0] == 4 && (types() & 4) != 0) {
                frames.add(eddystoneFrame(0x00, record[1], Arrays.copyOfRange(record, 2, 18)));
            } else if (record[0] == 8 && (types() & 8) != 0) {
                frames.add(eddystoneFrame(0x10, record[1], Arrays.copyOfRange(record, 2, record.length)));
            }
        }
        return frames;
    }
}
