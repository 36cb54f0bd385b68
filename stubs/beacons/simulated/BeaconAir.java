/*
 * Stand-in for the Bluetooth radio around the phone (simulated, for Robolectric): puts simulated
 * beacons behind the shadow adapter's devices, delivers their advertisements to the app's LE scans
 * and their frames, parsed by the beacon library's own parsers, to its ranging notifiers.
 */
package simulated;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.distance.ModelSpecificDistanceCalculator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BeaconAir {
    /** How often the beacons advertise and the library reports ranging. */
    public static final long PERIOD_MS = 1000;

    public final List<SimulatedBeacon> beacons = new ArrayList<>();
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            advertise();
            range();
            handler.postDelayed(this, PERIOD_MS);
        }
    };

    public BeaconAir(Context context, SimulatedBeacon... beacons) {
        this.context = context;
        // The phone has Bluetooth LE, switched on.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter()).setEnabled(true);
        for (SimulatedBeacon beacon : beacons) {
            add(beacon);
        }
        handler.postDelayed(tick, PERIOD_MS);
    }

    public static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public void add(SimulatedBeacon beacon) {
        beacons.add(beacon);
        BluetoothDevice device = adapter().getRemoteDevice(beacon.address);
        shadowOf(device).setName(beacon.name);
        shadowOf(device).setGattConnectionInterceptor(beacon);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }

    /** Each beacon in range advertises once to every LE scan running. */
    public void advertise() {
        for (SimulatedBeacon beacon : beacons) {
            if (!beacon.inRange) {
                continue;
            }
            BluetoothDevice device = adapter().getRemoteDevice(beacon.address);
            shadowOf(device).setName(beacon.name);
            for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter()).getLeScanCallbacks())) {
                callback.onLeScan(device, beacon.rssi, beacon.scanRecord());
            }
        }
    }

    /** One ranging cycle: the frames the library's parsers understand, for each region ranged. */
    public void range() {
        BeaconManager manager = BeaconManager.getInstanceForApplication(context);
        if (manager.getRangedRegions().isEmpty()) {
            return;
        }
        // As the library's own scanning does before it reports distances.
        if (Beacon.getDistanceCalculator() == null) {
            Beacon.setDistanceCalculator(new ModelSpecificDistanceCalculator(context, null));
        }
        List<Beacon> seen = new ArrayList<>();
        for (SimulatedBeacon beacon : beacons) {
            if (!beacon.inRange) {
                continue;
            }
            BluetoothDevice device = adapter().getRemoteDevice(beacon.address);
            for (byte[] record : beacon.rangingRecords()) {
                for (BeaconParser parser : manager.getBeaconParsers()) {
                    Beacon parsed = parser.fromScanData(record, beacon.rssi, device, System.currentTimeMillis());
                    if (parsed != null) {
                        seen.add(parsed);
                        break;
                    }
                }
            }
        }
        Set<RangeNotifier> notifiers = new HashSet<>(manager.getRangingNotifiers());
        for (Region region : new ArrayList<>(manager.getRangedRegions())) {
            List<Beacon> matching = new ArrayList<>();
            for (Beacon beacon : seen) {
                if (region.matchesBeacon(beacon)) {
                    matching.add(beacon);
                }
            }
            for (RangeNotifier notifier : notifiers) {
                notifier.didRangeBeaconsInRegion(matching, region);
            }
        }
    }
}
