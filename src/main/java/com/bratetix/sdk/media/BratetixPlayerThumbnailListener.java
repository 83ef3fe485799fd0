package com.bratetix.sdk.media;

/**
 * A thumbnail cached by the storage: its index, an error code (0 on success) and its file path.
 */
public interface BratetixPlayerThumbnailListener {
    void onCached(int index, int errorCode, String path);
}
