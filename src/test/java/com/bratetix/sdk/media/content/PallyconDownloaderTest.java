/*
 * Checks that PallyconDownloader's constructor rewrites a DASH manifest to keep one track per
 * adaptation set. It also checks that init returns an error code when the licence request fails or
 * no folder name is given. The manifest is a local file, so the rewrite needs no network, while
 * the licence URL points at loopback port 1.
 */
package com.bratetix.sdk.media.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.bratetix.sdk.media.BratetixStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PallyconDownloaderTest {
    @Test
    public void theMpdIsCutToItsBestTracksAndTheLicenceRefusalIsReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File mpd = new File(app.getFilesDir(), "index.mpd");
        // Two video and two audio representations with distinct bandwidths give the rewrite a
        // clear choice in each set.
        Files.write(mpd.toPath(), ("<MPD><Period>"
                + "<AdaptationSet contentType=\"video\"><Representation id=\"v500\" bandwidth=\"500000\"/><Representation id=\"v2000\" bandwidth=\"2000000\"/></AdaptationSet>"
                + "<AdaptationSet contentType=\"audio\"><Representation id=\"a128\" bandwidth=\"128000\"/><Representation id=\"a64\" bandwidth=\"64000\"/></AdaptationSet>"
                + "</Period></MPD>").getBytes(StandardCharsets.UTF_8));
        BratetixContent content = new BratetixContent();
        content.setMediaContentKey("mck-1");
        content.setMediaUrl(Uri.fromFile(mpd).toString());
        content.setLicenseUrl("http://127.0.0.1:1/licence");
        content.setLicenseToken("token");

        // The constructor alone produces the cut manifest, written to a cache file whose name
        // starts with modified.
        PallyconDownloader downloader = new PallyconDownloader(app, BratetixStorage.getInstance(app), new Handler(Looper.getMainLooper()), content, null, "no_bratetix");
        File[] modified = app.getCacheDir().listFiles((dir, name) -> name.startsWith("modified"));
        assertEquals(1, modified.length);
        String cut = new String(Files.readAllBytes(modified[0].toPath()), StandardCharsets.UTF_8);
        // The highest bandwidth wins in each set: v2000 at 2,000,000 over v500, and a128 at
        // 128,000 over a64.
        assertTrue(cut.contains("v2000") && cut.contains("a128"));
        assertFalse(cut.contains("v500") || cut.contains("a64"));

        // With the licence request failing, init returns -7000 and the download is not marked
        // completed.
        assertEquals(-7000, downloader.init());
        assertFalse(downloader.isCompleted());

        // The same content with a null last argument makes init return -1000 instead.
        PallyconDownloader noPath = new PallyconDownloader(app, BratetixStorage.getInstance(app), new Handler(Looper.getMainLooper()), content, null, null);
        assertEquals(-1000, noPath.init());
    }
}
