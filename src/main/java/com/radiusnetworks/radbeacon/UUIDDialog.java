/*
 * Dialog that asks for a UUID, prefilled with a starting value. Its Generate button checks the
 * text with UUID.fromString and only then dismisses the dialog and calls the caller's listener,
 * which reads the text through getUUIDString; otherwise it shows the error label and stays open.
 * Cancel just cancels the dialog.
 */
package com.radiusnetworks.radbeacon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.UUID;

public class UUIDDialog extends AlertDialog
{
	private EditText uuidField;
	private TextView errorMessage;
	
	public interface OnClickListener
	{
		void onClick(UUIDDialog uuidDialog, int whichButton);
	}
	
	public UUIDDialog(Context context, String initialUuid, final OnClickListener listener)
	{
		super(context);
		LinearLayout content = (LinearLayout) getLayoutInflater().inflate(R.layout.enter_uuid_dialog, null);
		this.uuidField = (EditText) content.findViewById(R.id.beacon_uuid); 
		this.uuidField.setText(initialUuid);
		errorMessage = (TextView) content.findViewById(R.id.error_message);
		setView(content);
		setTitle(context.getString(R.string.generate_from_uuid));
		setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface d)
			{
				// The button exists only once the dialog is shown, and a View click listener
				// replaces AlertDialog's own handling so that invalid input does not close the
				// dialog.
				getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						String uuidString = uuidField.getText().toString();
						// validUUID starts true and is cleared only for null text or a parse
						// failure. UUID.fromString is lenient, so "1-2-3-4-5" is accepted here
						// even though RadBeaconValidator.validUUID rejects it for not being 36
						// characters.
						boolean validUUID = true;
						try
						{
							if (uuidString != null) {
  	            UUID.fromString(uuidString);
              } else {
                validUUID = false;
              }
						} catch (IllegalArgumentException innerException)
						{
							validUUID = false;
						}
						
						if (validUUID)
						{
							dismiss();
							listener.onClick(UUIDDialog.this, AlertDialog.BUTTON_POSITIVE);
						} else
							errorMessage.setVisibility(View.VISIBLE);
					}
				});
			}
		});
		
		// A null listener here only creates the button; the handler set in onShow decides what the
		// click does.
		setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.generate), (DialogInterface.OnClickListener) null);
		setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{		
				dialog.cancel();
			}		
		});
	}
	
	public String getUUIDString()
	{
		// The raw field text is returned without trimming or changing case, exactly as it was
		// checked.
		return uuidField.getText().toString();
	}

}
