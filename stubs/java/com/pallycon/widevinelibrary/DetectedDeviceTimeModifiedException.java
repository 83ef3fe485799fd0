/* Stand-in for the Pallycon Widevine SDK (not served by any registry here): only the members this SDK calls. */
package com.pallycon.widevinelibrary;

public class DetectedDeviceTimeModifiedException extends Exception {
    public DetectedDeviceTimeModifiedException(String message) {
        super(message);
    }

    public DetectedDeviceTimeModifiedException(Throwable cause) {
        super(cause);
    }
}
