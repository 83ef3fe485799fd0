package com.bratetix.sdk.media.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BratetixContentTest {
    @Test
    public void forensicWatermarkIsKeptForThePlayer() {
        BratetixContent content = new BratetixContent();
        content.setForensicWaterMark("pattern-7");
        assertTrue(content.hasForensicWaterMark());
        assertEquals("pattern-7", content.getForensicWaterMark());
        content.setForensicWaterMark("null");
        assertFalse(content.hasForensicWaterMark());
    }
}
