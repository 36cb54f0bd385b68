/*
 * Converts X4S GATT characteristic values to and from the fields of one RadBeacon. For reading,
 * unmarshalCharacteristic branches on the characteristic UUID to parse the info block, the name or
 * a slot. A slot's six-byte header goes through SlotHeader, and its payload goes to a per-type
 * SlotMarshaller chosen from the header's type. For writing, marshalCharacteristic picks a
 * marshaller by slot UUID. Each marshaller builds a header from the beacon's current state via
 * slotHeaderForBeaconType and appends its payload, and the bytes become the characteristic's
 * value. Slot reads OR their active types into the beacon, so several reads accumulate.
 */
package com.radiusnetworks.radbeaconkit;

import android.bluetooth.BluetoothGattCharacteristic;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;

public class RadBeaconX4SUnmarshaller {
    /**
     * Byte offsets within the info characteristic's value.
     */
    private static final int RBKX4SDeviceIDIndex = 0;
    private static final int RBKX4SDeviceIDLength = 6;
    private static final int RBKX4SMACAddressIndex = 6;
    private static final int RBKX4SBatteryVoltageIndex = 12;
    private static final int RBKX4SBatteryPercentageIndex = 13;
    private static final int RBKX4SVersionIndex = 14;
    private static final int RBKX4SSupportedBeaconTypesIndex = 15;
    private static final int RBKX4SSupportedActionsIndex = 16;
    private static final int RBKX4SModelOptionsIndex = 17;
    /**
     * Fixed interval put into the TLM slot header in place of the beacon's own advertising
     * interval.
     */
    private static final short EDDYSTONE_TLM_ADVERTISING_INTERVAL = 5000;
    /**
     * Target of every unmarshal and source of every marshal, including through
     * slotHeaderForBeaconType, which the nested marshallers call.
     */
    private RadBeacon beacon;

    public RadBeaconX4SUnmarshaller(RadBeacon beacon) {
        super();
        this.beacon = beacon;
    }

    /**
     * Characteristics with any other UUID, slot 5 included, are ignored and leave the beacon
     * unchanged.
     */
    public void unmarshalCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (characteristic.getUuid().equals(RadBeaconX4SInterface.RADBEACON_X4S_INFO_UUID)) {
            unmarshalInfoCharacteristic(characteristic);
        } else if (characteristic.getUuid().equals(RadBeaconX4SInterface.RADBEACON_X4S_NAME_UUID)) {
            // Utils.stringFromByteArray turns the whole value into the name.
            String text = Utils.stringFromByteArray(characteristic.getValue());
            beacon.setName(text);
        } else if (characteristic.getUuid().equals(RadBeaconX4SInterface.RADBEACON_X4S_SLOT_1_UUID) ||
                characteristic.getUuid().equals(RadBeaconX4SInterface.RADBEACON_X4S_SLOT_2_UUID) ||
                characteristic.getUuid().equals(RadBeaconX4SInterface.RADBEACON_X4S_SLOT_3_UUID) ||
                characteristic.getUuid().equals(RadBeaconX4SInterface.RADBEACON_X4S_SLOT_4_UUID)) {
            unmarshalSlotCharacteristic(characteristic);
        }
    }

    private void unmarshalInfoCharacteristic(BluetoothGattCharacteristic characteristic) {
        // The highest offset read is 16, so the value needs at least 17 bytes or the reads below
        // throw.
        byte[] buffer = characteristic.getValue();
        byte[] deviceIDBuffer = new byte[RBKX4SDeviceIDLength];
        System.arraycopy(buffer, RBKX4SDeviceIDIndex, deviceIDBuffer, 0, RBKX4SDeviceIDLength);
        // The first six bytes become a hex string through Utils.bytesToHex.
        beacon.setDeviceID(Utils.bytesToHex(deviceIDBuffer));
        beacon.setBatteryLevel(buffer[RBKX4SBatteryPercentageIndex]);
        // The version byte splits into nibbles, so 0x23 gives "2.3". Masking after the shift
        // removes sign extension, so 0xA5 gives "10.5" rather than a negative major number.
        beacon.setVersion(String.format("%d.%d", (buffer[RBKX4SVersionIndex]) >> 4 & 0x0F, (buffer[RBKX4SVersionIndex]) & 0x0F));
        beacon.setSupportedActions(buffer[RBKX4SSupportedActionsIndex]);
    }

    private void unmarshalSlotCharacteristic(BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        // The header constructor reads bytes 0 to 5, so a slot value shorter than six bytes throws
        // here.
        RadBeaconX4SInterface.SlotHeader header = new RadBeaconX4SInterface.SlotHeader(data);

        if (header.isActive()) {
            // ORs this slot's type bit into the beacon's set: reading active iBeacon (1) and
            // Eddystone UID (4) slots leaves 5. Inactive slots never clear a bit.
            beacon.setBeaconTypes((byte) (beacon.getBeaconTypes() | header.getBeaconType()));
        }

        // Every slot read overwrites these two beacon-wide values, so the last slot read decides
        // them.
        beacon.setTransmitPowerIndex(header.getTransmitPowerIndex());
        beacon.setAdvertisingInterval(header.getAdvertisingInterval());

        SlotMarshaller marshaller = null;
        // SlotHeader maps every firmware byte to 1, 2, 4 or 8, so one case always matches. iBeacon
        // and AltBeacon share the iBeacon calibrated-power field.
        switch (header.getBeaconType()) {
            case 2: // AltBeacon
                beacon.setIBeaconCalibratedPower(header.getMeasuredPower());
                marshaller = new SlotAltBeaconMarshaller();
                break;
            case 1: // iBeacon
                beacon.setIBeaconCalibratedPower(header.getMeasuredPower());
                marshaller = new SlotIBeaconMarshaller();
                break;
            case 4: // Eddystone UID
                beacon.setEddystoneUIDCalibratedPower(header.getMeasuredPower());
                marshaller = new SlotEddystoneUIDMarshaller();
                break;
            case 8: // Eddystone URL
                beacon.setEddystoneURLCalibratedPower(header.getMeasuredPower());
                marshaller = new SlotEddystoneURLMarshaller();
                break;
        }

        if (marshaller != null) {
            // The payload is everything after the six header bytes; a header-only value gives an
            // empty array.
            marshaller.unmarshal(Arrays.copyOfRange(data, 6, data.length), beacon);
        }
    }

    /**
     * Only the name and the five slot characteristics are written; the info characteristic and any
     * other UUID are left as they are.
     */
    public void marshalCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (characteristic.getUuid().equals(RadBeaconX4SInterface.RADBEACON_X4S_NAME_UUID)) {
            // String.getBytes with no argument encodes with the platform default charset.
            characteristic.setValue(beacon.getName().getBytes());
        } else if (characteristic.getUuid().equals(RadBeaconX4SInterface.RADBEACON_X4S_SLOT_1_UUID) ||
                characteristic.getUuid().equals(RadBeaconX4SInterface.RADBEACON_X4S_SLOT_2_UUID) ||
                characteristic.getUuid().equals(RadBeaconX4SInterface.RADBEACON_X4S_SLOT_3_UUID) ||
                characteristic.getUuid().equals(RadBeaconX4SInterface.RADBEACON_X4S_SLOT_4_UUID) ||
                characteristic.getUuid().equals(RadBeaconX4SInterface.RADBEACON_X4S_SLOT_5_UUID)) {
            // marshalSlotCharacteristic returns null only for a UUID outside the five slots, and
            // then the old value stays.
            byte[] data = marshalSlotCharacteristic(characteristic);
            if (data != null) {
                characteristic.setValue(data);
            }
        }
    }

    /**
     * Chooses the marshaller by slot position, not by the beacon's types: slot 1 always gets
     * iBeacon, 2 AltBeacon, 3 Eddystone UID, 4 Eddystone URL and 5 TLM. Reading instead goes by
     * the type in the header.
     */
    private byte[] marshalSlotCharacteristic(BluetoothGattCharacteristic characteristic) {
        SlotMarshaller marshaller = null;
        UUID serviceUUID = characteristic.getUuid();

        if (serviceUUID.equals(RadBeaconX4SInterface.RADBEACON_X4S_SLOT_1_UUID)) {
            marshaller = new SlotIBeaconMarshaller();
        } else if (serviceUUID.equals(RadBeaconX4SInterface.RADBEACON_X4S_SLOT_2_UUID)) {
            marshaller = new SlotAltBeaconMarshaller();
        } else if (serviceUUID.equals(RadBeaconX4SInterface.RADBEACON_X4S_SLOT_3_UUID)) {
            marshaller = new SlotEddystoneUIDMarshaller();
        } else if (serviceUUID.equals(RadBeaconX4SInterface.RADBEACON_X4S_SLOT_4_UUID)) {
            marshaller = new SlotEddystoneURLMarshaller();
        } else if (serviceUUID.equals(RadBeaconX4SInterface.RADBEACON_X4S_SLOT_5_UUID)) {
            marshaller = new SlotEddystoneTLMMarshaller();
        }

        return marshaller != null ? marshaller.marshal(characteristic, beacon) : null;
    }

    /**
     * Builds a header for one type bit from the beacon's current fields. It is active when that
     * bit is set in getBeaconTypes; for example, types 5 make the iBeacon, UID and TLM headers
     * active and the AltBeacon and URL headers inactive.
     */
    private RadBeaconX4SInterface.SlotHeader slotHeaderForBeaconType(byte beaconType) {
        RadBeaconX4SInterface.SlotHeader header = new RadBeaconX4SInterface.SlotHeader();
        header.setBeaconType(beaconType);

        // The Eddystone TLM slot is shared by the two Eddystone types (UID & URL),
        // so it is active if either of them is active
        if (beaconType == 16) {
            // With types 8 (URL only), 8 & (4 | 8) is 8, so TLM is active; with types 3, it is 0
            // and TLM is inactive.
            header.setActive((byte) (beacon.getBeaconTypes() & (4 | 8)) != 0);
        } else {
            header.setActive((byte) (beacon.getBeaconTypes() & beaconType) != 0);
        }
        // Every slot gets the same transmit power index and interval from the beacon, except TLM,
        // whose interval is replaced below.
        header.setTransmitPowerIndex(beacon.getTransmitPowerIndex());
        header.setAdvertisingInterval(beacon.getAdvertisingInterval());
        switch (beaconType) {
            case 1: // iBeacon
            case 2: // AltBeacon
                header.setMeasuredPower(beacon.getIBeaconCalibratedPower());
                break;
            case 4: // Eddystone UID
                header.setMeasuredPower(beacon.getEddystoneUIDCalibratedPower());
                break;
            case 8: // Eddystone URL
                header.setMeasuredPower(beacon.getEddystoneURLCalibratedPower());
                break;
            case 16: // Eddystone TLM
                header.setAdvertisingInterval(EDDYSTONE_TLM_ADVERTISING_INTERVAL);
                // When both Eddystone types are active, TLM takes UID's calibrated power; URL's is
                // used only when the UID bit is clear.
                if ((byte) (beacon.getBeaconTypes() & 4) != 0) {
                    header.setMeasuredPower(beacon.getEddystoneUIDCalibratedPower());
                } else {
                    header.setMeasuredPower(beacon.getEddystoneURLCalibratedPower());
                }
                break;
        }
        return header;
    }

    /**
     * Each implementation handles one beacon type. unmarshal receives the payload without the
     * header, and marshal returns the header followed by the payload.
     */
    private interface SlotMarshaller {
        /**
         * Byte length of a 128-bit UUID, used by the iBeacon and AltBeacon layouts.
         */
        static final int UUID_LENGTH = 16;

        void unmarshal(byte[] data, RadBeacon beacon);

        byte[] marshal(BluetoothGattCharacteristic characteristic, RadBeacon beacon);
    }

    /**
     * An inner class, not static, so it can call slotHeaderForBeaconType on the enclosing
     * instance.
     */
    private class SlotIBeaconMarshaller implements SlotMarshaller {
        /**
         * 6 header + 16 UUID + 2 major + 2 minor = 26 bytes.
         */
        private static final int SLOT_LENGTH = 26;

        @Override
        public void unmarshal(byte[] data, RadBeacon beacon) {
            // ByteBuffer reads big-endian by default, so major and minor come high byte first. A
            // payload shorter than 20 bytes throws BufferUnderflowException.
            ByteBuffer buffer = ByteBuffer.wrap(data);
            byte[] uuidBuf = new byte[UUID_LENGTH];
            buffer.get(uuidBuf);
            beacon.setUUIDString(Utils.UUIDFromBytes(uuidBuf).toString());
            beacon.setMajor(buffer.getShort());
            beacon.setMinor(buffer.getShort());
        }

        @Override
        public byte[] marshal(BluetoothGattCharacteristic characteristic, RadBeacon beacon) {
            byte[] data = new byte[SLOT_LENGTH];

            // Pack header
            byte[] headerData = slotHeaderForBeaconType((byte) 1).getBytes();
            System.arraycopy(headerData, 0, data, 0, headerData.length);

            // Pack UUID
            int destPos = headerData.length;
            // The UUID fills offsets 6 to 21, the major 22 to 23 and the minor 24 to 25.
            System.arraycopy(Utils.bytesFromUUIDString(beacon.getUUIDString()), 0, data, destPos, UUID_LENGTH);
            destPos += UUID_LENGTH;

            // Pack major ID
            System.arraycopy(Utils.bytesFromShort(beacon.getMajor()), 0, data, destPos, 2);
            destPos += 2;

            // Pack minor ID
            System.arraycopy(Utils.bytesFromShort(beacon.getMinor()), 0, data, destPos, 2);

            return data;
        }
    }

    /**
     * Same 26-byte layout and parsing as iBeacon; only the header's type (2) differs.
     */
    private class SlotAltBeaconMarshaller implements SlotMarshaller {
        private static final int SLOT_LENGTH = 26;

        @Override
        public void unmarshal(byte[] data, RadBeacon beacon) {
            ByteBuffer buffer = ByteBuffer.wrap(data);
            byte[] uuidBuf = new byte[UUID_LENGTH];
            buffer.get(uuidBuf);
            beacon.setUUIDString(Utils.UUIDFromBytes(uuidBuf).toString());
            beacon.setMajor(buffer.getShort());
            beacon.setMinor(buffer.getShort());
        }

        @Override
        public byte[] marshal(BluetoothGattCharacteristic characteristic, RadBeacon beacon) {
            byte[] data = new byte[26];

            // Pack header
            byte[] headerData = slotHeaderForBeaconType((byte) 2).getBytes();
            System.arraycopy(headerData, 0, data, 0, headerData.length);

            // Pack UUID
            int destPos = headerData.length;
            System.arraycopy(Utils.bytesFromUUIDString(beacon.getUUIDString()), 0, data, destPos, UUID_LENGTH);
            destPos += UUID_LENGTH;

            // Pack major ID
            System.arraycopy(Utils.bytesFromShort(beacon.getMajor()), 0, data, destPos, 2);
            destPos += 2;

            // Pack minor ID
            System.arraycopy(Utils.bytesFromShort(beacon.getMinor()), 0, data, destPos, 2);

            return data;
        }
    }

    private class SlotEddystoneUIDMarshaller implements SlotMarshaller {
        private static final int NAMESPACE_LENGTH = 10;
        private static final int INSTANCE_LENGTH = 6;
        /**
         * 6 header + 10 namespace + 6 instance = 22 bytes.
         */
        private static final int SLOT_LENGTH = 22;

        @Override
        public void unmarshal(byte[] data, RadBeacon beacon) {
            // Reads only the first 16 payload bytes and ignores any after them; fewer bytes throw
            // BufferUnderflowException.
            ByteBuffer buffer = ByteBuffer.wrap(data);
            byte[] namespaceID = new byte[NAMESPACE_LENGTH];
            buffer.get(namespaceID);
            beacon.setNamespaceID(namespaceID);
            byte[] instanceID = new byte[INSTANCE_LENGTH];
            buffer.get(instanceID);
            beacon.setInstanceID(instanceID);
        }

        @Override
        public byte[] marshal(BluetoothGattCharacteristic characteristic, RadBeacon beacon) {
            byte[] data = new byte[SLOT_LENGTH];

            // Pack header
            byte[] headerData = slotHeaderForBeaconType((byte) 4).getBytes();
            System.arraycopy(headerData, 0, data, 0, headerData.length);

            // Pack Namespace ID
            int destPos = headerData.length;
            // Copies exactly 10 and then 6 bytes, so the beacon's namespace and instance arrays
            // must be at least that long or arraycopy throws.
            System.arraycopy(beacon.getNamespaceID(), 0, data, destPos, NAMESPACE_LENGTH);
            destPos += NAMESPACE_LENGTH;

            // Pack Instance ID
            System.arraycopy(beacon.getInstanceID(), 0, data, destPos, INSTANCE_LENGTH);
            return data;
        }
    }

    private class SlotEddystoneURLMarshaller implements SlotMarshaller {
        @Override
        public void unmarshal(byte[] data, RadBeacon beacon) {
            // The whole payload after the header is kept as the encoded URL, with no length check
            // or decoding here.
            beacon.setEncodedURL(data);
        }

        @Override
        public byte[] marshal(BluetoothGattCharacteristic characteristic, RadBeacon beacon) {
            byte[] urlData = beacon.getEncodedURL();
            // Length follows the URL: an 11-byte encoded URL gives a 17-byte value.
            byte[] data = new byte[RadBeaconX4SInterface.SlotHeader.RBKX4SSlotHeaderLength + urlData.length];

            // Pack header
            byte[] headerData = slotHeaderForBeaconType((byte) 8).getBytes();
            System.arraycopy(headerData, 0, data, 0, headerData.length);

            int destPos = headerData.length;
            System.arraycopy(urlData, 0, data, destPos, urlData.length);
            return data;
        }
    }

    private class SlotEddystoneTLMMarshaller implements SlotMarshaller {

        @Override
        public void unmarshal(byte[] data, RadBeacon beacon) {
            // Nothing to unmarshal
        }

        @Override
        public byte[] marshal(BluetoothGattCharacteristic characteristic, RadBeacon beacon) {
            // Header only: six bytes and no payload.
            byte[] data = new byte[RadBeaconX4SInterface.SlotHeader.RBKX4SSlotHeaderLength];
            byte[] headerData = slotHeaderForBeaconType((byte) 16).getBytes();
            System.arraycopy(headerData, 0, data, 0, headerData.length);
            return data;
        }
    }

}
