package com.torbedor.iReader.idea.bean;

/** A row of the note list; its type picks the row's holder. */
public interface NoteItem {
    int getUIType();
}
