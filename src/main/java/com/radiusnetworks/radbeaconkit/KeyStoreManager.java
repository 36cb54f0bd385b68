/*
 * Persists EC signing keys in a password-protected BKS key store file in the app's files
 * directory, and keeps two sorted string lists that describe its entries. Each public store
 * operation goes through ensureLoaded, which loads the file on first use, then changes the
 * in-memory KeyStore and calls save, which rewrites the whole file and refreshes the lists. Keys
 * come either from generateNewECKeyPair, which wraps the public key in a self-signed certificate,
 * or from a PKCS12 import, and they leave as a one-entry PKCS12 export. The remaining getters and
 * setters only hold key names and keys for callers between steps; nothing in this class ties them
 * to the store.
 */
package com.radiusnetworks.radbeaconkit;

import android.content.Context;
import android.util.Log;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Keeps the EC key pairs that RadBeacon E beacons are signed with in a BKS store among the app's
 * own files, whose aliases are case-sensitive; keys are imported and exported as PKCS12 files.
 * Each key is a private-key entry with a self-signed certificate that carries its public key. The
 * alias and info lists are index-aligned and sorted by alias.
 */
public class KeyStoreManager {
    private static final String LOG_TAG = "KeyStoreManager";
    private static final String KEYSTORE_FILE_NAME = "keys.bks";
    private static final String KEYSTORE_TYPE_BKS = "BKS";
    private static final char[] KEYSTORE_PASSWORD = "radbeacon".toCharArray();
    private static final String CERTIFICATE_SIGNATURE_ALGORITHM = "SHA256withECDSA";
    /**
     * 20 years of 365 days in ms, 630,720,000,000; the L on the first factor keeps the product in
     * long arithmetic, since as an int it would overflow past 2^31.
     */
    private static final long CERTIFICATE_VALIDITY_MS = 20L * 365 * 24 * 60 * 60 * 1000;

    static {
        // Registers the Spongy Castle provider once per process so that every getInstance call
        // below that names it can find it; the add is skipped when a provider of that name is
        // already present.
        if (Security.getProvider(SecurityConstants.KEYSTORE_PROVIDER_SPONGY_CASTLE_KEYSTORE) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    private final File keyStoreFile;
    /**
     * Null until loadKeys first runs; the list getters and ensureLoaded treat null as not loaded
     * yet.
     */
    private KeyStore keyStore;
    private final List<String> keyAliases = new ArrayList<>();
    private final List<String> keyInfo = new ArrayList<>();

    /**
     * These five fields only carry values between callers; no method of this class reads them or
     * links them to the store.
     */
    private String applyChangesKeyName;
    private String newKeyName;
    private PrivateKey applyChangesPrivateKey;
    private PrivateKey newPrivateKey;
    private PublicKey newPublicKey;

    public KeyStoreManager(Context context) {
        keyStoreFile = new File(context.getFilesDir(), KEYSTORE_FILE_NAME);
    }

    /** Reads the store from the app's files; a store that does not exist yet starts empty. */
    public synchronized void loadKeys() {
        try {
            // A fresh KeyStore object on each call, so calling loadKeys again drops in-memory
            // state and rereads the file.
            keyStore = KeyStore.getInstance(KEYSTORE_TYPE_BKS, SecurityConstants.KEYSTORE_PROVIDER_SPONGY_CASTLE_KEYSTORE);
            if (keyStoreFile.exists()) {
                try (InputStream in = new FileInputStream(keyStoreFile)) {
                    keyStore.load(in, KEYSTORE_PASSWORD);
                }
            } else {
                // Loading from null starts an empty store that save can write later; the first
                // save creates the file.
                keyStore.load(null, KEYSTORE_PASSWORD);
            }
            refreshLists();
        } catch (GeneralSecurityException | IOException e) {
            // Failures are only logged, and the lists keep their old contents.
            Log.e(LOG_TAG, "Failed to load the key store", e);
        }
    }

    /** The stored keys' aliases, loading the store first if nothing has yet. */
    public synchronized List<String> getKeyAliases() {
        if (keyStore == null) {
            loadKeys();
        }
        return keyAliases;
    }

    /**
     * One display string per alias, in the same order as getKeyAliases, built by refreshLists.
     */
    public synchronized List<String> getKeyInfo() {
        if (keyStore == null) {
            loadKeys();
        }
        return keyInfo;
    }

    /** Creates an EC key pair on secp256r1 and stores it under alias. */
    public synchronized void generateNewECKeyPair(String alias) throws NoSuchAlgorithmException, IOException {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(SecurityConstants.ALGORITHM_TYPE_EC,
                    SecurityConstants.KEYSTORE_PROVIDER_SPONGY_CASTLE_KEYSTORE);
            generator.initialize(new ECGenParameterSpec(SecurityConstants.EC_CURVE_SECP256R1));
            KeyPair keyPair = generator.generateKeyPair();
            // setKeyEntry replaces any entry already under alias. The self-signed certificate
            // gives the private-key entry the chain it needs, and getPublicKeyFromStore reads the
            // public key back from it.
            ensureLoaded().setKeyEntry(alias, keyPair.getPrivate(), KEYSTORE_PASSWORD,
                    new Certificate[]{selfSignedCertificate(alias, keyPair)});
            save();
        } catch (NoSuchAlgorithmException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Stores the first private key of a PKCS12 file, with its certificate chain, under alias. */
    public synchronized void storePKCS12FileInKeystore(String alias, InputStream p12File)
            throws GeneralSecurityException, IOException {
        KeyStore imported = newKeyStore();
        // The file is read with the store's own fixed password, so a file protected by another
        // password makes load throw.
        imported.load(p12File, KEYSTORE_PASSWORD);
        // Only the first key entry in enumeration order is taken; certificate-only entries are
        // skipped, and the file's own alias is replaced by the given one.
        for (String importedAlias : Collections.list(imported.aliases())) {
            if (imported.isKeyEntry(importedAlias)) {
                ensureLoaded().setKeyEntry(alias, imported.getKey(importedAlias, KEYSTORE_PASSWORD), KEYSTORE_PASSWORD,
                        imported.getCertificateChain(importedAlias));
                save();
                return;
            }
        }
        // Reached when the file holds no key entry at all; nothing is saved in that case.
        throw new GeneralSecurityException("No private key in the PKCS12 file");
    }

    /** The key stored under alias as a PKCS12 file of its own, or null. */
    public synchronized byte[] getP12Bag(String alias) {
        try {
            // A temporary in-memory PKCS12 store that holds just this one entry and is written out
            // with the store's password.
            KeyStore bag = newKeyStore();
            bag.load(null, KEYSTORE_PASSWORD);
            // ensureLoaded runs before keyStore is read for the chain, because Java evaluates the
            // arguments left to right.
            bag.setKeyEntry(alias, ensureLoaded().getKey(alias, KEYSTORE_PASSWORD), KEYSTORE_PASSWORD,
                    keyStore.getCertificateChain(alias));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bag.store(out, KEYSTORE_PASSWORD);
            return out.toByteArray();
        } catch (GeneralSecurityException | IOException e) {
            Log.e(LOG_TAG, "Failed to export key " + alias, e);
            // Callers get null on any failure rather than an exception.
            return null;
        }
    }

    public synchronized void removeKey(String alias) {
        try {
            ensureLoaded().deleteEntry(alias);
            // The file is rewritten and the lists refreshed after the delete; a failure is only
            // logged.
            save();
        } catch (GeneralSecurityException | IOException e) {
            Log.e(LOG_TAG, "Failed to remove key " + alias, e);
        }
    }

    public synchronized PrivateKey getPrivateKeyFromStore(String alias) {
        try {
            // A null alias returns null without touching the store; the cast assumes that the
            // entry under alias holds a private key.
            return alias == null ? null : (PrivateKey) ensureLoaded().getKey(alias, KEYSTORE_PASSWORD);
        } catch (GeneralSecurityException | IOException e) {
            Log.e(LOG_TAG, "Failed to read private key " + alias, e);
            return null;
        }
    }

    public synchronized PublicKey getPublicKeyFromStore(String alias) {
        try {
            // For a key entry, getCertificate returns the first certificate of its chain; without
            // a certificate the result is null.
            Certificate certificate = alias == null ? null : ensureLoaded().getCertificate(alias);
            return certificate == null ? null : certificate.getPublicKey();
        } catch (GeneralSecurityException | IOException e) {
            Log.e(LOG_TAG, "Failed to read public key " + alias, e);
            return null;
        }
    }

    public String getApplyChangesKeyName() {
        return applyChangesKeyName;
    }

    public void setApplyChangesKeyName(String applyChangesKeyName) {
        this.applyChangesKeyName = applyChangesKeyName;
    }

    public String getNewKeyName() {
        return newKeyName;
    }

    public void setNewKeyName(String newKeyName) {
        this.newKeyName = newKeyName;
    }

    public PrivateKey getApplyChangesPrivateKey() {
        return applyChangesPrivateKey;
    }

    public void setApplyChangesPrivateKey(PrivateKey applyChangesPrivateKey) {
        this.applyChangesPrivateKey = applyChangesPrivateKey;
    }

    public PrivateKey getNewPrivateKey() {
        return newPrivateKey;
    }

    public void setNewPrivateKey(PrivateKey newPrivateKey) {
        this.newPrivateKey = newPrivateKey;
    }

    public PublicKey getNewPublicKey() {
        return newPublicKey;
    }

    public void setNewPublicKey(PublicKey newPublicKey) {
        this.newPublicKey = newPublicKey;
    }

    private static KeyStore newKeyStore() throws GeneralSecurityException {
        // Import and export both use PKCS12, while the persistent store is BKS.
        return KeyStore.getInstance(SecurityConstants.KEYSTORE_TYPE_PKCS12,
                SecurityConstants.KEYSTORE_PROVIDER_SPONGY_CASTLE_KEYSTORE);
    }

    /**
     * Loads on first use; if the load left keyStore null, it throws so that callers do not go on
     * with a null store.
     */
    private KeyStore ensureLoaded() throws GeneralSecurityException, IOException {
        if (keyStore == null) {
            loadKeys();
            if (keyStore == null) {
                throw new IOException("Key store unavailable");
            }
        }
        return keyStore;
    }

    private void save() throws GeneralSecurityException, IOException {
        // The whole store is written to the file on every change, replacing what the file held
        // before.
        try (FileOutputStream out = new FileOutputStream(keyStoreFile)) {
            keyStore.store(out, KEYSTORE_PASSWORD);
        }
        // The lists are refreshed only after the write succeeds, so they keep their old contents
        // when the write throws.
        refreshLists();
    }

    /** Updates the alias and info lists in place, so that holders of the lists see the change. */
    private void refreshLists() throws GeneralSecurityException {
        List<String> aliases = Collections.list(keyStore.aliases());
        // Sorted in String order, so case matters: "B" sorts before "a".
        Collections.sort(aliases);
        List<String> info = new ArrayList<>();
        for (String alias : aliases) {
            Certificate certificate = keyStore.getCertificate(alias);
            // For an X.509 certificate the entry reads as the subject name such as "CN=alias",
            // then the expiry date and the hex of the encoded public key on lines of their own;
            // any other entry falls back to its alias.
            info.add(certificate instanceof X509Certificate
                    ? ((X509Certificate) certificate).getSubjectX500Principal().getName()
                    + "\nValid until " + ((X509Certificate) certificate).getNotAfter()
                    + "\nPublic key " + Utils.bytesToHex(certificate.getPublicKey().getEncoded())
                    : alias);
        }
        // Both new lists are fully built before either field changes, so a getCertificate failure
        // partway through leaves both old lists intact and still aligned.
        keyAliases.clear();
        keyAliases.addAll(aliases);
        keyInfo.clear();
        keyInfo.addAll(info);
    }

    private static X509Certificate selfSignedCertificate(String alias, KeyPair keyPair) throws GeneralSecurityException {
        try {
            // Characters with a special meaning in an X.500 name are replaced, so an alias such as
            // "a,b=c" becomes CN=a_b_c and cannot add extra name parts.
            X500Name name = new X500Name("CN=" + alias.replaceAll("[,=+<>#;\"\\\\]", "_"));
            Date now = new Date();
            // Issuer and subject are the same name, which makes the certificate self-signed; the
            // serial is the creation time in ms, and the validity runs from now for
            // CERTIFICATE_VALIDITY_MS.
            JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name,
                    BigInteger.valueOf(now.getTime()), now, new Date(now.getTime() + CERTIFICATE_VALIDITY_MS),
                    name, keyPair.getPublic());
            // The signed holder from the builder is turned into a JCA X509Certificate through the
            // same provider.
            return new JcaX509CertificateConverter().setProvider(SecurityConstants.KEYSTORE_PROVIDER_SPONGY_CASTLE_KEYSTORE)
                    .getCertificate(builder.build(new JcaContentSignerBuilder(CERTIFICATE_SIGNATURE_ALGORITHM)
                            .setProvider(SecurityConstants.KEYSTORE_PROVIDER_SPONGY_CASTLE_KEYSTORE)
                            .build(keyPair.getPrivate())));
        } catch (org.spongycastle.operator.OperatorCreationException e) {
            // The builder's checked exception is rewrapped so that callers deal only with
            // GeneralSecurityException.
            throw new GeneralSecurityException(e);
        }
    }
}
