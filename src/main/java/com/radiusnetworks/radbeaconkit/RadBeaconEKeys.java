/*
 * Rebuilds a private and a public key from encoded bytes through KeyFactory, and converts a DER
 * signature and an X.509 public key into 64 raw bytes each. If the factory or the key spec is
 * rejected, the key getters print the stack trace and return null.
 */
package com.radiusnetworks.radbeaconkit;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Enumeration;

public class RadBeaconEKeys {
    private Enumeration<String> keyAliases;

    public Enumeration<String> getKeyAliases() {
        return keyAliases;
    }

    public static byte[] getKeyHash() {
        byte[] hashedKey = new byte[] {
        };
        return hashedKey;
    }
    public static PrivateKey getPrivateKey() {
        byte[] encodedKey = new byte[]{
        };

        KeyFactory keyFactory;
        PrivateKey generatedPrivate = null;
        try {
            final String keyFactoryAlorithm = "";
            keyFactory = KeyFactory.getInstance(keyFactoryAlorithm);
            generatedPrivate = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(encodedKey));
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            e.printStackTrace();
        }

        return generatedPrivate;
    }

    public static PublicKey getPublicKey() {
        byte[] encodedKey = new byte[]{
        };

        KeyFactory keyFactory = null;
        PublicKey generatedKey = null;
        try {
            keyFactory = KeyFactory.getInstance("");
            // The {} creates an anonymous subclass of X509EncodedKeySpec carrying the same encoded
            // bytes.
            generatedKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey) {});
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return generatedKey;
    }

    // Copies R and S out of a DER-encoded signature into a 64-byte raw signature, each right-aligned
    // in 32 bytes: DER drops leading zeros and adds a zero before a high bit.
    public static byte[] signatureASN1ToRaw(byte[] asn1Signature) {
        // If the first byte is not 48 (0x30, the DER SEQUENCE tag), the input is not parsed and 64
        // zero bytes come back.
        byte[] convertedData = new byte[64];
        if (asn1Signature[0] != (byte)48){
            return convertedData;
        }
        // The offsets assume single-byte lengths: r's length is at byte 3 and r starts at byte 4,
        // s's length is at 5 + rLength, and s is taken from the array's end. For example, rLength
        // 33 copies 32 bytes from offset 5, dropping the leading zero.
        int rLength = asn1Signature[3];
        int rCopy = Math.min(rLength, 32);
        int sCopy = Math.min(asn1Signature[5 + rLength], 32);
        System.arraycopy(asn1Signature, 4 + rLength - rCopy, convertedData, 32 - rCopy, rCopy);
        System.arraycopy(asn1Signature, asn1Signature.length - sCopy, convertedData, 64 - sCopy, sCopy);
        return convertedData;
    }

    /**
     * Copies the 64 bytes at offsets 27 to 90. Input shorter than 91 bytes makes arraycopy throw
     * IndexOutOfBoundsException.
     */
    public static byte[] x509ToRawPublicKey(byte[] x509Key) {
        byte[] publicKeyData = new byte[64];
        System.arraycopy(x509Key, 27, publicKeyData, 0, 64);
        return publicKeyData;
    }

}
