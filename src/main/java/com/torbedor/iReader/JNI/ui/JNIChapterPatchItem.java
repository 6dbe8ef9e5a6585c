package com.torbedor.iReader.JNI.ui;

/** An item the engine appends below a chapter's text. */
public class JNIChapterPatchItem {
}
