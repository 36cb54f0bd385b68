/*
 * Simulated RadBeacon E: info, name and advertising slots; slot writes answered by a data result
 * notification; every action authorised by an ECDSA signature over a fresh 32-byte challenge,
 * checked against the public key it holds; a key update replaces that key.
 */
package simulated;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.radiusnetworks.radbeaconkit.RadBeacon;
import com.radiusnetworks.radbeaconkit.RadBeaconEInterface;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SimulatedRadBeaconE extends SimulatedBeacon {
    public PublicKey publicKey;
    public byte supportedActions = 3;
    public final byte[][] slots = new byte[5][];
    private final byte[][] staged = new byte[5][];
    private String stagedName;
    private PublicKey pendingKey;
    private byte pendingAction;
    private byte[] challengeSent;

    private final BluetoothGattCharacteristic info = characteristic(RadBeaconEInterface.RADBEACON_E_INFO_UUID);
    private final BluetoothGattCharacteristic nameCharacteristic = characteristic(RadBeaconEInterface.RADBEACON_E_NAME_UUID);
    private final BluetoothGattCharacteristic action = characteristic(RadBeaconEInterface.RADBEACON_E_ACTION_UUID);
    private final BluetoothGattCharacteristic actionResult = characteristic(RadBeaconEInterface.RADBEACON_E_ACTION_RESULT_UUID);
    private final BluetoothGattCharacteristic challenge = characteristic(RadBeaconEInterface.RADBEACON_E_CHALLENGE_UUID);
    private final BluetoothGattCharacteristic readSlot = characteristic(RadBeaconEInterface.RADBEACON_E_R_ADV_SETTING_UUID);
    private final BluetoothGattCharacteristic writeSlot = characteristic(RadBeaconEInterface.RADBEACON_E_W_ADV_SETTING_UUID);
    private final BluetoothGattCharacteristic key = characteristic(RadBeaconEInterface.RADBEACON_E_W_KEY_UUID);

    public SimulatedRadBeaconE(String address, PublicKey publicKey) {
        super(address, "RBE", RadBeacon.RadBeaconType.RADBEACON_E.getServiceUUIDs()[0]);
        this.publicKey = publicKey;
        writeSlot.addDescriptor(new BluetoothGattDescriptor(RadBeaconEInterface.RADBEACON_E_W_ADV_SETTING_DESCRIPTOR_UUID,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        byte[] uuid = bytes(SimulatedX4S.DEFAULT_UUID);
        slots[0] = slot(0, true, identifiers(new byte[]{0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15}, uuid, 50, 60));
        slots[1] = slot(1, true, identifiers(new byte[]{0x1B, (byte) 0xFF, 0x18, 0x01, (byte) 0xBE, (byte) 0xAC}, uuid, 51, 61));
        slots[2] = slot(2, false, eddystone(0x00, concat(Arrays.copyOf(uuid, 10), new byte[]{0, 0, 0, 0, 0, 7})));
        slots[3] = slot(3, false, eddystone(0x10, encodedUrl("https://example.com")));
        slots[4] = slot(4, false, identifiers(new byte[]{0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15}, uuid, 52, 62));
    }

    private static byte[] slot(int index, boolean active, byte[] advData) {
        ByteBuffer buffer = ByteBuffer.allocate(8 + advData.length);
        buffer.put((byte) index).put((byte) (active ? 1 : 0)).put((byte) 7).put((byte) -4)
                .put(new byte[]{(byte) 0xF4, 0x01, 0, 0}).put(advData);
        return buffer.array();
    }

    private static byte[] identifiers(byte[] prefix, byte[] uuid, int major, int minor) {
        ByteBuffer buffer = ByteBuffer.allocate(31);
        buffer.put(new byte[]{0x02, 0x01, 0x06}).put(prefix).put(uuid).putShort((short) major).putShort((short) minor)
                .put((byte) -59);
        return buffer.array();
    }

    private static byte[] eddystone(int frameType, byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x02, 0x01, 0x06, 0x03, 0x03, (byte) 0xAA, (byte) 0xFE}, 0, 7);
        out.write(payload.length + 5);
        out.write(new byte[]{0x16, (byte) 0xAA, (byte) 0xFE, (byte) frameType, (byte) -20}, 0, 5);
        out.write(payload, 0, payload.length);
        return out.toByteArray();
    }

    /** The advertising data of a slot, after its 8-byte header. */
    public byte[] advData(int slot) {
        return Arrays.copyOfRange(slots[slot], 8, slots[slot].length);
    }

    @Override
    protected void refresh() {
        byte[] infoValue = new byte[19];
        infoValue[5] = 0x0E;
        infoValue[13] = batteryLevel;
        infoValue[14] = 0x12;
        infoValue[15] = supportedActions;
        infoValue[18] = (byte) slots.length;
        info.setValue(infoValue);
        nameCharacteristic.setValue(Arrays.copyOf(name.getBytes(), 32));
        stagedName = name;
        for (int i = 0; i < slots.length; i++) {
            staged[i] = slots[i].clone();
        }
        pendingKey = null;
        actionResult.setValue(new byte[]{RadBeaconEInterface.BEACON_E_RESULT_NONE});
        key.setValue(new byte[]{RadBeaconEInterface.BEACON_E_RESULT_NONE});
    }

    @Override
    protected void onWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        if (characteristic == readSlot) {
            readSlot.setValue(value[0] < slots.length ? slots[value[0]].clone() : new byte[]{value[0]});
        } else if (characteristic == nameCharacteristic) {
            stagedName = new String(value).trim();
        } else if (characteristic == writeSlot) {
            byte result = value.length < 20 ? RadBeaconEInterface.BEACON_E_WRITE_ADV_ERR_BAD_LENGTH
                    : value[0] < 0 || value[0] >= slots.length ? RadBeaconEInterface.BEACON_E_WRITE_ADV_ERR_INVALID_SLOT
                    : RadBeaconEInterface.BEACON_E_WRITE_ADV_SUCCESS;
            if (result == RadBeaconEInterface.BEACON_E_WRITE_ADV_SUCCESS) {
                staged[value[0]] = value.clone();
            }
            writeSlot.setValue(new byte[]{result});
            notifyApp(gatt, writeSlot);
        } else if (characteristic == key) {
            PublicKey offered = rawPublicKey(Arrays.copyOf(value, 64));
            boolean signed = offered != null && verify(offered, new byte[0], Arrays.copyOfRange(value, 64, value.length));
            pendingKey = signed ? offered : null;
            key.setValue(new byte[]{signed ? RadBeaconEInterface.BEACON_E_WRITE_KEY_SUCCESS : 1});
        } else if (characteristic == action) {
            pendingAction = value[0];
            challengeSent = new byte[RadBeaconEInterface.RADBEACON_E_CHALLENGE_LENGTH];
            new SecureRandom().nextBytes(challengeSent);
            challenge.setValue(challengeSent.clone());
            actionResult.setValue(new byte[]{RadBeaconEInterface.BEACON_E_RESULT_NONE});
        } else if (characteristic == challenge && challengeSent != null) {
            boolean valid = verify(publicKey, challengeSent, value);
            challengeSent = null;
            actionResult.setValue(new byte[]{valid ? perform(pendingAction) : RadBeaconEInterface.BEACON_E_RESULT_INVALID_CHALLENGE});
        }
    }

    private byte perform(byte requested) {
        if (requested == RadBeaconEInterface.BEACON_ACTION_APPLY) {
            name = stagedName;
            for (int i = 0; i < slots.length; i++) {
                slots[i] = staged[i].clone();
            }
            return RadBeaconEInterface.BEACON_E_RESULT_SUCCESS;
        }
        if (requested == RadBeaconEInterface.BEACON_ACTION_UPDATE_KEY && pendingKey != null) {
            publicKey = pendingKey;
            return RadBeaconEInterface.BEACON_E_RESULT_SUCCESS;
        }
        return RadBeaconEInterface.BEACON_E_RESULT_INVALID_ACTION;
    }

    /** Checks a raw r||s signature, as the firmware does, over the bytes as they are. */
    private static boolean verify(PublicKey publicKey, byte[] data, byte[] raw) {
        try {
            Signature verifier = Signature.getInstance("NONEwithECDSA");
            verifier.initVerify(publicKey);
            verifier.update(data);
            return raw.length == 64 && verifier.verify(der(Arrays.copyOf(raw, 32), Arrays.copyOfRange(raw, 32, 64)));
        } catch (Exception e) {
            return false;
        }
    }

    private static byte[] der(byte[] r, byte[] s) {
        byte[] rDer = new BigInteger(1, r).toByteArray();
        byte[] sDer = new BigInteger(1, s).toByteArray();
        ByteBuffer buffer = ByteBuffer.allocate(6 + rDer.length + sDer.length);
        buffer.put((byte) 0x30).put((byte) (4 + rDer.length + sDer.length));
        buffer.put((byte) 0x02).put((byte) rDer.length).put(rDer).put((byte) 0x02).put((byte) sDer.length).put(sDer);
        return buffer.array();
    }

    private static PublicKey rawPublicKey(byte[] raw) {
        try {
            AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
            parameters.init(new ECGenParameterSpec("secp256r1"));
            ECPoint point = new ECPoint(new BigInteger(1, Arrays.copyOf(raw, 32)), new BigInteger(1, Arrays.copyOfRange(raw, 32, 64)));
            return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(point, parameters.getParameterSpec(ECParameterSpec.class)));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected List<byte[]> frames() {
        List<byte[]> frames = new ArrayList<>();
        for (byte[] slot : slots) {
            if (slot[1] != 0) {
                frames.add(Arrays.copyOfRange(slot, 8 + 3, slot.length));
            }
        }
        return frames;
    }
}
