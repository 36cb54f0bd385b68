/*
 * Shows a list of nearby beacons and opens a configuration screen for the one the user picks. Two
 * scans feed the list fragment. The AltBeacon library ranges all the time the activity is resumed:
 * it binds in onResume, starts ranging once the service connects, and unbinds in onPause. A second
 * scan, run by the RadBeaconManager, starts from the menu and stops after a fixed timeout. Picking
 * an item stops that scan and reads the beacon over a connection behind a progress dialog. It then
 * opens a detail activity chosen by the beacon's kind, and the edited beacon comes back through
 * onActivityResult to update the list.
 */
package com.radiusnetworks.radbeacon

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.RemoteException
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import com.radiusnetworks.radbeacon.extension.bluetoothPermissions
import com.radiusnetworks.radbeacon.extension.hasBluetoothPermissions
import com.radiusnetworks.radbeaconkit.KeyStoreManager
import com.radiusnetworks.radbeaconkit.RadBeacon
import com.radiusnetworks.radbeaconkit.RadBeaconManager
import com.radiusnetworks.radbeaconkit.RadBeaconReadCallback
import com.radiusnetworks.radbeaconkit.RadBeaconScanCallback

import java.util.concurrent.TimeUnit

import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconConsumer
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BeaconParser
import org.altbeacon.beacon.RangeNotifier
import org.altbeacon.beacon.Region

class RadBeaconListActivity : Activity(), RadBeaconListFragment.Callbacks, BeaconConsumer, RangeNotifier {

    /**
     * The fragment is looked up in the layout the first time it is read and cached after that;
     * every later read returns the same instance.
     */
    private var listFragment: RadBeaconListFragment? = null
        get() {
            if (field == null) {
                field = fragmentManager.findFragmentById(R.id.radbeacon_list) as RadBeaconListFragment
            }
            return field
        }
    private var mRadBeaconManager: RadBeaconManager? = null
    private var mBeaconManager: BeaconManager? = null
    private var mDevices: ArrayList<Beacon>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_radbeacon_list)

        mRadBeaconManager = RadBeaconManager(this)
        // Rationale dialogs for location and Bluetooth are shown from here, and the permission
        // requests follow when those dialogs close.
        requestPermissionsIfNecessary()

        KeyStoreManager(this).loadKeys()
    }

    override fun onPause() {
        // mBeaconManager is assigned only in onResume, so this check matters only if onPause runs
        // before any resume. Ranging is stopped before unbinding so that the next onResume can
        // bind and range again from a clean state.
        if (mBeaconManager != null) {
            try {
                mBeaconManager?.stopRangingBeaconsInRegion(beaconRegion)
                mBeaconManager?.unbind(this)
            } catch (e: RemoteException) {
                Log.e(LOG_TAG, "Failed to connect to beacon service")
            }

        }
        super.onPause()
    }

    override fun onActivityResult(requestCode: Int,
                                  resultCode: Int,
                                  data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result marked as changed that also carries data updates the list. Cancelled or
        // unchanged edits leave the row as it is.
        if (requestCode == EDIT_BEACON_REQUEST_CODE &&
                resultCode == BEACON_CHANGED_RESULT_CODE) {
            if (data != null) {
                handleEditBeaconActivityResults(data)
            }
        }
        // The temporary key directory is deleted after every return from key management, whatever
        // the result code.
        if (requestCode == KEY_MANAGEMENT_REQUEST_CODE) {
            FileManager(this).deleteTempKeysDir()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only the Bluetooth request code is handled here. The location request uses its own code,
        // so its result falls through and nothing happens.
        when (requestCode) {
            PERMISSION_REQUEST_BLUETOOTH -> {
                // If everything was granted, nothing is shown. A single denial leads to the notice
                // that functionality is limited.
                if (hasBluetoothPermissions()) {
                    return
                }

                AlertDialog.Builder(this).apply {
                    setTitle(R.string.permission_functionality_limited)
                    setMessage(R.string.permission_no_bluetooth_granted_dialog_message)
                    setPositiveButton(android.R.string.ok, null)
                    setOnDismissListener { }
                    show()
                }
            }
        }
    }

    private fun handleEditBeaconActivityResults(editBeaconResults: Intent) {

        val beacon = editBeaconResults.getParcelableExtra<RadBeacon>(BEACON_CHANGED_BEACON_EXTRA)
        // The extra key matches the "beacon" key used when the detail activity was started, so the
        // beacon returned is the edited copy of the one that was read.
        listFragment!!.updateBeacon(beacon)
    }

    override fun onResume() {
        super.onResume()
        mBeaconManager = BeaconManager.getInstanceForApplication(this)
        // iBeacon, Eddystone UID and Eddystone URL beside the default AltBeacon parser, each once.
        for (layout in listOf("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24",
                BeaconParser.EDDYSTONE_UID_LAYOUT, BeaconParser.EDDYSTONE_URL_LAYOUT)) {
            val parser = BeaconParser().setBeaconLayout(layout)
            // onResume runs on every return to the activity, so this membership check stops the
            // same layout from being added to the shared parser list again each time.
            if (parser !in mBeaconManager!!.beaconParsers) mBeaconManager!!.beaconParsers.add(parser)
        }
        // Ranging does not start here. It starts in onBeaconServiceConnect once the bind has
        // finished.
        mBeaconManager?.bind(this)
        mBeaconManager?.setRangeNotifier(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.list_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // Known items set no flag. Only an unrecognised item clears it, so that
        // super.onOptionsItemSelected gets a chance to handle it.
        var handled = true

        when (menuItem.itemId) {
            R.id.menu_item_keys -> {
                val intent = Intent(this, RadBeaconEKeyManagementActivity::class.java)
                startActivityForResult(intent, KEY_MANAGEMENT_REQUEST_CODE)
            }

            R.id.menu_item_scan -> {
                val fragment = fragmentManager.findFragmentById(
                    R.id.radbeacon_list) as RadBeaconListFragment
                // The list is emptied before each manual scan, so only beacons found in this pass,
                // or by ranging afterwards, appear in it.
                fragment.resetList()
                mDevices = ArrayList()

                mRadBeaconManager?.startScan(object : RadBeaconScanCallback() {
                    override fun onBeaconFound(beacon: RadBeacon) {
                        super.onBeaconFound(beacon)
                        // Beacons without valid data are not shown, since they could not be opened
                        // for configuration.
                        if (beacon.hasValidData()) {
                            val fragment = fragmentManager.findFragmentById(
                                R.id.radbeacon_list) as RadBeaconListFragment
                            fragment.updateBeacon(beacon)
                        }
                    }

                    override fun onBluetoothNotAvailable() {
                        super.onBluetoothNotAvailable()
                        // runOnUiThread makes sure the Toast is built and shown on the main
                        // thread.
                        runOnUiThread {
                            Toast.makeText(this@RadBeaconListActivity,
                                R.string.bluetooth_unavailable, Toast.LENGTH_LONG).show() }
                    }
                })

                // Stop scanning after the timeout and restore the menu item
                Handler().postDelayed({
                    // The Handler is created inside a menu callback and so runs on the main
                    // looper. After 10 seconds (CONNECTION_TIMEOUT_SEC 10 converts to 10000 ms) it
                    // stops the scan and restores the item's title and enabled state.
                    runOnUiThread {
                        mRadBeaconManager?.stopScan()
                        menuItem.setTitle(R.string.scan)
                        menuItem.isEnabled = true
                    }
                }, TimeUnit.MILLISECONDS.convert(CONNECTION_TIMEOUT_SEC.toLong(), TimeUnit.SECONDS))

                menuItem.setTitle(R.string.scanning)
                // The item stays disabled while a scan is running, so a second scan cannot be
                // started over the first.
                menuItem.isEnabled = false
            }

            R.id.menu_item_help -> {
                val intent = WebActivity.intentForURL(this,
                        getString(R.string.help),
                        "https://support.beaconvendor.example/hc/en-us/categories/help")
                startActivity(intent)
            }

            R.id.menu_item_shop -> {
                val intent = WebActivity.intentForURL(this,
                        getString(R.string.shop),
                        "http://store.beaconvendor.example/collections/hardware")
                startActivity(intent)
            }

            else -> handled = false
        }
        return handled || super.onOptionsItemSelected(menuItem)
    }

    override fun onItemSelected(beacon: RadBeacon) {
        // The scan is stopped before connecting, so scanning and the read of the beacon do not run
        // at once.
        this.mRadBeaconManager?.stopScan()

        // The dialog is indeterminate and cannot be cancelled, so the user waits until the read
        // either succeeds or fails.
        val dialog = ProgressDialog.show(this,
            getString(R.string.connecting),
            getString(R.string.please_wait_while_connecting),
            true, false)

        mRadBeaconManager?.readBeacon(beacon, object: RadBeaconReadCallback() {
            override fun onBeaconRead(configurableBeacon: RadBeacon) {
                super.onBeaconRead(configurableBeacon)
                dialog.dismiss()
                val bundle = Bundle()
                // The destination is chosen in this order: Eddystone first, then the three unified
                // RadBeacon types, then RADBEACON_E, which also gets its slot container, and any
                // other type goes to the generic detail screen.
                val intent = if (configurableBeacon.isEddystone) {
                    Intent(this@RadBeaconListActivity, ZipBeaconDetailActivity::class.java)
                } else {
                    when {
                        configurableBeacon.radBeaconType == RadBeacon.RadBeaconType.RADBEACON_DOT_V11 ||
                        configurableBeacon.radBeaconType == RadBeacon.RadBeaconType.RADBEACON_V32 ||
                        configurableBeacon.radBeaconType == RadBeacon.RadBeaconType.RADBEACON_X4S ->
                            Intent(this@RadBeaconListActivity, UnifiedRadBeaconDetailActivity::class.java)
                        configurableBeacon.radBeaconType == RadBeacon.RadBeaconType.RADBEACON_E -> {
                            bundle.putParcelableArrayList("SLOT_CONTAINER", configurableBeacon.slotContainer)
                            Intent(this@RadBeaconListActivity, RadBeaconEActivity::class.java)
                        }

                        else -> Intent(this@RadBeaconListActivity, RadBeaconDetailActivity::class.java)
                    }
                }

                // Every destination receives the read beacon under "beacon". The EDIT request code
                // routes the result back to handleEditBeaconActivityResults.
                bundle.putParcelable("beacon", configurableBeacon)
                intent.putExtras(bundle)
                startActivityForResult(intent, EDIT_BEACON_REQUEST_CODE)
            }

            override fun onBeaconConnectFailed(beacon: RadBeacon) {
                // The progress dialog is closed before the failure alert appears, and the alert is
                // built on the main thread.
                dialog.dismiss()
                runOnUiThread {
                    val builder = AlertDialog.Builder(this@RadBeaconListActivity)
                    builder.setTitle(R.string.beacon_connection_failed)
                    builder.setMessage(R.string.beacon_connection_failed_message)
                    builder.setPositiveButton(R.string.ok, null)
                    builder.create().show()
                }
            }
        })
    }

    override fun onBeaconServiceConnect() {
        // The options menu is rebuilt once the ranging service is ready, and ranging then starts
        // over the region that matches all beacons.
        invalidateOptionsMenu()
        mBeaconManager?.startRangingBeaconsInRegion(beaconRegion)
    }

    override fun didRangeBeaconsInRegion(beacons: Collection<Beacon>,
                                          region: Region) {

        val listFragment = this.listFragment
        if (listFragment != null) {
            for (beacon in beacons) {
                // Every ranged beacon is passed on, each time the library reports a batch, and the
                // fragment decides how to merge it into its list.
                listFragment.beaconFound(beacon)
            }
        } else {
            Log.e(LOG_TAG, "List fragment is null!!!")
        }
    }

    private fun requestLocationPermission() {
        val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        // Fine location is requested under the constant named for coarse location.
        // onRequestPermissionsResult does not match that code.
        requestPermissions(permissions, PERMISSION_REQUEST_COARSE_LOCATION)
    }

    private fun requestPermissionsIfNecessary() {
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
            PackageManager.PERMISSION_GRANTED) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.fine_location_permission_title)
            builder.setMessage(R.string.fine_location_permission_message)
            builder.setPositiveButton(android.R.string.ok, null)
            // The request fires on any dismissal, whether the user presses OK or goes back, so the
            // rationale always comes before the system prompt.
            builder.setOnDismissListener { requestLocationPermission() }
            builder.show()
        }

        if (!hasBluetoothPermissions()) {
            // This check runs straight after the location check without waiting for it. Both
            // rationale dialogs can therefore be open at the same time.
            requestBluetoothPermissionWithRationale()
        }
    }

    private fun requestBluetoothPermissionWithRationale() {
        val builder = AlertDialog.Builder(this)
        builder.run {
            setTitle(getString(R.string.permission_rationale_bluetooth_title))
            setMessage(getString(R.string.permission_rationale_bluetooth_description))
            // The Bluetooth permissions are requested only from the OK button. Dismissing the
            // dialog any other way leaves them unrequested until the next onCreate.
            setPositiveButton(android.R.string.ok) { _, _ ->
                this@RadBeaconListActivity.requestPermissions(
                    this@RadBeaconListActivity.bluetoothPermissions().toTypedArray(),
                    PERMISSION_REQUEST_BLUETOOTH)
            }

            setOnDismissListener {  }
            show()
        }
    }

    companion object {
        const val EDDYSTONE_SERVICE_UUID = 0xfeaa
        const val BEACON_CHANGED_RESULT_CODE = 0xbeac
        const val BEACON_CHANGED_BEACON_EXTRA = "beacon"
        /**
         * EDIT_BEACON_REQUEST_CODE and PERMISSION_REQUEST_BLUETOOTH share the value 2. They come
         * back through different callbacks, activity results and permission results, so they do
         * not clash.
         */
        private const val EDIT_BEACON_REQUEST_CODE = 2
        private const val KEY_MANAGEMENT_REQUEST_CODE = 188
        private const val LOG_TAG = "RadBeacon"
        private const val PERMISSION_REQUEST_COARSE_LOCATION = 1
        private const val PERMISSION_REQUEST_BLUETOOTH = 2
    }

    private val CONNECTION_TIMEOUT_SEC = 10
    private val PROMISCUOUS_SCAN = true
    /**
     * With all three identifiers null, the region matches every beacon the parsers can decode,
     * whatever its ids.
     */
    private val beaconRegion = Region("all-beacons", null, null, null)
}
