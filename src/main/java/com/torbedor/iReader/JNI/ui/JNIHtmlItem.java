package com.torbedor.iReader.JNI.ui;

/** A page of HTML the engine lays out inside the book (fee pages, page ads). */
public class JNIHtmlItem {
}
