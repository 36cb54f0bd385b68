package com.radiusnetworks.radbeaconkit;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Static Utilities class to house static methods for doing repeated tasks like UUID
 * string > byte formatting
 *
 */
public class Utils {

    private static final int NAMESPACE_ID_LENGTH = 10;
    private static final int UUID_NAMESPACE_HIGH_BYTE_COUNT = 4;
    private static final int UUID_NAMESPACE_LOW_BYTE_COUNT = 6;
    public final static int UUID_BYTES_LENGTH = 16;

    protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();
    public static String HEX_REGEX = "([0-9|A-F]+)";

    /**
     * Returns a UUID from a 16-bit hex string.
     *
     * @param uuidString The 16-bit hex string
     *
     * @return UUID
     */
    public static UUID UUIDFrom16BitString(String uuidString) {
        // Places the short value into the Bluetooth base UUID, so "180A" becomes
        // 0000180A-0000-1000-8000-00805F9B34FB.
        String standardUUIDString = String.format("0000%s-0000-1000-8000-00805F9B34FB", uuidString);
        return UUID.fromString(standardUUIDString);
    }

    /**
     * Returns a UUID from a byte array.
     *
     * @param uuidBytes 16 bytes
     *
     * @return UUID
     */
    public static UUID UUIDFromBytes(byte[] uuidBytes) {
        // Reads big-endian, most significant half first, matching bytesFromUUID. The array needs
        // at least 16 bytes or wrap throws; any extra bytes are ignored.
        ByteBuffer uuidByteBuffer = ByteBuffer.wrap(uuidBytes, 0, 8);
        ByteBuffer uuidByteBuffer2 = ByteBuffer.wrap(uuidBytes, 8, 8);
        return new UUID(uuidByteBuffer.getLong(), uuidByteBuffer2.getLong());
    }

    /**
     * Returns the little-endian 4-byte integer stored at the beginning of the byte array
     *
     * @param intBytes byte array to read int from
     * @return the integer value
     */
    public static int intFromBytes(byte[] intBytes) {
        // The array needs at least 4 bytes or wrap throws. For example {0x01, 0x00, 0x00, 0x00}
        // reads as 1.
        ByteBuffer buff = ByteBuffer.wrap(intBytes, 0, 4);
        buff.order(ByteOrder.LITTLE_ENDIAN);
        return buff.getInt();
    }

    /**
     * Returns the 2-byte integer stored at the beginning of the byte array
     *
     * @param shortBytes byte array to read short from
     * @return the short value
     */
    public static short shortFromBytes(byte[] shortBytes) {
        // This stays big-endian, unlike intFromBytes, so {0x01, 0x02} reads as 0x0102 = 258.
        ByteBuffer buff = ByteBuffer.wrap(shortBytes, 0, 2);
        return buff.getShort();
    }

    /**
     * Decodes up to the first zero byte, so zero-padded fixed-width fields read as just their
     * text. Null input returns null.
     */
    public static String stringFromByteArray(byte[] bytes) {
        String result = null;
        if (bytes != null) {
            int len = 0;
            while (len < bytes.length && bytes[len] != 0) {
                len++;
            }

            try {
                result = new String(bytes, 0, len, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        }
        return result;
    }

    /**
     * Big-endian, so 0x0102 becomes {0x01, 0x02}.
     */
    public static byte[] bytesFromShort(short shortVal) {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.putShort(shortVal);
        return buffer.array();
    }

    public static byte[] bytesFromChar(char charVal) {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.putChar(charVal);
        return buffer.array();
    }

    /**
     * Big-endian, with the most significant byte first.
     */
    public static byte[] bytesFromInt(int intVal) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.putInt(intVal);
        return buffer.array();
    }

    public static byte[] bytesFromUUIDString(String uuidString) {
        UUID uuid = UUID.fromString(uuidString);
        return bytesFromUUID(uuid);
    }

    /**
     * Writes the most significant half first, big-endian. This is the inverse of UUIDFromBytes.
     */
    public static byte[] bytesFromUUID(UUID uuid) {
        byte[] bytes = new byte[UUID_BYTES_LENGTH];
        ByteBuffer bb = ByteBuffer.wrap(bytes);
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());
        return bytes;
    }

    /**
     * Converts a hex string to a byte buffer. Dashes are removed and an odd trailing digit
     * fills the high nibble of the last byte.
     *
     * @param hexValue Hex string to convert
     * @return Byte array
     */
    public static byte[] hexToBytesEnhanced(String hexValue) {

        String hexBytes = removeCharacterFromString(hexValue, "-");


        int rightLength = hexBytes.length();
        // An odd digit count rounds up. For example "ABC" gives 2 bytes, 0xAB and 0xC0.
        byte[] buffer = new byte[rightLength % 2 != 0 ? (rightLength + 1) / 2 : rightLength / 2];

        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = (byte) (Character.digit(hexBytes.charAt(i * 2), 16) << 4);
            if (i * 2 + 1 < rightLength) {
                buffer[i] |= (byte) Character.digit(hexBytes.charAt(i * 2 + 1), 16);
            } else {
                buffer[i] |= (byte) 0;
            }

        }

        return buffer;
    }

    /**
     * Removes every occurrence, rescanning after each deletion, so "a-b-c" becomes "abc".
     */
    public static String removeCharacterFromString(String str, String charToRemove) {
        StringBuilder workingString = new StringBuilder(str);
        str = workingString.toString();

        while (str.contains(charToRemove)) {
            workingString.deleteCharAt(str.indexOf(charToRemove));
            str = workingString.toString();
        }

        return str;
    }

    /**
     * Converts a hex string to a byte buffer.
     *
     * @param _hexString Hex string with an even number of digits
     * @return Byte Buffer
     */
    public static byte[] hexToBytes(String _hexString) {
        int len = _hexString.length();
        // The digit count must be even. With an odd count, charAt(i + 1) runs past the end on the
        // last pair and throws.
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(_hexString.charAt(i), 16) << 4)
                    + Character.digit(_hexString.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Converts a byte buffer to an uppercase hex string.
     *
     * @param bytes bytes to convert
     * @return uppercase hex string
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // The mask turns the signed byte into 0..255 so both nibbles index hexArray. For
            // example -1 becomes 0xFF and prints as "FF".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Returns the unsigned value of a short as a string. Java shorts are signed, so we have to
     * bitmask to make sure we get the right value
     *
     * @param unsignedShortVal unsigned short to encode
     * @return decimal string of the unsigned value
     */
    public static String unsignedShortAsString(short unsignedShortVal) {
        // For example (short) -1 gives "65535".
        return Integer.toString(unsignedShortVal & 0xFFFF);
    }

    public static short unsignedShortFromString(String unsignedShortVal) {
        short result = 0;

        try {
            // Values above 65535 wrap, so "65536" gives 0. Unparseable input also gives 0.
            result = (short) (Integer.parseInt(unsignedShortVal) & 0xFFFF);
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Returns an unsigned long from a string.
     *
     * @param unsignedLongVal decimal string to parse
     * @return the parsed value, or 0 if it can't be parsed
     */
    public static long unsignedLongFromString(String unsignedLongVal) {
        long result = 0;

        try {
            // Parsing is signed, so values above Long.MAX_VALUE fail and give 0.
            result = Long.parseLong(unsignedLongVal);
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Returns an unsignedLong from a hex string.
     *
     * @param hexString String of chars [a-f0-9]
     * @return the parsed value, or 0 if it can't be parsed
     */
    public static long unsignedLongFromHexString(String hexString) {
        long result = 0;

        try {
            // Parsing is signed, so 16-digit values from "8000000000000000" up fail and give 0.
            result = Long.parseLong(hexString, 16);
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Returns a byte array of an SHA-1 hashed string.  Used for Eddystone URL beacon namespace identifier
     * generation.
     *
     * @param uri string to hash
     * @return the SHA-1 digest, or null if SHA-1 is unavailable
     */
    public static byte[] getHashedURI(String uri) {
        byte[] hash = null;

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // Encodes with the platform default charset.
            byte[] bytes = uri.getBytes();

            digest.update(bytes);

            hash = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return hash;
    }

    /**
     * Generates a namespace identifier by taking the first 4 and last 6 bytes of a UUID string.
     *
     * @param uuid UUID string
     * @return namespace identifier as a hex string
     */
    public static String getNamespaceIDFromUUID(String uuid) {
        byte[] namespace = new byte[NAMESPACE_ID_LENGTH];

        byte[] uuidBytes = Utils.bytesFromUUIDString(uuid);

        System.arraycopy(uuidBytes, 0, namespace, 0, UUID_NAMESPACE_HIGH_BYTE_COUNT);
        // Keeps bytes 0-3 and 10-15 of the 16-byte UUID, dropping the middle six.
        System.arraycopy(uuidBytes, uuidBytes.length - UUID_NAMESPACE_LOW_BYTE_COUNT, namespace, UUID_NAMESPACE_HIGH_BYTE_COUNT, UUID_NAMESPACE_LOW_BYTE_COUNT);

        return bytesToHex(namespace);
    }

    /**
     * Generates an Eddystone Namespace identifier given a URL input string.
     *
     * @param uri URL string
     * @return namespace identifier as a hex string
     */
    public static String getNamespaceIDFromURI(String uri) {
        byte[] encodedUri = getHashedURI(uri);
        byte[] namespace = new byte[NAMESPACE_ID_LENGTH];
        // Keeps the first 10 of the 20 SHA-1 digest bytes. This relies on getHashedURI returning
        // non-null.
        System.arraycopy(encodedUri, 0, namespace, 0, NAMESPACE_ID_LENGTH);
        return Utils.bytesToHex(namespace);
    }

    /**
     * For example 0x1234 becomes 0x3412. The 0xFF mask drops the sign bits that the right shift
     * copies in.
     */
    public static short swapBytesInShort(short value) {
        return (short) (
                (0xFF & (value >> 8)) |
                        (0xFF00 & (value << 8))
        );
    }
}
