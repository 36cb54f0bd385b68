/*
 * Reads values fetched from a RadBeacon's GATT characteristics back into the shared RadBeacon
 * model. unmarshalCharacteristic switches on UUID: the info value fills the device ID, battery,
 * version, options and slot count, and the name and challenge are stored directly. The
 * read-advertising-setting value is parsed into the slot chosen earlier with setSlotNumber. That
 * value is an 8-byte header followed by advertising bytes. SlotHeaderUnMarshaller stores a new
 * slot built from it, the beacon type is inferred from fixed offsets in the advertising bytes, and
 * a per-type parser then fills that slot's identifiers and measured power.
 */
package com.radiusnetworks.radbeaconkit;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.altbeacon.beacon.utils.UrlBeaconUrlCompressor;

public class RadBeaconEUnmarshaller {
    private static final short EDDYSTONE_TLM_ADVERTISING_INTERVAL = 5000;

    private static final int actionIndex = 0;

    /**
     * Byte offsets into the info value; the highest one read, 18, means the value needs at least
     * 19 bytes.
     */
    private static final int RBEVersionIndex = 14;
    private static final int RBESupportedActionsIndex = 15;
    private static final int RBEModelOptionsIndex = 16;
    private static final int RBEConfigOptionsIndex = 17;
    private static final int RBESlotsNumIndex = 18;
    private static final int RBEDeviceIDIndex = 0;
    private static final int RBEDeviceIDLength = 6;
    private static final int RBEMACIndex = 6;
    private static final int RBEMACAddLength = 6;
    private static final int RBEBatteryVoltageIndex = 12;
    private static final int RBEBatteryPercentageIndex = 13;

    /**
     * Offsets within a slot value: index, active flag, channels and transmit power take one byte
     * each, the interval takes bytes 4 to 7, and advertising data starts at byte 8.
     */
    private static final int RBESlotActiveIdx = 1;
    private static final int RBESlotChannelsIdx = 2;
    private static final int RBESlotTxPowerIdx = 3;
    private static final int RBESlotIntervalIdx = 4;
    private static final int RBESlotIndexIdx = 0;
    private static final int RBESlotDataIdx = 8;
    private static final int RBESlotDataLengthMax = 31;

    private static final int RBESlotLengthMax = 39;
    private static final int RBESlotHeaderLength = 8;

    private RadBeacon beacon;
    /**
     * Slot that the next advertising-setting value belongs to; it is 0 until setSlotNumber is
     * called, so it must be set before each slot's value is unmarshalled.
     */
    private byte slotNum;

    public RadBeaconEUnmarshaller(RadBeacon beacon) {
        this.beacon = beacon;
    }


    public void setSlotNumber(byte num) { this.slotNum = num; }

    /**
     * The action, action-result, write-key and write-advertising-setting UUIDs, and any UUID not
     * listed, change nothing.
     */
    public void unmarshalCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (characteristic.getUuid().equals(RadBeaconEInterface.RADBEACON_E_INFO_UUID)) {
            unmarshalInfoCharacteristic(characteristic);
        } else if (characteristic.getUuid().equals(RadBeaconEInterface.RADBEACON_E_NAME_UUID)) {
            String name = Utils.stringFromByteArray(characteristic.getValue());
            beacon.setName(name);
        } else if (characteristic.getUuid().equals(RadBeaconEInterface.RADBEACON_E_ACTION_UUID)) {
        } else if (characteristic.getUuid().equals(RadBeaconEInterface.RADBEACON_E_CHALLENGE_UUID)) {
            byte[] challenge = characteristic.getValue();
            beacon.setCryptoChallenge(challenge);
        } else if (characteristic.getUuid().equals(RadBeaconEInterface.RADBEACON_E_ACTION_RESULT_UUID)) {

        } else if (characteristic.getUuid().equals(RadBeaconEInterface.RADBEACON_E_W_KEY_UUID)) {

        } else if (characteristic.getUuid().equals(RadBeaconEInterface.RADBEACON_E_R_ADV_SETTING_UUID)) {
            unmarshalAdvSettingCharacteristic(characteristic, this.slotNum);
        } else if (characteristic.getUuid().equals(RadBeaconEInterface.RADBEACON_E_W_ADV_SETTING_UUID)) {

        }
    }

    /**
     * A value shorter than 19 bytes throws ArrayIndexOutOfBoundsException during the reads, before
     * any setter runs, so this method never leaves the beacon partly updated.
     */
    private void unmarshalInfoCharacteristic(BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();

        byte[] deviceID = new byte[RBEDeviceIDLength];
        byte batteryVoltage = data[RBEBatteryVoltageIndex];
        byte batteryLevel = data[RBEBatteryPercentageIndex];
        byte version = data[RBEVersionIndex];
        byte actions = data[RBESupportedActionsIndex];
        byte modelOptions = data[RBEModelOptionsIndex];
        byte configOptions = data[RBEConfigOptionsIndex];
        byte numSlots = data[RBESlotsNumIndex];



        System.arraycopy(data, RBEDeviceIDIndex, deviceID, 0, RBEDeviceIDLength);
        beacon.setDeviceID(Utils.bytesToHex(deviceID));
        beacon.setBatteryVoltage(batteryVoltage);
        beacon.setBatteryLevel(batteryLevel);
        // The high nibble is the major number and the low nibble the minor, e.g. 0x23 gives "2.3";
        // the masks stop a negative byte such as 0xA1 from sign-extending, so it gives "10.1".
        beacon.setVersion(String.format("%d.%d", (version >> 4) & 0x0F, (version & 0x0F)));
        beacon.setSupportedActions(actions);
        beacon.setModelOptions(modelOptions);
        beacon.setConfigOptions(configOptions);
        beacon.setNumSlots(numSlots);
    }

    /**
     * Returns early unless hasContainer() is true. Otherwise it stores a fresh slot at index slot,
     * folds that slot's settings into beacon-wide fields and then parses its payload.
     */
    private void unmarshalAdvSettingCharacteristic(BluetoothGattCharacteristic characteristic, byte slot) {
        byte[] data = characteristic.getValue();


        if (!beacon.hasContainer())
            return;

        Log.d("RadBeaconEUnmarshaller", "Adding Data to slot " + slot + "    <--------------");

        RadBeaconEInterface.SlotHeader slotHeader =new RadBeaconEInterface.SlotHeader();

        // Must run before getSlot, which reads back the slot this call has just inserted.
        SlotHeaderUnMarshaller(data, slot);
        // The header takes the slot just parsed; its type as the beacon's type bit (1 << type).
        RadBeaconEAdvSlot advSlot = beacon.getSlot(slot);
        slotHeader.setActive(advSlot.getActive() != 0);
        slotHeader.setTransmitPower(advSlot.getTxPower());
        slotHeader.setAdvertisingInterval((short) advSlot.getAdvInterval());
        slotHeader.setBeaconType((byte) (1 << advSlot.getSlotBeaconType()));
        // Type bits are only ORed in and never cleared here, so reading several active slots
        // accumulates them, e.g. active types 0 and 2 give 0x05.
        if (slotHeader.isActive()) {
            beacon.setBeaconTypes((byte)(beacon.getBeaconTypes() | slotHeader.getBeaconType()));
        }
        // Every slot read overwrites the beacon-wide power and interval, so after reading all
        // slots they hold the last slot's values.
        beacon.setTransmitPowerIndex(slotHeader.getTransmitPower());
        beacon.setAdvertisingInterval(slotHeader.getAdvertisingInterval());

        // 0 = iBeacon, 1 = AltBeacon, 2 = Eddystone-UID, 3 = Eddystone-URL
        byte beaconType = beacon.getSlot(slot).getSlotBeaconType();
        // Each parser gets the bytes after the 8-byte header; a type matching none of the four
        // branches leaves the slot's identifiers unset.
        if (beaconType == RadBeaconEInterface.BEACON_TYPE_IDX_IBEACON)
            SlotIBeaconUnMarshaller(Arrays.copyOfRange(data, RBESlotDataIdx, data.length), beacon.getSlot(slot));
        else if (beaconType == RadBeaconEInterface.BEACON_TYPE_IDX_ALTBEACON)
            SlotAltBeaconUnMarshaller(Arrays.copyOfRange(data, RBESlotDataIdx, data.length), beacon.getSlot(slot));
        else if (beaconType == RadBeaconEInterface.BEACON_TYPE_IDX_EDDYSTONE_UUID)
            SlotEddystoneUUIDUnMarshaller(Arrays.copyOfRange(data, RBESlotDataIdx, data.length), beacon.getSlot(slot));
        else if (beaconType == RadBeaconEInterface.BEACON_TYPE_IDX_EDDYSTONE_URL)
            SlotEddystoneURLUnMarshaller(Arrays.copyOfRange(data, RBESlotDataIdx, data.length), beacon.getSlot(slot));
    }

    /**
     * Needs at least 8 bytes. wrap sets the buffer's position to offset 4, so getInt reads bytes 4
     * to 7 as a little-endian int, e.g. A0 00 00 00 gives 160. The bytes after the header are kept
     * as advData and used to infer the type, which needs at least 12 of them.
     */
    private void SlotHeaderUnMarshaller(byte[] data, byte slot) {
        ByteBuffer buff = ByteBuffer.wrap(data, RBESlotIntervalIdx, 4);
        buff.order(ByteOrder.LITTLE_ENDIAN);

        int dataLength = data.length - 8;
        byte[] dataBytes = new byte[dataLength];
        RadBeaconEAdvSlot advSlot = new RadBeaconEAdvSlot();
        ByteBuffer dataBuffer = ByteBuffer.wrap(data, RBESlotDataIdx, dataLength);
        dataBuffer.get(dataBytes);


        advSlot.setSlotIndex(data[RBESlotIndexIdx]);
        advSlot.setActive(data[RBESlotActiveIdx]);
        advSlot.setChannels(data[RBESlotChannelsIdx]);
        advSlot.setTxPower(data[RBESlotTxPowerIdx]);
        advSlot.setAdvInterval(buff.getInt());
        advSlot.setAdvData(dataBytes);
        advSlot.setSlotBeaconType(ParseBeaconTypeFromData(dataBytes));

        beacon.insertSlot(slot, advSlot);
    }

    private void SlotIBeaconUnMarshaller(byte[] data, RadBeaconEAdvSlot slot) {
        byte[] uuid = new byte[16];

        // Offset 9 skips the fixed prefix the marshaller writes, and 16 UUID + 2 major + 2 minor +
        // 1 power = 21, so the payload must be at least 30 bytes. getChar reads big-endian,
        // ByteBuffer's default order.
        ByteBuffer buff = ByteBuffer.wrap(data, 9, 21);

        buff.get(uuid);

        slot.setUuid(uuid);
        slot.setMajor(buff.getChar());
        slot.setMinor(buff.getChar());
        slot.setMeasuredPower(buff.get());
    }

    private void SlotAltBeaconUnMarshaller(byte[] data, RadBeaconEAdvSlot slot) {
        byte[] uuid = new byte[16];

        // Same layout and same 30-byte minimum as the iBeacon parser.
        ByteBuffer buff = ByteBuffer.wrap(data, 9, 21);

        buff.get(uuid);

        slot.setUuid(uuid);
        slot.setMajor(buff.getChar());
        slot.setMinor(buff.getChar());
        slot.setMeasuredPower(buff.get());
    }

    private void SlotEddystoneUUIDUnMarshaller(byte[] data, RadBeaconEAdvSlot slot) {
        byte[] namespace = new byte[10];
        byte[] instance = new byte[6];

        // Offset 12 skips the 7 prefix bytes, the length byte, the 0x16 byte and three service
        // bytes; 17 = 1 power + 10 namespace + 6 instance.
        ByteBuffer buff = ByteBuffer.wrap(data, 12, 17);

        if (buff.remaining() < 17)
            return;

        slot.setMeasuredPower(buff.get());

        buff.get(namespace);
        buff.get(instance);

        slot.setNamespaceID(namespace);
        slot.setInstanceID(instance);

        return;
    }

    private void SlotEddystoneURLUnMarshaller(byte[] data, RadBeaconEAdvSlot slot) {
        if (data.length < 8)
            return;

        // Byte 7 is the length byte; subtracting the 0x16 byte and three service bytes leaves
        // power plus URL, e.g. 15 gives 11 and so 10 URL bytes. The range check keeps that span,
        // which starts at 12, inside the array.
        int dataLength = data[7] - 4;
        if (dataLength < 1 || dataLength > data.length - 12)
            return;

        byte[] urlBytes = new byte[dataLength - 1];

        ByteBuffer buff = ByteBuffer.wrap(data, 12, dataLength);

        if (buff.remaining() < (1 + urlBytes.length))
            return;

        slot.setMeasuredPower(buff.get());
        buff.get(urlBytes);
        slot.setUrl(UrlBeaconUrlCompressor.uncompress(urlBytes));
        return;
    }

    private static byte ParseBeaconTypeFromData(byte[] data) {
        // Reads big-endian values from the advertising bytes: a short at offset 5, a short at
        // offset 7 and the frame-type byte at offset 11, so data must hold at least 12 bytes or
        // the reads throw IndexOutOfBoundsException.
        short beaconType = ByteBuffer.wrap(data).getShort(5);

        short uuid = ByteBuffer.wrap(data).getShort(7);

        byte frameType = ByteBuffer.wrap(data).get(11);

        int rbeBT = RadBeaconEInterface.BEACON_TYPE_IDX_UNKNOWN;

        // Under the first constant, frame type 0 gives UID and any other value gives URL. The
        // second constant splits on the short at offset 7, the third maps straight to iBeacon, and
        // anything else stays unknown.
        if (beaconType == -21762)
        {
            if (frameType == 0)
                rbeBT = RadBeaconEInterface.BEACON_TYPE_IDX_EDDYSTONE_UUID;
             else
                rbeBT = RadBeaconEInterface.BEACON_TYPE_IDX_EDDYSTONE_URL;
        }
        else if (beaconType == 0x1801)
        {
            if (uuid == -16724)
                rbeBT = RadBeaconEInterface.BEACON_TYPE_IDX_ALTBEACON;
            else
                rbeBT = RadBeaconEInterface.BEACON_TYPE_IDX_IBEACON;
        }
        else if (beaconType == 0x4C00)
            rbeBT = RadBeaconEInterface.BEACON_TYPE_IDX_IBEACON;
        return (byte)rbeBT;
    }
}
