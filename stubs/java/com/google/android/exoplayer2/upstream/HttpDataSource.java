/* Stand-in for ExoPlayer 2 (not served by any registry here): only the members this SDK calls. */
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface HttpDataSource {
    /**
     * Unlike ExoPlayer's, these exceptions keep no DataSpec, and the response code one keeps no
     * header fields.
     */
    class HttpDataSourceException extends IOException {
        public static final int TYPE_OPEN = 1;
        public static final int TYPE_READ = 2;

        public final int type;

        public HttpDataSourceException(IOException cause, int type) {
            super(cause);
            this.type = type;
        }

        HttpDataSourceException(String message, int type) {
            super(message);
            this.type = type;
        }
    }

    final class InvalidResponseCodeException extends HttpDataSourceException {
        public final int responseCode;

        public InvalidResponseCodeException(int responseCode) {
            super("Response code: " + responseCode, TYPE_OPEN);
            this.responseCode = responseCode;
        }
    }
}
