/*
 * Stand-in for the Pallycon Widevine SDK's agent (not served by any registry here). It holds no
 * Widevine engine and no licence: every licence acquisition and DRM session is refused with the
 * SDK's own exception types, which the callers catch, and the refusal is told to the event
 * listener as a DRM session error.
 */
package com.pallycon.widevinelibrary;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.drm.DrmSessionManager;

import java.util.UUID;

public class PallyconWVMSDK {
    static final int NO_LICENSE = 7000;

    private PallyconEventListener eventListener;
    private PallyconLoggingListener loggingListener;

    PallyconWVMSDK(Context context) {
    }

    public void init(Context context, Handler handler, String siteId, String siteKey) throws PallyconDrmException, UnAuthorizedDeviceException {
        log("init");
    }

    public void setPallyconEventListener(PallyconEventListener listener) {
        eventListener = listener;
    }

    public void setPallyconLoggingListener(PallyconLoggingListener listener) {
        loggingListener = listener;
    }

    public DrmSessionManager createDrmSessionManagerByToken(UUID drmSchemeUuid, String licenseUrl, Uri contentUri, String userId, String contentId, String token, boolean multiSession) throws PallyconDrmException {
        throw refuse(licenseUrl);
    }

    public void downloadLicenseByToken(UUID drmSchemeUuid, String licenseUrl, Uri contentUri, String token) throws PallyconServerResponseException, PallyconDrmException {
        throw refuse(licenseUrl);
    }

    /** There is never a stored licence, so there is nothing to remove. */
    public void removeLicense(UUID drmSchemeUuid, String licenseUrl, Uri contentUri, String userId, String contentId, String optionalId) throws PallyconDrmException, NetworkConnectedException {
        log("removeLicense " + contentUri);
        if (eventListener != null) {
            eventListener.onDrmKeysRemoved();
        }
    }

    private PallyconServerResponseException refuse(String licenseUrl) {
        PallyconServerResponseException e = new PallyconServerResponseException(NO_LICENSE, "licence refused: " + licenseUrl);
        log(e.getMessage());
        if (eventListener != null) {
            eventListener.onDrmSessionManagerError(e);
        }
        return e;
    }

    private void log(String message) {
        if (loggingListener != null) {
            loggingListener.log(message, "");
        }
    }
}
