/*
 * The start command (run by name, not a test): launches the app's launcher activity under
 * Robolectric as Android would, with a simulated beacon of every family in range, grants the
 * permissions at their prompts, scans, saves a screenshot to target/start.png and prints what the
 * list shows.
 */
package simulated;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.radiusnetworks.radbeacon.R;
import com.radiusnetworks.radbeacon.RadBeaconListActivity;
import com.radiusnetworks.radbeaconkit.KeyStoreManager;
import com.radiusnetworks.radbeaconkit.RadBeacon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** One simulated beacon of every family the kit knows. */
    public static SimulatedBeacon[] everyFamily() {
        return new SimulatedBeacon[]{new SimulatedX4S("C0:FF:EE:00:00:01"), new SimulatedDot("C0:FF:EE:00:00:02", false),
                new SimulatedDot("C0:FF:EE:00:00:03", true),
                new SimulatedUSB("C0:FF:EE:00:00:04", RadBeacon.RadBeaconType.RADBEACON_V1),
                new SimulatedUSB("C0:FF:EE:00:00:05", RadBeacon.RadBeaconType.RADBEACON_V32),
                new SimulatedUSB("C0:FF:EE:00:00:06", RadBeacon.RadBeaconType.RADBEACON_DOT_V11),
                new SimulatedKST("C0:FF:EE:00:00:07", com.radiusnetworks.radbeaconkit.KSTInterface.DEVICE_TYPE_X2, true)};
    }

    @Test
    public void start() throws Exception {
        // The RadBeacon E holds a key from the app's own key store.
        KeyStoreManager keys = new KeyStoreManager(RuntimeEnvironment.getApplication());
        if (!keys.getKeyAliases().contains("RadBeacon E")) {
            keys.generateNewECKeyPair("RadBeacon E");
        }
        BeaconAir air = new BeaconAir(RuntimeEnvironment.getApplication(), everyFamily());
        air.add(new SimulatedRadBeaconE("C0:FF:EE:00:00:09", keys.getPublicKeyFromStore("RadBeacon E")));
        Activity activity = Robolectric.buildActivity(RadBeaconListActivity.class).setup().get();
        grantAtPrompts(activity);
        shadowOf(activity).clickMenuItem(R.id.menu_item_scan);
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        air.stop();
        File screenshot = new File("target/start.png");
        screenshot(activity, screenshot);
        System.out.println("Screenshot: " + screenshot.getAbsolutePath());
        System.out.println(describeList(activity));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("Dialog showing: " + shadowOf((AlertDialog) dialog).getTitle());
            }
        }
    }

    /** Answers each rationale dialog with OK and grants the permissions the app then asks for. */
    public static void grantAtPrompts(Activity activity) {
        answerAtPrompts(activity, PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Answers each rationale dialog with OK and the system prompt that follows it with the answer,
     * delivered as Android delivers it: as the result of the prompt the activity started.
     */
    public static void answerAtPrompts(Activity activity, int answer) {
        for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                ShadowLooper.idleMainLooper();
                ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
                if (prompt != null) {
                    String[] permissions = prompt.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                    int[] results = new int[permissions.length];
                    Arrays.fill(results, answer);
                    if (answer == PackageManager.PERMISSION_GRANTED) {
                        shadowOf(activity.getApplication()).grantPermissions(permissions);
                    }
                    shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, new Intent()
                            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
                }
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The texts of each row of the list, a line per row. */
    public static String describeList(Activity activity) {
        ListView list = activity.findViewById(android.R.id.list);
        StringBuilder text = new StringBuilder(activity.getTitle() + ": " + list.getAdapter().getCount() + " beacons\n");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            text.append("  ").append(texts(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return text.toString();
    }

    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().isEmpty() || view.getVisibility() != View.VISIBLE
                    ? "" : ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    public static void screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
