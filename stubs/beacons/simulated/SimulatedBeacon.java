/*
 * Stand-in for a beacon device (simulated, for Robolectric): advertises while the app scans,
 * offers its configuration service to a GATT connection and applies what is written to it as its
 * firmware would. A beacon out of range never answers a connection.
 */
package simulated;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.altbeacon.beacon.utils.UrlBeaconUrlCompressor;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public abstract class SimulatedBeacon implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    public final String address;
    public String name;
    public boolean inRange = true;
    public int rssi = -65;
    public byte batteryLevel = 87;
    protected final BluetoothGattService service;
    private final Handler radio = new Handler(Looper.getMainLooper());
    private BluetoothGattCallback app;

    protected SimulatedBeacon(String address, String name, UUID serviceUUID) {
        this.address = address;
        this.name = name;
        this.service = new BluetoothGattService(serviceUUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    }

    /** Adds a readable and writable characteristic to the configuration service. */
    protected BluetoothGattCharacteristic characteristic(UUID uuid) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.setValue(new byte[]{0});
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    /** Puts the beacon's state into its characteristics, as a new connection finds them. */
    protected abstract void refresh();

    /** Applies a value the app wrote, before the app learns that the write ended. */
    protected abstract void onWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    /** The beacon frames it broadcasts (AD structures), by what its settings enable. */
    protected abstract List<byte[]> frames();

    /** The advertisement: name, the configuration service with the battery level, and the frames. */
    public byte[] scanRecord() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ad(out, 0x01, new byte[]{0x06});
        ad(out, 0x09, name.getBytes());
        UUID uuid = service.getUuid();
        byte[] serviceData = ByteBuffer.allocate(17).put(littleEndian(uuid)).put(batteryLevel).array();
        ad(out, 0x21, serviceData);
        for (byte[] frame : frames()) {
            out.write(frame, 0, frame.length);
        }
        return out.toByteArray();
    }

    protected static void ad(ByteArrayOutputStream out, int type, byte[] data) {
        out.write(data.length + 1);
        out.write(type);
        out.write(data, 0, data.length);
    }

    protected static byte[] ad(int type, byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ad(out, type, data);
        return out.toByteArray();
    }

    private static byte[] littleEndian(UUID uuid) {
        byte[] big = ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
        byte[] little = new byte[16];
        for (int i = 0; i < 16; i++) {
            little[i] = big[15 - i];
        }
        return little;
    }

    /** An iBeacon (type 1) or AltBeacon (type 2) manufacturer data structure. */
    protected static byte[] identifierFrame(int type, byte[] uuid, short major, short minor, byte power) {
        ByteBuffer data = ByteBuffer.allocate(type == 1 ? 25 : 26);
        data.put(type == 1 ? new byte[]{0x4C, 0x00, 0x02, 0x15} : new byte[]{0x18, 0x01, (byte) 0xBE, (byte) 0xAC});
        data.put(uuid).putShort(major).putShort(minor).put(power);
        return ad(0xFF, data.array());
    }

    /** An Eddystone UID or URL frame in service data. */
    protected static byte[] eddystoneFrame(int frameType, byte power, byte[] payload) {
        ByteBuffer data = ByteBuffer.allocate(4 + payload.length + (frameType == 0 ? 2 : 0));
        data.put((byte) 0xAA).put((byte) 0xFE).put((byte) frameType).put(power).put(payload);
        return ad(0x16, data.array());
    }

    @Override
    public void onNewGattConnection(BluetoothGatt gatt) {
        if (!inRange) {
            return;
        }
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        app = shadowGatt.getGattCallback();
        // Like a radio, the beacon answers later: each event reaches the app from the main looper.
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
                radio.post(() -> app.onConnectionStateChange(gatt, status, newState));
            }

            @Override
            public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
                radio.post(() -> app.onServicesDiscovered(gatt, status));
            }

            @Override
            public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic,
                                             final byte[] value, final int status) {
                radio.post(() -> app.onCharacteristicRead(gatt, characteristic, value, status));
            }

            @Override
            public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic,
                                              final int status) {
                onWrite(gatt, characteristic);
                radio.post(() -> app.onCharacteristicWrite(gatt, characteristic, status));
            }

            @Override
            public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic,
                                                final byte[] value) {
                radio.post(() -> app.onCharacteristicChanged(gatt, characteristic, value));
            }
        });
        refresh();
        shadowGatt.addDiscoverableService(service);
        shadowGatt.notifyConnection(address);
    }

    /** Sends the app a notification of the characteristic's value, after the current exchange. */
    protected void notifyApp(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        final byte[] value = characteristic.getValue().clone();
        radio.postDelayed(() -> app.onCharacteristicChanged(gatt, characteristic, value), 1);
    }

    /** Frames as separate advertisements, for ranging. */
    public List<byte[]> rangingRecords() {
        List<byte[]> records = new ArrayList<>();
        for (byte[] frame : frames()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ad(out, 0x01, new byte[]{0x06});
            out.write(frame, 0, frame.length);
            records.add(out.toByteArray());
        }
        return records;
    }

    protected static byte[] bytes(UUID uuid) {
        return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
    }

    protected static byte[] shorts(int first, int second) {
        return ByteBuffer.allocate(4).putShort((short) first).putShort((short) second).array();
    }

    protected static byte[] concat(byte[] first, byte[] second) {
        byte[] both = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        return both;
    }

    protected static byte[] encodedUrl(String url) {
        try {
            return UrlBeaconUrlCompressor.compress(url);
        } catch (Exception e) {
            throw new IllegalArgumentException(url, e);
        }
    }
}
