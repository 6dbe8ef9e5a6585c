package com.torbedor.iReader.cartoon.download;

/** How the download of a comic chapter ended: the chapter and the file it was written to. */
public class CartoonDownloadResult {
    public int bookId;
    public int chapterId;
    public String filePath;
}
