package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.JNI.runtime.BookHighLight;

/** A book that can highlight a whole paragraph, as paragraph ideas need. */
public interface HighlightBook {
    BookHighLight addParagraphHighlight(String content, int color, boolean withIdea);
}
