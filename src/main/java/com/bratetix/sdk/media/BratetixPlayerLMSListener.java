package com.bratetix.sdk.media;

/**
 * Result of an LMS (learning progress) report sent by the storage's native side.
 */
public interface BratetixPlayerLMSListener {
    void onLMS(String playerId, String sendResult);
}
