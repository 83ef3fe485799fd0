package com.bratetix.sdk.media;

/**
 * Completion of BratetixStorage.sendStoredLMS: the result code and the count of reports sent.
 */
public interface StoredLMSListener {
    void onSendComplete(int code, int count);
}
