/*
 * Checks user-entered beacon settings before they are used. Identifiers must be exact-length hex
 * strings, measured power must be a negative byte, and a URL must compress with the AltBeacon URL
 * compressor, optionally to at most 17 bytes; parse or compression failures return false instead
 * of throwing.
 */
package com.radiusnetworks.radbeacon;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.altbeacon.beacon.utils.UrlBeaconUrlCompressor;

public class ZipBeaconValidator extends RadBeaconValidator {
    /**
     * matches() needs the whole string, so exactly 12 hex digits (6 bytes) pass and 11 or 13 fail;
     * the namespace needs 20 digits (10 bytes).
     */
    private static final String VALID_INSTANCE_REGEX = "([0-9a-fA-F]{12})";
    private static final String VALID_NAMESPACE_REGEX = "([0-9a-fA-F]{20})";

    public static boolean validInstanceID(String instanceId) {
        Pattern p = Pattern.compile(VALID_INSTANCE_REGEX);
        Matcher m = p.matcher(instanceId);
        return m.matches();
    }

    public static boolean validNamespaceID(String namespaceId) {
        Pattern p = Pattern.compile(VALID_NAMESPACE_REGEX);
        Matcher m = p.matcher(namespaceId);
        return m.matches();
    }

    public static boolean validMeasuredPower(String hexPowerValue) {
        try {
            // Parsed as base 10: "-59" gives -59 and passes, "0" and "-128" fail the range, and
            // "200" throws and returns false.
            byte value = Byte.parseByte(hexPowerValue);
            return value >= -127 && value <= -1;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean validURL(String url) {
        try {
            UrlBeaconUrlCompressor.compress(url);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean validURLLength(String url) {
        try {
            byte[] urlBytes = UrlBeaconUrlCompressor.compress(url);
            // An empty compressed result or one over 17 bytes is rejected.
            return (urlBytes.length > 0 && urlBytes.length <= 17);
        } catch (Exception e) {
            return false;
        }
    }
}
