/*
 * Converts RadBeacon model state into the byte values of GATT characteristics before they are
 * written to the device. The one-argument marshalCharacteristic switches on the characteristic's
 * UUID and fills in the name, action, slot selector or crypto challenge from the shared RadBeacon.
 * The two-argument form handles the write-advertising-setting characteristic by choosing a slot
 * marshaller for the slot's beacon type. Each slot marshaller builds one array from the slot
 * header produced by slotHeaderForBeaconType, then a fixed advertising prefix, then that type's
 * fields, tracked by a running pos offset. If a marshaller returns null, the characteristic keeps
 * the value it already had.
 */
package com.radiusnetworks.radbeaconkit;

import android.bluetooth.BluetoothGattCharacteristic;

import java.net.MalformedURLException;

import org.altbeacon.beacon.utils.UrlBeaconUrlCompressor;

public class RadBeaconEMarshaller {
    /**
     * Shared with the caller and read for the name, the action, the challenge and the beacon
     * types; it is set only in the constructors.
     */
    private RadBeacon beacon;
    /**
     * One-byte slot number sent by the read-advertising-setting branch; it is 0 unless the second
     * constructor supplies another value.
     */
    private byte slotNum;

    public RadBeaconEMarshaller(RadBeacon beacon) {
        this.beacon = beacon;
        this.slotNum = 0;
    }

    public RadBeaconEMarshaller(RadBeacon beacon, byte slotNum) {
        this.beacon = beacon;
        this.slotNum = slotNum;
    }

    private void setSlotNum(byte slotNum) { this.slotNum = slotNum; }

    /**
     * Fills the characteristic's value from the beacon according to its UUID; the info and
     * write-key UUIDs, and any UUID not listed, leave the value untouched.
     */
    public void marshalCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (characteristic.getUuid().equals(RadBeaconEInterface.RADBEACON_E_INFO_UUID)) {
        } else if (characteristic.getUuid().equals(RadBeaconEInterface.RADBEACON_E_NAME_UUID)) {
            // The name is sent as a fixed 32-byte field: shorter names are zero-padded, e.g.
            // "Lobby" gives 5 bytes and then 27 zeros, while names over 32 bytes leave the value
            // unchanged and raise no error. getBytes uses the platform default charset, so the
            // limit counts encoded bytes, not characters.
            byte[] name = new byte[32];
            byte[] nameBytes = beacon.getName().getBytes();

            if (nameBytes.length <= 32) {
                System.arraycopy(nameBytes, 0, name, 0, nameBytes.length);
                characteristic.setValue(name);
            }
        } else if (characteristic.getUuid().equals(RadBeaconEInterface.RADBEACON_E_ACTION_UUID)) {
            // Stored as a single unsigned byte at offset 0, so the action code must fit in 0 to
            // 255.
            characteristic.setValue(beacon.GetAction(), BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        } else if (characteristic.getUuid().equals(RadBeaconEInterface.RADBEACON_E_R_ADV_SETTING_UUID)) {
            // The helper already sets the value to the single byte slotNum and returns that same
            // array, so the device receives one byte holding the slot number.
            byte[] slotNumBytes = marshalReadSlotCharacteristic(characteristic, this.slotNum);
            if(slotNumBytes != null)
                characteristic.setValue(slotNumBytes);
        } else if (characteristic.getUuid().equals(RadBeaconEInterface.RADBEACON_E_CHALLENGE_UUID)) {
            characteristic.setValue(beacon.getCryptoChallenge());
        } else if (characteristic.getUuid().equals(RadBeaconEInterface.RADBEACON_E_W_KEY_UUID)) {
        }
    }

    /**
     * Only the write-advertising-setting UUID is handled here; the slot's beacon type picks the
     * payload layout, and a null result (URL compression failure) keeps the old value.
     */
    public void marshalCharacteristic(BluetoothGattCharacteristic characteristic, RadBeaconEAdvSlot slot) {
        if (characteristic.getUuid().equals(RadBeaconEInterface.RADBEACON_E_W_ADV_SETTING_UUID)) {
            byte[] data = marshalWriteSlotCharacteristic(characteristic, slot);
            if(data != null)
                characteristic.setValue(data);
        }
    }

    private byte[] marshalReadSlotCharacteristic(BluetoothGattCharacteristic characteristic, byte slotNum) {
        byte[] slotNumBytes = {slotNum};
        characteristic.setValue(slotNumBytes);
        return slotNumBytes;
    }


    /**
     * The initial assignment means that a beacon type matching none of the four branches is still
     * written in the iBeacon layout.
     */
    private byte[] marshalWriteSlotCharacteristic(BluetoothGattCharacteristic characteristic, RadBeaconEAdvSlot slot) {
        SlotMarshaller slotMarshaller = new IBeaconMarshaller();

        if (slot.getSlotBeaconType() == RadBeaconEInterface.BEACON_TYPE_IDX_IBEACON) {
            slotMarshaller = new IBeaconMarshaller();
        } else if (slot.getSlotBeaconType() == RadBeaconEInterface.BEACON_TYPE_IDX_ALTBEACON) {
            slotMarshaller = new AltBeaconMarshaller();
        } else if (slot.getSlotBeaconType() == RadBeaconEInterface.BEACON_TYPE_IDX_EDDYSTONE_URL) {
            slotMarshaller = new EddystoneURLMarshaller();
        } else if (slot.getSlotBeaconType() == RadBeaconEInterface.BEACON_TYPE_IDX_EDDYSTONE_UUID) {
            slotMarshaller = new EddystoneUIDMarshaller();
        }

        return slotMarshaller.marshal(characteristic, slot);
    }

    /**
     * Copies the slot's settings into a header. Active becomes true only when getActive() is
     * exactly 1, and the interval is narrowed to short, so e.g. 70000 wraps to 4464. Each caller
     * sizes its array assuming the header's getBytes() is short enough to fit ahead of the type's
     * fields.
     */
    private RadBeaconEInterface.SlotHeader slotHeaderForBeaconType(byte slotBeaconType, RadBeaconEAdvSlot slot) {
        RadBeaconEInterface.SlotHeader slotHeader = new RadBeaconEInterface.SlotHeader();
        slotHeader.setSlotIndex(slot.getSlotIndex());
        slotHeader.setChannels(slot.getChannels());
        slotHeader.setActive(slot.getActive() == 1);
        slotHeader.setAdvertisingInterval((short) slot.getAdvInterval());
        slotHeader.setTransmitPower(slot.getTxPower());
        slotHeader.setBeaconType(slotBeaconType);

        if (slotBeaconType == 16) {
            beacon.getBeaconTypes();
        }

        return slotHeader;
    }

    /**
     * Each implementation returns the complete value for one beacon type, header included, or null
     * if it cannot build one. UUID_LENGTH is the size of the identifier copied by the iBeacon and
     * AltBeacon layouts.
     */
    private interface SlotMarshaller {
        static final int UUID_LENGTH = 16;
        public byte[] marshal(BluetoothGattCharacteristic characteristic, RadBeaconEAdvSlot slot);
    }

    private class IBeaconMarshaller implements SlotMarshaller {
        private static final int UUID_INDEX = 9;
        /**
         * Fixed bytes copied right after the header; element 3 also sets the array size below.
         */
        byte[] payloadPrefix = { 0x2, 0x1, 0x6, 0x1A, (byte)0xFF, 0x4C, 0x0, 0x2, 0x15 };

        @Override
        public byte[] marshal(BluetoothGattCharacteristic characteristic, RadBeaconEAdvSlot slot) {



            // 12 + payloadPrefix[3] = 12 + 26 = 38 bytes. After the header come 9 prefix bytes, 16
            // UUID bytes, 2 major, 2 minor and 1 power byte, 30 in all, so the header may take at
            // most 8 bytes or arraycopy throws IndexOutOfBoundsException. getUuid() must hold at
            // least 16 bytes; only the first 16 are used.
            byte[] payload = new byte[12 + payloadPrefix[3]];
            int pos = 0;

            //Add the slot header
            RadBeaconEInterface.SlotHeader slotHeader = slotHeaderForBeaconType(slot.getSlotBeaconType(), slot);
            byte[] header = slotHeader.getBytes();
            System.arraycopy(header, 0, payload, pos, header.length);
            pos += header.length;




            System.arraycopy(payloadPrefix, 0, payload, pos, payloadPrefix.length);
            pos += payloadPrefix.length;

            //Add the UUID
            System.arraycopy(slot.getUuid(), 0, payload, pos, UUID_LENGTH);
            pos += UUID_LENGTH;

            //Add in the major
            char major = (char)slot.getMajor();
            // The char cast keeps the low 16 bits, so a major of 65536 becomes 0;
            // Utils.bytesFromChar decides the order of the two bytes.
            System.arraycopy(Utils.bytesFromChar(major), 0, payload, pos, 2);
            pos += 2;

            //Add in the minor
            char minor = (char)slot.getMinor();
            System.arraycopy(Utils.bytesFromChar(minor), 0, payload, pos, 2);
            pos += 2;

            //Add the power
            int power = slot.getMeasuredPower();
            // Only the low 8 bits are stored, e.g. -59 is written as 0xC5; this last write depends
            // on the size computed at allocation.
            payload[pos] = (byte)power;

            return payload;
        }
    }

    private class AltBeaconMarshaller implements SlotMarshaller {
        byte[] payloadPrefix = { 0x2, 0x1, 0x6, 0x1B, (byte)0xff, 0x18, 0x1, (byte)0xbe, (byte)0xac };

        @Override
        public byte[] marshal(BluetoothGattCharacteristic characteristic, RadBeaconEAdvSlot slot) {

            // 12 + payloadPrefix[3] = 12 + 27 = 39 bytes. The fields after the header again total
            // 30, so a header of up to 9 bytes fits, and any byte left unwritten stays zero.
            byte[] payload = new byte[12 + payloadPrefix[3]];
            int pos = 0;

            RadBeaconEInterface.SlotHeader slotHeader = slotHeaderForBeaconType(slot.getSlotBeaconType(), slot);
            byte[] header = slotHeader.getBytes();
            System.arraycopy(header, 0, payload, pos, header.length);
            pos += header.length;
            System.arraycopy(payloadPrefix, 0, payload, pos, payloadPrefix.length);
            pos += payloadPrefix.length;

            //Add the UUID
            System.arraycopy(slot.getUuid(), 0, payload, pos, UUID_LENGTH);
            pos += UUID_LENGTH;

            //Add in the major
            char major = (char)slot.getMajor();
            // Same 16-bit truncation and Utils byte order as the iBeacon layout; the UUID source
            // must likewise hold 16 bytes.
            System.arraycopy(Utils.bytesFromChar(major), 0, payload, pos, 2);
            pos += 2;

            //Add in the minor
            char minor = (char)slot.getMinor();
            System.arraycopy(Utils.bytesFromChar(minor), 0, payload, pos, 2);
            pos += 2;

            //Add the power
            int power = slot.getMeasuredPower();
            payload[pos] = (byte)power;

            return payload;
        }
    }

    private class EddystoneUIDMarshaller implements SlotMarshaller {
        private static final byte EDDYSTONE_UID_TYPE = 0x00;
        private static final int NAMESPACE_LENGTH = 10;
        private static final int INSTANCE_LENGTH = 6;

        byte[] payloadPrefix = {0x2, 0x1, 0x6, 0x3, 0x3, (byte)0xaa, (byte)0xfe };

        @Override
        public byte[] marshal(BluetoothGattCharacteristic characteristic, RadBeaconEAdvSlot slot) {

            // 7 + 8 + 1 + 10 + 6 + 5 = 37 bytes. The 8 leaves room for the slot header and the 1
            // for the length byte. The 5 covers the 0x16 byte, three service bytes and the power
            // byte, so the array is filled exactly when the header is 8 bytes.
            int len = payloadPrefix.length + 8 + 1 + NAMESPACE_LENGTH + INSTANCE_LENGTH + 5;
            byte[] payload = new byte[len];
            int pos = 0;

            RadBeaconEInterface.SlotHeader slotHeader = slotHeaderForBeaconType(slot.getSlotBeaconType(), slot);
            byte[] header = slotHeader.getBytes();
            System.arraycopy(header, 0, payload, pos, header.length);
            pos += header.length;

            System.arraycopy(payloadPrefix, 0, payload, pos, payloadPrefix.length);
            pos += payloadPrefix.length;

            // The length byte counts everything after it: 16 ID bytes plus the 0x16 byte, three
            // service bytes and the power byte, giving 21. getNamespaceID() and getInstanceID()
            // must hold at least 10 and 6 bytes.
            int serviceDataLength = NAMESPACE_LENGTH + INSTANCE_LENGTH;
            serviceDataLength += 5;
            payload[pos++] = (byte)serviceDataLength;
            payload[pos++] = 0x16;

            // The third byte is the frame type, which the read side checks at payload offset 11 (7
            // prefix bytes, the length byte, the 0x16 byte, then two service bytes) to tell UID
            // from URL.
            byte[] uidService = {(byte)0xaa, (byte)0xfe, (byte)EDDYSTONE_UID_TYPE };
            System.arraycopy(uidService, 0, payload, pos, uidService.length);
            pos += uidService.length;

            //Measured power
            payload[pos++] = (byte)slot.getMeasuredPower();

            //Add the Namespace ID
            System.arraycopy(slot.getNamespaceID(), 0, payload, pos, NAMESPACE_LENGTH);
            pos += NAMESPACE_LENGTH;

            //Add the Instance ID
            System.arraycopy(slot.getInstanceID(), 0, payload, pos, INSTANCE_LENGTH);


            return payload;
        }
    }


    private class EddystoneURLMarshaller implements SlotMarshaller {
        private static final byte EDDYSTONE_URL_TYPE = 0x10;

        byte[] payloadPrefix = {0x2, 0x1, 0x6, 0x3, 0x3, (byte)0xaa, (byte)0xfe };

        @Override
        public byte[] marshal(BluetoothGattCharacteristic characteristic, RadBeaconEAdvSlot slot) {

            // Compression errors are printed and swallowed; a null result makes this marshaller
            // return null, which the caller treats as nothing to write.
            byte[] urlBytes = null;
            try {
                urlBytes = UrlBeaconUrlCompressor.compress(slot.getUrl());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            if (urlBytes == null)
                return null;

            // The length byte covers the 0x16 byte, three service bytes, the power byte and the
            // compressed URL, e.g. a 10-byte URL gives 15. The array is then 7 + 8 + 1 + 15 = 31
            // bytes, exactly enough after an 8-byte header.
            int serviceDataLength = urlBytes.length + 5;

            int len = payloadPrefix.length + 8 + 1 + serviceDataLength;
            byte[] payload = new byte[len];
            int pos = 0;

            RadBeaconEInterface.SlotHeader slotHeader = slotHeaderForBeaconType(slot.getSlotBeaconType(), slot);
            byte[] header = slotHeader.getBytes();
            System.arraycopy(header, 0, payload, pos, header.length);
            pos += header.length;

            System.arraycopy(payloadPrefix, 0, payload, pos, payloadPrefix.length);
            pos += payloadPrefix.length;

            payload[pos++] = (byte)serviceDataLength;
            payload[pos++] = 0x16;

            // Same layout as the UID frame up to this point; only the frame-type byte differs, and
            // the read side uses it to tell the two apart.
            byte[] uidService = {(byte)0xaa, (byte)0xfe, (byte)EDDYSTONE_URL_TYPE };
            System.arraycopy(uidService, 0, payload, pos, uidService.length);
            pos += uidService.length;

            //Measured power
            payload[pos++] = (byte)slot.getMeasuredPower();

            //Add the URL
            System.arraycopy(urlBytes, 0, payload, pos, urlBytes.length);


            return payload;
        }
    }
}
