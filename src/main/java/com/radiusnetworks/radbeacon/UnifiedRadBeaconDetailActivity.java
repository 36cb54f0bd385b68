/*
 * Shows one beacon, taken from the launching intent, in a detail fragment, and turns options-menu
 * choices into beacon operations run through a RadBeaconManager. The menu and every action read
 * the beacon through that fragment, so onCreate must attach it and give it the beacon before the
 * menu is built. Menu items are hidden by testing the beacon's supported-action bit mask against
 * the nested enum. PIN-protected actions first collect a PIN in a dialog. Each operation then
 * shows a progress dialog and starts an async manager call, and its callback dismisses the
 * progress and shows a result or connection-failure dialog.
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

/**
 * Detail screen for a single {@link RadBeacon}, with menu actions for applying settings,
 * changing the PIN, resetting, locking and booting to DFU.
 */
public class UnifiedRadBeaconDetailActivity extends Activity {

    /**
     * The intent extra key holding the {@link com.radiusnetworks.radbeaconkit.RadBeacon} to be
     * displayed by this activity.
     */
    public static final String ARG_BEACON = "beacon";

    /**
     * Source of the beacon for the menu and all actions; it must be non-null before
     * onCreateOptionsMenu runs, since adjustMenuForSupportedActions dereferences it.
     */
    private UnifiedRadBeaconDetailFragment detailFragment;
    /**
     * Shared by all five beacon operations below; built once per activity instance at the end of
     * onCreate.
     */
    private RadBeaconManager mRadBeaconManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unified_radbeacon_detail);

        // Show the Up button in the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // A null bundle means first creation, so the fragment is added here; after recreation the
        // framework restores the old fragment, and adding another would stack a second one in the
        // container.
        if (savedInstanceState == null) {
            detailFragment = new UnifiedRadBeaconDetailFragment();

            // retrieve beacon and pass it into the detail fragment for presentation
            final RadBeacon beacon = getIntent().getParcelableExtra(ARG_BEACON);
            detailFragment.setBeacon(beacon);

            getFragmentManager().beginTransaction()
                    .add(R.id.radbeacon_detail_container, detailFragment)
                    .commit();
        } else {
            // the fragment was restored by the framework; keep a reference to it
            detailFragment = (UnifiedRadBeaconDetailFragment) getFragmentManager()
                    .findFragmentById(R.id.radbeacon_detail_container);
            // its beacon went with the old instance: hand it over again
            detailFragment.setBeacon((RadBeacon) getIntent().getParcelableExtra(ARG_BEACON));
        }

        mRadBeaconManager = new RadBeaconManager(this);
    }

    @Override
    public boolean onCreateOptionsMenu (final Menu menu) {

        getMenuInflater().inflate(R.menu.detail_menu, menu);
        // Runs on every menu creation, so visibility always reflects the beacon currently held by
        // the fragment.
        adjustMenuForSupportedActions(menu);

        return true;
    }

    /**
     * Tests each enum bit against the beacon's mask and hides the matching item when the bit is
     * clear. For a mask of 0x0B, APPLY (0x01), UPDATE_PIN (0x02) and LOCK (0x08) stay visible,
     * while RESET (0x04) and DFU (0x10) are hidden. Items not listed in the enum, such as range,
     * calibrate, shop and help, are left as inflated.
     */
    private void adjustMenuForSupportedActions(final Menu menu) {

        // setup the supported actions for the beacon

        final byte supportedActions = detailFragment.getBeacon().getSupportedActions();

        // remove each overflow menu action that isn't supported by the beacon
        for (final SupportedActionMenuItem supportedActionMenuItem : SupportedActionMenuItem.values()) {
            final int menuItemId = supportedActionMenuItem.getMenuItemId();
            final byte bitwiseAction = supportedActionMenuItem.getSupportedAction();

            // menu item and action are mapped; if the bitwise check is cleared for the setting, the action isn't supported by the beacon
            if ((supportedActions & bitwiseAction) == 0) {
                // Every enum menu id must exist in detail_menu, because Menu.findItem returns null
                // for an id it does not contain.
                menu.findItem(menuItemId).setVisible(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Set to false only by the default branch, so every listed item counts as handled here.
        boolean handled = true;

        switch (id) {
            case R.id.menu_item_apply:
                detailFragment.applyChanges();
                break;
            case R.id.menu_item_update_pin:
                // The dialog is sized to the beacon's PIN length, and its listener passes both the
                // current and the new PIN to updatePIN.
                new ChangePINDialog(this, detailFragment.getBeacon().pinLength(), new ChangePINDialog.OnClickListener() {
                    @Override
                    public void onClick(ChangePINDialog pinDialog, int which) {
                        // The beacon is read from the fragment again at click time rather than
                        // captured when the dialog opened.
                        updatePIN(detailFragment.getBeacon(), pinDialog.getCurrentPIN(), pinDialog.getNewPIN());
                    }
                }).show();
                break;
            case R.id.menu_item_range:
                startActivity(DistanceActivity.intentForBeacon(this, detailFragment.getBeacon()));
                break;
            case R.id.menu_item_reset:
                // Reset, lock and DFU share PINDialog and differ only in title, button text and
                // the method the entered PIN is passed to.
                new PINDialog(this, R.string.reset_settings, R.string.reset, detailFragment.getBeacon().pinLength(), new PINDialog.OnClickListener() {
                    @Override
                    public void onClick(PINDialog pinDialog, int which) {
                        resetBeacon(detailFragment.getBeacon(), pinDialog.getPIN());
                    }
                }).show();
                break;
            case R.id.menu_item_lock:
                new PINDialog(this, R.string.lock_settings, R.string.lock, detailFragment.getBeacon().pinLength(), new PINDialog.OnClickListener() {
                    @Override
                    public void onClick(PINDialog pinDialog, int which) {
                        lockBeacon(detailFragment.getBeacon(), pinDialog.getPIN());
                    }
                }).show();
                break;
            case R.id.menu_item_dfu:
                new PINDialog(this, R.string.boot_to_dfu, R.string.dfu, detailFragment.getBeacon().pinLength(), new PINDialog.OnClickListener() {
                    @Override
                    public void onClick(PINDialog pinDialog, int which) {
                        bootBeaconToDFU(detailFragment.getBeacon(), pinDialog.getPIN());
                    }
                }).show();
                break;
            case R.id.menu_item_calibrate:
                startActivity(CalibrationActivity.intentForBeacon(this, detailFragment.getBeacon()));
                break;
            case R.id.menu_item_shop:
                startActivity(WebActivity.intentForURL(this, getString(R.string.shop), WebActivity.SHOP_URL));
                break;
            case R.id.menu_item_help:
                startActivity(WebActivity.intentForURL(this, getString(R.string.help), WebActivity.HELP_URL));
                break;
            case android.R.id.home:
                // An explicit intent for the list screen is passed to navigateUpTo, so Up always
                // targets RadBeaconListActivity.
                Intent upIntent = new Intent(this, RadBeaconListActivity.class);
                navigateUpTo(upIntent);
                break;
            default:
                handled = false;
                break;

        }

        // Evaluates to true when handled, and otherwise returns super's result. Short-circuiting
        // means super is consulted only for unhandled items. For example, handled=false with super
        // returning false gives true && true, so the method returns false.
        return !handled && !super.onOptionsItemSelected(item) ? false : true;
    }

    /**
     * The four-argument ProgressDialog.show creates an indeterminate dialog that the user cannot
     * cancel, so it stays up until one of the two callbacks dismisses it.
     */
    public void applyBeaconChanges (final RadBeacon beacon, final String pin) {

        // Since applying changes to a beacon is an async function with a callback, add a
        // Dialog to the UI to provide a wait screen for the user getting feedback on the
        // settings changes.

        final ProgressDialog dialog = ProgressDialog.show(UnifiedRadBeaconDetailActivity.this,
                null, getString(R.string.applying_settings), true);

        mRadBeaconManager.updateBeacon(beacon, pin, new RadBeaconUpdateCallback() {
            @Override
            public void onBeaconUpdate(RadBeacon beacon, int result) {
                super.onBeaconUpdate(beacon, result);

                dialog.dismiss();
                // The result dialog is shown whatever the result code is, and the activity result
                // is set afterwards.
                displayResults(R.string.apply_settings, result);
                // The activity result is set on every completed update, success or not, using the
                // beacon instance the callback delivers.
                setResultsWithUpdatedBeacon(beacon);
            }

            // Builds the result intent with the updated beacon under ARG_BEACON. It only records
            // the result; the caller receives it once this activity finishes.
            private void setResultsWithUpdatedBeacon(RadBeacon beacon) {
                final Intent results = new Intent();
                results.putExtra(UnifiedRadBeaconDetailActivity.ARG_BEACON, beacon);
                // The caller recognises an updated beacon by BEACON_CHANGED_RESULT_CODE together with the
                // ARG_BEACON extra.
                setResult(RadBeaconListActivity.BEACON_CHANGED_RESULT_CODE, results);
            }

            @Override
            public void onBeaconConnectFailed(RadBeacon beacon) {
                dialog.dismiss();
                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(UnifiedRadBeaconDetailActivity.this);
                dialogBuilder.setTitle(R.string.beacon_connection_failed);
                dialogBuilder.setMessage(R.string.beacon_connection_failed_message);
                dialogBuilder.setPositiveButton(R.string.ok, null);
                final AlertDialog alert = dialogBuilder.create();
                alert.show();
            }
        });
    }

    /**
     * Like applyBeaconChanges but sets no activity result, so the caller is not handed a changed
     * beacon after a reset.
     */
    public void resetBeacon (final RadBeacon beacon, final String pin) {

        final ProgressDialog dialog = ProgressDialog.show(UnifiedRadBeaconDetailActivity.this,
                null, getString(R.string.resetting_beacon), true);

        mRadBeaconManager.resetBeacon(beacon, pin, new RadBeaconResetCallback() {

            @Override
            public void onBeaconReset(RadBeacon radBeacon, int result) {
                super.onBeaconReset(radBeacon, result);

                dialog.dismiss();
                displayResults(R.string.settings_reset, result);
            }

            @Override
            public void onBeaconConnectFailed(RadBeacon beacon) {
                dialog.dismiss();
                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(UnifiedRadBeaconDetailActivity.this);
                dialogBuilder.setTitle(R.string.beacon_connection_failed);
                dialogBuilder.setMessage(R.string.beacon_connection_failed_message);
                dialogBuilder.setPositiveButton(R.string.ok, null);
                final AlertDialog alert = dialogBuilder.create();
                alert.show();
            }
        });
    }

    public void lockBeacon (final RadBeacon beacon, final String pin) {

        final ProgressDialog dialog = ProgressDialog.show(UnifiedRadBeaconDetailActivity.this,
                null, getString(R.string.locking_beacon), true);
        mRadBeaconManager.lockBeacon(beacon, pin, new RadBeaconLockCallback() {
            @Override
            public void onBeaconLocked(RadBeacon beacon, int result) {
                super.onBeaconLocked(beacon, result);

                dialog.dismiss();

                // The X4S beacon type gets its own locked message; every other type shares the
                // generic one.
                final int messageRes = beacon.getRadBeaconType() == RadBeacon.RadBeaconType.RADBEACON_X4S
                        ? R.string.x4s_beacon_locked_message
                        : R.string.beacon_locked_message;
                displayResults(R.string.beacon_locked, messageRes, result);
            }

            @Override
            public void onBeaconConnectFailed(RadBeacon beacon) {
                dialog.dismiss();
                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(UnifiedRadBeaconDetailActivity.this);
                dialogBuilder.setTitle(R.string.beacon_connection_failed);
                dialogBuilder.setMessage(R.string.beacon_connection_failed_message);
                dialogBuilder.setPositiveButton(R.string.ok, null);
                final AlertDialog alert = dialogBuilder.create();
                alert.show();
            }
        });
    }

    /**
     * Uses the three-argument displayResults overload, so the result dialog carries an explanatory
     * message alongside the title.
     */
    public void bootBeaconToDFU (final RadBeacon beacon, final String pin) {

        final ProgressDialog dialog = ProgressDialog.show(UnifiedRadBeaconDetailActivity.this,
                null, getString(R.string.booting_to_dfu), true);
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
                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(UnifiedRadBeaconDetailActivity.this);
                dialogBuilder.setTitle(R.string.beacon_connection_failed);
                dialogBuilder.setMessage(R.string.beacon_connection_failed_message);
                dialogBuilder.setPositiveButton(R.string.ok, null);
                final AlertDialog alert = dialogBuilder.create();
                alert.show();
            }
        });
    }

    /**
     * Needs both PINs; the current one authorizes the change on the beacon.
     */
    public void updatePIN (final RadBeacon beacon, final String currentPIN, final String newPIN) {

        final ProgressDialog dialog = ProgressDialog.show(UnifiedRadBeaconDetailActivity.this,
                null, getString(R.string.updating_pin), true);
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
                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(UnifiedRadBeaconDetailActivity.this);
                dialogBuilder.setTitle(R.string.beacon_connection_failed);
                dialogBuilder.setMessage(R.string.beacon_connection_failed_message);
                dialogBuilder.setPositiveButton(R.string.ok, null);
                final AlertDialog alert = dialogBuilder.create();
                alert.show();
            }
        });
    }

    /**
     * Posts dialog creation through runOnUiThread, so the dialog is built on the UI thread
     * whichever thread delivers the manager callback.
     */
    private void displayResults(final int titleResId, final int radBeaconResult) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final RadBeaconResultDialog radBeaconResultDialog = new RadBeaconResultDialog(
                        UnifiedRadBeaconDetailActivity.this,
                        titleResId,
                        radBeaconResult
                );
                radBeaconResultDialog.show();
            }
        });
    }

    /**
     * Same as the overload above, with an explicit message resource passed to
     * RadBeaconResultDialog.
     */
    private void displayResults(final int titleResId, final int messageResId,
                                final int radBeaconResult) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final RadBeaconResultDialog radBeaconResultDialog = new RadBeaconResultDialog(
                        UnifiedRadBeaconDetailActivity.this,
                        titleResId,
                        messageResId,
                        radBeaconResult
                );
                radBeaconResultDialog.show();
            }
        });
    }

    /**
     * Pairs each single-bit flag of the beacon's supported-action byte with the menu item it
     * controls. The five values use distinct bits, 0x01 through 0x10, so any combination can be
     * tested with one AND.
     */
    enum SupportedActionMenuItem {
        APPLY((byte) 0x01, R.id.menu_item_apply),
        UPDATE_PIN((byte) 0x02, R.id.menu_item_update_pin),
        RESET((byte) 0x04, R.id.menu_item_reset),
        LOCK((byte) 0x08, R.id.menu_item_lock),
        DFU((byte) 0x10, R.id.menu_item_dfu);

        /**
         * The bit tested against RadBeacon.getSupportedActions().
         */
        private byte supportedAction;
        /**
         * The menu item hidden when the bit is clear.
         */
        private int menuItemId;

        private SupportedActionMenuItem(final byte supportedAction, final int menuItemId) {
            this.supportedAction = supportedAction;
            this.menuItemId = menuItemId;
        }

        public byte getSupportedAction() {
            return supportedAction;
        }

        public int getMenuItemId() {
            return menuItemId;
        }
    }
}
