/*
 * Alert dialog that shows a title and a message picked from an integer result code, with an OK
 * button that cancels it. The shorter constructor uses the general success text for a code of 0.
 */
package com.radiusnetworks.radbeacon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class RadBeaconResultDialog extends AlertDialog
{
  private int result;
  private int successMessageResId;
	public RadBeaconResultDialog(Context context, int titleId, int successMessageResId, int result) {
		super(context);
    // This must be set before messageIdForResult runs two lines below, because code 0 reads it.
    this.successMessageResId = successMessageResId;
		setTitle(context.getString(titleId));
		setMessage(context.getString(messageIdForResult(result)));
		setButton(AlertDialog.BUTTON_POSITIVE, 
		  context.getString(R.string.ok),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {	
					dialog.cancel();
				}
			}
		);
	}

	public RadBeaconResultDialog(Context context, int titleId, int result) {
		this(context, titleId, R.string.result_success, result);
	}

	private int messageIdForResult(int result) {
    int messageId = R.string.result_error;
    // 0 gives the success message, 1 the invalid-PIN message, and 2 or any other value the general
    // error.
    switch (result) {
      case 0: { 
        messageId = successMessageResId;
        break; 
      }
      case 1: { 
        messageId = R.string.result_invalid_pin;
        break; 
      }
      case 2: 
      default: {
				messageId = R.string.result_error;
				break;
			}
		}
    return messageId;
	}
}
