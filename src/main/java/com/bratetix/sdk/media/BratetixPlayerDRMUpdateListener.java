package com.bratetix.sdk.media;

/**
 * Progress of a DRM refresh of expired downloaded contents.
 */
public interface BratetixPlayerDRMUpdateListener {
    void onDRMUpdateStart();

    void onDRMUpdateProcess(String request, String response);

    void onDRMUpdateComplete();
}
