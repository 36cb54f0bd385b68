/*
 * Connects to one beacon over Bluetooth GATT and drives one configuration operation on it: a read,
 * a settings update, a PIN-protected action, or a RadBeacon E update. Each public operation wraps
 * the beacon, an OperationStarter and a ResultHandler in a RadBeaconGattCallback, and run hands
 * that callback to connect. Once the configuration service is found, the starter picks the
 * family's steps from the beacon's type and installs them on the callback as a BeaconOperation,
 * which then receives every characteristic event. In the step objects shown, each GATT request is
 * issued from the event of the one before, so only one request is outstanding at a time. Scanning
 * shares only the adapter lookup and mDevices with the operations; startScan empties mDevices.
 */
package com.radiusnetworks.radbeaconkit;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.radiusnetworks.radbeaconkit.callback.RadBeaconEGattCallback;
import com.radiusnetworks.radbeaconkit.callback.RadBeaconEUpdateCallback;
import com.radiusnetworks.radbeaconkit.callback.RadBeaconGattCallback;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * Scans for beacons and runs the configuration operations on them. Every operation connects to
 * the beacon's hardware address, lets its family's operation run on the configuration service and
 * ends in exactly one callback on the main thread: its result, or onBeaconConnectFailed.
 */
public class RadBeaconManager {

    /** One operation on a connected beacon; the GATT callback hands it every event. */
    public interface BeaconOperation {
        /**
         * Each event has an empty default, so an operation overrides only the events its own
         * sequence waits for, and any other event is dropped.
         */
        default void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }

        default void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }

        default void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        }
    }

    /** Builds and starts the operation on the beacon's service; false when there is none for it. */
    public interface OperationStarter {
        /**
         * Runs once the service is known; the boolean tells the callback whether any operation was
         * put in place and its first request sent.
         */
        boolean start(BluetoothGatt gatt, BluetoothGattService service, RadBeaconGattCallback callback);
    }

    /** Hands a completed operation's result to the app. */
    public interface ResultHandler {
        /**
         * result is the operation's integer outcome; some handlers ignore it and pass on only the
         * beacon.
         */
        void onResult(RadBeacon beacon, int result);
    }

    /**
     * Package-visible; startScan empties it before each new scan callback is created with this
     * manager, so a scan never begins with devices from an earlier scan.
     */
    final List<BluetoothDevice> mDevices = new ArrayList<>();
    private final Context mContext;
    private final KeyStoreManager mKeyStoreManager;
    /**
     * Bound to the main looper, so a posted failure reaches the callbacks on the main thread
     * whichever thread called run.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The running scan's callback, or null when no scan is active; stopLeScan needs this same
     * instance to end the scan.
     */
    private RadBeaconManagerLeScanCallback mLeScanCallback;

    public RadBeaconManager(Context context) {
        // With no KeyStoreManager, RadBeaconEUpdate passes null on to
        // RadBeaconEActionWithChallenge.
        this(context, null);
    }

    public RadBeaconManager(Context context, KeyStoreManager keyStoreManager) {
        mContext = context;
        mKeyStoreManager = keyStoreManager;
    }

    /**
     * Returns an adapter only when the Bluetooth service exists, it has an adapter, and that
     * adapter is on; any other case gives null, which every caller treats as no Bluetooth.
     */
    private BluetoothAdapter enabledAdapter() {
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        return adapter != null && adapter.isEnabled() ? adapter : null;
    }

    //--- Scanning

    /** Reports each beacon in range once, until stopScan. */
    public void startScan(RadBeaconScanCallback callback) {
        BluetoothAdapter adapter = enabledAdapter();
        // With Bluetooth off, the scan that is already running is left untouched and only the new
        // callback is told.
        if (adapter == null) {
            callback.onBluetoothNotAvailable();
            return;
        }
        // Stopping first keeps a second startScan from leaving the previous scan callback
        // registered with the adapter.
        stopScan();
        mDevices.clear();
        mLeScanCallback = new RadBeaconManagerLeScanCallback(this, callback);
        adapter.startLeScan(mLeScanCallback);
    }

    /**
     * Safe to call with no scan running; when Bluetooth is off, stopLeScan is skipped but the
     * reference is still dropped, so a later call does not try again.
     */
    public void stopScan() {
        BluetoothAdapter adapter = enabledAdapter();
        if (adapter != null && mLeScanCallback != null) {
            adapter.stopLeScan(mLeScanCallback);
        }
        mLeScanCallback = null;
    }

    //--- Operations

    /** Reads every setting of the beacon, whose family is found from the service it offers. */
    public void readBeacon(RadBeacon beacon, final RadBeaconReadCallback callback) {
        // The read's integer result is ignored; the callback gets only the beacon, filled in by
        // the read.
        run(beacon, this::startRead, (read, result) -> callback.onBeaconRead(read), callback);
    }

    /** Writes the beacon's settings and applies them with the PIN. */
    public void updateBeacon(RadBeacon beacon, final String pin, RadBeaconUpdateCallback callback) {
        // The PIN is captured in the starter, so it is used only once the service has been found.
        run(beacon, (gatt, service, gattCallback) -> startUpdate(gatt, service, gattCallback, pin),
                callback::onBeaconUpdate, callback);
    }

    public void resetBeacon(RadBeacon beacon, String pin, RadBeaconResetCallback callback) {
        // Only updateBeaconPin passes a new PIN; the other actions give null, which the Dot and
        // KST paths leave unused.
        runAction(beacon, pin, null, Action.RESET, callback::onBeaconReset, callback);
    }

    public void lockBeacon(RadBeacon beacon, String pin, RadBeaconLockCallback callback) {
        runAction(beacon, pin, null, Action.LOCK, callback::onBeaconLocked, callback);
    }

    public void bootBeaconToDFU(RadBeacon beacon, String pin, RadBeaconDFUCallback callback) {
        runAction(beacon, pin, null, Action.DFU, callback::onBeaconDFU, callback);
    }

    public void updateBeaconPin(RadBeacon beacon, String pin, String newPin, RadBeaconUpdatePinCallback callback) {
        runAction(beacon, pin, newPin, Action.UPDATE_PIN, callback::onBeaconPinUpdated, callback);
    }

    /** Writes a RadBeacon E beacon's name and slots and applies them, signed with the chosen key. */
    public void updateRadBeaconE(RadBeacon beacon, RadBeaconEUpdateCallback callback) {
        runRadBeaconE(beacon, RadBeaconEInterface.BEACON_ACTION_APPLY, callback);
    }

    /** Gives a RadBeacon E beacon the new key, authorised by the apply-changes key it holds. */
    public void updateBeaconKey(RadBeacon beacon, RadBeaconEUpdateCallback callback) {
        runRadBeaconE(beacon, RadBeaconEInterface.BEACON_ACTION_UPDATE_KEY, callback);
    }

    private void runRadBeaconE(RadBeacon beacon, final byte action, RadBeaconEUpdateCallback callback) {
        // Uses the RadBeacon E callback type, since RadBeaconEUpdate needs it for the challenge
        // exchange.
        run(new RadBeaconEGattCallback(beacon, (gatt, service, gattCallback) -> {
            // Any other family gets false, so no E update is started on a beacon that is not a
            // RadBeacon E.
            if (gattCallback.getBeacon().getRadBeaconType() != RadBeacon.RadBeaconType.RADBEACON_E) {
                return false;
            }
            RadBeaconEUpdate operation = new RadBeaconEUpdate(mKeyStoreManager, gatt, service,
                    (RadBeaconEGattCallback) gattCallback, action);
            // Installed before start, because start sends the first request and that request's
            // event goes to whatever operation the callback holds.
            gattCallback.setOperation(operation);
            operation.start();
            return true;
        }, callback::onBeaconEUpdated, callback));
    }

    /** The PIN-protected actions; each family has its own code for them. */
    enum Action {
        RESET, LOCK, DFU, UPDATE_PIN
    }

    private void runAction(RadBeacon beacon, final String pin, final String newPin, final Action action,
                           ResultHandler resultHandler, RadBeaconCallback callback) {
        // Same path as the other operations; only the family code chosen in startAction differs.
        run(beacon, (gatt, service, gattCallback) -> startAction(gatt, service, gattCallback, pin, newPin, action),
                resultHandler, callback);
    }

    private void run(RadBeacon beacon, OperationStarter starter, ResultHandler resultHandler, RadBeaconCallback callback) {
        run(new RadBeaconGattCallback(beacon, starter, resultHandler, callback));
    }

    private void run(final RadBeaconGattCallback gattCallback) {
        RadBeacon beacon = gattCallback.getBeacon();
        BluetoothAdapter adapter = enabledAdapter();
        // A missing adapter or a missing hardware address both fail before any connection attempt.
        if (adapter == null || beacon.getHardwareAddress() == null) {
            // No radio: the connection fails at once, still on the main thread.
            mHandler.post(() -> gattCallback.onConnectionStateChange(null,
                    RadBeaconCallback.GATT_CONNECTION_STATUS_GENERIC_ERROR, android.bluetooth.BluetoothProfile.STATE_DISCONNECTED));
            return;
        }
        // getRemoteDevice builds a device object from the stored address, so a beacon found in an
        // earlier scan can be reached without scanning again.
        gattCallback.connect(mContext, adapter.getRemoteDevice(beacon.getHardwareAddress()));
    }

    //--- Families

    private boolean startRead(BluetoothGatt gatt, BluetoothGattService service, RadBeaconGattCallback callback) {
        RadBeacon beacon = callback.getBeacon();
        // The type set on the beacon decides which characteristics are read and how their bytes
        // are decoded; unknown types return false.
        switch (beacon.getRadBeaconType()) {
            case RADBEACON_X4S:
                // Types accumulate over the slots read, so they start empty.
                beacon.setBeaconTypes((byte) 0);
                beacon.setModel("RadBeacon X4S");
                final RadBeaconX4SUnmarshaller unmarshaller = new RadBeaconX4SUnmarshaller(beacon);
                // Read in this order: info, name, then slots 1 to 4, each value going to the
                // unmarshaller as it arrives.
                return read(gatt, service, callback, new UUID[]{RadBeaconX4SInterface.RADBEACON_X4S_INFO_UUID,
                        RadBeaconX4SInterface.RADBEACON_X4S_NAME_UUID, RadBeaconX4SInterface.RADBEACON_X4S_SLOT_1_UUID,
                        RadBeaconX4SInterface.RADBEACON_X4S_SLOT_2_UUID, RadBeaconX4SInterface.RADBEACON_X4S_SLOT_3_UUID,
                        RadBeaconX4SInterface.RADBEACON_X4S_SLOT_4_UUID}, unmarshaller::unmarshalCharacteristic);
            case RADBEACON_V1:
            case RADBEACON_V32:
            case RADBEACON_DOT_V11:
                // RADBEACON_DOT_V11 is named "RadBeacon Dot"; RADBEACON_V1 and RADBEACON_V32 are
                // both named "RadBeacon USB".
                beacon.setModel(beacon.getRadBeaconType() == RadBeacon.RadBeaconType.RADBEACON_DOT_V11
                        ? "RadBeacon Dot" : "RadBeacon USB");
                // The shared SETTINGS list is followed by V1_SETTINGS for V1, or by V32_SETTINGS
                // for V32 and Dot V11.
                return read(gatt, service, callback, concat(RadBeaconUSBInterface.SETTINGS,
                        beacon.getRadBeaconType() == RadBeacon.RadBeaconType.RADBEACON_V1
                                ? RadBeaconUSBInterface.V1_SETTINGS : RadBeaconUSBInterface.V32_SETTINGS),
                        characteristic -> RadBeaconUSBInterface.unmarshalCharacteristic(beacon, characteristic));
            case KST_ALT_BEACON:
                // Reads need no PIN, so both PIN arguments are null.
                return startKST(gatt, service, callback, null, null, KSTBeaconInterface.READ_OPCODES);
            case RADBEACON_E:
                beacon.setModel("RadBeacon E");
                RadBeaconERead read = new RadBeaconERead(gatt, service, callback);
                callback.setOperation(read);
                // Returns false when the beacon lacks any of the three characteristics
                // RadBeaconERead needs.
                return read.start();
            case RADBEACON_DOT:
            case RADBEACON_G_DOT:
                // The four values are buffered and decoded together, because the unmarshallers
                // take all four at once.
                final byte[][] values = new byte[4][];
                final UUID[] uuids = {ZipBeaconDotInterface.ZIPBEACON_DOT_CHARACTERISTIC_1_UUID,
                        ZipBeaconDotInterface.ZIPBEACON_DOT_CHARACTERISTIC_2_UUID,
                        ZipBeaconDotInterface.ZIPBEACON_DOT_CHARACTERISTIC_3_UUID,
                        ZipBeaconDotInterface.ZIPBEACON_DOT_CHARACTERISTIC_4_UUID};
                return read(gatt, service, callback, uuids, characteristic -> {
                    // The position in uuids gives the slot in values; for example,
                    // CHARACTERISTIC_3 lands in values[2].
                    int index = java.util.Arrays.asList(uuids).indexOf(characteristic.getUuid());
                    values[index] = characteristic.getValue();
                    // CharacteristicReader reads uuids in array order, so when CHARACTERISTIC_4
                    // arrives (index 3 = 4 - 1) all four values are in and the beacon can be
                    // built.
                    if (index == uuids.length - 1) {
                        // A G Dot is decoded as a ZipBeacon Dot; a plain Dot is decoded by
                        // RadBeaconDotUnmarshaller.
                        if (beacon.getRadBeaconType() == RadBeacon.RadBeaconType.RADBEACON_G_DOT) {
                            new ZipBeaconDotUnmarshaller(values[0], values[1], values[2], values[3]).initializeBeacon(beacon);
                        } else {
                            new RadBeaconDotUnmarshaller(values[0], values[1], values[2], values[3]).initializeBeacon(beacon);
                        }
                    }
                });
            default:
                return false;
        }
    }

    private boolean startUpdate(final BluetoothGatt gatt, final BluetoothGattService service,
                                final RadBeaconGattCallback callback, final String pin) {
        RadBeacon beacon = callback.getBeacon();
        switch (beacon.getRadBeaconType()) {
            case RADBEACON_X4S:
                final RadBeaconX4SUnmarshaller marshaller = new RadBeaconX4SUnmarshaller(beacon);
                // Writes the name and slots 1 to 5, each value marshalled just before its write,
                // and then applies the changes with the PIN.
                return write(gatt, service, callback, new UUID[]{RadBeaconX4SInterface.RADBEACON_X4S_NAME_UUID,
                        RadBeaconX4SInterface.RADBEACON_X4S_SLOT_1_UUID, RadBeaconX4SInterface.RADBEACON_X4S_SLOT_2_UUID,
                        RadBeaconX4SInterface.RADBEACON_X4S_SLOT_3_UUID, RadBeaconX4SInterface.RADBEACON_X4S_SLOT_4_UUID,
                        RadBeaconX4SInterface.RADBEACON_X4S_SLOT_5_UUID}, marshaller::marshalCharacteristic,
                        () -> startX4SAction(gatt, service, callback, pin, RadBeaconX4SInterface.BEACON_ACTION_APPLY));
            case RADBEACON_DOT:
            case RADBEACON_G_DOT:
                // The Dot families send the whole update as one PIN-protected command, with no
                // separate characteristic writes.
                return startDotCommand(gatt, service, callback, pin, null, ZipBeaconDotInterface.ZIPBEACON_DOT_COMMAND_UPDATE);
            case KST_ALT_BEACON:
                return startKST(gatt, service, callback, pin, null, KSTBeaconInterface.UPDATE_OPCODES);
            case RADBEACON_V1:
            case RADBEACON_V32:
            case RADBEACON_DOT_V11:
                // V1 writes WRITABLE_SETTINGS plus V1_SETTINGS; V32 and Dot V11 write
                // WRITABLE_SETTINGS plus V32_WRITABLE_SETTINGS, and then the apply action runs.
                return write(gatt, service, callback, beacon.getRadBeaconType() == RadBeacon.RadBeaconType.RADBEACON_V1
                                ? concat(RadBeaconUSBInterface.WRITABLE_SETTINGS, RadBeaconUSBInterface.V1_SETTINGS)
                                : concat(RadBeaconUSBInterface.WRITABLE_SETTINGS, RadBeaconUSBInterface.V32_WRITABLE_SETTINGS),
                        characteristic -> RadBeaconUSBInterface.marshalCharacteristic(beacon, characteristic),
                        () -> startUSBAction(gatt, service, callback, pin, RadBeaconUSBInterface.BEACON_ACTION_APPLY));
            default:
                return false;
        }
    }

    private boolean startAction(final BluetoothGatt gatt, final BluetoothGattService service,
                                final RadBeaconGattCallback callback, final String pin, final String newPin, Action action) {
        // Every inner switch returns in each branch, so no outer case falls through into the next
        // family.
        switch (callback.getBeacon().getRadBeaconType()) {
            case RADBEACON_X4S:
                switch (action) {
                    case RESET:
                        return startX4SAction(gatt, service, callback, pin, RadBeaconX4SInterface.BEACON_ACTION_RESET_TO_FACTORY);
                    case LOCK:
                        return startX4SAction(gatt, service, callback, pin, RadBeaconX4SInterface.BEACON_ACTION_LOCK);
                    case DFU:
                        return startX4SAction(gatt, service, callback, pin, RadBeaconX4SInterface.BEACON_ACTION_DFU_REBOOT);
                    // The remaining action is UPDATE_PIN: the new PIN is written to its own
                    // characteristic first, and the update-PIN action is sent after that write
                    // completes.
                    default:
                        return write(gatt, service, callback, new UUID[]{RadBeaconX4SInterface.RADBEACON_X4S_NEW_PIN_UUID},
                                characteristic -> characteristic.setValue(newPin),
                                () -> startX4SAction(gatt, service, callback, pin, RadBeaconX4SInterface.BEACON_ACTION_UPDATE_PIN));
                }
            case KST_ALT_BEACON:
                switch (action) {
                    case RESET:
                        // KST actions go out as one-opcode command lists, with the PIN used to
                        // authorise them.
                        return startKST(gatt, service, callback, pin, null, new byte[]{KSTInterface.OPCODE_FACTORY_RESET});
                    case LOCK:
                        return startKST(gatt, service, callback, pin, null, new byte[]{KSTInterface.OPCODE_DISABLE_CONNECTABILITY});
                    case DFU:
                        return startKST(gatt, service, callback, pin, null, new byte[]{KSTInterface.OPCODE_ENTER_OTA_MODE});
                    default:
                        return startKST(gatt, service, callback, pin, newPin, new byte[]{KSTInterface.OPCODE_SET_PASSCODE});
                }
            case RADBEACON_V1:
            case RADBEACON_V32:
            case RADBEACON_DOT_V11:
                switch (action) {
                    case RESET:
                        return startUSBAction(gatt, service, callback, pin, RadBeaconUSBInterface.BEACON_ACTION_RESET_TO_FACTORY);
                    case LOCK:
                        return startUSBAction(gatt, service, callback, pin, RadBeaconUSBInterface.BEACON_ACTION_LOCK);
                    case DFU:
                        return startUSBAction(gatt, service, callback, pin, RadBeaconUSBInterface.BEACON_ACTION_DFU_REBOOT);
                    default:
                        // Same two-step pin change as X4S: the new-PIN write first, then the USB
                        // update-PIN action.
                        return write(gatt, service, callback, new UUID[]{RadBeaconUSBInterface.BEACON_NEW_PIN_UUID},
                                characteristic -> characteristic.setValue(newPin),
                                () -> startUSBAction(gatt, service, callback, pin, RadBeaconUSBInterface.BEACON_ACTION_UPDATE_PIN));
                }
            case RADBEACON_DOT:
            case RADBEACON_G_DOT:
                switch (action) {
                    case RESET:
                        return startDotCommand(gatt, service, callback, pin, null, ZipBeaconDotInterface.ZIPBEACON_DOT_COMMAND_RESET);
                    case LOCK:
                        return startDotCommand(gatt, service, callback, pin, null, ZipBeaconDotInterface.ZIPBEACON_DOT_COMMAND_LOCK);
                    case DFU:
                        return startDotCommand(gatt, service, callback, pin, null, ZipBeaconDotInterface.ZIPBEACON_DOT_COMMAND_DFU);
                    default:
                        // Only the change-PIN command carries a new PIN; the others pass null,
                        // which startDotCommand skips.
                        return startDotCommand(gatt, service, callback, pin, newPin, ZipBeaconDotInterface.ZIPBEACON_DOT_COMMAND_CHANGE_PIN);
                }
            default:
                return false;
        }
    }

    /**
     * Reports the operation as started without looking at the service; any failure after that is
     * left to KSTBeaconInterface.
     */
    private static boolean startKST(BluetoothGatt gatt, BluetoothGattService service, RadBeaconGattCallback callback,
                                    String pin, String newPin, byte[] opcodes) {
        KSTBeaconInterface operation = new KSTBeaconInterface(gatt, service, callback, pin, newPin);
        callback.setOperation(operation);
        operation.sendCommandsToBeacon(opcodes, callback.getBeacon());
        return true;
    }

    private static boolean startUSBAction(BluetoothGatt gatt, BluetoothGattService service, RadBeaconGattCallback callback,
                                          String pin, int action) {
        // V1 gets RadBeaconUSBActionWithPIN; V32 and Dot V11 both get the V32 variant.
        RadBeaconUSBInterface operation = callback.getBeacon().getRadBeaconType() == RadBeacon.RadBeaconType.RADBEACON_V1
                ? new RadBeaconUSBActionWithPIN(gatt, service, callback, pin, action)
                : new RadBeaconUSBV32ActionWithPIN(gatt, service, callback, pin, action);
        callback.setOperation(operation);
        operation.start();
        return true;
    }

    /**
     * The elements of first come before those of second; for example, 3 and 2 UUIDs give 5, with
     * second's at indices 3 and 4.
     */
    private static UUID[] concat(UUID[] first, UUID[] second) {
        UUID[] both = java.util.Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        return both;
    }

    private static boolean startDotCommand(BluetoothGatt gatt, BluetoothGattService service, RadBeaconGattCallback callback,
                                           String pin, String newPin, byte command) {
        ZipBeaconDotActionWithPIN operation = new ZipBeaconDotActionWithPIN(gatt, service, callback, pin, command);
        // setNewPIN is called only for a PIN change, so the other commands keep the operation's
        // default.
        if (newPin != null) {
            operation.setNewPIN(newPin);
        }
        callback.setOperation(operation);
        operation.start();
        return true;
    }

    private static boolean startX4SAction(BluetoothGatt gatt, BluetoothGattService service, RadBeaconGattCallback callback,
                                          String pin, byte action) {
        RadBeaconX4SActionWithPIN operation = new RadBeaconX4SActionWithPIN(gatt, service, callback, pin, action);
        callback.setOperation(operation);
        // Sending the action is the first request; the operation handles the events that follow.
        operation.writeAction();
        return true;
    }

    /**
     * The reader is installed even when start returns false, but no request has been sent then.
     */
    private static boolean read(BluetoothGatt gatt, BluetoothGattService service, RadBeaconGattCallback callback,
                                UUID[] uuids, CharacteristicReader.Sink sink) {
        CharacteristicReader reader = new CharacteristicReader(gatt, service, callback, uuids, sink);
        callback.setOperation(reader);
        return reader.start();
    }

    /**
     * On success the writer sends its first request; then runs once every listed characteristic
     * has been written.
     */
    private static boolean write(BluetoothGatt gatt, BluetoothGattService service, RadBeaconGattCallback callback,
                                 UUID[] uuids, CharacteristicWriter.Source source, Runnable then) {
        CharacteristicWriter writer = new CharacteristicWriter(gatt, service, uuids, source, then);
        callback.setOperation(writer);
        return writer.start();
    }

    /**
     * Reads characteristics one after another and hands each value on; the read succeeds once the
     * last one is in.
     */
    static class CharacteristicReader implements BeaconOperation {
        /**
         * Receives each characteristic after its read returns, in uuids order.
         */
        interface Sink {
            void onValue(BluetoothGattCharacteristic characteristic);
        }

        private final BluetoothGatt gatt;
        private final RadBeaconGattCallback callback;
        /**
         * Can hold nulls: a UUID the service lacks is stored as null, and start checks for these.
         */
        private final Queue<BluetoothGattCharacteristic> queue = new LinkedList<>();
        private final Sink sink;

        CharacteristicReader(BluetoothGatt gatt, BluetoothGattService service, RadBeaconGattCallback callback,
                             UUID[] uuids, Sink sink) {
            this.gatt = gatt;
            this.callback = callback;
            this.sink = sink;
            for (UUID uuid : uuids) {
                // Every characteristic is looked up before any read, so a missing one is found
                // before the beacon is touched.
                queue.add(service.getCharacteristic(uuid));
            }
        }

        boolean start() {
            // A null in the queue would look like the end of the queue to poll, and the read would
            // finish early; any missing characteristic rejects the whole read instead.
            if (queue.contains(null)) {
                return false;
            }
            readNext();
            return true;
        }

        private void readNext() {
            BluetoothGattCharacteristic next = queue.poll();
            if (next != null) {
                gatt.readCharacteristic(next);
            } else {
                // The queue is empty, so every value has been handed to the sink: result 0 and the
                // beacon marked complete end the read.
                callback.setOperationResult(0);
                callback.getBeacon().setComplete(true);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The value goes to the sink before the next read, so it is decoded while this
            // characteristic still holds it.
            sink.onValue(characteristic);
            readNext();
        }
    }

    /**
     * Reads a RadBeacon E beacon: info, name, then each slot, asked for by writing its number to
     * R_ADV_SETTING and read back from there.
     */
    static class RadBeaconERead implements BeaconOperation {
        private final BluetoothGatt gatt;
        private final RadBeaconGattCallback callback;
        private final RadBeacon beacon;
        private final BluetoothGattCharacteristic info;
        private final BluetoothGattCharacteristic name;
        private final BluetoothGattCharacteristic slotSetting;
        private final RadBeaconEUnmarshaller unmarshaller;
        /**
         * The slot currently being asked for; it starts at 0 and advances after each slot value is
         * read.
         */
        private byte slot;

        RadBeaconERead(BluetoothGatt gatt, BluetoothGattService service, RadBeaconGattCallback callback) {
            this.gatt = gatt;
            this.callback = callback;
            this.beacon = callback.getBeacon();
            this.unmarshaller = new RadBeaconEUnmarshaller(beacon);
            info = service.getCharacteristic(RadBeaconEInterface.RADBEACON_E_INFO_UUID);
            name = service.getCharacteristic(RadBeaconEInterface.RADBEACON_E_NAME_UUID);
            slotSetting = service.getCharacteristic(RadBeaconEInterface.RADBEACON_E_R_ADV_SETTING_UUID);
        }

        boolean start() {
            // All three characteristics must exist before anything is read; otherwise the read is
            // refused.
            if (info == null || name == null || slotSetting == null) {
                return false;
            }
            // The beacon gets an empty slot container before any slot is decoded.
            beacon.setSlotContainer(new ArrayList<RadBeaconEAdvSlot>());
            // Info is read first; the name follows from its event, and then the slots.
            gatt.readCharacteristic(info);
            return true;
        }

        private void requestNextSlot() {
            // Stops at getNumSlots, which is checked only after info and name are read; for
            // example, with 2 slots, slots 0 and 1 are requested, and slot 2 ends the read with
            // result 0.
            if (slot < beacon.getNumSlots()) {
                // Marshals the slot number into R_ADV_SETTING to ask the beacon for that slot.
                new RadBeaconEMarshaller(beacon, slot).marshalCharacteristic(slotSetting);
                gatt.writeCharacteristic(slotSetting);
            } else {
                callback.setOperationResult(0);
                beacon.setComplete(true);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The unmarshaller is told the current slot before every value, so a slot reply is
            // stored under the slot that was asked for.
            unmarshaller.setSlotNumber(slot);
            unmarshaller.unmarshalCharacteristic(characteristic);
            if (characteristic.getUuid().equals(RadBeaconEInterface.RADBEACON_E_INFO_UUID)) {
                gatt.readCharacteristic(name);
            } else {
                // Only a slot reply advances slot; after the name read, slot is still 0, so slot 0
                // is requested first.
                if (characteristic.getUuid().equals(RadBeaconEInterface.RADBEACON_E_R_ADV_SETTING_UUID)) {
                    slot++;
                }
                requestNextSlot();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Each write here is a slot request, so its event is answered by reading the requested
            // slot back.
            gatt.readCharacteristic(slotSetting);
        }
    }

    /**
     * Runs RadBeaconEActionWithChallenge's steps in order. An apply first writes the name and each
     * slot, each slot's data result arriving as a W_ADV_SETTING notification; a key update first
     * writes the new key and reads its result. Both end in the action, its challenge and the
     * action result, whose raw byte is the outcome.
     */
    static class RadBeaconEUpdate implements BeaconOperation {
        private final BluetoothGatt gatt;
        private final RadBeacon beacon;
        /**
         * BEACON_ACTION_UPDATE_KEY takes the key path; any other action takes the apply path of
         * name and slots.
         */
        private final byte action;
        private final RadBeaconEActionWithChallenge challengeAction;
        private final BluetoothGattCharacteristic name;
        private final BluetoothGattCharacteristic slotSetting;
        private final BluetoothGattCharacteristic key;
        private final BluetoothGattCharacteristic actionResult;
        /**
         * Index of the slot being written; after each write it advances only when that slot's
         * notification arrives.
         */
        private byte slot;

        RadBeaconEUpdate(KeyStoreManager keyStoreManager, BluetoothGatt gatt, BluetoothGattService service,
                         RadBeaconEGattCallback callback, byte action) {
            this.gatt = gatt;
            this.beacon = callback.getBeacon();
            this.action = action;
            challengeAction = new RadBeaconEActionWithChallenge(keyStoreManager, gatt, service, callback, action);
            name = service.getCharacteristic(RadBeaconEInterface.RADBEACON_E_NAME_UUID);
            slotSetting = service.getCharacteristic(RadBeaconEInterface.RADBEACON_E_W_ADV_SETTING_UUID);
            key = service.getCharacteristic(RadBeaconEInterface.RADBEACON_E_W_KEY_UUID);
            actionResult = service.getCharacteristic(RadBeaconEInterface.RADBEACON_E_ACTION_RESULT_UUID);
        }

        void start() {
            if (action == RadBeaconEInterface.BEACON_ACTION_UPDATE_KEY) {
                challengeAction.writeNewKey();
            } else {
                // Notifications are switched on before the first slot write, because each slot's
                // result comes back as a W_ADV_SETTING notification.
                gatt.setCharacteristicNotification(slotSetting, true);
                new RadBeaconEMarshaller(beacon).marshalCharacteristic(name);
                gatt.writeCharacteristic(name);
            }
        }

        private void writeNextSlot() {
            // For example, with 3 slots in the container, slots 0, 1 and 2 are written, and slot 3
            // moves on to the action.
            if (slot < beacon.getSlotContainerSize()) {
                new RadBeaconEMarshaller(beacon).marshalCharacteristic(slotSetting, beacon.getSlot(slot));
                gatt.writeCharacteristic(slotSetting);
            } else {
                // All slots are written, so the action and its challenge come next.
                challengeAction.writeAction();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            UUID uuid = characteristic.getUuid();
            // A W_ADV_SETTING write matches no branch here: the next slot waits for that slot's
            // notification instead.
            if (uuid.equals(RadBeaconEInterface.RADBEACON_E_NAME_UUID)) {
                writeNextSlot();
            } else if (uuid.equals(RadBeaconEInterface.RADBEACON_E_W_KEY_UUID)) {
                // The key write's result is read back from the same characteristic.
                gatt.readCharacteristic(key);
            } else if (uuid.equals(RadBeaconEInterface.RADBEACON_E_ACTION_UUID)) {
                challengeAction.readChallenge();
            } else if (uuid.equals(RadBeaconEInterface.RADBEACON_E_CHALLENGE_UUID)) {
                // With the challenge answered, the action result is read; its raw byte is the
                // outcome.
                gatt.readCharacteristic(actionResult);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // A challenge read goes to the challenge handler; any other read here is the key
            // result or the action result.
            if (characteristic.getUuid().equals(RadBeaconEInterface.RADBEACON_E_CHALLENGE_UUID)) {
                challengeAction.onCharacteristicRead(gatt, characteristic, status);
            } else {
                challengeAction.readResult(characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (characteristic.getUuid().equals(RadBeaconEInterface.RADBEACON_E_W_ADV_SETTING_UUID)) {
                challengeAction.readResult(characteristic);
                // Once readResult has marked the beacon complete, no further slot is written and
                // the update stops there.
                if (!beacon.isComplete()) {
                    slot++;
                    writeNextSlot();
                }
            }
        }
    }

    /** Writes characteristics one after another, then runs the next step. */
    static class CharacteristicWriter implements BeaconOperation {
        /**
         * Fills in a characteristic's value just before it is written.
         */
        interface Source {
            void setValue(BluetoothGattCharacteristic characteristic);
        }

        private final BluetoothGatt gatt;
        private final Queue<BluetoothGattCharacteristic> queue = new LinkedList<>();
        private final Source source;
        private final Runnable then;

        CharacteristicWriter(BluetoothGatt gatt, BluetoothGattService service, UUID[] uuids, Source source, Runnable then) {
            this.gatt = gatt;
            this.source = source;
            this.then = then;
            for (UUID uuid : uuids) {
                queue.add(service.getCharacteristic(uuid));
            }
        }

        boolean start() {
            // As in CharacteristicReader, a missing characteristic rejects the whole write
            // sequence before anything is written.
            if (queue.contains(null)) {
                return false;
            }
            writeNext();
            return true;
        }

        private void writeNext() {
            BluetoothGattCharacteristic next = queue.poll();
            if (next != null) {
                // The value is set immediately before the write, so each characteristic carries
                // the value marshalled for it.
                source.setValue(next);
                gatt.writeCharacteristic(next);
            } else {
                // The writer sets no result itself; the next step, such as the apply action,
                // finishes the operation.
                then.run();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Each write event sends the next write, whatever its status.
            writeNext();
        }
    }
}
