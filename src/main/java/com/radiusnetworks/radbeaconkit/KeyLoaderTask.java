/*
 * Fetches keys from a KeyStoreManager on a background thread behind a progress dialog, then stores
 * them back into the same manager. The manager's apply-changes and new key names are read when the
 * task runs and select which entries are fetched. The dialog is shown before the work starts and
 * dismissed once it finishes.
 */
package com.radiusnetworks.radbeaconkit;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.security.PrivateKey;
import java.security.PublicKey;

public class KeyLoaderTask extends AsyncTask<KeyStoreManager, Integer, Long> {

    private ProgressDialog dialog;

    public KeyLoaderTask(Context context) {
        dialog = new ProgressDialog(context);
    }

    /** Shows a progress dialog while the keys load. */
    protected void onPreExecute() {
        dialog.setMessage("Loading Key...");
        dialog.show();
    }

    protected Long doInBackground(KeyStoreManager... kmm) {
        KeyStoreManager kms = kmm[0];
        String applyChangesKeyName = kms.getApplyChangesKeyName();
        String newKeyName = kms.getNewKeyName();
        // The new key name supplies both halves of the new pair, while only the private half of
        // the apply-changes key is fetched.
        PrivateKey applyChangesPrivateKey = kms.getPrivateKeyFromStore(applyChangesKeyName);
        PrivateKey newPrivateKey = kms.getPrivateKeyFromStore(newKeyName);
        PublicKey newPublicKey = kms.getPublicKeyFromStore(newKeyName);

        kms.setApplyChangesPrivateKey(applyChangesPrivateKey);
        kms.setNewPrivateKey(newPrivateKey);
        kms.setNewPublicKey(newPublicKey);

        return null;
    }

    protected void onProgressUpdate(Integer... progress) {
    }

    protected void onPostExecute(Long result) {
        dialog.dismiss();
    }
}
