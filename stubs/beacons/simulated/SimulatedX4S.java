/*
 * Simulated RadBeacon X4S: info, name and five slots as its characteristics; every action is
 * authorised by a challenge that the app answers with the PIN, and an applied update changes what
 * it holds and broadcasts.
 */
package simulated;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.radiusnetworks.radbeaconkit.RadBeacon;
import com.radiusnetworks.radbeaconkit.RadBeaconX4SInterface;

import org.altbeacon.beacon.utils.UrlBeaconUrlCompressor;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SimulatedX4S extends SimulatedBeacon {
    public static final byte[] DEVICE_ID = {0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F};
    public static final UUID DEFAULT_UUID = UUID.fromString("2F234454-CF6D-4A0F-ADF2-F4911BA9FFA6");
    public String pin = "00000000";
    public byte version = 0x23;
    public byte supportedActions = 31;
    public boolean locked;
    public boolean inDFU;
    /** Slot values as the beacon holds them: 6-byte header, then the slot's data. */
    public final byte[][] slots = new byte[5][];

    private final BluetoothGattCharacteristic info = characteristic(RadBeaconX4SInterface.RADBEACON_X4S_INFO_UUID);
    private final BluetoothGattCharacteristic nameCharacteristic = characteristic(RadBeaconX4SInterface.RADBEACON_X4S_NAME_UUID);
    private final BluetoothGattCharacteristic action = characteristic(RadBeaconX4SInterface.RADBEACON_X4S_ACTION_UUID);
    private final BluetoothGattCharacteristic challenge = characteristic(RadBeaconX4SInterface.RADBEACON_X4S_CHALLENGE_UUID);
    private final BluetoothGattCharacteristic result = characteristic(RadBeaconX4SInterface.RADBEACON_X4S_RESULT_UUID);
    private final BluetoothGattCharacteristic newPin = characteristic(RadBeaconX4SInterface.RADBEACON_X4S_NEW_PIN_UUID);
    private final BluetoothGattCharacteristic[] slotCharacteristics = {
            characteristic(RadBeaconX4SInterface.RADBEACON_X4S_SLOT_1_UUID),
            characteristic(RadBeaconX4SInterface.RADBEACON_X4S_SLOT_2_UUID),
            characteristic(RadBeaconX4SInterface.RADBEACON_X4S_SLOT_3_UUID),
            characteristic(RadBeaconX4SInterface.RADBEACON_X4S_SLOT_4_UUID),
            characteristic(RadBeaconX4SInterface.RADBEACON_X4S_SLOT_5_UUID)};
    private byte pendingAction;
    private byte[] sentChallenge;

    public SimulatedX4S(String address) {
        super(address, "RadBeacon X4S", RadBeacon.RadBeaconType.RADBEACON_X4S.getServiceUUIDs()[0]);
        factoryReset();
    }

    public void factoryReset() {
        name = "RadBeacon X4S";
        byte[] uuid = bytes(DEFAULT_UUID);
        slots[0] = slot(true, 0xF0, (byte) -59, concat(uuid, shorts(1, 1)));
        slots[1] = slot(true, 0xE0, (byte) -59, concat(uuid, shorts(1, 1)));
        slots[2] = slot(false, 0x00, (byte) -18, concat(Arrays.copyOf(uuid, 10), Arrays.copyOfRange(uuid, 10, 16)));
        slots[3] = slot(false, 0x10, (byte) -18, encodedUrl("https://example.com"));
        slots[4] = slot(false, 0x20, (byte) -18, new byte[0]);
    }

    private static byte[] slot(boolean active, int firmwareType, byte measuredPower, byte[] data) {
        ByteBuffer buffer = ByteBuffer.allocate(6 + data.length);
        buffer.put((byte) (active ? 1 : 0)).put((byte) 200).put((byte) 0).put((byte) 3).put(measuredPower)
                .put((byte) firmwareType).put(data);
        return buffer.array();
    }

    public boolean slotActive(int index) {
        return slots[index][0] != 0;
    }

    public short major() {
        return ByteBuffer.wrap(slots[0], 6 + 16, 2).getShort();
    }

    public String url() {
        return UrlBeaconUrlCompressor.uncompress(Arrays.copyOfRange(slots[3], 6, slots[3].length));
    }

    @Override
    protected void refresh() {
        byte[] infoValue = new byte[18];
        System.arraycopy(DEVICE_ID, 0, infoValue, 0, 6);
        infoValue[12] = 30;
        infoValue[13] = batteryLevel;
        infoValue[14] = version;
        infoValue[15] = 15;
        infoValue[16] = supportedActions;
        info.setValue(infoValue);
        nameCharacteristic.setValue(name.getBytes());
        for (int i = 0; i < 5; i++) {
            slotCharacteristics[i].setValue(slots[i].clone());
        }
        result.setValue(new byte[]{RadBeaconX4SInterface.BEACON_RESULT_NONE});
    }

    @Override
    protected void onWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (characteristic == action) {
            pendingAction = characteristic.getValue()[0];
            sentChallenge = new byte[16];
            new SecureRandom().nextBytes(sentChallenge);
            challenge.setValue(sentChallenge.clone());
            result.setValue(new byte[]{RadBeaconX4SInterface.BEACON_RESULT_NONE});
        } else if (characteristic == challenge && sentChallenge != null) {
            boolean valid = Arrays.equals(characteristic.getValue(), expectedAnswer(sentChallenge));
            sentChallenge = null;
            result.setValue(new byte[]{valid ? perform(pendingAction) : RadBeaconX4SInterface.BEACON_RESULT_INVALID_PIN});
        }
    }

    /** The challenge encrypted with the PIN, as the firmware checks it. */
    private byte[] expectedAnswer(byte[] sent) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(pin.concat("00000000").getBytes(), "AES"));
            return Arrays.copyOf(cipher.doFinal(sent), 16);
        } catch (Exception e) {
            return new byte[0];
        }
    }

    private byte perform(byte requested) {
        if ((requested & supportedActions) == 0) {
            return RadBeaconX4SInterface.BEACON_RESULT_INVALID_ACTION;
        }
        switch (requested) {
            case RadBeaconX4SInterface.BEACON_ACTION_APPLY:
                name = new String(nameCharacteristic.getValue());
                for (int i = 0; i < 5; i++) {
                    slots[i] = slotCharacteristics[i].getValue().clone();
                }
                break;
            case RadBeaconX4SInterface.BEACON_ACTION_UPDATE_PIN:
                pin = new String(newPin.getValue());
                break;
            case RadBeaconX4SInterface.BEACON_ACTION_RESET_TO_FACTORY:
                factoryReset();
                break;
            case RadBeaconX4SInterface.BEACON_ACTION_LOCK:
                locked = true;
                break;
            case RadBeaconX4SInterface.BEACON_ACTION_DFU_REBOOT:
                inDFU = true;
                break;
            default:
                return RadBeaconX4SInterface.BEACON_RESULT_INVALID_ACTION;
        }
        return RadBeaconX4SInterface.BEACON_RESULT_SUCCESS;
    }

    @Override
    protected List<byte[]> frames() {
        List<byte[]> frames = new ArrayList<>();
        for (byte[] slot : slots) {
            if (slot[0] == 0) {
                continue;
            }
            byte power = slot[4];
            byte[] data = Arrays.copyOfRange(slot, 6, slot.length);
            switch (slot[5] & 0xFF) {
                case 0xF0:
                case 0xE0:
                    ByteBuffer ids = ByteBuffer.wrap(data);
                    byte[] uuid = new byte[16];
                    ids.get(uuid);
                    frames.add(identifierFrame((slot[5] & 0xFF) == 0xF0 ? 1 : 2, uuid, ids.getShort(), ids.getShort(), power));
                    break;
                case 0x00:
                case 0x10:
                    frames.add(eddystoneFrame(slot[5], power, data));
                    break;
            }
        }
        return frames;
    }
}
