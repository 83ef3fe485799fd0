/* Stand-in for the Pallycon Widevine SDK (not served by any registry here): only the members this SDK calls. */
package com.pallycon.widevinelibrary;

public class PallyconDrmException extends Exception {
    public PallyconDrmException(String message) {
        super(message);
    }

    public PallyconDrmException(Throwable cause) {
        super(cause);
    }
}
