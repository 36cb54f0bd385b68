/*
 * Measures one chosen beacon's signal strength at one meter and turns it into a transmit power
 * calibration value. intentForBeacon packs the beacon's hardware address, transmit power and an
 * identifier summary into the launching Intent, and onCreate reads them back. While resumed, the
 * activity stays bound to the BeaconManager. Once connected, each ranging callback shows the
 * target's latest RSSI and, during a calibration run, adds the sample to a shared list. The
 * calibrate button starts a run that a Handler polls every 200 ms until 20 samples arrive or 60
 * seconds pass, then shows a trimmed average or a failure message.
 */
package com.radiusnetworks.radbeacon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.radiusnetworks.radbeaconkit.RadBeacon;
import com.radiusnetworks.radbeaconkit.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

public class CalibrationActivity extends Activity implements BeaconConsumer {
    private static final String BLUETOOTH_ADDRESS_EXTRA = "btaddress";
    private static final String IDS_FOR_DISPLAY_EXTRA = "idsDisplay";
    /**
     * Delay before each poll scheduled by continueCalibration.
     */
    private static final int MILLISECONDS_BETWEEN_UPDATES = 200;
    private static final String TAG = "CalibrationActivity";
    private static final String TX_POWER_EXTRA = "txPower";
    private String bluetoothAddress;
    private String idsDisplay;
    private Integer txPower;
    private BeaconManager beaconManager = BeaconManager.getInstanceForApplication(this);
    /**
     * Keeps bind and unbind paired, so a resume after a resume binds only once.
     */
    boolean bound = false;
    /**
     * Non-null only while a run is in progress. The range callback reads it to decide whether to
     * record samples, and volatile makes the button handler's write visible there.
     */
    private volatile Date calibrationStartTime = null;
    /**
     * Null until the target is first matched, which keeps "not detected" from showing before any
     * sighting.
     */
    private Date lastSeenTime = null;
    /**
     * Replaced on each calibrate click and also used as the lock shared by the range callback and
     * the averaging step.
     */
    private ArrayList<Integer> calibrationRssiValues = null;
    /**
     * All three identifiers are null, so ranging reports every beacon, and the callback filters by
     * Bluetooth address.
     */
    private Region beaconRegion = new Region("calibrate-all-beacons-region", null, null, null);
    private boolean isSurvey = false;

    /**
     * The keys written here are the ones onCreate reads, so the keys and value types in both
     * places must stay in step.
     */
    public static Intent intentForBeacon(Context context, RadBeacon beacon) {
        Intent intent = new Intent(context, CalibrationActivity.class);
        intent.putExtra(BLUETOOTH_ADDRESS_EXTRA, beacon.getHardwareAddress());
        intent.putExtra(TX_POWER_EXTRA, beacon.getTransmitPower());
        intent.putExtra(IDS_FOR_DISPLAY_EXTRA, getIDsForDisplay(beacon));
        return intent;
    }

    /**
     * Only the first matching test is used, and a type byte with none of these bits gives an empty
     * string. Example: 12 (4|8) fails the first test, so only the namespace and instance are
     * shown, not the URL.
     */
    private static String getIDsForDisplay(RadBeacon beacon) {
        StringBuilder identifiersString = new StringBuilder();
        byte beaconType = beacon.getBeaconTypes();
        if ((beaconType & 3) != 0) {
            identifiersString.append("ID1: ").append(beacon.getUUIDString()).append("\nID2: ");
            identifiersString.append(Utils.unsignedShortAsString(beacon.getMajor())).append("\nID3: ");
            identifiersString.append(Utils.unsignedShortAsString(beacon.getMinor()));
        } else if ((beaconType & 4) == 4) {
            identifiersString.append("Namespace ID: ").append(beacon.getNamespaceString()).append("\nInstance ID: ");
            identifiersString.append(Long.toString(beacon.getInstanceIDLong()));
        } else if ((beaconType & 8) == 8) {
            identifiersString.append("URL: ").append(beacon.getURL());
        }
        return identifiersString.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calibrate);
        // Without extras the fields stay null, and the display then reads "null\ntxPower: null".
        if (getIntent() != null && getIntent().getExtras() != null) {
            Intent intent = getIntent();
            this.bluetoothAddress = (String) intent.getExtras().get(BLUETOOTH_ADDRESS_EXTRA);
            // Bundle.getShort returns 0 when the extra is missing or not stored as a short, so
            // txPower then shows 0.
            this.txPower = (int) intent.getExtras().getShort(TX_POWER_EXTRA);
            this.idsDisplay = intent.getExtras().getString(IDS_FOR_DISPLAY_EXTRA);
        }
        final TextView beaconDisplay = findViewById(R.id.beaconIdentifiers);
        final TextView instructions = findViewById(R.id.calibrationInstructions);
        // onCreate already runs on the UI thread, so this runnable runs at once.
        runOnUiThread(new Runnable() {
            public void run() {
                beaconDisplay.setText(idsDisplay + "\ntxPower: " + txPower);
                instructions.setText("If you are setting up this beacon, you can get its transmit power calibration value by holding this device one meter away, pressing the button below, and holding this device steady for 30 seconds to one minute.");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!this.bound) {
            this.beaconManager.bind(this);
            this.bound = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ranging is stopped before unbinding. A RemoteException is ignored so that the unbind
        // still happens.
        if (this.bound) {
            try {
                this.beaconManager.stopRangingBeaconsInRegion(this.beaconRegion);
            } catch (RemoteException e) {
            }
            this.beaconManager.unbind(this);
            this.bound = false;
        }
    }

    /**
     * Runs once binding completes. The notifier is set before ranging starts so that the first
     * results are handled.
     */
    public void onBeaconServiceConnect() {
        this.beaconManager.setRangeNotifier(new RangeNotifier() {
            public void didRangeBeaconsInRegion(Collection<Beacon> allBeacons, Region region) {
                final TextView distance = findViewById(R.id.distanceReading);
                int count = allBeacons.size();
                String detectionString = null;
                if (count > 0) {
                    for (Beacon beacon : allBeacons) {
                        // Matching ignores case. If no address came in the Intent, nothing matches
                        // and no RSSI is ever shown.
                        if (beacon.getBluetoothAddress().equalsIgnoreCase(bluetoothAddress)) {
                            lastSeenTime = new Date();
                            detectionString = "RSSI: " + beacon.getRssi();
                            // Samples are kept only during a run. The lock is the one the
                            // averaging step holds while it sorts the same list.
                            if (calibrationStartTime != null) {
                                synchronized (calibrationRssiValues) {
                                    calibrationRssiValues.add(beacon.getRssi());
                                }
                            }
                        }
                    }
                }
                // When the target is missing from this callback, the text is cleared, unless it
                // was last seen more than 5000 ms ago. Example: last seen 6 s ago gives "not
                // detected", while 3 s ago gives empty text.
                final String finalDetectionString = lastSeenTime != null
                        && new Date().getTime() - lastSeenTime.getTime() > 5000
                        ? "not detected" : detectionString;
                runOnUiThread(new Runnable() {
                    public void run() {
                        distance.setText(finalDetectionString);
                    }
                });
            }
        });
        try {
            Log.i(TAG, "Looking for beacons in a region: " + this.beaconRegion);
            this.beaconManager.startRangingBeaconsInRegion(this.beaconRegion);
        } catch (RemoteException e) {
        }
    }

    /**
     * Each call schedules one check 200 ms later, and an unfinished check calls this again,
     * forming a polling loop on the thread that created the Handler.
     */
    private void continueCalibration() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                final Date now = new Date();
                // A run ends on 20 samples or 60000 ms, whichever comes first. Ending with fewer
                // than 20 means the time ran out.
                if (calibrationRssiValues.size() >= 20 || now.getTime() - calibrationStartTime.getTime() >= 60000) {
                    if (calibrationRssiValues.size() < 20) {
                        final int count = calibrationRssiValues.size();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                ((TextView) findViewById(R.id.calibrationInstructions)).setText("Calibration Failed.  Only " + count + " beacon packets seen, but 20 are required.  Please verify your beacon is transmitting and you are in range.");
                                // The button comes back, so another attempt can be made.
                                findViewById(R.id.calibrate_button).setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        // Cleared first so that the range callback stops adding samples before the
                        // list is sorted.
                        calibrationStartTime = null;
                        // Average the sorted samples, leaving out the two lowest and two highest
                        int total = 0;
                        int sampleCount = 0;
                        // Held while sorting and summing, as a range callback may still be adding.
                        synchronized (calibrationRssiValues) {
                            Collections.sort(calibrationRssiValues);
                            // Dropping the two lowest and two highest samples trims outliers. With
                            // 20 samples, indices 2 to 17 keep 16 values.
                            for (Integer rssi : calibrationRssiValues.subList(2, calibrationRssiValues.size() - 2)) {
                                total += rssi;
                                sampleCount++;
                            }
                        }
                        // sampleCount is at least 16 here, so the division is safe. Integer
                        // division truncates toward zero: a total of -1043 over 16 gives -65.
                        final int calibrationValue = total / sampleCount;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                ((TextView) findViewById(R.id.calibrationInstructions)).setText(isSurvey ? "Calibration complete.  Tx Power value: " + calibrationValue + ". Please go back and calibrate with all values to complete the survey." : "Calibration complete.  Tx Power value: " + calibrationValue + ".  Configure your beacon with this power value to optimize the distance measurement accuracy.");
                                // Survey mode hides the button. Otherwise it shows again.
                                findViewById(R.id.calibrate_button).setVisibility(isSurvey ? View.GONE : View.VISIBLE);
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            TextView instructions = findViewById(R.id.calibrationInstructions);
                            // Blinks the label by the parity of now/200. Example: now = 1000 gives
                            // 5, which is odd, so the label is blank.
                            if ((now.getTime() / 200) % 2 == 0) {
                                instructions.setText("CALIBRATING");
                            } else {
                                instructions.setText("");
                            }
                        }
                    });
                    continueCalibration();
                }
            }
        }, MILLISECONDS_BETWEEN_UPDATES);
    }

    /**
     * The list is assigned before the volatile start time, so a callback that sees the start time
     * also sees the new list rather than null or an old one.
     */
    public void onCalibrateClicked(View v) {
        this.calibrationRssiValues = new ArrayList<>();
        this.calibrationStartTime = new Date();
        // Hidden during the run, but its space in the layout is kept.
        findViewById(R.id.calibrate_button).setVisibility(View.INVISIBLE);
        continueCalibration();
    }
}
