/*
 * Stores key material in the app's private files directory. storeKeyPair keeps every alias and key
 * together in one serialized map in keys.k: it reads the existing map, adds the new pair and
 * rewrites the whole file. storeKeyPairInStore and debug_storeBytesInFile instead write raw bytes
 * to a file named after their argument. deleteTempKeysDir clears the files under the temp_keys
 * folder.
 */
package com.radiusnetworks.radbeacon;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class FileManager {
    private Context mContext;
    private static final String KEY_FILE_NAME = "keys.k";
    public static final String TEMP_KEYS_DIR = "temp_keys";
    public byte[] testKeyData = new byte[]{
            (byte) 0xde, (byte) 0xad,
            (byte) 0xbe, (byte) 0xef};

    public FileManager(Context context) {
        mContext = context;

    }

    //store a key pair, the alias and key itself
    public void storeKeyPair(String alias, byte[] key) throws IOException,
            ClassNotFoundException {
        boolean keyfileExists = false;
        File filesDir = mContext.getFilesDir();
        ObjectInputStream inputObjectStream = null;
        ObjectOutputStream outputObjectStream = null;
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        Map<String, byte[]> keyMap = new HashMap<>();
        /* retrieve existing key store */
        for (String name : filesDir.list()) {
            // Existence is decided by scanning the directory listing for keys.k; on the first run
            // none is found, and the map starts with only the new pair.
            if (name.equals(KEY_FILE_NAME)) {
                keyfileExists = true;
                break;
            }
        }
        // Only the bare file name is used below, since openFileInput and openFileOutput resolve
        // names inside the app's files directory.
        File keyFile = new File(filesDir.getName(), KEY_FILE_NAME);
        if (!keyfileExists) {
            keyMap.put(alias, key);
        } else {
            inputStream = mContext.openFileInput(keyFile.getName());
            try {
                inputObjectStream = new ObjectInputStream(inputStream);
                // Replaces the fresh map with the stored one. Putting an alias that is already
                // present replaces its key, so each alias holds one key.
                keyMap = (Map<String, byte[]>) inputObjectStream.readObject();
                keyMap.put(alias, key);
            } finally {
                inputStream.close();
            }
        }
        // opening for output truncates the file, so only after the existing keys were read
        outputStream = mContext.openFileOutput(keyFile.getName(),
                Context.MODE_PRIVATE);

        //write file out
        try {
            outputObjectStream = new ObjectOutputStream(outputStream);
            // The whole map, old entries plus the new pair, is written back as one object.
            outputObjectStream.writeObject(keyMap);
        } finally {
            outputStream.close();
        }
    }

    public void debug_storeBytesInFile(String name, byte[] bytes) throws IOException {
        File filesDir = mContext.getFilesDir();
        File file = new File(filesDir.getName(), name);
        FileOutputStream outputStream = mContext.openFileOutput(file.getName(),
                Context.MODE_PRIVATE);

        outputStream.write(bytes);
        outputStream.close();
    }

    /*
     * Store a key in a private file named after its alias
     */
    public void storeKeyPairInStore(String alias, byte[] key) throws IOException {
        File filesDir = mContext.getFilesDir();
        // The alias becomes the file name, and MODE_PRIVATE overwrites any earlier file of that
        // name, so storing the same alias twice keeps only the last key.
        File file = new File(filesDir.getName(), alias);
        FileOutputStream outputStream = mContext.openFileOutput(file.getName(),
                Context.MODE_PRIVATE);
        outputStream.write(key);
        outputStream.close();
    }

    public void deleteTempKeysDir() {
        File tempDir = new File(mContext.getFilesDir(), TEMP_KEYS_DIR);
        if (tempDir.isDirectory()) {
            // Only direct children are deleted, and the folder itself stays; File.delete fails on
            // a subfolder that is not empty.
            for (File f: tempDir.listFiles()) {
                f.delete();
            }
        }
    }

}
