/* Stand-in for the Pallycon Widevine SDK (not served by any registry here): only the members this SDK calls. */
package com.pallycon.widevinelibrary;

public class UnAuthorizedDeviceException extends Exception {
    public UnAuthorizedDeviceException(String message) {
        super(message);
    }

    public UnAuthorizedDeviceException(Throwable cause) {
        super(cause);
    }
}
