/*
 * Shows the outcome of a beacon operation as a dialog. The title is the string resource the caller
 * passes, the message is picked from the result code the beacon returned, and a single OK button
 * cancels the dialog. Like any AlertDialog, it appears only once the caller calls show().
 */
package com.radiusnetworks.radbeacon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.radiusnetworks.radbeaconkit.RadBeaconEInterface;

/**
 * Extends AlertDialog directly, so it is built with new and displayed like any other dialog.
 */
public class RadBeaconEResultDialog extends AlertDialog {
    private int result;
    private int successMessageResId;

    /**
     * The title is always the passed resource, whatever the result; only the message varies with
     * resultCode.
     */
    public RadBeaconEResultDialog(Context context, int successMessageResId, byte resultCode) {
        super(context);

        setTitle(context.getString(successMessageResId));
        setMessage(context.getString(messageIdForResult(resultCode)));
        this.setButton(
                DialogInterface.BUTTON_POSITIVE,
                context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling also dismisses the dialog.
                        dialog.cancel();
                    }
                }
        );
    }

    // Maps a beacon result code to the string resource describing it.
    private int messageIdForResult(byte resultCode) {
        // Any code not listed below keeps the generic error text.
        int messageId = R.string.result_error;
        // The switch is on a byte, so every case constant must fit in a byte.
        switch (resultCode) {
            // Both none and success count as success.
            case RadBeaconEInterface.BEACON_E_RESULT_NONE:
            case RadBeaconEInterface.BEACON_E_RESULT_SUCCESS:
                messageId = R.string.result_success;
                break;
            case RadBeaconEInterface.BEACON_E_RESULT_INVALID_ACTION:
                messageId = R.string.error_invalid_action;
                break;
            case RadBeaconEInterface.BEACON_E_RESULT_INVALID_CHALLENGE:
                // An invalid challenge is reported with the invalid-key text.
                messageId = R.string.error_invalid_key;
                break;
            // Each write-advertisement error code maps to its own message resource.
            case RadBeaconEInterface.BEACON_E_WRITE_ADV_ERR_INVALID_CHANNELS:
                messageId = R.string.error_invalid_channels;
                break;
            case RadBeaconEInterface.BEACON_E_WRITE_ADV_ERR_INVALID_INTERVAL:
                messageId = R.string.error_invalid_interval;
                break;
            case RadBeaconEInterface.BEACON_E_WRITE_ADV_ERR_INVALID_TXPOWER:
                messageId = R.string.error_invalid_tx_power;
                break;
            case RadBeaconEInterface.BEACON_E_WRITE_ADV_ERR_INVALID_FORMAT_OTHER:
                messageId = R.string.error_format_other;
                break;
            case RadBeaconEInterface.BEACON_E_WRITE_ADV_ERR_INVALID_FORMAT_GENERIC:
                messageId = R.string.error_format_generic;
                break;
            case RadBeaconEInterface.BEACON_E_WRITE_ADV_ERR_INVALID_FORMAT_IBEACON:
                messageId = R.string.error_format_ibeacon;
                break;
            case RadBeaconEInterface.BEACON_E_WRITE_ADV_ERR_INVALID_FORMAT_ALTBEACON:
                messageId = R.string.error_format_altbeacon;
                break;
            case RadBeaconEInterface.BEACON_E_WRITE_ADV_ERR_INVALID_FORMAT_EDDYSTONE:
                messageId = R.string.error_format_eddystone;
                break;
            // The parameter is a signed byte, so a raw 0xFF arrives as -1. It shares the text of
            // the dBeacon format error.
            case RadBeaconEInterface.BEACON_E_RESULT_ERROR_OTHER:
            case RadBeaconEInterface.BEACON_E_WRITE_ADV_ERR_INVALID_FORMAT_DBEACON:
                messageId = R.string.error_format_dbeacon;
                break;
        }
        return messageId;
    }

}
