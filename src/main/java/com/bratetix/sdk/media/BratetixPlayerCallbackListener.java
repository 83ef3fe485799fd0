package com.bratetix.sdk.media;

/**
 * The request and response of a play callback sent by the storage.
 */
public interface BratetixPlayerCallbackListener {
    void onCallbackMessage(String request, String response);
}
