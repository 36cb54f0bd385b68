package com.radiusnetworks.radbeacon;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.radiusnetworks.radbeaconkit.RadBeacon;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import simulated.BeaconAir;
import simulated.SimulatedBeacon;

/** Drives the app's screens as a user would, over simulated beacons. */
final class Screens {
    private Screens() {
    }

    /** The list screen with the permissions already granted and the beacons in range. */
    static RadBeaconListActivity list(SimulatedBeacon... beacons) {
        top = null;
        new BeaconAir(RuntimeEnvironment.getApplication(), beacons);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        return resumed(Robolectric.buildActivity(RadBeaconListActivity.class).setup());
    }

    private static ActivityController<?> top;

    /** As Android does, the screen on top pauses when another opens over it. */
    private static <T extends Activity> T resumed(ActivityController<T> controller) {
        if (top != null && top.get() != controller.get()) {
            top.pause();
        }
        top = controller;
        return controller.get();
    }

    /**
     * Ends the screen on top and starts it again from its saved state, passed through a parcel as
     * Android does when it brings a screen back, and returns the new one.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T recreate() {
        Bundle state = new Bundle();
        top.pause().stop().saveInstanceState(state).destroy();
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        restored.setClassLoader(Screens.class.getClassLoader());
        Activity old = (Activity) top.get();
        top = null;
        return (T) resumed(Robolectric.buildActivity(old.getClass(), old.getIntent()).setup(restored));
    }

    /** Closes the screen on top as Android does when the user leaves it. */
    static void close() {
        top.pause().stop().destroy();
    }

    /** Lets the main looper and background tasks run until the condition holds. */
    static void waitFor(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("Timed out");
        }
    }

    /**
     * Lets real time pass as well as the looper's: the screens that time a beacon's absence read
     * the wall clock.
     */
    static void waitReally(long seconds) {
        for (long i = 0; i < seconds; i++) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(1);
        }
    }

    static void idle(long seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /** Menu Scan, until the scan stops. */
    static void scan(Activity list) {
        shadowOf(list).clickMenuItem(R.id.menu_item_scan);
        idle(11);
    }

    static ListView listView(Activity list) {
        return list.findViewById(android.R.id.list);
    }

    static int row(Activity list, String address) {
        ListView listView = listView(list);
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            if (((RadBeacon) listView.getAdapter().getItem(i)).getHardwareAddress().equals(address)) {
                return i;
            }
        }
        throw new AssertionError("No row for " + address);
    }

    /** Taps the beacon's row and returns the screen that opens for it, or null. */
    static Activity open(Activity list, String address) {
        ListView listView = listView(list);
        int row = row(list, address);
        listView.performItemClick(listView.getAdapter().getView(row, null, listView), row, row);
        idle(1);
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        return started == null ? null : launch(started.intent);
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return resumed(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static String text(Activity screen, int id) {
        return String.valueOf(((TextView) screen.findViewById(id)).getText());
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The drawable resource the screen's beacon image shows. */
    static int image(Activity screen) {
        return shadowOf(((android.widget.ImageView) screen.findViewById(R.id.beacon_image)).getDrawable()).getCreatedFromResId();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types into the latest dialog's first fields and presses its positive button. */
    static void answer(String... texts) {
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = latestDialog();
        int[] fields = {R.id.pin, R.id.current_PIN, R.id.new_PIN, R.id.beacon_uuid, R.id.beacon_uri};
        int next = 0;
        for (int id : fields) {
            EditText field = dialog.findViewById(id);
            if (field != null && next < texts.length) {
                field.setText(texts[next++]);
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
    }

    /** The message of the latest dialog. */
    static String message(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return message != null && message.getText().length() > 0 ? message.getText().toString()
                : String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
    }

    /** What the list's rows show. */
    static String texts(Activity list) {
        return simulated.Start.describeList(list);
    }

    static String title(Dialog dialog) {
        return String.valueOf(shadowOf((AlertDialog) dialog).getTitle());
    }
}
