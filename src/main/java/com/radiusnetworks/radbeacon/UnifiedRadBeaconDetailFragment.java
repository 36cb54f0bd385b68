/*
 * Shows one RadBeacon's details and lets the user edit them, then sends the edited settings to the
 * host activity. onCreateView fills read-only labels and editable fields from the beacon, and sets
 * up two sliders (advertising rate and transmit power), four beacon-type switches and three
 * generate buttons. The switches drive which field groups are visible, and a shared listener base
 * keeps at least one type switched on. applyChanges reads every value back from the views,
 * validates only the enabled types, builds an updated beacon and asks for a PIN where needed.
 * setBeacon must run before onCreateView, and applyChanges needs the inflated view, because every
 * getter reads from rootView.
 */
package com.radiusnetworks.radbeacon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.radiusnetworks.radbeaconkit.RadBeacon;
import com.radiusnetworks.radbeaconkit.Utils;

import java.text.DecimalFormat;
import java.util.UUID;

/**
 * A fragment that shows the details of a RadBeacon and lets the user edit its settings.
 */
public class UnifiedRadBeaconDetailFragment extends Fragment {
	public static final String ARG_ITEM_ID = "item_id";

	private static final byte TRANSMIT_POWER_MIN = -23;
	private static final byte TRANSMIT_POWER_MAX = 3;
	private static final int TRANSMIT_POWER_SEEKBAR_MAX = 15;

	private static final byte RADBEACON_DOT_TRANSMIT_POWER_MIN = -18;
	private static final byte RADBEACON_DOT_TRANSMIT_POWER_MAX = 3;
	private static final int RADBEACON_DOT_TRANSMIT_POWER_SEEKBAR_MAX = 7;

	/**
	 * Also used as the offset in the KST slider mapping, so a different minimum changes which
	 * index each slider step sends.
	 */
	private static final byte KST_TRANSMIT_POWER_MIN = -20;
	private static final byte KST_TRANSMIT_POWER_MAX = 4;
	private static final int KST_TRANSMIT_POWER_SEEKBAR_MAX = 6;

	private static final int ADVERTISING_INTERVAL_SEEKBAR_MAX = 9;

	/**
	 * Package-visible so the inner OnBeaconTypeCheckedChangeListener can read every switch when it
	 * checks whether all four are off.
	 */
	Switch iBeaconSwitch;
	Switch altBeaconSwitch;
	Switch eddystoneUIDSwitch;
	Switch eddystoneURLSwitch;

	/**
	 * Supplied only through setBeacon, not fragment arguments; while it is null the view is
	 * inflated but left unpopulated.
	 */
	private RadBeacon beacon;
	private View rootView;
	private TextView advertisingRateView;
	private TextView transmitPowerView;
	private TextView minAdvertisingRateView;
	private TextView maxAdvertisingRateView;
	private ViewGroup iBeaconAltBeaconViewGroup;
	private ViewGroup eddystoneUIDViewGroup;
	private ViewGroup eddystoneURLViewGroup;

	/**
	 * Shows rates below one with at most two fraction digits, for example 0.333 becomes "0.33".
	 */
	private DecimalFormat fractionalFormat = new DecimalFormat("0.##");

	/**
	 * Android recreates fragments through this public no-argument constructor, but that path
	 * leaves beacon null.
	 */
	public UnifiedRadBeaconDetailFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_unified_radbeacon_detail, container, false);

		// Without a beacon none of the fields, sliders, switches or buttons get set up, and the
		// layout stays at its defaults.
		if (beacon != null) {
			((TextView) rootView.findViewById(R.id.beacon_name)).setText(beacon.getName());
			((TextView) rootView.findViewById(R.id.beacon_model)).setText(beacon.getModel());
			((TextView) rootView.findViewById(R.id.beacon_version)).setText(beacon.getVersion());
			((TextView) rootView.findViewById(R.id.beacon_device_id)).setText(beacon.getDeviceID());
			((TextView) rootView.findViewById(R.id.beacon_battery_level)).setText(String.format("%d%%", beacon.getBatteryLevel()));

			((EditText) rootView.findViewById(R.id.beacon_name_editable)).setText(beacon.getName());

			// Final so the generate-UUID click listener below can write into the same field.
			final EditText uuidTextView = ((EditText) rootView.findViewById(R.id.beacon_uuid));
			uuidTextView.setText(beacon.getUUIDString());

			((EditText) rootView.findViewById(R.id.beacon_major)).setText(Utils.unsignedShortAsString(beacon.getMajor()));
			((EditText) rootView.findViewById(R.id.beacon_minor)).setText(Utils.unsignedShortAsString(beacon.getMinor()));
			((EditText) rootView.findViewById(R.id.beacon_power)).setText(Byte.toString(beacon.getIBeaconCalibratedPower()));

			((EditText) rootView.findViewById(R.id.beacon_eddystone_uid_power)).setText(Byte.toString(beacon.getEddystoneUIDCalibratedPower()));
			((EditText) rootView.findViewById(R.id.beacon_eddystone_url_power)).setText(Byte.toString(beacon.getEddystoneURLCalibratedPower()));
			((TextView) rootView.findViewById(R.id.beacon_eddystone_url)).setText(beacon.getURL());
			((TextView) rootView.findViewById(R.id.beacon_eddystone_namespace)).setText(beacon.getNamespaceString());

			// The instance ID is filled in only when a namespace is present; otherwise the field
			// keeps its layout text.
			if (!beacon.getNamespaceString().isEmpty()) {
				((EditText) rootView.findViewById(R.id.beacon_eddystone_instance_id)).setText(Utils.bytesToHex(beacon.getInstanceID()));
			}

			// These groups must be looked up before the switches are set up, because the switch
			// listeners and syncVisibleGroups toggle their visibility.
			iBeaconAltBeaconViewGroup = (ViewGroup) rootView.findViewById(R.id.group_ibeacon_altbeacon);
			eddystoneUIDViewGroup = (ViewGroup) rootView.findViewById(R.id.group_eddystone_uid);
			eddystoneURLViewGroup = (ViewGroup) rootView.findViewById(R.id.group_eddystone_url);

			// Order matters: listeners are attached in initSwitches before initBeaconTypes sets
			// the checked states, and syncVisibleGroups then sets visibility from the stored
			// bitmask even when setChecked fired no change.
			initSeekBars(rootView);
			initSwitches(rootView);
			initBeaconTypes(rootView);
			syncVisibleGroups(rootView);

			// The image depends on both the beacon type and the model name.
			initBeaconIcon(rootView);

			((Button) rootView.findViewById(R.id.generate_from_uuid)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					generateFromUUID();
				}
			});

			((Button) rootView.findViewById(R.id.generate_from_uri)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					generateFromURI();
				}
			});

			((Button) rootView.findViewById(R.id.generate_beacon_uuid)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Overwrites the UUID field with a new random value; nothing is sent to the
					// beacon until applyChanges.
					uuidTextView.setText(generateUUID());
				}
			});
		}
		return rootView;
	}

	//--- UI helpers

	private void initSeekBars(View rootView) {
		advertisingRateView = (TextView)rootView.findViewById(R.id.beacon_advertising_rate_value);

		SeekBar advertisingRateSeekBar = (SeekBar)rootView.findViewById(R.id.beacon_advertising_rate);
		// The slider skips index 0 of the interval table. If the table has 10 entries, max is 8
		// and progress 0..8 stands for indices 1..9.
		advertisingRateSeekBar.setMax(RadBeacon.getAdvertisingIntervals(beacon.getRadBeaconType()).length - 2);

		// X4S beacons store an interval index and other types store a rate; both use the same
		// 1-based index into the rate table.
		int advertisingRateValue = beacon.getRadBeaconType() == RadBeacon.RadBeaconType.RADBEACON_X4S ? beacon.getAdvertisingIntervalIndex() : beacon.getAdvertisingRate();
		// Subtracting one matches the +1 offset applied when reading progress back in the listener
		// and in getSeekBarValues.
		advertisingRateSeekBar.setProgress(advertisingRateValue - 1);

		final double[] BEACON_ADVERTISING_RATES = RadBeacon.getAdvertisingRates(beacon.getRadBeaconType());

		// The current label is looked up with the unshifted value, because it is already an index
		// into the rate table.
		advertisingRateView.setText(formattedAdvertisingRate(BEACON_ADVERTISING_RATES[advertisingRateValue]));

		minAdvertisingRateView = (TextView)rootView.findViewById(R.id.beacon_advertising_rate_min);
		// Index 1 is the lowest slider position, so the minimum label comes from there and not
		// from index 0.
		minAdvertisingRateView.setText(formattedAdvertisingRate(BEACON_ADVERTISING_RATES[1]));
		maxAdvertisingRateView = (TextView)rootView.findViewById(R.id.beacon_advertising_rate_max);
		maxAdvertisingRateView.setText(formattedAdvertisingRate(BEACON_ADVERTISING_RATES[BEACON_ADVERTISING_RATES.length - 1]));

		advertisingRateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress p reads rate table entry p + 1, for example progress 0 reads entry 1.
				double rate = BEACON_ADVERTISING_RATES[progress + 1];
				advertisingRateView.setText(formattedAdvertisingRate(rate));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});

		final TextView transmitPowerMin = (TextView)rootView.findViewById(R.id.beacon_transmit_power_min);
		final TextView transmitPowerMax = (TextView)rootView.findViewById(R.id.beacon_transmit_power_max);
		transmitPowerView = (TextView)rootView.findViewById(R.id.beacon_transmit_power_value);

		SeekBar transmitPowerSeekBar = (SeekBar)rootView.findViewById(R.id.beacon_transmit_power);
		String MIN = null;
		String MAX = null;
		// KST models use -20..4 with 6 steps. Dot and X4S models share the -18..3 scale with 7
		// steps. All other models use -23..3 with 15 steps.
		if (beacon.getRadBeaconType().isKST()) {
			transmitPowerSeekBar.setMax(KST_TRANSMIT_POWER_SEEKBAR_MAX);
			MIN = getString(R.string.beacon_transmit_power_min_max,KST_TRANSMIT_POWER_MIN);
			MAX = getString(R.string.beacon_transmit_power_min_max,KST_TRANSMIT_POWER_MAX);
		} else if (beacon.isRadBeaconDot() || beacon.getRadBeaconType() == RadBeacon.RadBeaconType.RADBEACON_X4S) {
			transmitPowerSeekBar.setMax(RADBEACON_DOT_TRANSMIT_POWER_SEEKBAR_MAX);
			MIN = getString(R.string.beacon_transmit_power_min_max,RADBEACON_DOT_TRANSMIT_POWER_MIN);
			MAX = getString(R.string.beacon_transmit_power_min_max,RADBEACON_DOT_TRANSMIT_POWER_MAX);
		} else {
			transmitPowerSeekBar.setMax(TRANSMIT_POWER_SEEKBAR_MAX);
			MIN = getString(R.string.beacon_transmit_power_min_max,TRANSMIT_POWER_MIN);
			MAX = getString(R.string.beacon_transmit_power_min_max,TRANSMIT_POWER_MAX);
		}

		transmitPowerMin.setText(MIN);
		transmitPowerMax.setText(MAX);

		// Converts the stored index to a slider position with the per-type mapping below, which
		// transmitPowerIndexFromSeekBarProgress reverses.
		transmitPowerSeekBar.setProgress(seekBarProgressFromTransmitPowerIndex(beacon.getTransmitPowerIndex(), beacon.getRadBeaconType()));

		// The initial label shows the power the beacon reports, while the listener below
		// recomputes it from the slider index.
		transmitPowerView.setText(String.valueOf(beacon.getTransmitPower()));

		transmitPowerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only the label changes while dragging; the beacon copy gets the index when
				// getSeekBarValues runs during applyChanges.
				byte transmitPowerIndex = transmitPowerIndexFromSeekBarProgress(progress);
				transmitPowerView.setText(String.valueOf(RadBeacon.getTransmitPowerForIndex(transmitPowerIndex, beacon.getRadBeaconType())));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
	}

	private String formattedAdvertisingRate(double rate) {
		// Rates of one or more are cut to whole numbers, for example 2.7 shows as "2". Smaller
		// rates use fractionalFormat, for example 0.5 shows as "0.5".
		return (rate >= 1.0d) ? String.format("%d", (long)rate) : fractionalFormat.format(rate);
	}

	/**
	 * Maps a transmit power index to a slider position for the three slider scales set up in
	 * initSeekBars.
	 */
	private int seekBarProgressFromTransmitPowerIndex(int transmitPowerIndex, RadBeacon.RadBeaconType radBeaconType) {
		if(radBeaconType.isKST()) {
			// KST values move in steps of 4 from -20: (-20 + 20) / 4 = 0 and (4 + 20) / 4 = 6, the
			// slider maximum.
			return ((byte) transmitPowerIndex + Math.abs(KST_TRANSMIT_POWER_MIN)) / 4;
		} else if(radBeaconType != RadBeacon.RadBeaconType.RADBEACON_DOT && radBeaconType != RadBeacon.RadBeaconType.RADBEACON_DOT_V11 && radBeaconType != RadBeacon.RadBeaconType.RADBEACON_V32 && radBeaconType != RadBeacon.RadBeaconType.RADBEACON_X4S) {
			// Index 0 maps to position 0 and positive indices to 1 + index / 2, for example 1
			// gives 1, 3 gives 2 and 29 gives 15, the maximum.
			return transmitPowerIndex > 0 ? (1 + (transmitPowerIndex / 2)) : 0;
		} else {
			// On these types the index is used directly as the slider position.
			return transmitPowerIndex;
		}
	}

	private void initSwitches(View rootView) {
		iBeaconSwitch = (Switch)rootView.findViewById(R.id.beacon_ibeacon_switch);
		altBeaconSwitch = (Switch)rootView.findViewById(R.id.beacon_altbeacon_switch);
		eddystoneUIDSwitch = (Switch)rootView.findViewById(R.id.beacon_eddystone_uid_switch);
		eddystoneURLSwitch = (Switch)rootView.findViewById(R.id.beacon_eddystone_url_switch);

		iBeaconSwitch.setOnCheckedChangeListener(new OnBeaconTypeCheckedChangeListener() {
			@Override
			public void handleCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// iBeacon and AltBeacon share one group, so it hides only when both switches are
				// off.
				setIBeaconAltBeaconViewGroupVisible(isChecked || altBeaconSwitch.isChecked());
			}
		});

		altBeaconSwitch.setOnCheckedChangeListener(new OnBeaconTypeCheckedChangeListener() {
			@Override
			public void handleCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setIBeaconAltBeaconViewGroupVisible(isChecked || iBeaconSwitch.isChecked());
			}
		});

		eddystoneUIDSwitch.setOnCheckedChangeListener(new OnBeaconTypeCheckedChangeListener() {
			@Override
			public void handleCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setEddystoneUIDViewGroupVisible(isChecked);
			}
		});

		eddystoneURLSwitch.setOnCheckedChangeListener(new OnBeaconTypeCheckedChangeListener() {
			@Override
			public void handleCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setEddystoneURLViewGroupVisible(isChecked);
			}
		});
	}

	// Beacon type bits: 1 = iBeacon, 2 = AltBeacon, 4 = Eddystone UID, 8 = Eddystone URL
	private void initBeaconTypes(View rootView) {
		byte beaconTypes = beacon.getBeaconTypes();
		// Each switch takes one bit of the stored mask, for example a mask of 9 turns on iBeacon
		// and Eddystone URL.
		iBeaconSwitch.setChecked((beaconTypes & 1) == 1);
		altBeaconSwitch.setChecked((beaconTypes & 2) == 2);
		eddystoneUIDSwitch.setChecked((beaconTypes & 4) == 4);
		eddystoneURLSwitch.setChecked((beaconTypes & 8) == 8);
	}

	private void syncVisibleGroups(View rootView) {
		byte beaconTypes = beacon.getBeaconTypes();

		// The shared group shows if either of the two lowest bits is set.
		setIBeaconAltBeaconViewGroupVisible((beaconTypes & 1) == 1 ||
				(beaconTypes & 2) == 2);
		setEddystoneUIDViewGroupVisible((beaconTypes & 4) == 4);
		setEddystoneURLViewGroupVisible((beaconTypes & 8) == 8);
	}

	private void setIBeaconAltBeaconViewGroupVisible(final boolean visibility) {
		iBeaconAltBeaconViewGroup.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}

	private void setEddystoneUIDViewGroupVisible(final boolean visibility) {
		eddystoneUIDViewGroup.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}

	private void setEddystoneURLViewGroupVisible(final boolean visibility) {
		eddystoneURLViewGroup.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}

	private void initBeaconIcon(View rootView) {
		ImageView beaconImage = (ImageView) rootView.findViewById(R.id.beacon_image);

		String modelName = beacon.getModel();
		// Rad_usb is the fallback image for every type not handled in the switch and for unmatched
		// KST model names.
		int imageResId = R.drawable.rad_usb;

		switch (beacon.getRadBeaconType()) {
			case KST_ALT_BEACON :
				// Model names are compared without regard to case.
				if("RadBeacon Tag".equalsIgnoreCase(modelName)) {
					imageResId = R.drawable.rad_tag;
				} else if("RadBeacon X2".equalsIgnoreCase(modelName)) {
					imageResId = R.drawable.rad_x2;
				} else if("RadBeacon X4".equalsIgnoreCase(modelName)) {
					imageResId = R.drawable.rad_x4;
				} else {
					imageResId = R.drawable.rad_usb;
				}
				break;
			// Both dot types share one image.
			case RADBEACON_DOT :
			case RADBEACON_DOT_V11 :
				imageResId = R.drawable.rad_dot;
				break;
		}
		beaconImage.setImageResource(imageResId);
	}

	//--- Beacon related

	public RadBeacon getBeacon() {
		return beacon;
	}

	/**
	 * Call this before the view is created, since onCreateView and every helper read this beacon.
	 */
	public void setBeacon(RadBeacon beacon) {
		this.beacon = beacon;
	}

	public void applyChanges() {
		// The host activity must be a UnifiedRadBeaconDetailActivity, since the cast fails
		// otherwise. RadBeacon E devices skip the PIN dialog; all other types ask for a PIN of the
		// beacon's pinLength.
		if(beaconChangesAreValid()) {
			// RadBeacon E is updated with the default PIN, without prompting
			if(beacon.getRadBeaconType().equals(RadBeacon.RadBeaconType.RADBEACON_E)) {
				((UnifiedRadBeaconDetailActivity)getActivity()).applyBeaconChanges(beaconWithChanges(), "0000");
			} else {
				// beaconWithChanges runs inside the click handler, so the fields are read when the
				// PIN dialog is confirmed, not when it opens.
				new PINDialog(getActivity(), R.string.apply_settings, R.string.apply, beacon.pinLength(), new PINDialog.OnClickListener() {
					@Override
					public void onClick(PINDialog dialog, int which) {
						((UnifiedRadBeaconDetailActivity) getActivity()).applyBeaconChanges(beaconWithChanges(), dialog.getPIN());
					}
				}).show();
			}
		} else {
			displayValidationErrors();
		}
	}

	/**
	 * Each enabled beacon type adds its checks, and && stops at the first failure. Fields of
	 * disabled types are not checked.
	 */
	private boolean beaconChangesAreValid() {
		final byte beaconTypes = getEnteredBeaconTypes();

		// Starts true, so if no type bit is set the result is true.
		boolean summaryValidationResults = true;

		// Bit 8 marks Eddystone URL: calibrated power, URL format and URL length must all pass.
		if((beaconTypes & 8) == 8) {
			summaryValidationResults = summaryValidationResults
					&& ZipBeaconValidator.validMeasuredPower(getEnteredEddystoneURLCalibratedPower())
					&& ZipBeaconValidator.validURL(getEnteredURL())
					&& ZipBeaconValidator.validURLLength(getEnteredURL());
		}

		if((beaconTypes & 4) == 4) {
			summaryValidationResults = summaryValidationResults
					&& ZipBeaconValidator.validMeasuredPower(getEnteredEddystoneUIDCalibratedPower())
					&& ZipBeaconValidator.validNamespaceID(getEnteredNamespaceID())
					&& ZipBeaconValidator.validInstanceID(getEnteredInstanceID());
		}

		// Either bit 1 or bit 2 enables the shared UUID, major, minor and measured power checks,
		// plus the per-type check of which type combinations are allowed.
		if((beaconTypes & (1 | 2)) != 0)  {
			summaryValidationResults = summaryValidationResults
					&& RadBeaconValidator.validUUID(getEnteredUUID())
					&& RadBeaconValidator.validMajorMinor(getEnteredMajor())
					&& RadBeaconValidator.validMajorMinor(getEnteredMinor())
					&& RadBeaconValidator.validMeasuredPower(getEnteredMeasuredPower())
					&& RadBeaconValidator.validBeaconTypes(beacon.getRadBeaconType(), getEnteredBeaconTypes());
		}

		return summaryValidationResults;
	}

	/**
	 * Runs the same checks as beaconChangesAreValid without stopping early, so the dialog lists
	 * every failure, one message per line.
	 */
	private String getValidationErrors() {
		StringBuilder errors = new StringBuilder();
		byte beaconTypes = getEnteredBeaconTypes();

		// Messages come in this order: iBeacon/AltBeacon, then Eddystone URL, then Eddystone UID.
		if((beaconTypes & (1 | 2)) != 0)  {
			if(!RadBeaconValidator.validUUID(getEnteredUUID()))
				errors.append(getString(R.string.invalid_uuid_format) + "\n");

			if(!RadBeaconValidator.validMajorMinor(getEnteredMajor()))
				errors.append(getString(R.string.major_value_out_of_range) + "\n");

			if(!RadBeaconValidator.validMajorMinor(getEnteredMinor()))
				errors.append(getString(R.string.minor_value_out_of_range) + "\n");

			if(!RadBeaconValidator.validMeasuredPower(getEnteredMeasuredPower()))
				errors.append(getString(R.string.measured_power_out_of_range) + "\n");

			if(!RadBeaconValidator.validBeaconTypes(beacon.getRadBeaconType(), getEnteredBeaconTypes()))
				errors.append(getString(R.string.must_have_one_beacon_type) + "\n");
		}

		// The URL and UID power checks use the same message text, so it can appear twice when both
		// fail.
		if((beaconTypes & 8) == 8) {
			if(!ZipBeaconValidator.validMeasuredPower(getEnteredEddystoneURLCalibratedPower()))
				errors.append(getString(R.string.calibrated_power_out_of_range)).append("\n");

			if(!ZipBeaconValidator.validURL(getEnteredURL()))
				errors.append(getString(R.string.url_regex_matching_error)).append("\n");

			if(!ZipBeaconValidator.validURLLength(getEnteredURL()))
				errors.append(getString(R.string.url_invalid_length_error)).append("\n");
		}

		if((beaconTypes & 4) == 4) {
			if(!ZipBeaconValidator.validMeasuredPower(getEnteredEddystoneUIDCalibratedPower()))
				errors.append(getString(R.string.calibrated_power_out_of_range)).append("\n");

			if(!ZipBeaconValidator.validNamespaceID(getEnteredNamespaceID()))
				errors.append(getString(R.string.namespace_id_value_out_of_range)).append("\n");

			if(!ZipBeaconValidator.validInstanceID(getEnteredInstanceID()))
				errors.append(getString(R.string.instance_id_value_out_of_range)).append("\n");
		}

		return errors.toString();
	}

	/**
	 * Called only after beaconChangesAreValid fails, so the message lists at least the failure
	 * that was found.
	 */
	private void displayValidationErrors() {
		AlertDialog.Builder validationAlertBuilder = new AlertDialog.Builder(getActivity());
		validationAlertBuilder.setTitle(R.string.beacon_validation_failed);
		validationAlertBuilder.setMessage(getValidationErrors());
		validationAlertBuilder.setPositiveButton(R.string.ok, null);
		AlertDialog validationAlert = validationAlertBuilder.create();
		validationAlert.show();
	}

	/**
	 * Each getter reads the current text from rootView on every call, so the values always match
	 * what the user sees.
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
	 * Used by the namespace generator dialogs to write their result into the namespace field.
	 */
	private void setEnteredNamespaceId(String
											   namespaceId) {
		((EditText) rootView.findViewById(R.id.beacon_eddystone_namespace)).setText(namespaceId);
	}

	private String getEnteredNamespaceID() {
		return ((EditText) rootView.findViewById(R.id.beacon_eddystone_namespace)).getText().toString();
	}

	private String getEnteredInstanceID() {
		return ((EditText) rootView.findViewById(R.id.beacon_eddystone_instance_id)).getText().toString();
	}

	private String getEnteredURL() {
		return ((EditText) rootView.findViewById(R.id.beacon_eddystone_url)).getText().toString();
	}

	private String getEnteredEddystoneUIDCalibratedPower() {
		return ((EditText) rootView.findViewById(R.id.beacon_eddystone_uid_power)).getText().toString();
	}

	private String getEnteredEddystoneURLCalibratedPower() {
		return ((EditText) rootView.findViewById(R.id.beacon_eddystone_url_power)).getText().toString();
	}

	/**
	 * Builds a new RadBeacon from the current one and overwrites it with the entered values.
	 * Fields of disabled types are written as well.
	 */
	private RadBeacon beaconWithChanges() {
		RadBeacon updatedBeacon = new RadBeacon(beacon);

		updatedBeacon.setName(((EditText) rootView.findViewById(R.id.beacon_name_editable)).getText().toString());
		updatedBeacon.setUUIDString(getEnteredUUID());
		// Major and minor go through the same unsigned-short text conversion used to display them
		// in onCreateView.
		updatedBeacon.setMajor(Utils.unsignedShortFromString(getEnteredMajor()));
		updatedBeacon.setMinor(Utils.unsignedShortFromString(getEnteredMinor()));
		getSeekBarValues(updatedBeacon);
		getBeaconTypes(updatedBeacon);

		// EddyStone UID information
		updatedBeacon.setNamespaceID(Utils.hexToBytes(getEnteredNamespaceID()));
		// The instance ID text is parsed as hex, the same form that bytesToHex displays.
		updatedBeacon.setInstanceID(Utils.unsignedLongFromHexString(getEnteredInstanceID()));

		// Text that Byte.parseByte rejects, such as an empty field or "200", which is outside
		// -128..127, stores 0 instead of throwing. The same applies to the two blocks below.
		try
		{
			updatedBeacon.setEddystoneUIDCalibratedPower(Byte.parseByte(getEnteredEddystoneUIDCalibratedPower()));
		}
		catch (NumberFormatException e)
		{
			updatedBeacon.setEddystoneUIDCalibratedPower((byte)0);
		}

		try
		{
			updatedBeacon.setEddystoneURLCalibratedPower(Byte.parseByte(getEnteredEddystoneURLCalibratedPower()));
		}
		catch (NumberFormatException e)
		{
			updatedBeacon.setEddystoneURLCalibratedPower((byte)0);
		}

		try
		{
			updatedBeacon.setIBeaconCalibratedPower(Byte.parseByte(getEnteredMeasuredPower()));
		}
		catch (NumberFormatException e)
		{
			updatedBeacon.setIBeaconCalibratedPower((byte) 0);
		}

		updatedBeacon.setURL(getEnteredURL());

		return updatedBeacon;
	}

	/**
	 * Turns both slider positions back into beacon values, undoing the offsets and mappings used
	 * in initSeekBars.
	 */
	private void getSeekBarValues(RadBeacon updatedBeacon) {
		SeekBar advertisingRateSeekBar = (SeekBar)rootView.findViewById(R.id.beacon_advertising_rate);
		if (beacon.getRadBeaconType() == RadBeacon.RadBeaconType.RADBEACON_X4S) {
			// Progress p stands for table index p + 1; on X4S that index is turned into an
			// interval value.
			int index = (short) (advertisingRateSeekBar.getProgress() + 1);
			updatedBeacon.setAdvertisingInterval(RadBeacon.getAdvertisingIntervalForIndex((short) index, updatedBeacon.getRadBeaconType()));
		} else {
			// On other types the 1-based index itself is stored as the advertising rate.
			updatedBeacon.setAdvertisingRate((byte) (advertisingRateSeekBar.getProgress() + 1));
		}

		SeekBar transmitPowerSeekBar = (SeekBar)rootView.findViewById(R.id.beacon_transmit_power);
		byte transmitPowerIndex = transmitPowerIndexFromSeekBarProgress(transmitPowerSeekBar.getProgress());

		updatedBeacon.setTransmitPowerIndex(transmitPowerIndex);
	}

	/**
	 * Reverses seekBarProgressFromTransmitPowerIndex for the beacon's type.
	 */
	private byte transmitPowerIndexFromSeekBarProgress(int progress) {
		byte transmitPowerIndex;

		if(beacon.getRadBeaconType().isKST()) {
			// KST: position times 4 minus 20, so 0 gives -20 and 6 gives 4.
			transmitPowerIndex = (byte)(progress * 4 - Math.abs(KST_TRANSMIT_POWER_MIN));
		} else if(!beacon.isRadBeaconDot() && beacon.getRadBeaconType() != RadBeacon.RadBeaconType.RADBEACON_V32 && beacon.getRadBeaconType() != RadBeacon.RadBeaconType.RADBEACON_X4S) {
			// Position 0 gives 0 and position p gives 1 + (p - 1) * 2, for example 1 gives 1, 2
			// gives 3 and 15 gives 29; only odd indices come back from positions above 0.
			transmitPowerIndex = (byte)((progress > 0) ? (1 + (progress - 1) * 2) : 0);
		} else {
			// On the remaining types the position is the index.
			transmitPowerIndex = (byte)progress;
		}

		return transmitPowerIndex;
	}

	private void getBeaconTypes(RadBeacon updatedBeacon) {
		updatedBeacon.setBeaconTypes(getEnteredBeaconTypes());
	}

	/**
	 * Builds the mask from the switches on screen using the same bits as initBeaconTypes. Example:
	 * iBeacon and Eddystone UID checked gives 1 | 4 = 5.
	 */
	private byte getEnteredBeaconTypes() {
		byte beaconTypes = 0;

		if (((Switch) rootView.findViewById(R.id.beacon_ibeacon_switch)).isChecked())
			beaconTypes |= 1;

		if (((Switch) rootView.findViewById(R.id.beacon_altbeacon_switch)).isChecked())
			beaconTypes |= 2;

		if (((Switch) rootView.findViewById(R.id.beacon_eddystone_uid_switch)).isChecked())
			beaconTypes |= 4;

		if (((Switch) rootView.findViewById(R.id.beacon_eddystone_url_switch)).isChecked())
			beaconTypes |= 8;

		return beaconTypes;
	}

	/**
	 * The dialog starts with the UUID stored on the beacon, not the text currently in the UUID
	 * field.
	 */
	private void generateFromUUID()
	{
		new UUIDDialog(getActivity(), beacon.getUUIDString(), new UUIDDialog.OnClickListener() {
			@Override
			public void onClick(UUIDDialog dialog, int which) {
				// Only the positive button replaces the namespace field; other buttons leave it
				// unchanged.
				if (which == Dialog.BUTTON_POSITIVE)
					setEnteredNamespaceId(Utils.getNamespaceIDFromUUID(dialog.getUUIDString()));
			}
		}).show();
	}

	/**
	 * Uses the same flow as generateFromUUID, deriving the namespace from a URI instead.
	 */
	private void generateFromURI()
	{
		new URIDialog(getActivity(), new URIDialog.OnClickListener() {
			@Override
			public void onClick(URIDialog dialog, int which) {
				if (which == Dialog.BUTTON_POSITIVE)
					setEnteredNamespaceId(Utils.getNamespaceIDFromURI(dialog.getURI()));
			}
		}).show();
	}

	/**
	 * Returns a random version 4 UUID in the standard 36-character hyphenated form.
	 */
	private String generateUUID()
	{
		return UUID.randomUUID().toString();
	}

	/**
	 * Inner, not static, so it can read the four switch fields and open dialogs on the fragment's
	 * activity.
	 */
	abstract class OnBeaconTypeCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// If this change left every switch off, the change is undone and the subclass handler
			// is skipped.
			if(!preventedAllSwitchesUnchecked(buttonView)) {
				handleCheckedChanged(buttonView, isChecked);
			}
		}

		protected abstract void handleCheckedChanged(CompoundButton buttonView, boolean isChecked);

		/**
		 * The loop stops at the first checked switch, since one is enough to make the result
		 * false.
		 */
		protected boolean allBeaconTypesUnchecked() {
			Switch[] beaconTypeSwitches = {iBeaconSwitch, altBeaconSwitch, eddystoneUIDSwitch, eddystoneURLSwitch};

			boolean allUnchecked = true;
			for (int i = 0; allUnchecked && i < beaconTypeSwitches.length; i++) {
				allUnchecked = !beaconTypeSwitches[i].isChecked();
			}

			return allUnchecked;
		}

		protected void displaySelectionInvalidAlert() {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.must_have_one_beacon_type);
			builder.setPositiveButton(R.string.ok, null);
			AlertDialog dialog = builder.create();
			dialog.show();
		}

		protected boolean preventedAllSwitchesUnchecked(CompoundButton buttonView) {
			boolean prevented = false;

			if(allBeaconTypesUnchecked()) {
				// Re-checking fires this listener again. That nested call finds a switch on, runs
				// handleCheckedChanged with true and restores visibility before the alert shows.
				buttonView.setChecked(true);
				displaySelectionInvalidAlert();
				prevented = true;
			}

			return prevented;
		}
	}
}
