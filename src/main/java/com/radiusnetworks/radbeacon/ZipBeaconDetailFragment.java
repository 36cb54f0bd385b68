/*
 * Shows one beacon's settings in editable views, checks the user's edits against the beacon's type
 * and, when they pass, asks for a PIN and hands a changed beacon to the hosting
 * ZipBeaconDetailActivity to write. The beacon must be set through setBeacon before onCreateView
 * runs, because the views are filled from it only then; the activity does this both on first
 * creation and after restoration. Edited values are not kept in fields but read back from rootView
 * each time, so validation, the error list and the changed beacon all use the current text and
 * switch states. The four switches map to a bitmask: 0x01 iBeacon, 0x02 AltBeacon, 0x04
 * Eddystone-UID, 0x08 Eddystone-URL.
 */
package com.radiusnetworks.radbeacon;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.radiusnetworks.radbeaconkit.RadBeacon;
import com.radiusnetworks.radbeaconkit.Utils;

import java.util.UUID;

/**
 * A fragment representing a single ZipBeacon detail screen. This
 * fragment is contained in a {@link ZipBeaconDetailActivity}.
 */
public class ZipBeaconDetailFragment extends Fragment {
	/**
	 * The beacon shown and edited by this fragment.
	 */
    private RadBeacon beacon;
	/**
	 * Length given to the PIN dialog when applying changes; the activity's other PIN dialogs take
	 * the length from beacon.pinLength() instead.
	 */
	private static final int ZIP_BEACON_PIN_LENGTH = 8;

	/**
	 * The fragment's top-level view.
	 */
	private View rootView;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate
	 * the fragment (e.g. upon screen orientation changes).
	 */
	public ZipBeaconDetailFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_zipbeacon_detail, container, false);

		// Show the content of this ZipBeacon.
		if (beacon != null) {
			// Declared final so the generate-UUID click listener below can write into this view.
			final TextView uuidTextView;
            ((TextView) rootView.findViewById(R.id.beacon_name)).setText(R.string.radbeacon_g);
            ((TextView) rootView.findViewById(R.id.beacon_version)).setText(beacon.getVersion());
            ((TextView) rootView.findViewById(R.id.beacon_hardware_address)).setText(beacon.getHardwareAddress());
            ((EditText) rootView.findViewById(R.id.beacon_power)).setText(Byte.toString(beacon.getZipBeaconCalibratedPower()));
            ((TextView) rootView.findViewById(R.id.beacon_ibeacon_power)).setText(Byte.toString(beacon.getIBeaconCalibratedPower()));
            ((TextView) rootView.findViewById(R.id.beacon_url)).setText(beacon.getURL());
            uuidTextView = (TextView) rootView.findViewById(R.id.beacon_uuid);
            uuidTextView.setText(beacon.getUUIDString());
            ((TextView) rootView.findViewById(R.id.beacon_major)).setText(Utils.unsignedShortAsString(beacon.getMajor()));
            ((TextView) rootView.findViewById(R.id.beacon_minor)).setText(Utils.unsignedShortAsString(beacon.getMinor()));
            ((TextView) rootView.findViewById(R.id.beacon_namespace)).setText(beacon.getNamespaceString());

            // The instance ID field is filled only when the beacon has a non-empty namespace
            // string; otherwise it is left untouched.
            if (!beacon.getNamespaceString().isEmpty())
                ((EditText) rootView.findViewById(R.id.beacon_instance)).setText(Utils.bytesToHex(beacon.getInstanceID()));

            Button generateUUID = (Button) rootView.findViewById(R.id.generate_from_uuid);
            generateUUID.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ZipBeaconDetailFragment.this.generateFromUUID();
                }
            });

            // The two generate buttons only write a namespace into its field; nothing reaches the
            // beacon until applyChanges reads the fields.
            Button generateURI = (Button) rootView.findViewById(R.id.generate_from_uri);
            generateURI.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    ZipBeaconDetailFragment.this.generateFromURI();
                }
            });

            Button generateUUIDBtn = (Button) rootView.findViewById(R.id.generate_beacon_uuid);
            generateUUIDBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    // A fresh random UUID replaces the text in the UUID field only; it is sent to
                    // the beacon only if the user later applies changes.
                    uuidTextView.setText(ZipBeaconDetailFragment.this.generateUUID());
                }
            });

            ImageView beaconImage = (ImageView) rootView.findViewById(R.id.beacon_image);
            // RadBeacon G dots get the dot image; every other beacon type gets the USB image.
            if (RadBeacon.RadBeaconType.RADBEACON_G_DOT.equals(beacon.getRadBeaconType())) {
                beaconImage.setImageResource(R.drawable.rad_dot);
            }
            else {
                beaconImage.setImageResource(R.drawable.rad_usb);
            }

            // Needs the inflated rootView, since the switches are looked up in it.
            initBeaconTypes(rootView);
		}

		return rootView;
	}

    /**
     * Each bit is compared with its own value, so a stored mask of 0x05 checks iBeacon (0x05 &
     * 0x01 == 1) and Eddystone-UID (0x05 & 0x04 == 4) and leaves AltBeacon (0x05 & 0x02 == 0) and
     * Eddystone-URL off.
     */
    private void initBeaconTypes(View rootView) {
        byte beaconTypes = beacon.getBeaconTypes();
        Switch iBeaconSwitch = (Switch) rootView.findViewById(R.id.beacon_ibeacon_switch);
        Switch altBeaconSwitch = (Switch) rootView.findViewById(R.id.beacon_altbeacon_switch);
        Switch eddystoneUIDSwitch = (Switch) rootView.findViewById(R.id.beacon_eddystone_uid_switch);
        Switch eddystoneURLSwitch = (Switch) rootView.findViewById(R.id.beacon_eddystone_url_switch);
        iBeaconSwitch.setChecked((beaconTypes & 0x01) == 1);
        altBeaconSwitch.setChecked((beaconTypes & 0x02) == 2);
        eddystoneUIDSwitch.setChecked((beaconTypes & 0x04) == 4);
        eddystoneURLSwitch.setChecked((beaconTypes & 0x08) == 8);
    }

    public RadBeacon getBeacon() {
        return beacon;
    }

    public void setBeacon(RadBeacon beacon) {
        this.beacon = beacon;
    }

    /**
     * Called from the activity's apply menu item. The PIN dialog is shown only when every check
     * passes; otherwise the user sees the list of failures and nothing is sent.
     */
    public void applyChanges() {
        if (beaconChangesAreValid()) {
            new PINDialog(getActivity(), R.string.apply_settings, R.string.apply, ZIP_BEACON_PIN_LENGTH, new PINDialog.OnClickListener() {
                @Override
                public void onClick(PINDialog dialog, int which) {
                    // The changed beacon is built when the PIN is confirmed, from the field values
                    // at that moment; the cast requires this fragment to be hosted by
                    // ZipBeaconDetailActivity.
                    ZipBeaconDetailActivity activity = (ZipBeaconDetailActivity) getActivity();
                    activity.applyBeaconChanges(beaconWithChanges(), dialog.getPIN());
                }
            }).show();
        }
        else {
            displayValidationErrors();
        }
    }

    /**
     * Validate the changes the user made to the beacon. This methods determines
     * what beacon types are enabled/disabled and then performs the correct
     * validation for that beacon type.
     * @return True if the changes are valid and can be applied to the beacon, otherwise false
     */
    private boolean beaconChangesAreValid() {
        // Each block ANDs with valid, so once a check fails the result stays false. Example:
        // iBeacon plus Eddystone-URL gives 0x09; 0x09 & 0x0c is non-zero so measured power is
        // checked, 0x09 & 0x08 triggers the URL check, 0x04 is clear so UID fields are skipped,
        // and 0x09 & 0x03 triggers the UUID, major, minor and iBeacon power checks.
        boolean valid = true;
        byte beaconTypes = getEnteredBeaconTypes();
        // When the switch combination is rejected for this beacon type, no field is checked at
        // all.
        if (ZipBeaconValidator.validBeaconTypes(beacon.getRadBeaconType(), beaconTypes)) {
            if ((beaconTypes & 0x0c) != 0) {
                // Valid measured power is required for the Eddystone beacon types
                if (valid && ZipBeaconValidator.validMeasuredPower(getEnteredMeasuredPower()))
                    valid = true;
                else valid = false;
            }
            if ((beaconTypes & 0x08) == 0x08) {
                // Valid URL is required for Eddystone-URL
                if (valid && ZipBeaconValidator.validURL(getEnteredURL()))
                    valid = true;
                else valid = false;
            }
            if ((beaconTypes & 0x04) == 0x04) {
                // Valid namespaceID and instanceID is required for Eddystone-UID
                if (valid && ZipBeaconValidator.validNamespaceID(getEnteredNamespaceID()) && ZipBeaconValidator.validInstanceID(getEnteredInstanceID()))
                    valid = true;
                else valid = false;
            }
            if ((beaconTypes & 0x03) != 0) {
                // Valid UUID, major, minor and measured power is required for either iBeacon or AltBeacon
                if (valid && RadBeaconValidator.validUUID(getEnteredUUID()) &&
                    RadBeaconValidator.validMajorMinor(getEnteredMajor()) &&
                    RadBeaconValidator.validMajorMinor(getEnteredMinor()) &&
                    ZipBeaconValidator.validMeasuredPower(getEnteredMeasuredPowerIBeacon()))
                    valid = true;
                else valid = false;
            }
        } else {
            valid = false;
        }
        return valid;
    }

    /**
     * Builds one line per failed check, using the same conditions as beaconChangesAreValid but
     * without stopping at the first failure; a change to the checks in one method needs the same
     * change in the other for the dialog to list what failed.
     */
    private String getValidationErrors() {
        StringBuilder errors = new StringBuilder();
        byte beaconTypes = getEnteredBeaconTypes();
        if (!ZipBeaconValidator.validBeaconTypes(beacon.getRadBeaconType(), beaconTypes)) {
            // The message depends on the hardware: G dots get the type-combination message, other
            // beacons the at-least-one-type message.
            if (beacon.getRadBeaconType() == RadBeacon.RadBeaconType.RADBEACON_G_DOT)
                errors.append(getString(R.string.must_have_correct_beacon_type_combination)).append("\n");
            else
                errors.append(getString(R.string.must_have_one_beacon_type)).append("\n");
        }
        else {
            // Mask 0x0c is true when either Eddystone type is on; both use the shared measured
            // power field.
            if ((beaconTypes & 0x0c) != 0 &&
                !ZipBeaconValidator.validMeasuredPower(getEnteredMeasuredPower()))
                errors.append(getString(R.string.measured_power_out_of_range)).append("\n");

            if ((beaconTypes & 0x08) == 0x08 && !ZipBeaconValidator.validURL(getEnteredURL()))
                errors.append(getString(R.string.url_regex_matching_error)).append("\n");

            if ((beaconTypes & 0x04) == 0x04) {
                if (!ZipBeaconValidator.validNamespaceID(getEnteredNamespaceID()))
                    errors.append(getString(R.string.namespace_id_value_out_of_range)).append("\n");
                if (!ZipBeaconValidator.validInstanceID(getEnteredInstanceID()))
                    errors.append(getString(R.string.instance_id_value_out_of_range)).append("\n");
            }

            // Mask 0x03 is true when iBeacon or AltBeacon is on; both need UUID, major, minor and
            // the iBeacon power.
            if ((beaconTypes & 0x03) != 0) {
                if (!RadBeaconValidator.validUUID(getEnteredUUID()))
                    errors.append(getString(R.string.invalid_uuid_format)).append("\n");
                if (!RadBeaconValidator.validMajorMinor(getEnteredMajor()))
                    errors.append(getString(R.string.major_value_out_of_range)).append("\n");
                if (!RadBeaconValidator.validMajorMinor(getEnteredMinor()))
                    errors.append(getString(R.string.minor_value_out_of_range)).append("\n");
                if (!ZipBeaconValidator.validMeasuredPower(getEnteredMeasuredPowerIBeacon()))
                    errors.append(getString(R.string.measured_power_ibeacon_out_of_range)).append("\n");
             }
        }
        return errors.toString();
    }

    /**
     * Shown only after beaconChangesAreValid returned false, so the message holds at least the
     * lines for the failed checks.
     */
    private void displayValidationErrors()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.beacon_validation_failed);
        builder.setMessage(getValidationErrors());
        builder.setPositiveButton(R.string.ok, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Written by the UUID and URI generate dialogs when their positive button is pressed.
     */
    private void setEnteredNamespaceId(String namespaceId) {
        ((EditText) rootView.findViewById(R.id.beacon_namespace)).setText(namespaceId);
    }

    private String getEnteredNamespaceID() {
        return ((EditText) rootView.findViewById(R.id.beacon_namespace)).getText().toString();
    }

    private String getEnteredInstanceID() {
        return ((EditText) rootView.findViewById(R.id.beacon_instance)).getText().toString();
    }

    private String getEnteredMeasuredPower() {
        return ((EditText) rootView.findViewById(R.id.beacon_power)).getText().toString();
    }

    private String getEnteredMeasuredPowerIBeacon() {
        return ((EditText) rootView.findViewById(R.id.beacon_ibeacon_power)).getText().toString();
    }

    private String getEnteredURL() {
        return ((EditText) rootView.findViewById(R.id.beacon_url)).getText().toString();
    }

    private String getEnteredUUID() {
        return ((EditText) rootView.findViewById(R.id.beacon_uuid)).getText().toString();
    }

    private String getEnteredMajor() {
        return ((EditText) rootView.findViewById(R.id.beacon_major)).getText().toString();
    }

    private String getEnteredMinor() {
        return ((EditText) rootView.findViewById(R.id.beacon_minor)).getText().toString();
    }

    /**
     * Rebuilds the mask from the current switch states each call, e.g. iBeacon and Eddystone-URL
     * on gives 0x01 | 0x08 = 0x09.
     */
    private byte getEnteredBeaconTypes() {
        byte beaconTypes = 0;
        if (((Switch) rootView.findViewById(R.id.beacon_ibeacon_switch)).isChecked()) beaconTypes |= 0x01;
        if (((Switch) rootView.findViewById(R.id.beacon_altbeacon_switch)).isChecked()) beaconTypes |= 0x02;
        if (((Switch) rootView.findViewById(R.id.beacon_eddystone_uid_switch)).isChecked()) beaconTypes |= 0x04;
        if (((Switch) rootView.findViewById(R.id.beacon_eddystone_url_switch)).isChecked()) beaconTypes |= 0x08;
        return beaconTypes;
    }

    /**
     * The setters run on a new RadBeacon built from the shown one rather than on the beacon field,
     * so the shown beacon is not changed here.
     */
    private RadBeacon beaconWithChanges() {
		RadBeacon beaconWithChanges = new RadBeacon(beacon);

        // Every field is written whatever types are enabled, so values for disabled types are
        // carried over as typed, converted by Utils.
        beaconWithChanges.setNamespaceID(Utils.hexToBytes(getEnteredNamespaceID()));
        beaconWithChanges.setInstanceID(Utils.unsignedLongFromHexString(getEnteredInstanceID()));
        beaconWithChanges.setUUIDString(getEnteredUUID());
        beaconWithChanges.setMajor(Utils.unsignedShortFromString(getEnteredMajor()));
        beaconWithChanges.setMinor(Utils.unsignedShortFromString(getEnteredMinor()));
        // Byte.parseByte accepts only -128 to 127, so "-59" becomes -59 while "200" or an empty
        // field throws and the power falls back to 0.
        try {
            beaconWithChanges.setZipBeaconCalibratedPower(Byte.parseByte(getEnteredMeasuredPower()));
        }
        catch (NumberFormatException nfe) {
            beaconWithChanges.setZipBeaconCalibratedPower((byte)0);
        }
        // Same fallback to 0 for the iBeacon power field.
        try {
            beaconWithChanges.setIBeaconCalibratedPower(Byte.parseByte(getEnteredMeasuredPowerIBeacon()));
        }
        catch (NumberFormatException nfe) {
            beaconWithChanges.setIBeaconCalibratedPower((byte)0);
        }
        beaconWithChanges.setURL(getEnteredURL());

        // The type bitmask comes from the switches, not from the beacon's stored value.
        beaconWithChanges.setBeaconTypes(getEnteredBeaconTypes());

        return beaconWithChanges;
	}

    /**
     * Present the user with a dialog that lets them generate the namespace
     * for an eddystone-uid beacon configuration from a UUID.
     */
    private void generateFromUUID() {
        // The dialog starts from the beacon's stored UUID, not from the text currently in the UUID
        // field; only the positive button changes the namespace field.
        new UUIDDialog(getActivity(), beacon.getUUIDString(), new UUIDDialog.OnClickListener() {
            @Override
            public void onClick(UUIDDialog dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) setEnteredNamespaceId(Utils.getNamespaceIDFromUUID(dialog.getUUIDString()));
            }
        }).show();
    }

    /**
     * Present the user with a dialog that lets them generate the namespace
     * for an eddystone-uid beacon configuration from a URI.
     */
    private void generateFromURI() {
        // Only the positive button writes the namespace derived from the entered URI into its
        // field.
        new URIDialog(getActivity(), new URIDialog.OnClickListener() {
            @Override
            public void onClick(URIDialog dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) setEnteredNamespaceId(Utils.getNamespaceIDFromURI(dialog.getURI()));
            }
        }).show();
    }

    /**
     * UUID.randomUUID gives a random version 4 UUID, returned in its 36-character hyphenated
     * string form.
     */
    private String generateUUID() {
        return UUID.randomUUID().toString();
    }

}
