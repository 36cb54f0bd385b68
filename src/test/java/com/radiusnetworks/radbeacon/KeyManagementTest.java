/*
 * Tests the key management screen opened from the list's keys menu item. openKeys takes the intent
 * the list starts for a result, launches it and waits for the RecyclerView's adapter. rows lays
 * that view out at a fixed size and joins each row's trimmed text with '|'. create clicks the
 * generate item, and name fills in and confirms the naming dialog. New KeyStoreManager instances
 * on the same context check what was stored, and Screens.close ends each test.
 */
package com.radiusnetworks.radbeacon;

import static com.radiusnetworks.radbeacon.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.radiusnetworks.radbeaconkit.KeyStoreManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class KeyManagementTest {
    private RadBeaconListActivity list;

    private RadBeaconEKeyManagementActivity openKeys() {
        list = Screens.list();
        shadowOf(list).clickMenuItem(R.id.menu_item_keys);
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        RadBeaconEKeyManagementActivity keys = Screens.launch(intent);
        // Rows cannot be read until the adapter is attached, so nothing else runs before this wait
        // ends.
        Screens.waitFor(() -> ((RecyclerView) keys.findViewById(R.id.keys)).getAdapter() != null);
        return keys;
    }

    private static RecyclerView recycler(Activity keys) {
        return keys.findViewById(R.id.keys);
    }

    private static String rows(Activity keys) {
        RecyclerView recycler = recycler(keys);
        // RecyclerView only binds holders it has laid out, so an exact 480 by 2000 layout is
        // needed before findViewHolderForAdapterPosition returns a view; rows below that height
        // would not be bound.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 2000);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            // An empty list gives "", and each row ends with '|', so "alpha|beta|" lists two keys.
            rows.append(simulated.Start.texts(recycler.findViewHolderForAdapterPosition(i).itemView).trim()).append('|');
        }
        return rows.toString();
    }

    private static void create(Activity keys, String name) {
        shadowOf(keys).clickMenuItem(R.id.menu_item_key_generate);
        name(name);
    }

    private static void name(String name) {
        // Runs pending main-thread work so the naming dialog exists before it is read.
        idle(0);
        AlertDialog dialog = Screens.latestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
    }

    private static View rowView(Activity keys, int position) {
        // Called for its layout, which binds the holder read below.
        rows(keys);
        return recycler(keys).findViewHolderForAdapterPosition(position).itemView;
    }

    @After
    public void closeTheScreen() {
        Screens.close();
    }

    @Test
    public void createdKeysAreListedRefusedWhenUnnamedOrTakenAndKept() {
        RadBeaconEKeyManagementActivity keys = openKeys();
        assertEquals("", rows(keys));
        create(keys, "alpha");
        create(keys, "beta");
        assertTrue(rows(keys).startsWith("alpha"));
        assertTrue(rows(keys).contains("|beta"));
        // An empty name and a taken name each end in their own toast, and the count stays at 2.
        create(keys, "");
        assertEquals("Must Enter A Valid Name", ShadowToast.getTextOfLatestToast());
        create(keys, "alpha");
        assertEquals("Key Already Exists. Enter A Different Name", ShadowToast.getTextOfLatestToast());
        assertEquals(2, recycler(keys).getAdapter().getItemCount());

        // A fresh manager loading from storage sees both aliases in creation order.
        KeyStoreManager restarted = new KeyStoreManager(RuntimeEnvironment.getApplication());
        restarted.loadKeys();
        assertEquals(java.util.Arrays.asList("alpha", "beta"), restarted.getKeyAliases());
    }

    @Test
    public void namesThatDifferOnlyInCaseAreKeysOfTheirOwn() {
        RadBeaconEKeyManagementActivity keys = openKeys();
        create(keys, "Kestrel-01");
        create(keys, "KESTREL-01");
        // Read on a newly opened screen, names that differ only in case are two rows, with the
        // upper-case one first.
        assertEquals("KESTREL-01|Kestrel-01|", rows(openKeys()).replaceAll(" .*\\|", "|"));
        KeyStoreManager store = new KeyStoreManager(keys);
        // The two keys are distinct pairs, not one key stored under two names.
        assertFalse(store.getPublicKeyFromStore("Kestrel-01").equals(store.getPublicKeyFromStore("KESTREL-01")));
    }

    @Test
    public void tappingAKeyShowsAndHidesItsInfo() {
        RadBeaconEKeyManagementActivity keys = openKeys();
        create(keys, "alpha");
        assertFalse(rows(keys).contains("CN=alpha"));
        View row = rowView(keys, 0);
        ((android.view.ViewGroup) row).getChildAt(0).performClick();
        idle(1);
        assertTrue(rows(keys).contains("CN=alpha"));
        ((android.view.ViewGroup) rowView(keys, 0)).getChildAt(0).performClick();
        idle(1);
        assertFalse(rows(keys).contains("CN=alpha"));
    }

    @Test
    public void aSharedKeyIsWrittenToTempKeysImportedUnderANewNameAndCanSign() throws Exception {
        RadBeaconEKeyManagementActivity keys = openKeys();
        create(keys, "beta");
        // Sharing writes the key to temp_keys under the files dir and offers it through a chooser
        // whose inner intent carries the file provider URI.
        rowView(keys, 0).findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(keys).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.radiusnetworks.fileprovider/temp_keys/beta.r12", shared.toString());
        File exported = new File(keys.getFilesDir(), "temp_keys/beta.r12");
        assertTrue(exported.length() > 0);

        // Import starts the document picker. Its result is then delivered directly with request
        // code 188 and the shared URI, and the naming dialog gets "gamma".
        shadowOf(keys).clickMenuItem(R.id.menu_item_key_import);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(keys).getNextStartedActivityForResult().intent.getAction());
        keys.onActivityResult(188, Activity.RESULT_OK, new Intent().setData(shared));
        name("gamma");
        assertTrue(rows(keys).contains("gamma"));

        KeyStoreManager store = new KeyStoreManager(keys);
        store.loadKeys();
        // NONEwithECDSA signs the 32 bytes as given, without hashing. A signature made with
        // gamma's private key that verifies with beta's public key shows the import kept the same
        // key pair.
        Signature signer = Signature.getInstance("NONEwithECDSA");
        signer.initSign(store.getPrivateKeyFromStore("gamma"));
        signer.update(new byte[32]);
        Signature verifier = Signature.getInstance("NONEwithECDSA");
        verifier.initVerify(store.getPublicKeyFromStore("beta"));
        verifier.update(new byte[32]);
        assertTrue(verifier.verify(signer.sign()));

        // Once the list receives request code 188 as cancelled, the temp_keys folder holds no
        // files.
        list.onActivityResult(188, Activity.RESULT_CANCELED, null);
        assertEquals(0, new File(keys.getFilesDir(), "temp_keys").list().length);
    }

    @Test
    public void aRemovedKeyIsGoneAlsoAfterARestart() {
        RadBeaconEKeyManagementActivity keys = openKeys();
        create(keys, "alpha");
        create(keys, "beta");
        // Removes row 0, alpha, and confirms the dialog; beta must remain, also on a reopened
        // screen.
        rowView(keys, 0).findViewById(R.id.remove).performClick();
        idle(0);
        Screens.latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        assertEquals("beta|", rows(keys).replaceAll(" .*\\|", "|"));
        // Opened again, as after a restart, from the stored vault.
        assertEquals("beta|", rows(openKeys()).replaceAll(" .*\\|", "|"));
    }
}
