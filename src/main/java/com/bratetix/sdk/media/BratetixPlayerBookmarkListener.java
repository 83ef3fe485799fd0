package com.bratetix.sdk.media;

import com.bratetix.sdk.media.content.BratetixBookmark;

import java.util.List;

/**
 * Bookmark events of a player: the list read from the server, an update, a delete, or a read error.
 */
public interface BratetixPlayerBookmarkListener {
    void onBookmark(List<BratetixBookmark> bookmarkList, boolean editable);

    void onBookmarkUpdated(int time, boolean editable);

    void onBookmarkDeleted(int time, boolean editable);

    void onGetBookmarkError(int errorCode);
}
