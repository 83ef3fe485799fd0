/* Stand-in for the Pallycon Widevine SDK (not served by any registry here): only the members this SDK calls. */
package com.pallycon.widevinelibrary;

public class PallyconDownloadException extends Exception {
    public PallyconDownloadException(String message) {
        super(message);
    }

    public PallyconDownloadException(Throwable cause) {
        super(cause);
    }
}
