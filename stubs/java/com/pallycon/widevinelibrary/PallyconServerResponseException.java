/* Stand-in for the Pallycon Widevine SDK (not served by any registry here): only the members this SDK calls. */
package com.pallycon.widevinelibrary;

/** A licence server's refusal, with the server's error code. */
public class PallyconServerResponseException extends PallyconDrmException {
    private final int errorCode;

    public PallyconServerResponseException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
