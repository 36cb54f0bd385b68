/*
 * Rebuilds bytes read from a beacon into a 20-byte static configuration and a buffer of
 * length-prefixed payload records, then writes the decoded values onto a RadBeacon. The
 * constructor only splits and copies its input arrays. Nothing is decoded until initializeBeacon
 * runs, which sets the static fields first and then walks the payload records. The public nibble
 * masks are shared with RadBeaconDotMarshaller, which packs the rate/power byte and the type 0x03
 * record in the layout parsed here.
 */
package com.radiusnetworks.radbeaconkit;

import java.nio.ByteBuffer;

/**
 * This class unmarshalls bytes read from a RadBeacon Dot.
 *
 */
public class RadBeaconDotUnmarshaller {
    private byte[] staticConfiguration = new byte[STATIC_CONFIG_LENGTH];
    /**
     * Holds everything after the first 10 bytes of staticConfig2, followed by all of payloads1 and
     * then all of payloads2, in that order.
     */
    private byte[] payloads;

    private static final int STATIC_CONFIG_MAJOR_VERSION_INDEX = 1;
    private static final int STATIC_CONFIG_MINOR_VERSION_INDEX = 2;
    private static final int STATIC_CONFIG_LENGTH = 20;
    private static final int STATIC_CONFIG_CHARACTERISTIC2_LENGTH = 10;
    private static final int STATIC_CONFIG_BATTERY_LIFE_INDEX = 9;
    private static final int STATIC_CONFIG_NAME_INDEX = 10;
    private static final int STATIC_CONFIG_NAME_LENGTH = 8;
    /**
     * -16 is 0xF0, the high nibble of the byte at index 18.
     */
    public static final byte STATIC_CONFIG_ADVERTISING_RATE_MASK = -16;
    private static final int STATIC_CONFIG_ADVERTISING_RATE_TRANSMIT_POWER_INDEX = 18;
    public static final byte STATIC_CONFIG_TRANSMIT_POWER_MASK = 0x0F;
    public static final byte STATIC_CONFIG_BEACON_TYPES_MASK = 0x0F;

    private static final int PAYLOAD_LENGTH_INDEX = 0;
    private static final int PAYLOAD_TYPE_INDEX = 1;

    private static final int PAYLOAD_ALT_IBEACON_UUID_INDEX = 2;
    private static final int PAYLOAD_ALT_IBEACON_MAJOR_INDEX = 18;
    private static final int PAYLOAD_ALT_IBEACON_MINOR_INDEX = 20;

    private static final int PAYLOAD_ZIPBEACON_POWER_INDEX = 2;

    private static final int PAYLOAD_ZIPBEACON_URL_INDEX = 3;

    private static final int STATIC_CONFIG_OPTIONS_BEACON_TYPES_INDEX = 19;

    private static final int PAYLOAD_ZIPBEACON_UID_NAMESPACE_ID_INDEX = 3;

    private static final int PAYLOAD_ZIPBEACON_UID_INSTANCE_ID_INDEX = 13;

    /**
     * Create a new RadBeaconDotUnmarshaller.
     * @param staticConfig1 First chunk of static configuration bytes returned from the beacon.
     * @param staticConfig2 The rest of the static configuration (first 10 bytes), followed by the start of the payload bytes.
     * @param payloads1 Payload bytes.
     * @param payloads2 Payload bytes.
     */
    public RadBeaconDotUnmarshaller(byte[] staticConfig1, byte[] staticConfig2, byte[] payloads1, byte[] payloads2) {
        // Expects staticConfig1 to be 10 bytes long. If it is longer, the next copy runs past the
        // 20-byte array; if it is shorter, the last bytes stay zero.
        System.arraycopy(staticConfig1, 0, this.staticConfiguration, 0, staticConfig1.length);
        System.arraycopy(staticConfig2, 0, this.staticConfiguration, staticConfig1.length, 10);

        // For example, staticConfig2 of 20 bytes, payloads1 of 20 and payloads2 of 12 give a
        // buffer of 10 + 20 + 12 = 42 bytes. staticConfig2 needs at least 10 bytes.
        this.payloads = new byte[payloads1.length + payloads2.length + staticConfig2.length - STATIC_CONFIG_CHARACTERISTIC2_LENGTH];
        System.arraycopy(staticConfig2, 10, this.payloads, 0, staticConfig2.length - STATIC_CONFIG_CHARACTERISTIC2_LENGTH);
        System.arraycopy(payloads1, 0, this.payloads, staticConfig2.length - STATIC_CONFIG_CHARACTERISTIC2_LENGTH, payloads1.length);
        System.arraycopy(payloads2, 0, this.payloads, staticConfig2.length - STATIC_CONFIG_CHARACTERISTIC2_LENGTH + payloads1.length, payloads2.length);
    }

    /**
     * Initializes the static configuration and payload values of the given beacon.
     * This will set the model, version, battery level, name, advertising rate, transmit power index,
     * beacon types and the values of AltBeacon/iBeacon payloads (UUID, major, minor, power).
     * @param beacon The beacon you would like to initialize the static config and payload values for.
     */
    public void initializeBeacon(RadBeacon beacon) {
        parseStaticConfiguration(beacon);
        parsePayloads(beacon);
    }

    private void parseStaticConfiguration(RadBeacon beacon) {
        beacon.setModel("RadBeacon Dot");
        beacon.setVersion(String.format("%d.%d", this.staticConfiguration[STATIC_CONFIG_MAJOR_VERSION_INDEX], this.staticConfiguration[STATIC_CONFIG_MINOR_VERSION_INDEX]));
        beacon.setBatteryLevel(this.staticConfiguration[STATIC_CONFIG_BATTERY_LIFE_INDEX]);
        byte[] nameBytes = new byte[STATIC_CONFIG_NAME_LENGTH];
        System.arraycopy(this.staticConfiguration, STATIC_CONFIG_NAME_INDEX, nameBytes, 0, STATIC_CONFIG_NAME_LENGTH);
        beacon.setName(Utils.stringFromByteArray(nameBytes));

        // The mask and shift run on signed bytes, so a high bit gets sign-extended. The final &
        // 0x0F undoes this. For example, 0x85 becomes 0x80, then -8 after the shift, then 8.
        byte advertisingInterval = this.staticConfiguration[STATIC_CONFIG_ADVERTISING_RATE_TRANSMIT_POWER_INDEX];
        byte filteredAdvertisingInterval = (byte) (advertisingInterval & STATIC_CONFIG_ADVERTISING_RATE_MASK);
        filteredAdvertisingInterval = (byte) (filteredAdvertisingInterval >> 4);
        byte advertisingIntervalIndex = (byte) (filteredAdvertisingInterval & 0x0F);
        beacon.setAdvertisingRate(advertisingIntervalIndex);

        byte transmitPower = this.staticConfiguration[STATIC_CONFIG_ADVERTISING_RATE_TRANSMIT_POWER_INDEX];
        byte transmitPowerIndex = (byte) (transmitPower & STATIC_CONFIG_TRANSMIT_POWER_MASK);
        beacon.setTransmitPowerIndex(transmitPowerIndex);

        // Only the low nibble of byte 19 is kept as beacon types.
        byte beaconTypes = this.staticConfiguration[STATIC_CONFIG_OPTIONS_BEACON_TYPES_INDEX];
        byte filteredBeaconTypes = (byte) (beaconTypes & STATIC_CONFIG_BEACON_TYPES_MASK);
        beacon.setBeaconTypes(filteredBeaconTypes);
    }

    /**
     * Walks records that each start with a length byte L and span L+1 bytes. The walk stops on a
     * zero or negative length (bytes 0x80-0xFF read as negative), on a record that would run past
     * the buffer, or at the end of the buffer. For example, a buffer starting 22, 3, ... yields
     * one 23-byte record and stops at the zero padding at index 23.
     */
    private void parsePayloads(RadBeacon beacon) {
        boolean endOfPayloads = false;
        int payloadStartIndex = 0;
        // An empty buffer skips the loop, because the first length read at index 0 would fail.
        if (this.payloads.length == 0) { endOfPayloads = true; }
        while (!endOfPayloads) {
            byte payloadLength = this.payloads[payloadStartIndex];
            if (payloadLength > 0 && payloadStartIndex + payloadLength + 1 <= this.payloads.length) {
                byte[] singlePayload = new byte[payloadLength + 1];
                System.arraycopy(this.payloads, payloadStartIndex, singlePayload, 0, payloadLength + 1);
                // Only AltBeacon/iBeacon payloads (type 0x03) are parsed
                if (singlePayload[PAYLOAD_TYPE_INDEX] == 0x03
                        && singlePayload.length >= PAYLOAD_ALT_IBEACON_MAJOR_INDEX + 5) {
                    // The 23-byte minimum (major index 18 plus 5) keeps the reads through index 22
                    // inside the record. If several type 0x03 records are found, each later one
                    // overwrites the values set by the one before.
                    parseAltIBeaconPayload(beacon, singlePayload);
                }
                payloadStartIndex += payloadLength + 1;
            } else {
                endOfPayloads = true;
            }
            // This check runs after advancing, so the next iteration's length read stays in
            // bounds.
            if (payloadStartIndex >= this.payloads.length) { endOfPayloads = true; }
        }
    }

    /**
     * Reads the UUID from bytes 2-17. It then reads from index 18 with ByteBuffer's default
     * big-endian order: major at 18-19, minor at 20-21 and power at 22.
     */
    private void parseAltIBeaconPayload(RadBeacon beacon, byte[] payload) {
        byte[] uuid = new byte[16];
        System.arraycopy(payload, PAYLOAD_ALT_IBEACON_UUID_INDEX, uuid, 0, 16);
        ByteBuffer buffer = ByteBuffer.wrap(payload, PAYLOAD_ALT_IBEACON_MAJOR_INDEX, 5);
        short major = buffer.getShort();
        short minor = buffer.getShort();
        byte power = buffer.get();

        beacon.setUUIDString(Utils.UUIDFromBytes(uuid).toString());
        beacon.setMajor(major);
        beacon.setMinor(minor);
        beacon.setPower(power);
    }
}
