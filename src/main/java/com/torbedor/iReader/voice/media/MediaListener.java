/*
 * Callbacks for the player's state changes, media errors and cancellations, each naming the book
 * and chapter concerned.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.voice.entity.ChapterBean;

/** Player states: 0 stopped, 3 playing, 4 finished. */
public interface MediaListener {
    void onPlayerStateChanged(ChapterBean chapter, String bookName, int newState);

    void onMediaError(int bookId, int chapterId, Exception e);

    void cancel(int bookId, int chapterId);
}
