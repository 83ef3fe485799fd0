/*
 * Makes the SDK's calls in the order an app would make them. It initializes BratetixStorage for
 * the activity's package, builds a MediaPlayer on it and prepares an .mpd URL on a local port
 * while pumping the main looper. It then releases the player, starts a TMW watermark and runs both
 * emulator checks. Each result is printed and nothing is asserted, so the test fails only if a
 * call throws.
 */
package example;

import android.app.Activity;
import android.os.Looper;

import com.bratetix.sdk.media.BratetixStorage;
import com.bratetix.sdk.media.MediaPlayer;
import com.bratetix.sdk.media.util.emulatordetector.EmulatorDetector;
import com.bratetix.sdk.media.util.emulatordetector.EmulatorDetectorViaDevice;
import com.dalvilia.tmw.TMW;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The README's example of an app's use, run with Robolectric as the host. */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        BratetixStorage storage = BratetixStorage.getInstance(activity);
        int result = storage.initialize("the-app's-approval-key", "20991231", activity.getPackageName());
        System.out.println("initialize: " + result);

        MediaPlayer player = new MediaPlayer(activity, storage, 0);
        // A one-element array is used because a lambda can capture only effectively final locals,
        // and both listeners must set the flag.
        final boolean[] done = {false};
        player.setOnPreparedListener(mp -> {
            System.out.println("prepared");
            done[0] = true;
        });
        player.setOnErrorListener((mp, what, extra) -> {
            System.out.println("error: " + what + ", " + extra);
            done[0] = true;
            return true;
        });
        player.setDataSourceByUrl("http://127.0.0.1:8080/media/index.mpd", "");
        player.prepareAsync();
        // Waits up to about 5 s (100 passes of 50 ms). Each pass idles the main looper so that the
        // listeners posted to it can run. The loop ends as soon as either listener has set the
        // flag.
        for (int i = 0; i < 100 && !done[0]; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // The player is released whether a listener fired or the wait ran out.
        player.release();

        TMW watermark = new TMW(activity);
        // The policy is set before startWatermark, and the result of startWatermark is printed.
        watermark.setPolicy(3, "viewer@example.com");
        System.out.println("watermark: " + watermark.startWatermark(activity));

        System.out.println("emulator (build): " + new EmulatorDetector().isEmulator());
        System.out.println("emulator (device list): " + EmulatorDetectorViaDevice.isEmulator(activity));
    }
}
