/*
 * Tests the RadBeacon E screen against a simulated E beacon that holds one public key. Before each
 * test a KeyStoreManager on the application makes two key pairs, first and second, and the
 * simulator takes first's public key. openBeacon lists, scans and opens the beacon, then waits for
 * the latest dialog to close. row lays the RecyclerView out so a position is bound; row 0 is the
 * header with the signing-key spinner and rows 1 to 5 are the slots. signWith picks a key and
 * waits again, and apply clicks apply and idles two steps.
 */
package com.radiusnetworks.radbeacon;

import static com.radiusnetworks.radbeacon.Screens.idle;
import static com.radiusnetworks.radbeacon.Screens.latestDialog;
import static com.radiusnetworks.radbeacon.Screens.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.radiusnetworks.radbeaconkit.KeyStoreManager;
import com.radiusnetworks.radbeaconkit.RadBeacon;
import com.radiusnetworks.radbeaconkit.RadBeaconEKeys;

import org.altbeacon.beacon.utils.UrlBeaconUrlCompressor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import simulated.SimulatedRadBeaconE;

@RunWith(RobolectricTestRunner.class)
public class RadBeaconETest {
    private static final String ADDRESS = "C0:FF:EE:00:00:09";
    private KeyStoreManager keys;
    private SimulatedRadBeaconE beacon;
    private RadBeaconListActivity list;

    @Before
    public void keysAndBeacon() throws Exception {
        keys = new KeyStoreManager(RuntimeEnvironment.getApplication());
        keys.loadKeys();
        keys.generateNewECKeyPair("first");
        keys.generateNewECKeyPair("second");
        // Only first's public key is in the simulator, so applying with second must fail until the
        // beacon's key is replaced.
        beacon = new SimulatedRadBeaconE(ADDRESS, keys.getPublicKeyFromStore("first"));
    }

    private RadBeaconEActivity openBeacon() {
        list = Screens.list(beacon);
        Screens.scan(list);
        RadBeaconEActivity screen = (RadBeaconEActivity) Screens.open(list, ADDRESS);
        // The screen is only used once the latest dialog no longer shows.
        Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    private static View row(RadBeaconEActivity screen, int position) {
        RecyclerView recycler = screen.findViewById(R.id.my_recycler_view);
        // A height of 20000 px lets all six rows be laid out and bound, and idle(0) runs pending
        // work before the holder is looked up.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 20000);
        idle(0);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The header's signing-key spinner. */
    private static Spinner keySpinner(RadBeaconEActivity screen) {
        // The spinner is the header row's ninth child.
        return (Spinner) ((android.view.ViewGroup) row(screen, 0)).getChildAt(8);
    }

    /** Picks the signing key in the header's spinner, and waits until it is loaded. */
    private void signWith(RadBeaconEActivity screen, String alias) {
        Spinner spinner = keySpinner(screen);
        // Spinner positions follow getKeyAliases order: first is 0 and second is 1.
        int position = keys.getKeyAliases().indexOf(alias);
        spinner.setSelection(position);
        // The listener is called directly with the same position, and the wait below lasts until
        // the latest dialog closes.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
        Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private void apply(RadBeaconEActivity screen) {
        shadowOf(screen).clickMenuItem(R.id.menu_item_apply);
        idle(2);
    }

    @After
    public void closeTheScreen() {
        Screens.close();
    }

    @Test
    public void theScreenShowsTheHeaderAndOneRowPerSlot() {
        RadBeaconEActivity screen = openBeacon();
        String header = simulated.Start.texts(row(screen, 0));
        // first is the signing key shown when the screen opens.
        assertTrue(header, header.startsWith("RadBeacon E 1.2 00000000000E 87 RBE Signing key first"));
        // The adapter holds one header and five slots.
        assertEquals(6, ((RecyclerView) screen.findViewById(R.id.my_recycler_view)).getAdapter().getItemCount());
        String slot1 = simulated.Start.texts(row(screen, 1));
        assertTrue(slot1, slot1.startsWith("Slot 1 Enabled Channels 37 38 39 Interval 500  ms Tx power -4 dBm Type iBeacon UUID "
                + "2F234454-CF6D-4A0F-ADF2-F4911BA9FFA6 Major 50 Minor 60 Measured power -59"));
        // Child 4 of a slot row is its enabled switch: slot 1 is on and slot 3 is off.
        assertTrue(((Switch) ((android.view.ViewGroup) row(screen, 1)).getChildAt(4)).isChecked());
        assertFalse(((Switch) ((android.view.ViewGroup) row(screen, 3)).getChildAt(4)).isChecked());
    }

    @Test
    public void slotEditsApplyWithTheKeyTheBeaconHoldsOnly() throws Exception {
        RadBeaconEActivity screen = openBeacon();
        View slot = row(screen, 1);
        Spinner type = slot.findViewById(R.id.type);
        // Position 3 of the type spinner is Eddystone URL, whose part 3 holds the URL field.
        type.setSelection(3);
        type.getOnItemSelectedListener().onItemSelected(type, null, 3, 3);
        idle(0);
        EditText url = field(row(screen, 1), 3, 0);
        url.setText("bad url");
        apply(screen);
        // The URL error is the first line of the message.
        assertTrue(message(latestDialog()).startsWith(screen.getString(R.string.url_regex_matching_error) + "\n"));

        url.setText("https://radius.example");
        signWith(screen, "second");
        // The header binds again when it comes back into view; the key picked stays picked.
        RecyclerView recycler = screen.findViewById(R.id.my_recycler_view);
        // Rebinding the header must not reset the spinner: position 1, second, is still picked.
        recycler.getAdapter().notifyItemChanged(0);
        assertEquals(1, keySpinner(screen).getSelectedItemPosition());
        apply(screen);
        assertEquals(screen.getString(R.string.error_invalid_key), message(latestDialog()));
        // Row 1 is the simulator's advData(0); with the wrong key, its tail is not the compressed
        // URL.
        assertFalse(Arrays.equals(UrlBeaconUrlCompressor.compress("https://radius.example"), tail(beacon.advData(0))));

        signWith(screen, "first");
        apply(screen);
        assertEquals(screen.getString(R.string.result_success), message(latestDialog()));
        // Signed with first, the apply succeeds and the tail now equals the compressed URL.
        assertTrue(Arrays.equals(UrlBeaconUrlCompressor.compress("https://radius.example"), tail(beacon.advData(0))));

        // After the list gets the screen's result under request code 2, reopening shows the URL
        // read back from the simulator.
        list.onActivityResult(2, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle(1);
        RadBeaconEActivity reopened = (RadBeaconEActivity) Screens.open(list, ADDRESS);
        assertTrue(simulated.Start.texts(row(reopened, 1)).contains("https://radius.example"));
    }

    /**
     * A field of one of the slot's parts after its type: part 0 is iBeacon, whose child 1 is the
     * UUID, and part 3 Eddystone URL, whose child 0 is the URL.
     */
    private static EditText field(View slot, int part, int child) {
        // The view right after the type spinner in its row holds one part per type, so part and
        // then child pick the field.
        View type = slot.findViewById(R.id.type);
        android.view.ViewGroup row = (android.view.ViewGroup) type.getParent();
        android.view.ViewGroup parts = (android.view.ViewGroup) row.getChildAt(row.indexOfChild(type) + 1);
        return (EditText) ((android.view.ViewGroup) parts.getChildAt(part)).getChildAt(child);
    }

    private static byte[] tail(byte[] advData) {
        // Drops the first 13 bytes before comparing.
        return Arrays.copyOfRange(advData, 13, advData.length);
    }

    @Test
    public void theReadSettingsAndTheEditsSurviveTheScreenBeingBroughtBack() {
        RadBeaconEActivity screen = openBeacon();
        // Slots 0 and 1 advertise, as iBeacon and AltBeacon, at -4 dBm every 500 ms.
        RadBeacon read = screen.getIntent().getParcelableExtra(RadBeaconEActivity.ARG_BEACON);
        // The value is 1 | 2, that is 3, for the two slots that advertise.
        assertEquals(1 | 2, read.getBeaconTypes());
        assertEquals(-4, read.getTransmitPowerIndex());
        assertEquals(500, read.getAdvertisingInterval());

        // Puts "1234" in slot 1's UUID field. After recreation, apply still sees it and rejects it
        // as a bad UUID, so the edit survived.
        field(row(screen, 1), 0, 1).setText("1234");
        screen = Screens.recreate();
        apply(screen);
        assertEquals(screen.getString(R.string.invalid_uuid_format) + "\n", message(latestDialog()));
    }

    @Test
    public void theBeaconKeyCanBeReplaced() {
        RadBeaconEActivity screen = openBeacon();
        signWith(screen, "first");
        // Update-PIN offers the stored keys, and picking second leads to a confirm dialog.
        shadowOf(screen).clickMenuItem(R.id.menu_item_update_pin);
        idle(0);
        AlertDialog choose = latestDialog();
        shadowOf(choose).clickOnItem(keys.getKeyAliases().indexOf("second"));
        // Waits for a dialog other than the chooser that is not a showing progress dialog.
        Screens.waitFor(() -> latestDialog() != choose && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(2);
        assertEquals(screen.getString(R.string.result_success), message(latestDialog()));
        // Compared as raw public keys, the simulator now holds second's key.
        assertTrue(Arrays.equals(RadBeaconEKeys.x509ToRawPublicKey(keys.getPublicKeyFromStore("second").getEncoded()),
                RadBeaconEKeys.x509ToRawPublicKey(beacon.publicKey.getEncoded())));

        // first, still selected, is now refused, and second is accepted.
        apply(screen);
        assertEquals(screen.getString(R.string.error_invalid_key), message(latestDialog()));
        signWith(screen, "second");
        apply(screen);
        assertEquals(screen.getString(R.string.result_success), message(latestDialog()));
    }
}
