/*
 * Manages the app's signing keys on one screen. It loads the key list through a KeyStoreManager
 * and shows it in a RecyclerView. The user can generate an EC key pair, import a PKCS#12 file
 * picked with the document picker, remove a key after confirming, or share one as a .r12 file
 * through a FileProvider URI. The adapter's mKeyViewModel list is kept in step with the manager's
 * alias list by position: after each add or remove, the index is read from getKeyAliases and the
 * same index is used for the adapter. Row clicks reach the activity through the single
 * keyViewCallback instance.
 */
package com.radiusnetworks.radbeacon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.radiusnetworks.radbeacon.databinding.ActivityRadBeaconEKeyManagementBinding;
import com.radiusnetworks.radbeaconkit.KeyListLoaderTask;
import com.radiusnetworks.radbeaconkit.KeyStoreManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class RadBeaconEKeyManagementActivity extends Activity{

    /**
     * Created only when the key list has finished loading, in onPostExecute.
     */
    private KeyManagementAdapter mAdapter;
    private KeysViewModel keysViewModel;
    private RecyclerView.LayoutManager mLayoutManager;
    private KeyStore mKeyStore;
    private KeyStoreManager keyStoreManager;
    /**
     * Stream of the picked PKCS#12 file: opened in onActivityResult, read by the name dialog's OK
     * handler and closed when that dialog is dismissed.
     */
    private InputStream mP12FileForImport;
    /**
     * Identifies the document-picker request so onActivityResult can tell its result apart from
     * others.
     */
    private static final int IMPORT_P12_FILE_REQUEST_CODE = 188;
    /**
     * Alias of the most recently shared key.
     */
    private String tempFileName;
    private FileManager fileManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both helpers take this activity as their Context.
        keyStoreManager = new KeyStoreManager(this);
        fileManager = new FileManager(this);
        // Inflates the layout, sets it as the content view and returns the generated binding that
        // exposes keysRecyclerView.
        final ActivityRadBeaconEKeyManagementBinding keyBinding = DataBindingUtil.setContentView(this, R.layout.activity_rad_beacon_e_key_management);

        // Draws a vertical divider between rows.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(keyBinding.keysRecyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        keyBinding.keysRecyclerView.addItemDecoration(dividerItemDecoration);
        keyBinding.keysRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter starts from the aliases and key info the manager holds once the vault has
        // loaded.
        new KeyListLoaderTask(this) {
            @Override
            protected void onPostExecute(Long result) {
                super.onPostExecute(result);
                // Aliases and key info are passed as parallel lists, so entry i of one belongs
                // with entry i of the other, as the later inserts also assume.
                mAdapter = new KeyManagementAdapter(RadBeaconEKeyManagementActivity.this, keyStoreManager.getKeyAliases(),
                        keyStoreManager.getKeyInfo(), keyViewCallback);
                keyBinding.keysRecyclerView.setAdapter(mAdapter);
            }
        }.execute(keyStoreManager);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.key_management_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unknown items return false so the framework can go on handling them.
        boolean menuItemHandled = true;
        switch (item.getItemId()) {
            case R.id.menu_item_key_generate:
                createKeyAliasEntryWindow();
                break;
            case R.id.menu_item_key_import:
                importP12File();
                break;
            default:
                menuItemHandled = false;
                break;
        }
        return menuItemHandled;
    }

    public void createKeyAliasEntryWindow() {

        // Launches dialog prompting for a name for the new key.
        // When the user enters a nonempty, valid name the key is generated.

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Enter Key Name");

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String keyAlias = input.getText().toString();

                // add key once there is text to be captured!
                if (!keyAlias.isEmpty()) {
                    // Names already held by the manager are rejected, since the alias identifies
                    // the key.
                    if (!keyStoreManager.getKeyAliases().contains(keyAlias)) {

                        try{
                            // Generate new ECKeyPair
                            keyStoreManager.generateNewECKeyPair(keyAlias);
                        } catch (NoSuchAlgorithmException | IOException e) {
                            e.printStackTrace();
                            Toast.makeText(RadBeaconEKeyManagementActivity.this, "Key Generation Failed", Toast.LENGTH_LONG).show();
                            // Returning here leaves the adapter untouched, as no key was added.
                            return;
                        }

                        // Notify adapter once new key is generated and create KeysViewModel
                        int newKeyIndex = keyStoreManager.getKeyAliases().indexOf(keyAlias);
                        KeysViewModel newKeysViewModel = new KeysViewModel(keyAlias,
                                keyStoreManager.getKeyInfo().get(newKeyIndex),keyViewCallback);
                        // The manager decides where the new alias sits, and inserting the view
                        // model at that same index keeps each row, its alias and its key info
                        // aligned. For example, if the new alias lands at index 1 of three, row 1
                        // is inserted and the old row 1 becomes row 2. notifyItemInserted then
                        // refreshes just that row.
                        mAdapter.mKeyViewModel.add(newKeyIndex,newKeysViewModel);
                        mAdapter.notifyItemInserted(newKeyIndex);
                    } else {
                        Toast.makeText(RadBeaconEKeyManagementActivity.this, "Key Already Exists. Enter A Different Name", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(RadBeaconEKeyManagementActivity.this, "Must Enter A Valid Name", Toast.LENGTH_LONG).show();
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    public void createKeyRemoveConfirmationWindow(String keyAlias) {

        // Launches an alert dialog asking to confirm removal of a key.

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // This alias is protected: its dialog offers only an OK button that closes it, and no
        // removal happens.
        if (keyAlias.equals("RBE Default Key")) {
            builder.setTitle(keyAlias + " can't be removed. Tap OK to continue");
            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        } else {
            builder.setTitle("Are you sure you want to Remove Key: " + keyAlias);
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //notify adapter once keys are removed!
                    int removedKeyIndex = keyStoreManager.getKeyAliases().indexOf(keyAlias);
                    // removedKeyIndex is read before this call because, once the alias is removed,
                    // indexOf would return -1.
                    keyStoreManager.removeKey(keyAlias);
                    // Removing from the adapter list and notifying with the same index keeps the
                    // rows matched to the manager's lists.
                    mAdapter.mKeyViewModel.remove(removedKeyIndex);
                    mAdapter.notifyItemRemoved(removedKeyIndex);
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }
        builder.show();
    }

    /**
     * Overrides Context.deleteFile. Rather than removing name itself, it removes name plus the
     * .r12 suffix from the files directory and returns whether the delete succeeded.
     */
    @Override
    public boolean deleteFile(String name){
        // Deletes the temporary file used for sharing keys.

        File mDir = getFilesDir();
        File fileOrDirectory = new File(mDir.toString());
        // The child path is resolved against the files directory, giving <files dir>/name.r12.
        File tempKeysDir = new File(fileOrDirectory,File.separator + name + ".r12");
        // delete returns false both when the file is absent and when removal fails, and both cases
        // log the same message.
        boolean deleted = tempKeysDir.delete();

        if (deleted) {
            Log.d("KeyManagement", "File deleted");
        } else {
            Log.d("KeyManagement", "File not found");
        }
        return  deleted;
    }

    /**
     * Builds a single-entry map from fileName to the key bytes and writes it to keys.key, followed
     * by the raw bytes themselves.
     */
    private void storeKeyInFile(String fileName, byte[] result) {
        // Keys are stored in a file named keys.key.

        //Access to file of stored keys
        File mDir = getFilesDir();
        File fileOrDirectory = new File(mDir.toString());
        File file = new File(fileOrDirectory, "keys.key");

        FileInputStream fileInputStream;
        FileOutputStream fileOutputStream = null;

        // Create map to hold and store key
        Map<String, byte[]> keyMap = new HashMap<String, byte[]>();

        //Stores new key as entry in map
        keyMap.put(fileName, result);

        try {

            fileInputStream = openFileInput(file.getName());

            try {
                ObjectInputStream ois = new ObjectInputStream(fileInputStream);
                try {
                    ois.readObject();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException exception) {
            try {
                // Append mode adds to the end of keys.key rather than replacing it.
                fileOutputStream = (FileOutputStream) openFileOutput(file.getName(), Context.MODE_APPEND);
            } catch (FileNotFoundException e) {
                exception.printStackTrace();
            }
        }

        //Write map to file
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(fileOutputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            oos.writeObject(keyMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            //Write key to file
            fileOutputStream.write(result, 0, result.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the key bytes to <files dir>/temp_keys/<fileName>.r12 and returns a content URI for
     * it, or null when the file can't be opened for writing. The authority must match a
     * FileProvider declared for the app, and the file must lie in one of its configured paths, or
     * getUriForFile throws IllegalArgumentException.
     */
    public Uri createTempKeyFile(String fileName, byte[]result) {

        // Create temporary file to share exported keys

        //Gain Access to device data storage
        File mDir = getFilesDir();
        File fileOrDirectory = new File(mDir.toString());
        File tempKeysDir = new File(fileOrDirectory,File.separator + "temp_keys");
        File tempFile = new File(tempKeysDir,fileName + ".r12");

        FileOutputStream fileOutputStream = null;

        boolean alreadyExists = false;

        //Check directory for already existing temporary key directory
        String[] list = mDir.list();
        // mkdir runs only when no entry named temp_keys is found in the files directory.
        for ( String listItem : list ) {
            if (listItem.equals("temp_keys")) {
                alreadyExists = true;
            }
        }
        if (!alreadyExists) {
            tempKeysDir.mkdir();
        }

        //Access file used to store key in byte form
        try {
            // Opening a FileOutputStream replaces any earlier file of the same name, so sharing a
            // key again overwrites its old copy.
            fileOutputStream = new FileOutputStream(tempFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A null return makes onShareClicked show an export error instead of sharing.
            return null;
        }
        try {
            fileOutputStream.write(result, 0, result.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //Get URI from temporary file
        return FileProvider.getUriForFile(this, "com.radiusnetworks.fileprovider", tempFile);
    }

    public Intent createShareIntent(Uri uri) {
        // Create intent to share file

        String mimeType = "text/plain";

        // The URI is set as the intent's stream extra, typed text/plain.
        Intent shareIntent = ShareCompat.IntentBuilder.from(this)
                .setType(mimeType)
                .setStream(uri)
                .getIntent();
        // Provide read access
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return shareIntent;
    }

    /**
     * Hands the key pair to the FileManager. An IOException or ClassNotFoundException is only
     * printed, so the caller gets no sign of failure.
     */
    private void storeNewKeyPair(String keyAlias, byte[] result) {

        try {
            fileManager.storeKeyPair(keyAlias, result);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void importP12File() {
        Intent p12Intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        p12Intent.addCategory(Intent.CATEGORY_OPENABLE);
        p12Intent.setType("*/*");
        // The chosen file comes back to onActivityResult under this request code.
        startActivityForResult(p12Intent,IMPORT_P12_FILE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode, final Intent resultIntent) {

        // Other requests and cancelled picks are ignored.
        if (requestCode == IMPORT_P12_FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            Uri p12Uri = null;
            // A null result intent ends here without opening anything.
            if (resultIntent != null) {
                p12Uri = resultIntent.getData();

                try {
                    // The stream is opened now, before the user names the key, and held in the
                    // field until the name dialog closes.
                    mP12FileForImport = getContentResolver().openInputStream(p12Uri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Key Import Failed", Toast.LENGTH_LONG).show();
                    return;
                }

                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Enter Key Name");

                final EditText input = new EditText(this);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                builder.setView(input);

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String keyAlias = input.getText().toString();

                        // add key once there is text to be captured
                        if (!keyAlias.isEmpty()) {

                            if (!keyStoreManager.getKeyAliases().contains(keyAlias)) {
                                try {
                                    // The manager reads the key from the open stream; any
                                    // exception from storing or from the index lookups that follow
                                    // shows the import error instead.
                                    keyStoreManager.storePKCS12FileInKeystore(keyAlias,mP12FileForImport);
                                    // As with generated keys, the row is inserted at the index the
                                    // manager gives the new alias.
                                    int newKeyIndex = keyStoreManager.getKeyAliases().indexOf(keyAlias);
                                    KeysViewModel newKeysViewModel = new KeysViewModel(keyAlias, keyStoreManager.getKeyInfo().get(newKeyIndex), keyViewCallback);
                                    mAdapter.mKeyViewModel.add(newKeyIndex, newKeysViewModel);
                                    mAdapter.notifyItemInserted(newKeyIndex);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(RadBeaconEKeyManagementActivity.this, "Key Import Failed", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(RadBeaconEKeyManagementActivity.this, "Key Already Exists. Enter A Different Name", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(RadBeaconEKeyManagementActivity.this, "Must Enter A Valid Name", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                // However the dialog ends, after an import or not, the picked file is closed.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        try {
                            // Both buttons dismiss the dialog, so this runs after the OK handler
                            // has read the stream. An empty or duplicate name therefore means
                            // picking the file again.
                            mP12FileForImport.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });

                builder.show();
            }
        }
    }

    /**
     * Row events, handed to the adapter and to each KeysViewModel so that clicks on a key row
     * reach this activity.
     */
    public interface keyViewCallback {
        void onKeyClicked(View v, KeysViewModel vm);
        void onRemoveClicked(View v, KeysViewModel vm);
        void onShareClicked(View v, KeysViewModel vm);
    }

    /**
     * One shared instance, passed to the adapter and to every KeysViewModel created here.
     */
    private final keyViewCallback keyViewCallback = new keyViewCallback() {
            @Override
            public void onKeyClicked(View v, KeysViewModel vm) {
                TextView keyInfoText = (TextView) v;
                boolean showTextViewInfo = true;
                // Toggles the info line: if it is visible now it is hidden, otherwise it is shown.
                if(vm.getShowInfo() == View.VISIBLE) {
                    showTextViewInfo = false;
                }
                vm.setShowInfo(showTextViewInfo);

                // Logs the alias and its info text.
                Log.d("RadBeaconEKeyManagement",vm.getAlias() + "Certificate = " + vm.getInfo());
            }

            @Override
            public void onRemoveClicked(View v, KeysViewModel vm) {
                // Removal goes through the confirmation dialog, which also guards the default key.
                createKeyRemoveConfirmationWindow(vm.getAlias());
            }

            @Override
            public void onShareClicked(View v, KeysViewModel vm) {
                String keyAlias = vm.getAlias();
                tempFileName = keyAlias;
                // The key's PKCS#12 bytes are written to a temporary file, wrapped in a shareable
                // URI and offered through a chooser.
                byte[] P12Bag = keyStoreManager.getP12Bag(keyAlias);
                Uri contentUri = createTempKeyFile(keyAlias,P12Bag);
                if (contentUri == null) {
                    Toast.makeText(RadBeaconEKeyManagementActivity.this, "Key Export Failed", Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = createShareIntent(contentUri);
                // The chooser lets the user pick any app that accepts the shared stream.
                startActivity(Intent.createChooser(intent,"Send"));
            }
        };
}
