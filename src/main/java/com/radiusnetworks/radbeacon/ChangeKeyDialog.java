/*
 * Sets up one of two AlertDialog.Builder configurations: a list of key aliases for picking a new
 * beacon key, or a yes/no confirmation that names the chosen alias. build hands the builder to the
 * caller, who creates and shows the real dialog, so this object itself is never displayed. Cancel
 * and No only dismiss, while item and Yes clicks go to the caller's listener.
 */
package com.radiusnetworks.radbeacon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

public class ChangeKeyDialog extends AlertDialog {
    private Builder changeKeyDialog;
    private Context mContext;

    public ChangeKeyDialog(Context context, List<String> keyAliases, OnClickListener itemClickListener) {
        super(context);
        this.mContext = context;
        changeKeyDialog = new Builder(mContext);
        changeKeyDialog.setTitle("Select New Beacon Key");
        // The position passed to the item listener is the alias's index in keyAliases.
        CharSequence[] items = new CharSequence[keyAliases.size()];
        keyAliases.toArray(items);
        changeKeyDialog.setItems(items, itemClickListener);
        changeKeyDialog.setNegativeButton("Cancel", new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public ChangeKeyDialog(Context context, String newAlias, OnClickListener okButton) {
        super(context);
        changeKeyDialog = new Builder(context);
        changeKeyDialog.setTitle("Are you sure you want to make " + newAlias.toUpperCase() + " the new beacon's key?");
        changeKeyDialog.setNegativeButton("No", new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        changeKeyDialog.setPositiveButton("Yes", okButton);
    }

    public Builder build() {
        return this.changeKeyDialog;
    }
}
