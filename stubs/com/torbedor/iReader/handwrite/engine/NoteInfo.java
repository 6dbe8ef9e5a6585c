// Stand-in for the native handwriting engine's notebook header.
package com.torbedor.iReader.handwrite.engine;

public class NoteInfo {
    public int id;
    public String name;
    public String title;
    public String content;
    public int status;
    public int version;
}
