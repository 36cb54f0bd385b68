/*
 * Shows one RadBeacon's identity and settings in editable views and turns the user's edits into a
 * changed copy of that beacon. The host calls setBeacon before the view is built. onCreateView
 * then fills the text fields, two seek bars, the beacon-type switches and an icon, choosing bar
 * ranges and labels by beacon type. Paired helpers convert seek bar positions to device values and
 * back, and they must stay inverse for each type. applyChanges validates the fields, asks for a
 * PIN and passes the edited copy and PIN to the hosting RadBeaconDetailActivity; rootView, set in
 * onCreateView, is the shared state every field reader relies on.
 */
package com.radiusnetworks.radbeacon;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.radiusnetworks.radbeaconkit.RadBeacon;
import com.radiusnetworks.radbeaconkit.Utils;

import java.util.UUID;

/**
 * A fragment representing a single RadBeacon detail screen.
 */
public class RadBeaconDetailFragment extends Fragment {
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";

    /**
     * Label bounds and seek bar step counts for three beacon families: a RadBeacon Dot, a KST
     * type, or any other model. Each SEEKBAR_MAX is the highest bar position, so a bar has one
     * more position than that value.
     */
    private static final byte RADBEACON_DOT_TRANSMIT_POWER_MIN = -18;
    private static final byte RADBEACON_DOT_TRANSMIT_POWER_MAX = 3;
    private static final byte KST_TRANSMIT_POWER_MIN = -20;
    private static final byte KST_TRANSMIT_POWER_MAX = 4;
    private static final byte TRANSMIT_POWER_MIN = -23;
    private static final byte TRANSMIT_POWER_MAX = 3;
    private static final int RADBEACON_DOT_TRANSMIT_POWER_SEEKBAR_MAX = 7;
    private static final int KST_TRANSMIT_POWER_SEEKBAR_MAX = 6;
    private static final int TRANSMIT_POWER_SEEKBAR_MAX = 8;

    /**
     * Beacon being shown. It must be set through setBeacon before onCreateView, otherwise the
     * fields stay empty and no listeners are attached.
     */
    private RadBeacon beacon;
    private TextView advertisingRateView;
    private TextView transmitPowerView;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; the
     * beacon is supplied afterwards through setBeacon.
     */
    public RadBeaconDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflated layout, kept so the getEntered helpers and beaconWithChanges can read current field
     * contents later. It is null until onCreateView runs.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_radbeacon_detail, container, false);
        if (beacon != null) {
            ((TextView) rootView.findViewById(R.id.beacon_name)).setText(beacon.getName());
            ((TextView) rootView.findViewById(R.id.beacon_model)).setText(beacon.getModel());
            ((TextView) rootView.findViewById(R.id.beacon_version)).setText(beacon.getVersion());
            ((TextView) rootView.findViewById(R.id.beacon_device_id)).setText(beacon.getDeviceID());
            // The doubled percent sign emits a literal %, so a level of 87 shows as "87%".
            String batteryLevelString = String.format("%d%%", beacon.getBatteryLevel());
            ((TextView) rootView.findViewById(R.id.beacon_battery_level)).setText(batteryLevelString);

            ((EditText) rootView.findViewById(R.id.beacon_name_editable)).setText(beacon.getName());
            // Declared final so the generate button's click listener can capture it and overwrite
            // the UUID field.
            final EditText uuidTextView = ((EditText) rootView.findViewById(R.id.beacon_uuid));
            uuidTextView.setText(beacon.getUUIDString());
            ((EditText) rootView.findViewById(R.id.beacon_major)).setText(Utils.unsignedShortAsString(beacon.getMajor()));
            ((EditText) rootView.findViewById(R.id.beacon_minor)).setText(Utils.unsignedShortAsString(beacon.getMinor()));
            ((EditText) rootView.findViewById(R.id.beacon_power)).setText((Byte.toString(beacon.getPower())));
            // The init helpers dereference beacon, which is why they run only inside the null
            // check.
            initSeekBars(rootView);
            initBeaconTypes(rootView);
            initBeaconIcon(rootView);

            Button generateUUIDbutton = (Button) rootView.findViewById(R.id.generate_beacon_uuid);
            generateUUIDbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    uuidTextView.setText(generateUUID());
                }
            });
        }
        return rootView;
    }

    private void initSeekBars(View rootView) {
        advertisingRateView = (TextView) rootView.findViewById(R.id.beacon_advertising_rate_value);
        SeekBar advertisingRateBar = (SeekBar) rootView.findViewById(R.id.beacon_advertising_rate);
        // Bar positions 0 to length-2 stand for values 1 to length-1, one below the stored rate or
        // interval index. With a six-entry interval table the bar max is 4, and position 4 means
        // index 5.
        advertisingRateBar.setMax(RadBeacon.getAdvertisingIntervals(beacon.getRadBeaconType()).length - 2);
        int progress = beacon.isRadBeaconDot() ? beacon.getAdvertisingRate() : beacon.getAdvertisingIntervalIndex();
        progress -= 1;
        advertisingRateBar.setProgress(progress);
        // The change listener is attached only after setProgress, so the starting label is written
        // here directly rather than by the listener.
        if (beacon.isRadBeaconDot()) {
            advertisingRateView.setText(String.valueOf(beacon.getAdvertisingRate()));
        } else {
            // RADBEACON_V1 shows the index doubled, between the fixed labels 2 and 20, so a stored
            // index of 3 shows "6".
            if (beacon.getRadBeaconType() == RadBeacon.RadBeaconType.RADBEACON_V1) {
                TextView textView = (TextView) rootView.findViewById(R.id.beacon_advertising_rate_min);
                textView.setText("2");
                textView = (TextView) rootView.findViewById(R.id.beacon_advertising_rate_max);
                textView.setText("20");
                advertisingRateView.setText(String.valueOf(beacon.getAdvertisingIntervalIndex() * 2));
            } else {
                advertisingRateView.setText(String.valueOf(beacon.getAdvertisingIntervalIndex()));
            }
        }
        advertisingRateBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressChanged, boolean fromUser) {
                if (beacon.getRadBeaconType() == RadBeacon.RadBeaconType.RADBEACON_V1) {
                    // Mirrors the starting label: position p means value p+1, doubled for V1.
                    // Position 4 shows 10 on a V1 beacon and 5 on any other.
                    advertisingRateView.setText(String.valueOf((progressChanged + 1) * 2));
                } else {
                    advertisingRateView.setText(String.valueOf(progressChanged + 1));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        transmitPowerView = (TextView) rootView.findViewById(R.id.beacon_transmit_power_value);
        SeekBar transmitPowerBar = (SeekBar) rootView.findViewById(R.id.beacon_transmit_power);
        TextView transmitPowerMin = (TextView) rootView.findViewById(R.id.beacon_transmit_power_min);
        TextView transmitPowerMax = (TextView) rootView.findViewById(R.id.beacon_transmit_power_max);
        String minPower;
        String maxPower;
        int seekBarMax;
        // KST is tested before Dot, so a type that satisfies both checks gets the KST range.
        if (beacon.getRadBeaconType().isKST()) {
            minPower = getString(R.string.beacon_transmit_power_min_max, KST_TRANSMIT_POWER_MIN);
            maxPower = getString(R.string.beacon_transmit_power_min_max, KST_TRANSMIT_POWER_MAX);
            seekBarMax = KST_TRANSMIT_POWER_SEEKBAR_MAX;
        } else if (beacon.isRadBeaconDot()) {
            minPower = getString(R.string.beacon_transmit_power_min_max, RADBEACON_DOT_TRANSMIT_POWER_MIN);
            maxPower = getString(R.string.beacon_transmit_power_min_max, RADBEACON_DOT_TRANSMIT_POWER_MAX);
            seekBarMax = RADBEACON_DOT_TRANSMIT_POWER_SEEKBAR_MAX;
        } else {
            minPower = getString(R.string.beacon_transmit_power_min_max, TRANSMIT_POWER_MIN);
            maxPower = getString(R.string.beacon_transmit_power_min_max, TRANSMIT_POWER_MAX);
            seekBarMax = TRANSMIT_POWER_SEEKBAR_MAX;
        }
        transmitPowerMin.setText(minPower);
        transmitPowerMax.setText(maxPower);
        transmitPowerBar.setMax(seekBarMax);
        // The bar position comes from the stored index, while the label shows getTransmitPower
        // directly rather than a value computed from the bar.
        int transmitPowerProgress = seekBarProgressFromTransmitPowerIndex(beacon.getTransmitPowerIndex(), beacon.getRadBeaconType());
        transmitPowerBar.setProgress(transmitPowerProgress);
        transmitPowerView.setText(String.valueOf(beacon.getTransmitPower()));
        transmitPowerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressChanged, boolean fromUser) {
                // Converts the position to an index, then RadBeacon resolves that index to the
                // power value for this beacon type.
                byte transmitPowerIndex = transmitPowerIndexFromSeekBarProgress(progressChanged);
                transmitPowerView.setText(String.valueOf(RadBeacon.getTransmitPowerForIndex(transmitPowerIndex, beacon.getRadBeaconType())));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Inverse of transmitPowerIndexFromSeekBarProgress. KST indices step by 4 from -20, so index
     * -20 gives 0 and 4 gives 6; the byte cast first reads the low eight bits as signed. Dot
     * indices are used as bar positions unchanged. For other types a positive index n gives n/2+1,
     * so 15 gives 8 and 1 gives 1, and any index of zero or below gives 0.
     */
    private int seekBarProgressFromTransmitPowerIndex(int transmitPowerIndex, RadBeacon.RadBeaconType radBeaconType) {
        if (radBeaconType.isKST()) {
            return (((byte) transmitPowerIndex) + 20) / 4;
        } else if (radBeaconType == RadBeacon.RadBeaconType.RADBEACON_DOT ||
                radBeaconType == RadBeacon.RadBeaconType.RADBEACON_DOT_V11) {
            return transmitPowerIndex;
        } else {
            if (transmitPowerIndex > 0) {
                return (transmitPowerIndex / 2) + 1;
            } else {
                return 0;
            }
        }
    }

    private void initBeaconTypes(View rootView) {
        byte beaconTypes = beacon.getBeaconTypes();
        Switch iBeaconSwitch = (Switch) rootView.findViewById(R.id.beacon_ibeacon_switch);
        Switch altBeaconSwitch = (Switch) rootView.findViewById(R.id.beacon_altbeacon_switch);
        // A supported mask of exactly 1 allows iBeacon only, so both switches are locked with
        // iBeacon on. Any other supported mask leaves them editable and mirrors the enabled mask;
        // for example, 3 turns both on.
        byte supportedBeaconTypes = beacon.getSupportedBeaconTypes();
        // Bit 1 is iBeacon, bit 2 is AltBeacon
        if (supportedBeaconTypes == 1) {
            iBeaconSwitch.setChecked(true);
            iBeaconSwitch.setEnabled(false);
            altBeaconSwitch.setChecked(false);
            altBeaconSwitch.setEnabled(false);
        } else {
            iBeaconSwitch.setChecked((beaconTypes & 1) == 1);
            altBeaconSwitch.setChecked((beaconTypes & 2) == 2);
        }
    }


    /**
     * Defaults to the USB image. KST_ALT_BEACON picks the Tag, X2 or X4 image by case-insensitive
     * model name and keeps the default for any other model. Both Dot types use the Dot image, and
     * all other types keep the default.
     */
    private void initBeaconIcon(View rootView) {
        ImageView beaconIcon = (ImageView) rootView.findViewById(R.id.beacon_image);
        int resourceId = R.drawable.rad_usb;
        String model = beacon.getModel();
        switch (beacon.getRadBeaconType()) {
            case KST_ALT_BEACON:
                if ("RadBeacon Tag".equalsIgnoreCase(model)) {
                    resourceId = R.drawable.rad_tag;
                } else if ("RadBeacon X2".equalsIgnoreCase(model)) {
                    resourceId = R.drawable.rad_x2;
                } else if ("RadBeacon X4".equalsIgnoreCase(model)) {
                    resourceId = R.drawable.rad_x4;
                }
                break;
            case RADBEACON_DOT:
            case RADBEACON_DOT_V11:
                resourceId = R.drawable.rad_dot;
                break;
        }
        beaconIcon.setImageResource(resourceId);
    }

    public RadBeacon getBeacon() {
        return beacon;
    }

    public void setBeacon(RadBeacon beacon) {
        this.beacon = beacon;
    }

    /**
     * Entry point for the host to save edits. The edited copy is built only when the PIN dialog's
     * button is clicked, so it reflects the fields at that moment, and the PIN length comes from
     * beacon.pinLength(). Invalid input shows every failed rule instead of the dialog.
     */
    public void applyChanges() {
        if (beaconChangesAreValid()) {
            new PINDialog(getActivity(), R.string.apply_settings, R.string.apply, beacon.pinLength(), new PINDialog.OnClickListener() {
                @Override
                public void onClick(PINDialog dialog, int which) {
                    // The cast requires the host to be a RadBeaconDetailActivity; any other
                    // activity throws ClassCastException here.
                    RadBeaconDetailActivity activity = (RadBeaconDetailActivity) getActivity();
                    activity.applyBeaconChanges(beaconWithChanges(), dialog.getPIN());
                }
            }).show();
        } else {
            displayValidationErrors();
        }
    }

    /**
     * Runs the same five checks as getValidationErrors but stops at the first failure. The two
     * lists must stay in step, or a failed validation could show an empty error dialog.
     */
    private boolean beaconChangesAreValid() {
        boolean result = RadBeaconValidator.validUUID(getEnteredUUID());
        result = result && RadBeaconValidator.validMajorMinor(getEnteredMajor());
        result = result && RadBeaconValidator.validMajorMinor(getEnteredMinor());
        result = result && RadBeaconValidator.validMeasuredPower(getEnteredMeasuredPower());
        result = result && RadBeaconValidator.validBeaconTypes(beacon.getRadBeaconType(), getEnteredBeaconTypes());
        return result;
    }

    /**
     * Runs every check regardless of earlier failures, so one dialog lists all problems, each on
     * its own line followed by a newline.
     */
    private String getValidationErrors() {
        StringBuilder errors = new StringBuilder();
        if (!RadBeaconValidator.validUUID(getEnteredUUID())) {
            errors.append(getString(R.string.invalid_uuid_format) + "\n");
        }
        if (!RadBeaconValidator.validMajorMinor(getEnteredMajor())) {
            errors.append(getString(R.string.major_value_out_of_range) + "\n");
        }
        if (!RadBeaconValidator.validMajorMinor(getEnteredMinor())) {
            errors.append(getString(R.string.minor_value_out_of_range) + "\n");
        }
        if (!RadBeaconValidator.validMeasuredPower(getEnteredMeasuredPower())) {
            errors.append(getString(R.string.measured_power_out_of_range) + "\n");
        }
        if (!RadBeaconValidator.validBeaconTypes(beacon.getRadBeaconType(), getEnteredBeaconTypes())) {
            errors.append(getString(R.string.must_have_one_beacon_type) + "\n");
        }
        return errors.toString();
    }

    private void displayValidationErrors() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.beacon_validation_failed);
        builder.setMessage(getValidationErrors());
        builder.setPositiveButton(R.string.ok, null);
        builder.create().show();
    }

    /**
     * These readers take the live text from rootView, so they return the user's current edits and
     * need onCreateView to have run first.
     */
    private String getEnteredUUID() {
        return ((EditText) rootView.findViewById(R.id.beacon_uuid)).getText().toString();
    }

    private String getEnteredMajor() {
        return ((EditText) rootView.findViewById(R.id.beacon_major)).getText().toString();
    }

    private String getEnteredMinor() {
        return ((EditText) rootView.findViewById(R.id.beacon_minor)).getText().toString();
    }

    private String getEnteredMeasuredPower() {
        return ((EditText) rootView.findViewById(R.id.beacon_power)).getText().toString();
    }

    /**
     * Builds the edit by constructing a new RadBeacon from the shown one and overwriting its
     * settings from the views; the beacon field itself is not reassigned. It is called from the
     * PIN dialog, which applyChanges shows only after validation has passed, so the parse calls
     * receive checked text.
     */
    private RadBeacon beaconWithChanges() {
        RadBeacon changes = new RadBeacon(this.beacon);
        changes.setName(((EditText) rootView.findViewById(R.id.beacon_name_editable)).getText().toString());
        changes.setUUIDString(getEnteredUUID());
        changes.setMajor(Utils.unsignedShortFromString(getEnteredMajor()));
        changes.setMinor(Utils.unsignedShortFromString(getEnteredMinor()));
        changes.setPower(Byte.parseByte(getEnteredMeasuredPower()));
        getSeekBarValues(changes);
        getBeaconTypes(changes);
        return changes;
    }

    private void getSeekBarValues(RadBeacon changes) {
        SeekBar rateBar = (SeekBar) rootView.findViewById(R.id.beacon_advertising_rate);
        if (beacon.isRadBeaconDot()) {
            // Undoes the minus one from initSeekBars: position p is stored as rate or interval
            // index p+1. For non-Dot beacons that index is resolved to an interval for the copy's
            // type.
            changes.setAdvertisingRate((byte) (rateBar.getProgress() + 1));
        } else {
            changes.setAdvertisingInterval(RadBeacon.getAdvertisingIntervalForIndex((short) (rateBar.getProgress() + 1), changes.getRadBeaconType()));
        }

        SeekBar powerBar = (SeekBar) rootView.findViewById(R.id.beacon_transmit_power);
        changes.setTransmitPowerIndex(this.transmitPowerIndexFromSeekBarProgress(powerBar.getProgress()));
    }

    /**
     * Inverse of seekBarProgressFromTransmitPowerIndex, choosing the branch by this fragment's
     * beacon. KST: 6 becomes 6*4-20 = 4 and 0 becomes -20. Dot: the position is used unchanged.
     * Others: 0 stays 0 and p maps to the odd index 2(p-1)+1, so 8 becomes 15 and 1 becomes 1.
     */
    private byte transmitPowerIndexFromSeekBarProgress(int progress) {
        if (beacon.getRadBeaconType().isKST()) {
            return (byte) (progress * 4 - 20);
        } else if (beacon.isRadBeaconDot()) {
            return (byte) progress;
        } else {
            if (progress == 0) {
                return 0;
            }
            progress -= 1;
            return (byte) ((progress * 2) + 1);
        }
    }

    private void getBeaconTypes(RadBeacon changes) {
        changes.setBeaconTypes(this.getEnteredBeaconTypes());
    }

    /**
     * Rebuilds the mask from the switches: iBeacon adds 1 and AltBeacon adds 2. Both on gives 3,
     * and neither gives 0, which is passed to validBeaconTypes unchanged.
     */
    private byte getEnteredBeaconTypes() {
        Switch iBeaconSwitch = ((Switch) rootView.findViewById(R.id.beacon_ibeacon_switch));
        byte types = 0;
        if (iBeaconSwitch.isChecked()) {
            types |= 1;
        }
        Switch altBeaconSwitch = ((Switch) rootView.findViewById(R.id.beacon_altbeacon_switch));
        if (altBeaconSwitch.isChecked()) {
            types |= 2;
        }
        return types;
    }

    /**
     * UUID.randomUUID yields a random version 4 UUID, and toString gives its 36-character
     * hyphenated form.
     */
    private String generateUUID() {
        return UUID.randomUUID().toString();
    }
}
