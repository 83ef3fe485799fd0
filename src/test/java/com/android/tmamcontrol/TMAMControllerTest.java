/*
 * Checks, against a local registration server stub, the status codes that the controller and the
 * registration checker return when registration is refused, and the code returned for a server
 * that can't be reached.
 */
package com.android.tmamcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.android.tmamcontrol.reg.RegistrationChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.RegistrationServer;

@RunWith(RobolectricTestRunner.class)
public class TMAMControllerTest {
    @Test
    public void theRegistrationServerRefusesAndTheCodesAreMapped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // try-with-resources closes the stub before the last check runs.
        try (RegistrationServer server = new RegistrationServer()) {
            assertEquals(300, TMAMController.registerApplication(app, server.url(), "/data/app/base.apk",
                    "App", "1", "1.0", app.getPackageName(), "user"));

            TMAMController controller = new TMAMController();
            assertEquals(0, controller.init(app, server.url(), "hash"));
            assertEquals(206, controller.checkApp());
            assertEquals(206, new RegistrationChecker().check(app));
            assertNull(controller.getCertificationCode());
        }
        // Nothing is expected to answer on port 1 of the local host, so this call shows the code
        // for a failed connection.
        assertEquals(204, TMAMController.registerApplication(app, "http://127.0.0.1:1/tmam", "", "", "", "", "", ""));
    }
}
