package com.radiusnetworks.radbeacon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.radiusnetworks.radbeaconkit.RadBeacon;
import com.radiusnetworks.radbeaconkit.RadBeaconDFUCallback;
import com.radiusnetworks.radbeaconkit.RadBeaconLockCallback;
import com.radiusnetworks.radbeaconkit.RadBeaconManager;
import com.radiusnetworks.radbeaconkit.RadBeaconResetCallback;
import com.radiusnetworks.radbeaconkit.RadBeaconUpdateCallback;
import com.radiusnetworks.radbeaconkit.RadBeaconUpdatePinCallback;

/**
 * An activity representing a single ZipBeacon detail screen.
 * <p/>
 * This activity is mostly just a 'shell' activity containing a
 * {@link com.radiusnetworks.radbeacon.ZipBeaconDetailFragment} and
 * handling the menu actions that talk to the beacon.
 */
public class ZipBeaconDetailActivity extends Activity {
	/**
	 * The intent extra key holding the beacon shown by this activity.
	 */
	public static final String ARG_BEACON = "beacon";
	/**
	 * The detail fragment for this activity
	 */
	private ZipBeaconDetailFragment detailFragment;
    /**
     * Created in every onCreate, including re-creation, so each of the beacon operations below
     * always has a manager to call.
     */
    private RadBeaconManager mRadBeaconManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zipbeacon_detail);

		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// savedInstanceState is non-null when there is fragment state
		// saved from previous configurations of this activity
		// (e.g. when rotating the screen from portrait to landscape).
		// In this case, the fragment will automatically be re-added
		// to its container so we don't need to manually add it.
		if (savedInstanceState == null) {
			// Create the detail fragment and add it to the activity
			// using a fragment transaction.
			Bundle arguments = new Bundle();

			// The beacon is read from the ARG_BEACON extra and handed over through setBeacon
			// rather than fragment arguments, here and again to the fragment restored below.
			detailFragment = new ZipBeaconDetailFragment();
			Intent intent = getIntent();
			detailFragment.setBeacon((RadBeacon) intent.getParcelableExtra(ARG_BEACON));
			getFragmentManager().beginTransaction().add(R.id.zipbeacon_detail_container, detailFragment).commit();
		} else {
			// The restored fragment lost its beacon with the old instance: hand it over again.
			detailFragment = (ZipBeaconDetailFragment) getFragmentManager().findFragmentById(R.id.zipbeacon_detail_container);
			detailFragment.setBeacon((RadBeacon) getIntent().getParcelableExtra(ARG_BEACON));
		}
        mRadBeaconManager = new RadBeaconManager(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is
		// present.
		getMenuInflater().inflate(R.menu.zipbeacon_detail_menu, menu);
		// Runs after inflation so the lock item exists. If there is no fragment or beacon yet, the
		// item keeps the visibility the menu resource gives it.
		setLockItemVisibility(menu);
		return true;
	}

	/**
	 * Shows the lock item only for RADBEACON_G_DOT beacons. Does nothing if the menu has no lock
	 * item.
	 */
	private void setLockItemVisibility(Menu menu) {
		MenuItem item = menu.findItem(R.id.menu_item_lock);
		if (item != null) {
			if (detailFragment != null) {
				RadBeacon beacon = detailFragment.getBeacon();
				if (beacon != null) {
					// Locking is only offered for RadBeacon G dots
					item.setVisible(beacon.getRadBeaconType() == RadBeacon.RadBeaconType.RADBEACON_G_DOT);
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item matched below returns true without asking the superclass. Only unmatched ids
		// fall through to super.onOptionsItemSelected.
		final boolean handled = true;
		boolean superHandled = handled;
		switch (item.getItemId()) {
		case android.R.id.home:
			// This ID represents the Home or Up button. In the case of this
			// activity, the Up button is shown. Navigate up one level in
			// the application structure.
			navigateUpTo(new Intent(this, RadBeaconListActivity.class));
			break;
		case R.id.menu_item_apply:
			// Apply the beacon changes
			detailFragment.applyChanges();
			break;
		case R.id.menu_item_calibrate:
			startActivity(CalibrationActivity.intentForBeacon(this, detailFragment.getBeacon()));
			break;
		case R.id.menu_item_lock:
			// Lock the beacon
			new PINDialog(this, R.string.lock_settings, R.string.lock, detailFragment.getBeacon().pinLength(), new PINDialog.OnClickListener() {
				@Override
				public void onClick(PINDialog dialog, int which) {
					ZipBeaconDetailActivity.this.lockBeacon(detailFragment.getBeacon(), dialog.getPIN());
				}
			}).show();
			break;
		case R.id.menu_item_reset:
			new PINDialog(this, R.string.reset_settings, R.string.reset, detailFragment.getBeacon().pinLength(), new PINDialog.OnClickListener() {
				@Override
				public void onClick(PINDialog dialog, int which) {
					ZipBeaconDetailActivity.this.resetBeacon(detailFragment.getBeacon(), dialog.getPIN());
				}
			}).show();
			break;
		case R.id.menu_item_dfu:
			new PINDialog(this, R.string.boot_to_dfu, R.string.dfu, detailFragment.getBeacon().pinLength(), new PINDialog.OnClickListener() {
				@Override
				public void onClick(PINDialog dialog, int which) {
					ZipBeaconDetailActivity.this.bootBeaconToDFU(detailFragment.getBeacon(), dialog.getPIN());
				}
			}).show();
			break;
		case R.id.menu_item_range:
            startActivity(DistanceActivity.intentForBeacon(this, detailFragment.getBeacon()));
			break;
		case R.id.menu_item_update_pin:
			// Both PIN fields are sized from the beacon's own pin length.
			new ChangePINDialog(this, detailFragment.getBeacon().pinLength(), new ChangePINDialog.OnClickListener() {
				@Override
				public void onClick(ChangePINDialog dialog, int which) {
                    ZipBeaconDetailActivity.this.updatePIN(detailFragment.getBeacon(), dialog.getCurrentPIN(), dialog.getNewPIN());
				}
			}).show();
			break;
		default:
			superHandled = false;
			break;
		}
		if (!superHandled) {
			superHandled = super.onOptionsItemSelected(item);
		}
		return superHandled;
	}

    /**
     * Shows an indeterminate progress dialog until the manager reports either an update result or
     * a connection failure. Both callbacks dismiss it.
     */
    public void applyBeaconChanges(final RadBeacon beacon, final String pin) {
        final ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.applying_settings), true);
        mRadBeaconManager.updateBeacon(beacon, pin, new RadBeaconUpdateCallback() {
            @Override
            public void onBeaconUpdate(RadBeacon beacon, int result) {
                super.onBeaconUpdate(beacon, result);
                dialog.dismiss();
                displayResults(R.string.apply_settings, result);
                // The result is set only after an update callback. Leaving the screen without a
                // completed update sets no result and no beacon extra.
                setResultsWithUpdatedBeacon(beacon);
            }

            private void setResultsWithUpdatedBeacon(RadBeacon beacon) {
                // Set the result for the list activity
                Intent resultIntent = new Intent();
                resultIntent.putExtra(ZipBeaconDetailActivity.ARG_BEACON,beacon);
                // Returns the beacon from the callback under ARG_BEACON with BEACON_CHANGED_RESULT_CODE.
                ZipBeaconDetailActivity.this.setResult(RadBeaconListActivity.BEACON_CHANGED_RESULT_CODE,resultIntent);
            }

            @Override
            public void onBeaconConnectFailed(RadBeacon beacon) {
                // Dismiss must come before the local declaration below. Until then, dialog still
                // names the progress dialog; after it, dialog names the alert.
                dialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(ZipBeaconDetailActivity.this);
                builder.setTitle(R.string.beacon_connection_failed);
                builder.setMessage(R.string.beacon_connection_failed_message);
                builder.setPositiveButton(R.string.ok, null);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    public void resetBeacon(final RadBeacon beacon, String pin) {
        final ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.resetting_beacon), true);
        mRadBeaconManager.resetBeacon(beacon, pin, new RadBeaconResetCallback() {
            @Override
            public void onBeaconReset(RadBeacon beacon, int result) {
                super.onBeaconReset(beacon, result);
                dialog.dismiss();
                displayResults(R.string.settings_reset, result);
            }

            @Override
            public void onBeaconConnectFailed(RadBeacon beacon) {
                // Same order as in applyBeaconChanges: the progress dialog is dismissed before the
                // local alert named dialog shadows it.
                dialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(ZipBeaconDetailActivity.this);
                builder.setTitle(R.string.beacon_connection_failed);
                builder.setMessage(R.string.beacon_connection_failed_message);
                builder.setPositiveButton(R.string.ok, null);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    public void lockBeacon(RadBeacon beacon, String pin) {
        final ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.locking_beacon), true);
        mRadBeaconManager.lockBeacon(beacon, pin, new RadBeaconLockCallback() {
            @Override
            public void onBeaconLocked(RadBeacon beacon, int result) {
                super.onBeaconLocked(beacon, result);
                dialog.dismiss();
                // Lock and DFU results carry an extra message string; update, reset and PIN
                // results show a title only.
                displayResults(R.string.beacon_locked, R.string.beacon_locked_message, result);
            }

            @Override
            public void onBeaconConnectFailed(RadBeacon beacon) {
                dialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(ZipBeaconDetailActivity.this);
                builder.setTitle(R.string.beacon_connection_failed);
                builder.setMessage(R.string.beacon_connection_failed_message);
                builder.setPositiveButton(R.string.ok, null);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    public void bootBeaconToDFU(RadBeacon beacon, String pin) {
        final ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.booting_to_dfu), true);
        mRadBeaconManager.bootBeaconToDFU(beacon, pin, new RadBeaconDFUCallback() {
            @Override
            public void onBeaconDFU(RadBeacon beacon, int result) {
                super.onBeaconDFU(beacon, result);
                dialog.dismiss();
                displayResults(R.string.boot_to_dfu, R.string.booting_to_dfu_message, result);
            }

            @Override
            public void onBeaconConnectFailed(RadBeacon beacon) {
                dialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(ZipBeaconDetailActivity.this);
                builder.setTitle(R.string.beacon_connection_failed);
                builder.setMessage(R.string.beacon_connection_failed_message);
                builder.setPositiveButton(R.string.ok, null);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    public void updatePIN(RadBeacon beacon, String currentPIN, String newPIN) {
        final ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.updating_pin), true);
        mRadBeaconManager.updateBeaconPin(beacon, currentPIN, newPIN, new RadBeaconUpdatePinCallback() {
            @Override
            public void onBeaconPinUpdated(RadBeacon beacon, int result) {
                super.onBeaconPinUpdated(beacon, result);
                dialog.dismiss();
                displayResults(R.string.pin_updated, result);
            }

            @Override
            public void onBeaconConnectFailed(RadBeacon beacon) {
                dialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(ZipBeaconDetailActivity.this);
                builder.setTitle(R.string.beacon_connection_failed);
                builder.setMessage(R.string.beacon_connection_failed_message);
                builder.setPositiveButton(R.string.ok, null);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    /**
     * Posts to the UI thread so the beacon callbacks can call it whatever thread they run on.
     */
    private void displayResults(final int titleResId, final int result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new RadBeaconResultDialog(ZipBeaconDetailActivity.this, titleResId, result).show();
            }
        });
    }

    private void displayResults(final int titleResId, final int messageResId, final int result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new RadBeaconResultDialog(ZipBeaconDetailActivity.this, titleResId, messageResId, result).show();
            }
        });
    }
}
