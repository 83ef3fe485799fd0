/* Stand-in for the Pallycon Widevine SDK (not served by any registry here): only the members this SDK calls. */
package com.pallycon.widevinelibrary;

public interface PallyconLoggingListener {
    void log(String message, String stackTrace);
}
