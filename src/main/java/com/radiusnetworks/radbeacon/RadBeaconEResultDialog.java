package com.radiusnetworks.radbeacon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows an operation title and a message chosen from the beacon's result code, with a single OK
 * button that dismisses the dialog.
 */
public class RadBeaconEResultDialog extends AlertDialog {
    private int result;
    private int successMessageResId;

    public RadBeaconEResultDialog(Context context, int successMessageResId, byte resultCode) {
        super(context);

        setTitle(context.getString(successMessageResId));
        setMessage(context.getString(messageIdForResult(resultCode)));
        this.setButton(
                DialogInterface.BUTTON_POSITIVE,
                context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }
        );
    }

    // Maps a beacon result code to the string resource describing it.
    private int messageIdForResult(byte resultCode) {
        // Codes not listed below, such as 7 to 15, keep this generic error text.
        int messageId = R.string.result_error;
        switch (resultCode) {
            // Both 0 and 1 count as success.
            case 0:
            case 1:
                messageId = R.string.result_success;
                break;
            case 2:
                messageId = R.string.error_invalid_action;
                break;
            case 3:
                messageId = R.string.error_invalid_key;
                break;
            case 4:
                messageId = R.string.error_invalid_channels;
                break;
            case 5:
                messageId = R.string.error_invalid_interval;
                break;
            case 6:
                messageId = R.string.error_invalid_tx_power;
                break;
            case 16 :
                messageId = R.string.error_format_other;
                break;
            case 17 :
                messageId = R.string.error_format_generic;
                break;
            case 18 :
                messageId = R.string.error_format_ibeacon;
                break;
            case 19 :
                messageId = R.string.error_format_altbeacon;
                break;
            case 20 :
                messageId = R.string.error_format_eddystone;
                break;
            // The parameter is a signed byte, so a raw 0xFF arrives as -1. It shares the text of
            // 21.
            case -1 :
            case 21 :
                messageId = R.string.error_format_dbeacon;
                break;
        }
        return messageId;
    }

}
