/* Stand-in for ExoPlayer 2 (not served by any registry here): only the members this SDK calls. */
package com.google.android.exoplayer2;

public final class Format {
    public final String sampleMimeType;
    public final String codecs;
    public final int bitrate;
    public final int height;

    public Format(String sampleMimeType, String codecs, int bitrate, int height) {
        this.sampleMimeType = sampleMimeType;
        this.codecs = codecs;
        this.bitrate = bitrate;
        this.height = height;
    }
}
