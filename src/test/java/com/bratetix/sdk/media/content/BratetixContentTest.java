/*
 * Covers two content-package behaviours: how the forensic watermark flag follows the stored text,
 * and that a bookmark holding a Bitmap thumbnail still goes through Java serialization.
 */
package com.bratetix.sdk.media.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BratetixContentTest {
    @Test
    public void forensicWatermarkIsKeptForThePlayer() {
        BratetixContent content = new BratetixContent();
        content.setForensicWaterMark("pattern-7");
        assertTrue(content.hasForensicWaterMark());
        assertEquals("pattern-7", content.getForensicWaterMark());
        // The four-letter text "null" counts as no watermark, so the flag looks at the string's
        // content as well as whether one was set.
        content.setForensicWaterMark("null");
        assertFalse(content.hasForensicWaterMark());
    }

    @Test
    public void aBookmarkWithAThumbnailIsSerializedWithoutIt() throws Exception {
        BratetixBookmark bookmark = BratetixBookmark.getBookmarkInfo(
                "{\"error\":0,\"result\":{\"bookmark_positions\":[{\"label\":\"intro\",\"value\":\"t\",\"position\":12}]}}").get(0);
        // Bitmap is not Serializable, so writeObject succeeds only if the thumbnail is kept out of
        // the stream.
        bookmark.setThumbnail(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(bookmark);
        BratetixBookmark read = (BratetixBookmark) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("intro", read.getLabel());
        // getTime is 1000 times the JSON position: 12 becomes 12000.
        assertEquals(12000, read.getTime());
    }
}
