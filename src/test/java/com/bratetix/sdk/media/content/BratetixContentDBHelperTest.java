/*
 * Runs one content record through the SQLite helper singleton: insert from a media-info JSON
 * resource, read back as JSON, load into a BratetixContent, update, reload and delete. Every step
 * uses the same key and reads what the step before it wrote, so the order matters.
 */
package com.bratetix.sdk.media.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class BratetixContentDBHelperTest {
    @Test
    public void aContentIsStoredUpdatedReadBackAndDeleted() throws Exception {
        String mediaInfo = new String(getClass().getResourceAsStream("/media_info.json").readAllBytes(), StandardCharsets.UTF_8);
        BratetixContentDBHelper db = BratetixContentDBHelper.getInstance(RuntimeEnvironment.getApplication());
        db.insert("mck-1", new JSONObject(mediaInfo));
        JSONObject stored = new JSONObject(db.getJsonString("mck-1")).getJSONObject("result");
        // insert is expected to drop the version, html5player and common.mobile entries from the
        // stored result object.
        assertFalse(stored.has("version") || stored.has("html5player") || stored.getJSONObject("common").has("mobile"));

        BratetixContent content = new BratetixContent();
        db.get("mck-1", content);
        // 3,000,000,000 is above Integer.MAX_VALUE (2,147,483,647), so this checks that the file
        // and received sizes stay 64-bit through the database.
        content.setFileSize(3_000_000_000L);
        content.setReceivingSize(3_000_000_000L);
        content.setDownloadCompleted(true);
        content.setPlaytime(45_000);
        db.set(content);

        BratetixContent read = new BratetixContent();
        db.get("mck-1", read);
        assertEquals(3_000_000_000L, read.getFileSize());
        assertEquals(3_000_000_000L, read.getReceivedSize());
        assertTrue(read.isCompleted());
        assertEquals(45_000, read.getPlaytime());

        db.delete("mck-1");
        // set after delete must not bring the row back: getJsonString stays null, so set does not
        // insert a missing row.
        db.set(content);
        assertNull(db.getJsonString("mck-1"));
        BratetixContent missing = new BratetixContent();
        // get on an unknown key leaves the content's fields as they were, here a null sub-course.
        db.get("mck-1", missing);
        assertNull(missing.getSubCourse());
    }
}
