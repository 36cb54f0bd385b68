/*
 * Shows one beacon's details in a fragment and turns options-menu choices into beacon operations.
 * The beacon arrives as a parcelable intent extra and is handed to the fragment. Every menu action
 * reads the beacon back from that fragment. PIN-protected items open a dialog, and its
 * confirmation calls one of the operation methods. Each operation shows a blocking progress
 * dialog, then calls the shared manager with a callback that dismisses it and shows either a
 * result dialog or a connection-failed alert. Only the settings update also sets an activity
 * result.
 */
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

public class RadBeaconDetailActivity extends Activity {
    /**
     * The same key is used to read the beacon from the launching intent and to return the updated
     * beacon in the result intent.
     */
    public static final String ARG_BEACON = "beacon";

    /**
     * Assigned in both branches of onCreate, so the menu handlers and the operation callbacks can
     * rely on it being set once the activity is created.
     */
    private RadBeaconDetailFragment detailFragment;
    /**
     * One manager instance, created in onCreate, is shared by all five beacon operations below.
     */
    private RadBeaconManager mRadBeaconManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radbeacon_detail);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // A null bundle means a fresh start, so the fragment is added only then. On recreation the
        // fragment manager restores the old fragment, and adding another would stack a second copy
        // in the container.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            detailFragment = new RadBeaconDetailFragment();
            detailFragment.setBeacon((RadBeacon) getIntent().getParcelableExtra(ARG_BEACON));
            getFragmentManager().beginTransaction()
                    .add(R.id.radbeacon_detail_container, detailFragment)
                    .commit();
        } else {
            // The restored fragment lost its beacon with the old instance: hand it over again.
            detailFragment = (RadBeaconDetailFragment) getFragmentManager().findFragmentById(R.id.radbeacon_detail_container);
            detailFragment.setBeacon((RadBeacon) getIntent().getParcelableExtra(ARG_BEACON));
        }

        // Created after the fragment setup, but nothing uses it until a menu action or
        // applyBeaconChanges runs.
        mRadBeaconManager = new RadBeaconManager(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true and is cleared only by the default branch, so every listed item consumes the
        // event and any other id goes to the superclass.
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home :
                Intent upIntent = new Intent(this, RadBeaconListActivity.class);
                // Returns to the list activity through an explicit intent rather than relying on
                // the back stack.
                navigateUpTo(upIntent);
                break;
            case R.id.menu_item_apply:
                detailFragment.applyChanges();
                break;
            case R.id.menu_item_update_pin:
                // The dialog is sized to the beacon's PIN length. On confirmation, both the
                // current and the new PIN go to updatePIN.
                ChangePINDialog dialog = new ChangePINDialog(this, detailFragment.getBeacon().pinLength(),
                        new ChangePINDialog.OnClickListener() {
                            public void onClick(ChangePINDialog dialog, int button) {
                                // The beacon is read from the fragment when the button is clicked,
                                // not when the menu item was chosen.
                                updatePIN(detailFragment.getBeacon(), dialog.getCurrentPIN(), dialog.getNewPIN());
                            }
                        });
                dialog.show();
                break;
            case R.id.menu_item_calibrate:
                // The calibration and range screens each build their launch intent through their
                // own factory method, which carries the current beacon.
                Intent beaconCalibrationIntent = CalibrationActivity.intentForBeacon(this, detailFragment.getBeacon());
                startActivity(beaconCalibrationIntent);
                break;
            case R.id.menu_item_range:
                Intent beaconDistanceIntent = DistanceActivity.intentForBeacon(this, detailFragment.getBeacon());
                startActivity(beaconDistanceIntent);
                break;
            case R.id.menu_item_reset:
                // Reset, DFU and lock share one pattern: a PIN dialog with its own title and
                // button text, and on click the entered PIN is forwarded to the matching operation
                // method.
                new PINDialog(this, R.string.reset_settings, R.string.reset, detailFragment.getBeacon().pinLength(), new PINDialog.OnClickListener() {
                    public void onClick(PINDialog dialog, int button) {
                        resetBeacon(detailFragment.getBeacon(), dialog.getPIN());
                    }
                }).show();
                break;
            case R.id.menu_item_dfu:
                new PINDialog(this, R.string.boot_to_dfu, R.string.dfu, detailFragment.getBeacon().pinLength(), new PINDialog.OnClickListener() {
                    public void onClick(PINDialog dialog, int button) {
                        bootBeaconToDFU(detailFragment.getBeacon(), dialog.getPIN());
                    }
                }).show();
                break;
            case R.id.menu_item_lock:
                new PINDialog(this, R.string.lock_settings, R.string.lock, detailFragment.getBeacon().pinLength(), new PINDialog.OnClickListener() {
                    public void onClick(PINDialog dialog, int button) {
                        lockBeacon(detailFragment.getBeacon(), dialog.getPIN());
                    }
                }).show();
                break;
            case R.id.menu_item_shop:
                // The shop and help items open the in-app web screen with a title string and a
                // fixed address.
                Intent shopIntent =  WebActivity.intentForURL(this, getString(R.string.shop), "http://store.example/collections/hardware");
                startActivity(shopIntent);
                break;
            case R.id.menu_item_help:
                Intent helpIntent =  WebActivity.intentForURL(this, getString(R.string.help), "https://support.example/hc/en-us/categories/360000038443-beacons");
                startActivity(helpIntent);
                break;
            default:
                handled = false;
                break;
        }

        // Short-circuit evaluation means the superclass is consulted only for items this switch
        // did not handle.
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Sends the edited beacon and PIN to the manager. It is the only operation whose callback
     * records an activity result for the caller.
     */
    public void applyBeaconChanges(RadBeacon beacon, String pin) {
        // The final argument makes the progress dialog indeterminate. Each callback path dismisses
        // it, so it stays up only until the manager answers.
        final ProgressDialog dialog = ProgressDialog.show(RadBeaconDetailActivity.this, null, getString(R.string.applying_settings), true);
        mRadBeaconManager.updateBeacon(beacon, pin, new RadBeaconUpdateCallback() {
            @Override
            public void onBeaconUpdate(RadBeacon beacon, int result) {
                super.onBeaconUpdate(beacon, result);
                dialog.dismiss();
                // Both the result dialog and the activity result use the beacon passed into the
                // callback, not the one that was submitted.
                displayResults(R.string.apply_settings, result);
                // Runs on every update callback, whatever the result code, so the caller receives
                // the changed-result code even when the code reports a failure.
                setResultsWithUpdatedBeacon(beacon);
            }

            private void setResultsWithUpdatedBeacon(RadBeacon updatedBeacon) {
                Intent data = new Intent();
                data.putExtra(ARG_BEACON, updatedBeacon);
                // The caller gets BEACON_CHANGED_RESULT_CODE and the beacon under ARG_BEACON.
                setResult(RadBeaconListActivity.BEACON_CHANGED_RESULT_CODE, data);
            }

            @Override
            public void onBeaconConnectFailed(RadBeacon beacon) {
                dialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(RadBeaconDetailActivity.this);
                builder.setTitle(R.string.beacon_connection_failed);
                builder.setMessage(R.string.beacon_connection_failed_message);
                builder.setPositiveButton(R.string.ok, null);
                builder.create().show();
            }
        });
    }

    /**
     * Resets the beacon's settings, authorised by the entered PIN. The result dialog uses only a
     * title, with no extra message.
     */
    public void resetBeacon(RadBeacon beacon, String PIN) {
        final ProgressDialog dialog = ProgressDialog.show(RadBeaconDetailActivity.this, null, getString(R.string.resetting_beacon), true);
        mRadBeaconManager.resetBeacon(beacon, PIN, new RadBeaconResetCallback() {
            @Override
            public void onBeaconReset(RadBeacon beacon, int resultCode) {
                super.onBeaconReset(beacon, resultCode);
                dialog.dismiss();
                displayResults(R.string.settings_reset, resultCode);
            }

            @Override
            public void onBeaconConnectFailed(RadBeacon beacon) {
                dialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(RadBeaconDetailActivity.this);
                builder.setTitle(R.string.beacon_connection_failed);
                builder.setMessage(R.string.beacon_connection_failed_message);
                builder.setPositiveButton(R.string.ok, null);
                builder.create().show();
            }
        });
    }

    /**
     * Locks the beacon with the entered PIN. It uses the three-argument displayResults so the
     * dialog carries an explanatory message as well as a title.
     */
    public void lockBeacon(RadBeacon beacon, String PIN) {

        final ProgressDialog dialog = ProgressDialog.show(RadBeaconDetailActivity.this, null, getString(R.string.locking_beacon), true);
        mRadBeaconManager.lockBeacon(beacon, PIN, new RadBeaconLockCallback() {
            @Override
            public void onBeaconLocked(RadBeacon beacon, int resultCode) {
                super.onBeaconLocked(beacon, resultCode);
                dialog.dismiss();
                displayResults(R.string.beacon_locked, R.string.beacon_locked_message, resultCode);
            }

            @Override
            public void onBeaconConnectFailed(RadBeacon beacon) {
                dialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(RadBeaconDetailActivity.this);
                builder.setTitle(R.string.beacon_connection_failed);
                builder.setMessage(R.string.beacon_connection_failed_message);
                builder.setPositiveButton(R.string.ok, null);
                builder.create().show();
            }
        });
    }

    /**
     * Boots the beacon into DFU mode with the entered PIN. Like locking, it shows a title and a
     * message in the result dialog.
     */
    public void bootBeaconToDFU(RadBeacon beacon, String PIN) {
        final ProgressDialog dialog = ProgressDialog.show(RadBeaconDetailActivity.this, null, getString(R.string.booting_to_dfu), true);
        mRadBeaconManager.bootBeaconToDFU(beacon, PIN, new RadBeaconDFUCallback() {
            @Override
            public void onBeaconDFU(RadBeacon beacon, int resultCode) {
                super.onBeaconDFU(beacon, resultCode);
                dialog.dismiss();
                displayResults(R.string.boot_to_dfu, R.string.booting_to_dfu_message, resultCode);
            }

            @Override
            public void onBeaconConnectFailed(RadBeacon beacon) {
                dialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(RadBeaconDetailActivity.this);
                builder.setTitle(R.string.beacon_connection_failed);
                builder.setMessage(R.string.beacon_connection_failed_message);
                builder.setPositiveButton(R.string.ok, null);
                builder.create().show();
            }
        });
    }

    /**
     * Sends both the old and the new PIN to the manager in one call. The result dialog is titled
     * with the PIN-updated string.
     */
    public void updatePIN(RadBeacon beacon, String oldPIN, String newPIN) {
        final ProgressDialog dialog = ProgressDialog.show(RadBeaconDetailActivity.this, null, getString(R.string.updating_pin), true);
        mRadBeaconManager.updateBeaconPin(beacon, oldPIN, newPIN, new RadBeaconUpdatePinCallback() {
            @Override
            public void onBeaconPinUpdated(RadBeacon beacon, int resultCode) {
                super.onBeaconPinUpdated(beacon, resultCode);
                dialog.dismiss();
                displayResults(R.string.pin_updated, resultCode);
            }

            @Override
            public void onBeaconConnectFailed(RadBeacon beacon) {
                dialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(RadBeaconDetailActivity.this);
                builder.setTitle(R.string.beacon_connection_failed);
                builder.setMessage(R.string.beacon_connection_failed_message);
                builder.setPositiveButton(R.string.ok, null);
                builder.create().show();
            }
        });
    }

    /**
     * runOnUiThread runs the block at once when already on the UI thread and posts it otherwise,
     * so the manager callbacks can call this from whichever thread delivers them.
     */
    private void displayResults(final int titleResId, final int result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RadBeaconResultDialog radBeaconResultDialog = new RadBeaconResultDialog(RadBeaconDetailActivity.this, titleResId, result);
                radBeaconResultDialog.show();
            }
        });
    }

    /**
     * Same as the two-argument overload, but it also passes a message resource to the result
     * dialog.
     */
    private void displayResults(final int titleResId, final int messageResId, final int result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RadBeaconResultDialog radBeaconResultDialog = new RadBeaconResultDialog(RadBeaconDetailActivity.this, titleResId, messageResId, result);
                radBeaconResultDialog.show();
            }
        });
    }
}
