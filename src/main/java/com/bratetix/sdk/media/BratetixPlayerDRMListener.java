package com.bratetix.sdk.media;

import com.bratetix.sdk.media.content.BratetixContent;

/**
 * DRM server exchanges and DRM information about a downloaded content.
 */
public interface BratetixPlayerDRMListener {
    void onDRM(String request, String response);

    void onDRMInfo(BratetixContent content, int info);
}
