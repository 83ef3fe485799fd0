/* Stand-in for NPAW Youbora lib6's utilities (not served by any registry here): the one member this SDK calls. */
package com.npaw.youbora.lib6;

import java.util.Locale;

public final class YouboraUtil {
    private YouboraUtil() {
    }

    /** "WIDTHxHEIGHT@BITRATE", either part left out where unknown (0 or less); null with neither. */
    public static String buildRenditionString(int width, int height, double bitrate) {
        StringBuilder rendition = new StringBuilder();
        if (width > 0 && height > 0) {
            rendition.append(width).append('x').append(height);
        }
        if (bitrate > 0) {
            if (rendition.length() > 0) {
                rendition.append('@');
            }
            if (bitrate < 1e3) {
                rendition.append(String.format(Locale.US, "%.0fbps", bitrate));
            } else if (bitrate < 1e6) {
                rendition.append(String.format(Locale.US, "%.0fKbps", bitrate / 1e3));
            } else {
                rendition.append(String.format(Locale.US, "%.2fMbps", bitrate / 1e6));
            }
        }
        return rendition.length() > 0 ? rendition.toString() : null;
    }
}
