package com.torbedor.iReader.ui.presenter;

import com.torbedor.iReader.handwrite.engine.NotePage;

/** Takes the taps on the pages of a notebook. */
public interface NotePresenter {
    void onPageClick(NotePage page, int position);
}
