/* Stand-in for ExoPlayer 2 (not served by any registry here): only the members this SDK calls. */
package com.google.android.exoplayer2.drm;

public final class KeysExpiredException extends Exception {
}
