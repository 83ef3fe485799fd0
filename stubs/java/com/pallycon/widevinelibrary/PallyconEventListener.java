/* Stand-in for the Pallycon Widevine SDK (not served by any registry here): only the members this SDK calls. */
package com.pallycon.widevinelibrary;

import java.util.Map;

public interface PallyconEventListener {
    void onDrmKeysLoaded(Map<String, String> licenseInfo);

    void onDrmSessionManagerError(Exception e);

    void onDrmKeysRestored();

    void onDrmKeysRemoved();
}
