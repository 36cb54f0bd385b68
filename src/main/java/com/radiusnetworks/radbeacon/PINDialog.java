/*
 * Shows a PIN entry dialog that accepts only a PIN of a set length. The constructor inflates the
 * pin_dialog layout, fills its hint and error text with that length, and adds the positive and
 * cancel buttons. The positive button's real click handler is attached in onShow. A PIN of the
 * right length dismisses the dialog and calls the listener, and getPIN returns the entered text.
 */
package com.radiusnetworks.radbeacon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class PINDialog extends AlertDialog {
    /**
     * Click listener that also receives the {@code PINDialog} that was clicked.
     */
    public interface OnClickListener {
        /**
         * which is a DialogInterface button constant; this dialog only ever passes
         * BUTTON_POSITIVE.
         */
        void onClick(PINDialog dialog, int which);
    }

    private int pinLength;
    private TextView errorMessage;
    private EditText pinField;

    public PINDialog(@NonNull final Context context, final int titleResource,
                     final int buttonText, int pinLength, final OnClickListener listener) {
        super(context);
        this.pinLength = pinLength;
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // the dialog only closes once a PIN of the required length is entered
                Button positiveButton = getButton(DialogInterface.BUTTON_POSITIVE);
                // Setting a listener on the button itself replaces AlertDialog's default click
                // handling, which would dismiss on any click. getButton only returns the button
                // once the dialog is shown, which is why this is done in onShow.
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Example with pinLength 4: "123" shows the error and keeps the dialog
                        // open, while "1234" dismisses it and then calls the listener.
                        if (getPIN().length() == pinLength) {
                            dismiss();
                            listener.onClick(PINDialog.this,
                                    DialogInterface.BUTTON_POSITIVE);
                        } else {
                            errorMessage.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
        LinearLayout pinLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.pin_dialog, null);
        pinField = pinLayout.findViewById(R.id.pin);
        errorMessage = pinLayout.findViewById(R.id.error_message);
        pinField.setHint(getContext().getString(R.string.current_n_digit_pin_hint, pinLength));
        errorMessage.setText(getContext().getString(R.string.enter_n_digit_pin, pinLength));
        setView(pinLayout);
        setTitle(context.getString(titleResource));
        // A null listener still creates the button; the cast selects the
        // DialogInterface.OnClickListener overload over the Message one.
        setButton(BUTTON_POSITIVE, context.getString(buttonText), (DialogInterface.OnClickListener) null);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        dlg.cancel();
                    }
                });
    }

    public String getPIN() {
        return pinField.getText().toString();
    }
}
