/* Stand-in for the Pallycon Widevine SDK (not served by any registry here): only the members this SDK calls. */
package com.pallycon.widevinelibrary;

public class NetworkConnectedException extends Exception {
    public NetworkConnectedException(String message) {
        super(message);
    }

    public NetworkConnectedException(Throwable cause) {
        super(cause);
    }
}
