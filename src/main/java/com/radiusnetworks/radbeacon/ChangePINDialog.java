package com.radiusnetworks.radbeacon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChangePINDialog extends AlertDialog {
    private EditText newPinField;
    private EditText pinField;
    private TextView errorMessage;

    public interface OnClickListener {
        void onClick(ChangePINDialog changePINDialog, int which);
    }

    /**
     * Both PINs must be exactly pinLength characters long. Only the length is checked.
     */
    public ChangePINDialog(Context context, final int pinLength, final OnClickListener listener) {
        super(context);
        setOnShowListener(new OnShowListener() {
            public void onShow(DialogInterface dialog) {
                // getButton returns the button only once the dialog is shown, which is why the
                // handler is attached here.
                getButton(BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String newPIN = getNewPIN();
                        String curPIN = getCurrentPIN();
                        // On a wrong length, the error message is shown and the dialog stays open.
                        // The listener is not called.
                        if (newPIN.length() != pinLength || curPIN.length() != pinLength) {
                            errorMessage.setVisibility(View.VISIBLE);
                            return;
                        }
                        // The dialog is dismissed before the listener runs. The listener receives
                        // the positive button and reads the PINs through the getters.
                        dismiss();
                        listener.onClick(ChangePINDialog.this, BUTTON_POSITIVE);
                    }
                });
            }
        });
        LinearLayout dialogLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.change_pin_dialog, null);
        this.pinField = dialogLayout.findViewById(R.id.current_PIN);
        this.newPinField = dialogLayout.findViewById(R.id.new_PIN);
        this.errorMessage = dialogLayout.findViewById(R.id.error_message);
        setView(dialogLayout);
        String title = context.getString(R.string.update_pin);
        setTitle(title);
        this.pinField.setHint(getContext().getString(R.string.update_current_pin_hint, pinLength));
        this.newPinField.setHint(getContext().getString(R.string.update_new_pin_hint, pinLength));
        this.errorMessage.setText(getContext().getString(R.string.enter_n_digit_pin, pinLength));
        // The positive button's click is handled in the show listener so the dialog stays open on invalid input
        setButton(BUTTON_POSITIVE, title, (DialogInterface.OnClickListener) null);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // cancel rather than dismiss, so any cancel listener also fires.
                dialog.cancel();
            }
        });
    }

    public String getCurrentPIN() {
        return this.pinField.getText().toString();
    }

    public String getNewPIN() {
        return this.newPinField.getText().toString();
    }
}
