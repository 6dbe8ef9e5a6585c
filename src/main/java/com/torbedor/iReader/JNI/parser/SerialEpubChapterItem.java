package com.torbedor.iReader.JNI.parser;

/** Files, word counts and sizes of the chapter's parts, each list joined with ';'. */
public class SerialEpubChapterItem extends EBK3ChapterItem {
    public String mChapFiles;
    public String mChapWords;
    public String mChapSizes;

    public SerialEpubChapterItem(int id, String name, int level) {
        super(id, name, level);
    }
}
