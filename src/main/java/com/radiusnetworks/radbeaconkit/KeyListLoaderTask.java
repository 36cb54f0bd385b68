/*
 * Loads the key store off the UI thread behind a progress dialog: onPreExecute shows it,
 * doInBackground calls loadKeys on the KeyStoreManager passed to execute, and onPostExecute
 * dismisses it.
 */
package com.radiusnetworks.radbeaconkit;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public class KeyListLoaderTask extends AsyncTask<KeyStoreManager, Integer, Long> {

    private ProgressDialog dialog;

    public KeyListLoaderTask(Context context) {
        dialog = new ProgressDialog(context);
    }

    /** Shows a progress dialog while the key vault loads. */
    protected void onPreExecute() {
        dialog.setMessage("Loading Key Vault...");
        dialog.show();
    }

    /**
     * Only the first manager argument is used, and the null result is ignored by onPostExecute.
     */
    protected Long doInBackground(KeyStoreManager... kmm) {
        KeyStoreManager keyStoreManager = kmm[0];
        keyStoreManager.loadKeys();

        return null;
    }

    protected void onProgressUpdate(Integer... progress) {
    }

    protected void onPostExecute(Long result) {
        Log.d("KeyLoadTask", "Key Vault Loaded!");
        dialog.dismiss();
    }
}
