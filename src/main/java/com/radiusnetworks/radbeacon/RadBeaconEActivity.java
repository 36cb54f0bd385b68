/*
 * Shows and edits one beacon with advertising slots, then writes the edits back to the device.
 * onCreate takes the beacon and its slot list from the intent or from saved state and starts
 * loading keys into a shared KeyStoreManager. It then fills a RecyclerView with a header row and
 * one row per slot, all backed by data-bound view models. Apply checks every slot with a fresh
 * RadBeaconEValidator. Only when every check passes does RadBeaconManager send the beacon; the
 * result dialog follows and the updated beacon is handed back as the activity result. The
 * key-update menu picks a key alias, reloads keys, and asks for confirmation before writing the
 * new key.
 */
package com.radiusnetworks.radbeacon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.radiusnetworks.radbeacon.databinding.ActivityRadbeaconEDetailBinding;
import com.radiusnetworks.radbeaconkit.KeyLoaderTask;
import com.radiusnetworks.radbeaconkit.KeyStoreManager;
import com.radiusnetworks.radbeaconkit.RadBeacon;
import com.radiusnetworks.radbeaconkit.RadBeaconEAdvSlot;
import com.radiusnetworks.radbeaconkit.RadBeaconEInterface;
import com.radiusnetworks.radbeaconkit.RadBeaconManager;
import com.radiusnetworks.radbeaconkit.callback.RadBeaconEUpdateCallback;

import java.util.ArrayList;

public class RadBeaconEActivity extends Activity {

    /**
     * Extra key for the beacon, used in both the launching intent and the saved-state bundle; the
     * slot list travels beside it under "SLOT_CONTAINER".
     */
    public static final String ARG_BEACON = "beacon";
    RadBeacon mBeacon;
    /**
     * Read by beaconChangesAreValid by index from 0 to MAX_SLOT_NUMBER - 1 with no size check, so
     * it must hold at least MAX_SLOT_NUMBER slots.
     */
    ArrayList<RadBeaconEAdvSlot> mBeaconSlotContainer;

    private ActivityRadbeaconEDetailBinding binding;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RadBeaconEActivityAdapter mAdapter;
    private RadBeaconEViewModel mViewModel;

    RadBeaconEViewModel viewModel;
    /**
     * One instance is shared by the manager, the adapter, both view models and the key dialogs;
     * KeyLoaderTask runs over it at start and again after each key choice.
     */
    private KeyStoreManager keyStoreManager;

    /**
     * Performs the connect-and-write calls; results come back through RadBeaconEUpdateCallback.
     */
    private RadBeaconManager mRadBeaconManager;

    /**
     * Beacon and slots come from the launching intent, or on a recreation from the saved state
     * with the edits made so far. The slot list is also attached to the beacon, because the
     * adapter reads it back from there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without saved state the extras come from the intent; after recreation the bundle written
        // by onSaveInstanceState is used, so edits not yet applied carry over.
        Bundle extras = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        mBeacon = extras.getParcelable(ARG_BEACON);
        mBeaconSlotContainer = extras.getParcelableArrayList("SLOT_CONTAINER");
        mBeacon.setSlotContainer(mBeaconSlotContainer);

        keyStoreManager = new KeyStoreManager(this);
        // Key loading runs as a task, so the key store may still be filling while the views below
        // are built.
        new KeyLoaderTask(this).execute(keyStoreManager);

        mRadBeaconManager = new RadBeaconManager(this, keyStoreManager);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_radbeacon_e_detail);

        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        // Rows are not fixed size, so the list can re-measure as slot views change.
        mRecyclerView.setHasFixedSize(false);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(),
                ((LinearLayoutManager) mLayoutManager).getOrientation());
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // specify an adapter
        mAdapter = new RadBeaconEActivityAdapter(this,mBeacon, keyStoreManager, uiCallback);
        // The adapter builds its own header and slot view models from mBeacon and its attached
        // slot list.
        mRecyclerView.setAdapter(mAdapter);

        // A separate header view model for the layout root, sharing the same beacon, key store and
        // callback as the adapter's header.
        viewModel = new RadBeaconEViewModel(mBeacon, keyStoreManager, uiCallback);
        binding.setData(viewModel);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same keys onCreate reads, so a recreated activity resumes with the same
        // beacon and slot objects' state.
        outState.putParcelable(ARG_BEACON, mBeacon);
        outState.putParcelableArrayList("SLOT_CONTAINER", mBeaconSlotContainer);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail_menu, menu);
        // Menu items are hidden or retitled before the menu is first shown.
        adjustMenuForSupportedActions(menu);
        return true;
    }

    /**
     * Hides each menu item whose bit is missing from the beacon's supported-action byte. Example:
     * supportedActions 5 (1 | 4) keeps APPLY and RESET, and hides UPDATE_PIN (2), LOCK (8) and DFU
     * (16).
     */
    private void adjustMenuForSupportedActions(Menu menu) {
        byte supportedActions = mBeacon.getSupportedActions();
        for (SupportedActionMenuItem menuItem: SupportedActionMenuItem.values()) {
            MenuItem item = menu.findItem(menuItem.getMenuItemId());
            // A zero AND means the action's single bit is not set in the beacon's mask.
            if ((menuItem.getSupportedAction() & supportedActions) == 0) {
                item.setVisible(false);
            }
            // The key-update item is retitled whether or not it stayed visible.
            if (menuItem.equals(SupportedActionMenuItem.UPDATE_PIN)) {
                item.setTitle(R.string.update_key);
            }
        }
        // Calibrate and range are always hidden
        MenuItem calItem = menu.findItem(R.id.menu_item_calibrate);
        MenuItem rangeItem = menu.findItem(R.id.menu_item_range);
        calItem.setVisible(false);
        rangeItem.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled = true;
        switch (id) {
            case R.id.menu_item_apply:
                // mBeacon's action is set to APPLY after applyChanges returns, whether validation
                // passed or not.
                applyChanges();
                mBeacon.SetAction(RadBeaconEInterface.BEACON_ACTION_APPLY);
                break;
            case R.id.menu_item_update_pin:
                // Two dialogs in a row: the first lists the key aliases, and picking one (by index
                // into getKeyAliases) opens a confirmation dialog for that key.
                new ChangeKeyDialog(this,keyStoreManager.getKeyAliases(),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String keyName = keyStoreManager.getKeyAliases().get(which);
                        // The chosen alias becomes the new key name and the keys are reloaded
                        // before the confirmation dialog appears.
                        keyStoreManager.setNewKeyName(keyName);
                        new KeyLoaderTask(RadBeaconEActivity.this).execute(keyStoreManager);
                        new ChangeKeyDialog(RadBeaconEActivity.this, keyName, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Only confirming the second dialog writes the new key to the
                                // beacon.
                                updateBeaconKey(mBeacon);
                            }
                        }).build().show();
                    }
                }).build().show();
                break;
            case R.id.menu_item_shop:
                startActivity(WebActivity.intentForURL(this, getString(R.string.shop),
                        "http://store.vendor.example/collections/hardware"));
                break;
            case R.id.menu_item_help:
                startActivity(WebActivity.intentForURL(this, getString(R.string.help),
                        "https://support.vendor.example/hc/en-us/categories/beacons"));
                break;
            case android.R.id.home:
                // Up navigation returns to the beacon list.
                navigateUpTo(new Intent(this,RadBeaconListActivity.class));
                break;
            default:
                handled = false;
                break;
        }
        // Returns true when this switch handled the item or the superclass did; false only when
        // neither did.
        if (!handled && !super.onOptionsItemSelected(item)) {
            return false;
        }
        return true;
    }

    /**
     * Ties each supported-action bit to its menu item; each value is a single distinct bit so they
     * can be tested against the beacon's mask independently.
     */
    enum SupportedActionMenuItem {
        APPLY((byte) 1, R.id.menu_item_apply),
        UPDATE_PIN((byte) 2, R.id.menu_item_update_pin),
        RESET((byte) 4, R.id.menu_item_reset),
        LOCK((byte) 8, R.id.menu_item_lock),
        DFU((byte) 16, R.id.menu_item_dfu);

        private byte supportedAction;
        private int menuItemId;
        SupportedActionMenuItem(byte supportedAction, int menuItemId) {
            this.supportedAction = supportedAction;
            this.menuItemId = menuItemId;
        }

        public byte getSupportedAction() { return supportedAction; }
        public int getMenuItemId() { return menuItemId; }
    }

    /**
     * A new validator is made on each call, so flags from an earlier failed attempt never carry
     * over. Invalid input shows the errors and sends nothing.
     */
    public void applyChanges() {

        // Validate before applying changes
        RadBeaconEValidator validator = new RadBeaconEValidator();
        if (beaconChangesAreValid(validator)) {
            applyBeaconChanges(mBeacon);
        }
        else {
            displayValidationErrors(validator);
        }
    }

    /**
     * Shows an indeterminate progress dialog, then asks the manager to write the beacon. Either
     * callback dismisses it: success shows the result code, and a failed connection shows an
     * alert.
     */
    public void applyBeaconChanges(RadBeacon radBeacon) {
        final ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.applying_settings), true);
        mRadBeaconManager.updateRadBeaconE(radBeacon, new RadBeaconEUpdateCallback() {
            @Override
            public void onBeaconEUpdated(RadBeacon beacon, int result) {
                dialog.dismiss();
                // The int result is narrowed to a byte for the result dialog.
                displayResults(R.string.apply_settings,(byte)result);
                // Sets the activity result so the list screen receives the updated beacon.
                setResultsWithUpdatedBeacon(beacon);
            }

            // The caller gets the updated beacon under extra "beacon" and has to check for result
            // code BEACON_CHANGED_RESULT_CODE.
            private void setResultsWithUpdatedBeacon(RadBeacon beacon) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("beacon", beacon);
                setResult(RadBeaconListActivity.BEACON_CHANGED_RESULT_CODE, resultIntent);
            }

            @Override
            public void onBeaconConnectFailed(RadBeacon beacon) {
                dialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(RadBeaconEActivity.this);
                builder.setTitle(R.string.beacon_connection_failed);
                builder.setMessage(R.string.beacon_connection_failed_message);
                builder.setPositiveButton(R.string.ok, null);
                builder.create().show();
            }
        });
    }

    /**
     * Same pattern as applyBeaconChanges, but for the key write. No activity result is set here,
     * so the list screen is not told of a key change.
     */
    public void updateBeaconKey(RadBeacon radBeacon) {
        final ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.update_key), true);
        mRadBeaconManager.updateBeaconKey(radBeacon, new RadBeaconEUpdateCallback() {
            @Override
            public void onBeaconEUpdated(RadBeacon beacon, int result) {
                dialog.dismiss();
                displayResults(R.string.key_update,(byte)result);
            }

            @Override
            public void onBeaconConnectFailed(RadBeacon beacon) {
                dialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(RadBeaconEActivity.this);
                builder.setTitle(R.string.beacon_connection_failed);
                builder.setMessage(R.string.beacon_connection_failed_message);
                builder.setPositiveButton(R.string.ok, null);
                builder.create().show();
            }
        });
    }

    private void displayValidationErrors(RadBeaconEValidator validator) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.beacon_validation_failed);
        builder.setMessage(getValidationErrors(validator));
        builder.setPositiveButton(R.string.ok, null);
        builder.create().show();
    }

    /**
     * Checks each slot by its beacon type. Every check passes 0 to setValidationFlags when it
     * holds and its own mask when it fails, and the result is valid only if getValidationFlags is
     * 0 after all slots.
     */
    private boolean beaconChangesAreValid(RadBeaconEValidator validator) {
        boolean valid;
        for (int slotNumber = 0; slotNumber < RadBeaconEInterface.MAX_SLOT_NUMBER; slotNumber++) {

            // A slot whose type matches none of the branches below gets no checks.
            RadBeaconEAdvSlot slot = mBeaconSlotContainer.get(slotNumber);
            byte slotBeaconType = slot.getSlotBeaconType();

            // Validate EddyStone URL
            if (slotBeaconType == RadBeaconEInterface.BEACON_TYPE_IDX_EDDYSTONE_URL) {
                validator.setValidationFlags(validator.validMeasuredPower(slot.getMeasuredPower()) ? (byte) 0 : RadBeaconEValidator.MEASURED_POWER_INVALID_MASK);
                validator.setValidationFlags(validator.validURL(slot.getUrl()) ? (byte) 0 : RadBeaconEValidator.URL_INVALID_MASK);
                validator.setValidationFlags(validator.validURLLength(slot.getUrl()) ? (byte) 0 : RadBeaconEValidator.URL_LENGTH_INVALID_MASK);
            }

            // Validate EddyStone UUID
            if (slotBeaconType == RadBeaconEInterface.BEACON_TYPE_IDX_EDDYSTONE_UUID) {
                validator.setValidationFlags(validator.validMeasuredPower(slot.getMeasuredPower()) ? (byte) 0 : RadBeaconEValidator.MEASURED_POWER_INVALID_MASK);
                validator.setValidationFlags(validator.validNamespaceID(slot.getNamespaceIDString()) ? (byte) 0 : RadBeaconEValidator.NAMESPACEID_INVALID_MASK);
                validator.setValidationFlags(validator.validInstanceID(slot.getInstanceIDString()) ? (byte) 0 : RadBeaconEValidator.INSTANCEID_INVALID_MASK);
            }

            // Validate AltBeacon or iBeacon
            if (slotBeaconType == RadBeaconEInterface.BEACON_TYPE_IDX_IBEACON || slotBeaconType == RadBeaconEInterface.BEACON_TYPE_IDX_ALTBEACON) {
                validator.setValidationFlags(validator.validMajor(slot.getMajor()) ? (byte) 0 : RadBeaconEValidator.MAJOR_INVALID_MASK);
                validator.setValidationFlags(validator.validMinor(slot.getMinor()) ? (byte) 0 : RadBeaconEValidator.MINOR_INVALID_MASK);
                validator.setValidationFlags(validator.validUUID(slot.getUUIDString()) ? (byte) 0 : RadBeaconEValidator.UUID_INVALID_MASK);
                validator.setValidationFlags(validator.validMeasuredPower(slot.getMeasuredPower()) ? (byte) 0 : RadBeaconEValidator.MEASURED_POWER_INVALID_MASK);
            }

        }
        valid = (validator.getValidationFlags() == 0);
        return valid;
    }

    /**
     * Builds one message line per failed-check bit, always in this fixed order. Example: with the
     * major and URL-length bits set, the text is the major-range message, then the URL-length
     * message, each ending in a newline.
     */
    private String getValidationErrors (RadBeaconEValidator validator) {
        StringBuilder validationMessageBuilder = new StringBuilder();
        byte validationFlags = validator.getValidationFlags();
        if ((validationFlags & RadBeaconEValidator.UUID_INVALID_MASK) != 0) {
            validationMessageBuilder.append(getString(R.string.invalid_uuid_format) + "\n");
        }
        if ((validationFlags & RadBeaconEValidator.MAJOR_INVALID_MASK) != 0) {
            validationMessageBuilder.append(getString(R.string.major_value_out_of_range) + "\n");
        }
        if ((validationFlags & RadBeaconEValidator.MINOR_INVALID_MASK) != 0) {
            validationMessageBuilder.append(getString(R.string.minor_value_out_of_range) + "\n");
        }
        if ((validationFlags & RadBeaconEValidator.MEASURED_POWER_INVALID_MASK) != 0) {
            validationMessageBuilder.append(getString(R.string.calibrated_power_out_of_range) + "\n");
        }
        if ((validationFlags & RadBeaconEValidator.INSTANCEID_INVALID_MASK) != 0) {
            validationMessageBuilder.append(getString(R.string.instance_id_value_out_of_range) + "\n");
        }
        if ((validationFlags & RadBeaconEValidator.NAMESPACEID_INVALID_MASK) != 0) {
            validationMessageBuilder.append(getString(R.string.namespace_id_value_out_of_range) + "\n");
        }
        if ((validationFlags & RadBeaconEValidator.URL_INVALID_MASK) != 0) {
                validationMessageBuilder.append(getString(R.string.url_regex_matching_error) + "\n");
        }
        if ((validationFlags & RadBeaconEValidator.URL_LENGTH_INVALID_MASK) != 0) {
                validationMessageBuilder.append(getString(R.string.url_invalid_length_error) + "\n");
        }
        return validationMessageBuilder.toString();
    }

    /**
     * Runs the result dialog on the UI thread, whichever thread the update callback arrives on.
     */
    private void displayResults(final int titleResId , final byte radBeaconResult) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RadBeaconEResultDialog dialog = new RadBeaconEResultDialog(RadBeaconEActivity.this, titleResId, radBeaconResult);
                dialog.show();
            }
        });
    }

    /**
     * Set at field initialisation, so it already exists when onCreate passes it to the adapter and
     * view model.
     */
    private UiCallback uiCallback = new UiCallback() {
        @Override
        public void onSetSlotDataClicked(RadBeaconESlotViewModel slotViewModel) {
            Toast.makeText(com.radiusnetworks.radbeacon.RadBeaconEActivity.this,"Configure Data Clicked", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onKeyChanged(KeyStoreManager keyStoreManager, String keyName) {
            // Sets the key used for applying changes and reloads the key store with it.
            keyStoreManager.setApplyChangesKeyName(keyName);
            new KeyLoaderTask(RadBeaconEActivity.this).execute(keyStoreManager);
        }
    };

    /**
     * Lets the view models report slot clicks and key choices back to this activity.
     */
    public interface UiCallback {
        public void onSetSlotDataClicked(RadBeaconESlotViewModel slotViewModel);
        public void onKeyChanged(KeyStoreManager keyStoreManager, String keyId);
    }
}
