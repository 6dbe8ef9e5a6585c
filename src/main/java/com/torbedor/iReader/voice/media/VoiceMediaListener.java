package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.voice.entity.ChapterBean;

/** A MediaListener that ignores what its subclass does not override. */
public class VoiceMediaListener implements MediaListener {
    @Override
    public void onPlayerStateChanged(ChapterBean chapter, String bookName, int newState) {
    }

    @Override
    public void onMediaError(int bookId, int chapterId, Exception e) {
    }

    @Override
    public void cancel(int bookId, int chapterId) {
    }
}
