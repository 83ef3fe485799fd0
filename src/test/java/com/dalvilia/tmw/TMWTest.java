/*
 * Tests the TMW watermark: startWatermark with the library's own package, and a TMWService bound
 * by hand whose WatermarkView follows the policies set on TMW. The service's binder is passed
 * straight to TMWServiceConnection, so the view can be checked without a real bind. Policy changes
 * after binding reach the view at once, and pause and resume switch its visibility.
 */
package com.dalvilia.tmw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class TMWTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The library's own package is not one the watermark allows: nothing is bound. */
    @Test
    public void startWatermarkRefusesAnUnlistedPackage() {
        TMW watermark = new TMW(app);
        watermark.setPolicy(3, "viewer");
        // startWatermark returns -1, binds no service and leaves isServiceRunning false.
        assertEquals(-1, watermark.startWatermark(app));
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertFalse(watermark.isServiceRunning());
    }

    /** Once a service is bound to the core, it shows the core's text, colour and border. */
    @Test
    public void boundServiceShowsThePolicies() {
        TMW watermark = new TMW(app);
        watermark.setPolicy(3, "viewer");
        Intent intent = new Intent(app, TMWService.class);
        ServiceController<TMWService> controller = Robolectric.buildService(TMWService.class, intent).create();
        TMWService service = controller.get();
        // Handing the binder from onBind to the connection links this service to the TMW; the idle
        // that follows lets the view attach to the window.
        new TMWServiceConnection(watermark).onServiceConnected(null, service.onBind(intent));
        shadowOf(Looper.getMainLooper()).idle();

        TMWService.WatermarkView view = service.view;
        assertTrue(watermark.isServiceRunning());
        assertTrue(view.isAttachedToWindow());
        assertEquals(View.VISIBLE, view.getVisibility());
        // The text policy is shown with a trailing newline.
        assertEquals("viewer\n", view.text);

        watermark.setPolicy(3, "other");
        // Policy 17 takes a colour string and 18 a boolean; the view applies them as fill colour
        // and text border.
        watermark.setPolicy(17, "#FF0000");
        watermark.setPolicy(18, false);
        watermark.setPolicy(0, 150);
        assertEquals("other\n", view.text);
        assertEquals(Color.RED, view.fill.getColor());
        assertFalse(view.textBorder);
        // Policy 0 set to 150 reads back as "100", so the stored value is limited.
        assertEquals("100", watermark.getPolicy(0));

        // pause hides the view with GONE and resume makes it visible again, without rebinding.
        watermark.pause();
        assertEquals(View.GONE, view.getVisibility());
        watermark.resume();
        assertEquals(View.VISIBLE, view.getVisibility());

        // Destroying the service detaches the view from the window.
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(view.isAttachedToWindow());
    }
}
