// Stand-in for the native handwriting engine: reports every notebook as a plain version-1 book.
package com.torbedor.iReader.handwrite.engine;

import java.io.File;

public class NoteManager {

    public static NoteInfo getNoteInfo(String path) {
        NoteInfo info = new NoteInfo();
        info.name = info.title = new File(path).getName().replaceFirst("\\.[^.]*$", "");
        info.content = "";
        info.version = 1;
        return info;
    }
}
