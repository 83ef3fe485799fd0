/* Stand-in for the Pallycon Widevine SDK (not served by any registry here): only the members this SDK calls. */
package com.pallycon.widevinelibrary;

import android.content.Context;

public final class PallyconWVMSDKFactory {
    private static PallyconWVMSDK instance;

    private PallyconWVMSDKFactory() {
    }

    public static synchronized PallyconWVMSDK getInstance(Context context) throws PallyconDrmException, UnAuthorizedDeviceException {
        if (instance == null) {
            instance = new PallyconWVMSDK(context.getApplicationContext());
        }
        return instance;
    }
}
