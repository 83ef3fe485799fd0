/*
 * Checks that EmulatorDetectorViaDevice flags a device whose model is on its list but whose ABI
 * differs, and passes both a listed model with a matching ABI and an unlisted model.
 */
package com.bratetix.sdk.media.util.emulatordetector;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class EmulatorDetectorViaDeviceTest {
    private boolean check(String model, String abi) throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "MODEL", model);
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{abi});
        Field detector = EmulatorDetectorViaDevice.class.getDeclaredField("detector");
        detector.setAccessible(true);
        // The detector lives in a static field, so it is cleared by reflection before each check
        // and rebuilt from the newly set Build values.
        detector.set(null, null);
        return EmulatorDetectorViaDevice.isEmulator(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aListedModelWithAnotherAbiIsAnEmulator() throws Exception {
        // The same listed model counts as an emulator with x86_64 but not with arm64-v8a, and an
        // unlisted model is never flagged.
        assertEquals(true, check("Pixel 8", "x86_64"));
        assertEquals(false, check("Pixel 8", "arm64-v8a"));
        assertEquals(false, check("Unlisted 1", "x86_64"));
    }
}
