/*
 * Exercises the SDK's own Parcel class, which holds values in a buffer read back in the order they
 * were written. Each test writes, rewinds with setDataPosition(0) and reads in the same sequence.
 * writeContent lays out the exact field sequence that BratetixContent.CREATOR reads, so the list
 * test fails if either side changes order.
 */
package com.bratetix.sdk.media.os;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bratetix.sdk.media.content.BratetixBookmark;
import com.bratetix.sdk.media.content.BratetixContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ParcelTest {
    /**
     * Writes one content record in CREATOR's order: eleven strings as byte arrays with the key
     * eighth, four ints starting with the uri index, two longs for received size and then file
     * size, and thirteen int flags.
     */
    private static void writeContent(Parcel p, String key, int index, long size) {
        for (String s : new String[]{"company", "course", "sub", "teacher", "thumb", "shot", "md5", key, "upload", "synopsis", "detail"}) {
            p.writeByteArray(s.getBytes());
        }
        p.writeInt(index);
        p.writeInt(10);
        p.writeInt(0);
        p.writeInt(60000);
        p.writeLong(size);
        p.writeLong(size * 2);
        for (int i = 0; i < 13; i++) {
            // Only the second of the thirteen flags is 1.
            p.writeInt(i == 1 ? 1 : 0);
        }
    }

    @Test
    public void valuesComeBackInTheOrderWritten() {
        Parcel p = Parcel.obtain();
        p.writeInt(-7);
        p.writeString("héllo");
        p.writeString(null);
        p.writeByteArray(new byte[]{1, 2, 3});
        p.writeLong(1L << 40);
        p.writeFloat(1.5f);
        // Reads start at the current position, which is at the end after writing, so it must be
        // rewound first.
        p.setDataPosition(0);
        assertEquals(-7, p.readInt());
        assertEquals("héllo", p.readString());
        assertNull(p.readString());
        assertArrayEquals(new byte[]{1, 2, 3}, p.createByteArray());
        assertEquals(1L << 40, p.readLong());
        // Only the 1.5f float is left unread and 4 bytes remain, so a float takes four bytes.
        assertEquals(4, p.dataAvail());
    }

    @Test(expected = IndexOutOfBoundsException.class)
    public void readingPastTheEndThrows() {
        Parcel p = Parcel.obtain();
        p.writeInt(1);
        p.setDataPosition(0);
        // Four bytes were written but a long needs eight, so the read runs past the end and throws
        // IndexOutOfBoundsException.
        p.readLong();
    }

    @Test
    public void contentListSurvivesTheParcel() {
        Parcel p = Parcel.obtain();
        // A typed list is written as its count, then a 1 before each element's fields.
        p.writeInt(2);
        p.writeInt(1);
        writeContent(p, "mck-a", 3, 1048576);
        p.writeInt(1);
        writeContent(p, "mck-b", 4, 2048);
        p.setDataPosition(0);
        ArrayList<BratetixContent> list = p.createTypedArrayList(BratetixContent.CREATOR);
        assertEquals(2, list.size());
        assertEquals("mck-a", list.get(0).getMediaContentKey());
        assertEquals(3, list.get(0).getUriIndex());
        // The first long is the received size, here 1048576 as passed.
        assertEquals(1048576, list.get(0).getReceivedSize());
        assertEquals("mck-b", list.get(1).getMediaContentKey());
        // The file size is the second long, 2048 doubled to 4096.
        assertEquals(4096, list.get(1).getFileSize());
    }

    // The players read bookmarks from a reply parcel: a flag, then the JSON as a byte array.
    @Test
    public void bookmarkReplySurvivesTheParcel() {
        Parcel reply = Parcel.obtain();
        reply.writeInt(1);
        reply.writeByteArray(("{\"error\":0,\"result\":{\"bookmark_positions\":["
                + "{\"kind\":1,\"label\":\"Chapter 1\",\"value\":\"Intro\",\"position\":12},"
                + "{\"value\":\"Mine\",\"position\":3}]}}").getBytes());
        reply.setDataPosition(0);
        // The leading flag has to be read first so the position reaches the byte array.
        assertEquals(1, reply.readInt());
        ArrayList<BratetixBookmark> list = BratetixBookmark.getBookmarkInfo(new String(reply.createByteArray()));
        assertEquals(2, list.size());
        // An entry with kind 1 reads as provider level and one without kind as user level;
        // positions become milliseconds, 3 to 3000.
        assertEquals(BratetixBookmark.PROVIDER_LEVEL, list.get(0).getLevel());
        assertEquals("Chapter 1", list.get(0).getLabel());
        assertEquals("Intro", list.get(0).getTitle());
        assertEquals(12000, list.get(0).getTime());
        assertEquals(BratetixBookmark.USER_LEVEL, list.get(1).getLevel());
        assertEquals(3000, list.get(1).getTime());
    }
}
