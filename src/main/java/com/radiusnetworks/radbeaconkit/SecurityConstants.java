/*
 * Gathers, as public string constants, the names of keystore providers, a keystore type, key
 * algorithms, a cipher mode and transformation, an elliptic-curve name and a signature algorithm;
 * it holds no state or logic.
 */
package com.radiusnetworks.radbeaconkit;

public class SecurityConstants {

    // Keystore providers
    public static final String KEYSTORE_PROVIDER_JAVA_KEYSTORE = "JKS";
    public static final String KEYSTORE_PROVIDER_SPONGY_CASTLE_KEYSTORE = "SC";
    public static final String KEYSTORE_PROVIDER_ANDROID_KEYSTORE = "AndroidKeyStore";

    // Keystore types
    public static final String KEYSTORE_TYPE_PKCS12 = "PKCS12";

    // Algorithms
    public static final String ALGORITHM_TYPE_AES = "AES";
    public static final String ALGORITHM_TYPE_EC = "EC";
    public static final String ALGORITHM_TYPE_DSA = "DSA";

    /**
     * Only the mode part; the transformation below joins algorithm, mode and padding with slashes.
     */
    public static final String ALGORITHM_MODE = "CBC";

    // Algorithm transforms
    public static final String TRANSFORMATION_AES_CBC_NOPADDING = "AES_256/CBC/NoPadding";

    // Algorithm parameters
    public static final String EC_CURVE_SECP256R1 = "secp256r1";

    // Signature algorithms
    public static final String SIGNATURE_SHA256withRSA = "SHA256withRSA";
}
