// Stand-in for the native handwriting engine's notebook page.
package com.torbedor.iReader.handwrite.engine;

public class NotePage {
    public int mPageNum;
}
