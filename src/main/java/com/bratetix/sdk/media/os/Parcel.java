package com.bratetix.sdk.media.os;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * The SDK's own parcel: the requests and replies that cross the native boundary
 * (native_invoke(request, reply)) and the event payloads that native code posts back.
 *
 * Its storage is one little-endian byte buffer in the layout of Android's parcel: every value
 * takes a multiple of four bytes; an int or float four, a long eight; a byte array is its length
 * (-1 for null) and its bytes; a string is its length in UTF-16 units (-1 for null), the units and
 * a terminating zero. Native code reads and writes it through these same methods.
 */
public final class Parcel {
    private ByteBuffer mBuffer = newBuffer(64);
    private int mDataSize;

    private Parcel() {
    }

    public static Parcel obtain() {
        return new Parcel();
    }

    public void recycle() {
        mBuffer = newBuffer(64);
        mDataSize = 0;
    }

    public int dataAvail() {
        return Math.max(0, mDataSize - mBuffer.position());
    }

    public void setDataPosition(int pos) {
        mBuffer.position(Math.max(0, Math.min(pos, mDataSize)));
    }

    public void writeInt(int val) {
        grow(4).putInt(val);
        written();
    }

    public void writeLong(long val) {
        grow(8).putLong(val);
        written();
    }

    public void writeFloat(float val) {
        grow(4).putFloat(val);
        written();
    }

    public void writeByteArray(byte[] b) {
        if (b == null) {
            writeInt(-1);
            return;
        }
        writeInt(b.length);
        grow(pad(b.length)).put(b);
        mBuffer.position(mBuffer.position() + pad(b.length) - b.length);
        written();
    }

    public void writeString(String val) {
        if (val == null) {
            writeInt(-1);
            return;
        }
        writeInt(val.length());
        int size = pad((val.length() + 1) * 2);
        ByteBuffer buffer = grow(size);
        int start = buffer.position();
        for (int i = 0; i < val.length(); i++) {
            buffer.putChar(val.charAt(i));
        }
        buffer.position(start + size);
        written();
    }

    public int readInt() {
        return need(4).getInt();
    }

    public long readLong() {
        return need(8).getLong();
    }

    /** Reads a byte array written by writeByteArray; null where a null was written. */
    public byte[] createByteArray() {
        int length = readInt();
        if (length < 0) {
            return null;
        }
        byte[] b = new byte[length];
        need(pad(length)).get(b);
        mBuffer.position(mBuffer.position() + pad(length) - length);
        return b;
    }

    public String readString() {
        int length = readInt();
        if (length < 0) {
            return null;
        }
        int size = pad((length + 1) * 2);
        ByteBuffer buffer = need(size);
        int start = buffer.position();
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = buffer.getChar();
        }
        buffer.position(start + size);
        return new String(chars);
    }

    /** Reads a list written as its count (-1 for null), then per item 1 and the item, or 0 for null. */
    public <T> ArrayList<T> createTypedArrayList(Parcelable.Creator<T> creator) {
        int count = readInt();
        if (count < 0) {
            return null;
        }
        ArrayList<T> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            list.add(readInt() != 0 ? creator.createFromParcel(this) : null);
        }
        return list;
    }

    public <T> T[] createTypedArray(Parcelable.Creator<T> creator) {
        ArrayList<T> list = createTypedArrayList(creator);
        return list == null ? null : list.toArray(creator.newArray(list.size()));
    }

    private static int pad(int size) {
        return (size + 3) & ~3;
    }

    private static ByteBuffer newBuffer(int capacity) {
        return ByteBuffer.allocate(capacity).order(ByteOrder.LITTLE_ENDIAN);
    }

    private ByteBuffer grow(int size) {
        int needed = mBuffer.position() + size;
        if (needed > mBuffer.capacity()) {
            ByteBuffer larger = newBuffer(Math.max(needed, mBuffer.capacity() * 2));
            larger.put(mBuffer.array(), 0, mDataSize);
            larger.position(mBuffer.position());
            mBuffer = larger;
        }
        return mBuffer;
    }

    private void written() {
        mDataSize = Math.max(mDataSize, mBuffer.position());
    }

    private ByteBuffer need(int size) {
        if (dataAvail() < size) {
            throw new IndexOutOfBoundsException("parcel has " + dataAvail() + " bytes, " + size + " needed");
        }
        return mBuffer;
    }
}
