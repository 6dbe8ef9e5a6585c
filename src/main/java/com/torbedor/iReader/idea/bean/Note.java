package com.torbedor.iReader.idea.bean;

/** A note of the note list: an idea (type 2 or 3), a highlighted line (5) or a bookmark (6). */
public class Note extends LocalIdeaBean implements NoteItem {
    public int uiType;

    @Override
    public int getUIType() {
        return uiType;
    }
}
