/* Stand-in for the Pallycon Widevine SDK (not served by any registry here): only the members this SDK calls. */
package com.pallycon.widevinelibrary;

public class DatabaseDecryptException extends Exception {
    public DatabaseDecryptException(String message) {
        super(message);
    }

    public DatabaseDecryptException(Throwable cause) {
        super(cause);
    }
}
