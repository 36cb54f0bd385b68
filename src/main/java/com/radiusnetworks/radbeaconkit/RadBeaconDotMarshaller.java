/*
 * Packs a beacon's settings, plus a command byte and a PIN, into fixed-size byte arrays to be
 * written as characteristic values. The constructor does all the work by calling
 * marshallBeaconValues, so the getters return arrays that reflect the beacon as it was at
 * construction; later changes to the beacon are not picked up. Characteristic 0 carries the
 * command and PIN, and a single 52-byte payload is split across characteristics 2, 3 and 4. The
 * byte layout matches what RadBeaconDotUnmarshaller reads back, and it uses that class's public
 * nibble masks.
 */
package com.radiusnetworks.radbeaconkit;

import android.util.Log;

import java.util.Arrays;

/**
 * This class marshalls a beacon's configuration into characteristic values.
 *
 */
public class RadBeaconDotMarshaller {
    private RadBeacon beacon;
    private byte command;
    private String beaconPIN;
    private byte[] characteristic0Value = new byte[9];
    private byte[] characteristic2Value = new byte[20];
    private byte[] characteristic3Value = new byte[20];
    private byte[] characteristic4Value = new byte[12];

    /**
     * Create a new RadBeaconDotMarshaller.
     * @param beacon The beacon that will be sent a message from this marshaller.
     * @param beaconPIN The beacon PIN.
     * @param command The command that will be sent to the beacon.
     */
    public RadBeaconDotMarshaller(RadBeacon beacon, String beaconPIN, byte command) {
        super();
        this.beacon = beacon;
        this.beaconPIN = beaconPIN;
        this.command = command;

        this.marshallBeaconValues();
    }

    private void marshallBeaconValues() {
        characteristic0Value[0] = command;

        byte[] pinByteArray = new byte[8];
        Arrays.fill(pinByteArray, (byte) 0);
        // The PIN is cut to 8 bytes or padded with zeros: "1234" fills bytes 1-4 of characteristic
        // 0 and leaves bytes 5-8 zero.
        int pinLength = Math.min(this.beaconPIN.length(), 8);
        System.arraycopy(this.beaconPIN.getBytes(), 0, pinByteArray, 0, pinLength);
        System.arraycopy(pinByteArray, 0, characteristic0Value, 1, 8);

        byte[] payload = new byte[52];
        Arrays.fill(payload, (byte) 0);

        byte[] nameByteArray = new byte[8];
        Arrays.fill(nameByteArray, (byte) 0);
        // The name is cut or zero-padded to 8 bytes in the same way and placed at payload bytes
        // 0-7.
        int nameLength = Math.min(this.beacon.getName().length(), 8);
        System.arraycopy(this.beacon.getName().getBytes(), 0, nameByteArray, 0, nameLength);
        System.arraycopy(nameByteArray, 0, payload, 0, 8);

        payload[8] = advertisingAndPowerByte();
        payload[9] = this.beacon.getBeaconTypes();
        // Bytes 10-32 form one record in the shape parsePayloads walks. 0x16 is 22, which is the
        // count of bytes from index 11 through 32. 0x03 at index 11 is the type that the
        // unmarshaller parses as UUID, major, minor and power.
        payload[10] = 0x16;
        payload[11] = 0x03;

        System.arraycopy(Utils.bytesFromUUIDString(this.beacon.getUUIDString()), 0, payload, 12, 16);
        System.arraycopy(Utils.bytesFromShort(this.beacon.getMajor()), 0, payload, 28, 2);
        System.arraycopy(Utils.bytesFromShort(this.beacon.getMinor()), 0, payload, 30, 2);

        payload[32] = this.beacon.getPower();
        Log.d("Marshaller", "Distributing payload value: " + Utils.bytesToHex(payload) + " with c0: " + Utils.bytesToHex(characteristic0Value));
        // Payload bytes 0-19 go to characteristic 2, bytes 20-39 to characteristic 3 and bytes
        // 40-51 to characteristic 4. Bytes 33-51 are never set, so they stay zero.
        System.arraycopy(payload, 0, characteristic2Value, 0, 20);
        System.arraycopy(payload, 20, characteristic3Value, 0, 20);
        System.arraycopy(payload, 40, characteristic4Value, 0, 12);
    }

    public byte[] getCharacteristic0Value() {
        return this.characteristic0Value;
    }

    public byte[] getCharacteristic2Value() {
        return this.characteristic2Value;
    }

    public byte[] getCharacteristic3Value() {
        return this.characteristic3Value;
    }

    public byte[] getCharacteristic4Value() {
        return this.characteristic4Value;
    }

    /**
     * Puts the advertising rate in the high nibble and the transmit power index in the low nibble.
     * For example, rate 3 and index 5 give 0x30 + 0x05 = 0x35. The masks keep the two nibbles
     * apart, so the addition never carries.
     */
    private byte advertisingAndPowerByte() {
        byte advertisingRate = (byte) ((this.beacon.getAdvertisingRate() << 4) & RadBeaconDotUnmarshaller.STATIC_CONFIG_ADVERTISING_RATE_MASK);
        byte transmitPower = (byte) (this.beacon.getTransmitPowerIndex() & RadBeaconDotUnmarshaller.STATIC_CONFIG_TRANSMIT_POWER_MASK);
        return (byte) (advertisingRate + transmitPower);
    }
}
