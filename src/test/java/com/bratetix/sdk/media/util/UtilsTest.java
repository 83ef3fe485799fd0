/*
 * Checks four util helpers: filling a BratetixContent from a media-info JSON resource, naming the
 * CPU family, reading a skin JSON into colours and flags, and parsing a bratetix URI with repeated
 * and value-less query keys.
 */
package com.bratetix.sdk.media.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bratetix.sdk.media.content.BratetixContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Test
    public void aMediaInfoReplyIsReadIntoAContent() throws Exception {
        BratetixContent content = new BratetixContent();
        // The media_info.json resource is the one the database helper test inserts; every value
        // asserted below comes from it.
        Utils.getMediaInfoByJson(new String(getClass().getResourceAsStream("/media_info.json").readAllBytes(), StandardCharsets.UTF_8), content);
        assertEquals("mck-1", content.getMediaContentKey());
        assertEquals("Lesson 1", content.getSubCourse());
        assertEquals(30_000, content.getPlaytime());
        assertEquals(90, content.getPlaySectionEnd());
        assertTrue(content.getForceNScreen());
        assertTrue(content.getDisableTvOut());
        assertEquals("user-1", content.getVideoWaterMarkCode());
        assertEquals(0xff0000, content.getVideoWaterMarkFontColor());
        assertEquals("pattern-7", content.getForensicWaterMark());
        assertEquals("en", content.getSubtitleInfo().get(0).languageCode);
        assertEquals("token-value", content.getLicenseToken());
    }

    @Test
    public void theCpuIsNamedByItsFamily() {
        CpuInfo cpu = CpuInfo.getInstance();
        // The expected name follows the JVM's os.arch, ARM64 on aarch64 and X86_64 otherwise, so
        // the result depends on the machine running the test.
        assertEquals(System.getProperty("os.arch").equals("aarch64") ? "ARM64" : "X86_64", cpu.getCpuName());
        assertTrue(cpu.getCpuCount() > 0);
        assertTrue(cpu.isSupportDevice());
    }

    @Test
    public void aSkinGivesAlphaAndColourInOneIntAndABrokenSkinKeepsTheControlBar() {
        SkinManager skin = new SkinManager("{\"skin\":{\"controlbar\":{\"enable\":false,\"progressBar\":{"
                + "\"progressAlpha\":0.5,\"progressColor\":16711680,\"indexAlpha\":1.0,\"indexColor\":255,"
                + "\"bufferAlpha\":0,\"bufferColor\":65280,\"backgroundAlpha\":0.5,\"backgroundColor\":0}},"
                + "\"title\":{\"backgroundAlpha\":0.5,\"backgroundColor\":0},"
                + "\"thumbnail\":{\"enable\":true,\"backgroundAlpha\":0.5,\"backgroundColor\":0},"
                + "\"header\":{\"mobileLogoFilepath\":\"logo.png\"}}}");
        assertTrue(skin.hasSkin());
        assertFalse(skin.getControlbarEnable());
        // Alpha goes in the top byte: progressAlpha 0.5 gives 0x7F (0.5 × 255 = 127.5, rounded
        // down), and progressColor 16711680 is 0xFF0000, so the result is 0x7FFF0000.
        assertEquals(0x7FFF0000, skin.getProgressBarColor());
        // indexAlpha 1.0 gives 0xFF and indexColor 255 is 0x0000FF, so the result is 0xFF0000FF.
        assertEquals(0xFF0000FF, skin.getIndexBarColor());
        assertEquals("logo.png", skin.getCiUri());

        // A skin object with no sections makes hasSkin false, and the control bar then stays
        // enabled.
        SkinManager broken = new SkinManager("{\"skin\":{}}");
        assertFalse(broken.hasSkin());
        assertTrue(broken.getControlbarEnable());
    }

    @Test
    public void aBratetixUriKeepsEveryValueOfARepeatedKey() {
        // The bare autoplay key has no equals sign and no value.
        BratetixUri uri = BratetixUri.parse("bratetix://play?mck=a&mck=b&autoplay");
        assertEquals(Arrays.asList("a", "b"), uri.getQueryParameters("mck"));
        // A repeated key gives its first value, a key without a value gives an empty string, and
        // an absent key gives null.
        assertEquals("a", uri.getQueryParameter("mck"));
        assertEquals("", uri.getQueryParameter("autoplay"));
        assertNull(uri.getQueryParameter("missing"));
    }
}
