package com.torbedor.iReader.cloud3.vo;

import com.torbedor.iReader.idea.bean.LocalIdeaBean;

public interface NoteChangeListener {
    /** eventType 1 delete, 2 edit, 3 share. */
    void onNoteEvent(LocalIdeaBean note, int eventType);
}
