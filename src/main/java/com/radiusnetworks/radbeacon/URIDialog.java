/*
 * Dialog that asks for a web address. Its Generate button checks the text against Android's
 * WEB_URL pattern and only then dismisses the dialog and calls the caller's listener, which reads
 * the text through getURI; otherwise it shows the error label and stays open. Cancel just cancels
 * the dialog.
 */
package com.radiusnetworks.radbeacon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class URIDialog extends AlertDialog
{
	private EditText uriField;
	private TextView errorMessage;
	
	public interface OnClickListener
	{
		void onClick(URIDialog uriDialog, int whichButton);
	}
	
	public URIDialog(Context context, final OnClickListener listener)
	{
		super(context);
		LinearLayout content = (LinearLayout) getLayoutInflater().inflate(R.layout.enter_uri_dialog, null);
		this.uriField = (EditText) content.findViewById(R.id.beacon_uri); 
		errorMessage = (TextView) content.findViewById(R.id.error_message);
		setView(content);
		setTitle(context.getString(R.string.generate_from_uri));
		setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface d)
			{
				// The button exists only once the dialog is shown, so its handler is set here, and
				// a View click listener takes the place of AlertDialog's own handling, which would
				// close the dialog even for bad input.
				getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						String uri = uriField.getText().toString();
						// matches() requires the whole text to fit the pattern, so an address with
						// trailing spaces fails.
						boolean validUri = uri != null && Patterns.WEB_URL.matcher(uri).matches();
						
						if (validUri)
						{
							// The field keeps its text after dismiss, so the listener can still
							// call getURI.
							dismiss();
							listener.onClick(URIDialog.this, AlertDialog.BUTTON_POSITIVE);
						} else
							errorMessage.setVisibility(View.VISIBLE);
					}
				});
			}
		});
		
		// A null listener here only creates the button; the handler set in onShow above decides
		// what the click does.
		setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.generate), (DialogInterface.OnClickListener) null);
		setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{		
				dialog.cancel();
			}		
		});
	}
	
	public String getURI()
	{
		return uriField.getText().toString();
	}

}
