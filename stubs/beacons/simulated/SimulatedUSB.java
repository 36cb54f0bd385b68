/*
 * Simulated RadBeacon USB (V1), USB V3.2 or Dot V1.1: one characteristic per setting; an action
 * written before the PIN runs when the PIN is written, and its result is read from the result
 * characteristic.
 */
package simulated;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.radiusnetworks.radbeaconkit.RadBeacon;
import com.radiusnetworks.radbeaconkit.RadBeaconUSBInterface;
import com.radiusnetworks.radbeaconkit.RadBeaconUSBV32Interface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SimulatedUSB extends SimulatedBeacon {
    public static final byte RESULT_SUCCESS = 0;
    public static final byte RESULT_INVALID_PIN = 1;
    public static final byte RESULT_ERROR = 2;
    public final RadBeacon.RadBeaconType type;
    public String pin = "00000000";
    public boolean locked;
    public boolean inDFU;
    /** The settings the beacon holds, by characteristic. */
    public final Map<UUID, byte[]> settings = new HashMap<>();
    private final Map<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();
    private int pendingAction;

    public SimulatedUSB(String address, RadBeacon.RadBeaconType type) {
        super(address, type == RadBeacon.RadBeaconType.RADBEACON_DOT_V11 ? "RadBeacon Dot" : "RadBeacon USB",
                type.getServiceUUIDs()[0]);
        this.type = type;
        List<UUID> uuids = new ArrayList<>(Arrays.asList(RadBeaconUSBInterface.SETTINGS));
        uuids.addAll(Arrays.asList(type == RadBeacon.RadBeaconType.RADBEACON_V1
                ? RadBeaconUSBInterface.V1_SETTINGS : RadBeaconUSBInterface.V32_SETTINGS));
        uuids.addAll(Arrays.asList(RadBeaconUSBInterface.BEACON_NEW_PIN_UUID, RadBeaconUSBInterface.BEACON_PIN_UUID,
                RadBeaconUSBInterface.BEACON_ACTION_UUID, RadBeaconUSBInterface.BEACON_RESULT_UUID));
        for (UUID uuid : uuids) {
            characteristics.put(uuid, characteristic(uuid));
        }
        factoryReset();
    }

    public void factoryReset() {
        settings.put(RadBeaconUSBInterface.BEACON_NAME_UUID, name().getBytes());
        settings.put(RadBeaconUSBInterface.BEACON_VERSION_UUID, (type == RadBeacon.RadBeaconType.RADBEACON_V1 ? "1.0" : "3.2").getBytes());
        settings.put(RadBeaconUSBInterface.BEACON_DEVICE_ID_UUID, new byte[]{0x01, 0x02, 0x03, 0x04, 0x05, (byte) type.ordinal()});
        settings.put(RadBeaconUSBInterface.BEACON_BATTERY_LEVEL_UUID, new byte[]{batteryLevel});
        settings.put(RadBeaconUSBInterface.BEACON_UUID_UUID, bytes(SimulatedX4S.DEFAULT_UUID));
        settings.put(RadBeaconUSBInterface.BEACON_MAJOR_UUID, new byte[]{0, 10});
        settings.put(RadBeaconUSBInterface.BEACON_MINOR_UUID, new byte[]{0, 20});
        settings.put(RadBeaconUSBInterface.BEACON_MEASURED_POWER_UUID, new byte[]{-62});
        settings.put(RadBeaconUSBInterface.BEACON_TRANSMIT_POWER_UUID, new byte[]{3});
        settings.put(RadBeaconUSBInterface.BEACON_TYPES_UUID, new byte[]{(byte) (type == RadBeacon.RadBeaconType.RADBEACON_V1 ? 1 : 3)});
        settings.put(RadBeaconUSBInterface.BEACON_ADVERTISING_INTERVAL_UUID, new byte[]{0, (byte) 100});
        settings.put(RadBeaconUSBV32Interface.BEACON_ADVERTISING_RATE_UUID, new byte[]{4});
        settings.put(RadBeaconUSBV32Interface.BEACON_SUPPORTED_ACTIONS_UUID, new byte[]{31});
        byte[] uidFrame = new byte[17];
        uidFrame[0] = -20;
        System.arraycopy(bytes(SimulatedX4S.DEFAULT_UUID), 0, uidFrame, 1, 16);
        settings.put(RadBeaconUSBV32Interface.BEACON_FRAME_2_UUID, uidFrame);
        settings.put(RadBeaconUSBV32Interface.BEACON_FRAME_3_UUID, concat(new byte[]{-20}, encodedUrl("https://example.com")));
        name = name();
    }

    private String name() {
        return type == RadBeacon.RadBeaconType.RADBEACON_DOT_V11 ? "RadBeacon Dot" : "RadBeacon USB";
    }

    public short major() {
        return ByteBuffer.wrap(settings.get(RadBeaconUSBInterface.BEACON_MAJOR_UUID)).getShort();
    }

    public byte types() {
        return settings.get(RadBeaconUSBInterface.BEACON_TYPES_UUID)[0];
    }

    @Override
    protected void refresh() {
        for (Map.Entry<UUID, BluetoothGattCharacteristic> entry : characteristics.entrySet()) {
            byte[] value = settings.get(entry.getKey());
            entry.getValue().setValue(value == null ? new byte[]{0} : value.clone());
        }
    }

    @Override
    protected void onWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (characteristic.getUuid().equals(RadBeaconUSBInterface.BEACON_ACTION_UUID)) {
            pendingAction = ByteBuffer.wrap(characteristic.getValue()).getInt();
        } else if (characteristic.getUuid().equals(RadBeaconUSBInterface.BEACON_PIN_UUID)) {
            boolean validPin = new String(characteristic.getValue()).equals(pin);
            characteristics.get(RadBeaconUSBInterface.BEACON_RESULT_UUID)
                    .setValue(new byte[]{validPin ? perform(pendingAction) : RESULT_INVALID_PIN});
        }
    }

    private byte perform(int action) {
        switch (action) {
            case RadBeaconUSBInterface.BEACON_ACTION_APPLY:
                for (UUID uuid : RadBeaconUSBInterface.WRITABLE_SETTINGS) {
                    settings.put(uuid, characteristics.get(uuid).getValue().clone());
                }
                for (UUID uuid : type == RadBeacon.RadBeaconType.RADBEACON_V1
                        ? RadBeaconUSBInterface.V1_SETTINGS : RadBeaconUSBInterface.V32_WRITABLE_SETTINGS) {
                    settings.put(uuid, characteristics.get(uuid).getValue().clone());
                }
                name = new String(settings.get(RadBeaconUSBInterface.BEACON_NAME_UUID));
                return RESULT_SUCCESS;
            case RadBeaconUSBInterface.BEACON_ACTION_UPDATE_PIN:
                pin = new String(characteristics.get(RadBeaconUSBInterface.BEACON_NEW_PIN_UUID).getValue());
                return RESULT_SUCCESS;
            case RadBeaconUSBInterface.BEACON_ACTION_RESET_TO_FACTORY:
                factoryReset();
                return RESULT_SUCCESS;
            case RadBeaconUSBInterface.BEACON_ACTION_LOCK:
                locked = true;
                return RESULT_SUCCESS;
            case RadBeaconUSBInterface.BEACON_ACTION_DFU_REBOOT:
                inDFU = true;
                return RESULT_SUCCESS;
            default:
                return RESULT_ERROR;
        }
    }

    @Override
    protected List<byte[]> frames() {
        List<byte[]> frames = new ArrayList<>();
        byte[] uuid = settings.get(RadBeaconUSBInterface.BEACON_UUID_UUID);
        short major = major();
        short minor = ByteBuffer.wrap(settings.get(RadBeaconUSBInterface.BEACON_MINOR_UUID)).getShort();
        byte power = settings.get(RadBeaconUSBInterface.BEACON_MEASURED_POWER_UUID)[0];
        for (int bit = 1; bit <= 2; bit++) {
            if ((types() & bit) != 0) {
                frames.add(identifierFrame(bit, uuid, major, minor, power));
            }
        }
        byte[] uid = settings.get(RadBeaconUSBV32Interface.BEACON_FRAME_2_UUID);
        if ((types() & 4) != 0) {
            frames.add(eddystoneFrame(0x00, uid[0], Arrays.copyOfRange(uid, 1, 17)));
        }
        byte[] url = settings.get(RadBeaconUSBV32Interface.BEACON_FRAME_3_UUID);
        if ((types() & 8) != 0) {
            frames.add(eddystoneFrame(0x10, url[0], Arrays.copyOfRange(url, 1, url.length)));
        }
        return frames;
    }
}
