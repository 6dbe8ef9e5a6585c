package com.torbedor.iReader.cloud3.vo;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;

import java.util.ArrayList;

/**
 * The reading record of a book kept in the cloud: where and when it was last read, and on which
 * device; and its notes (bookKey names the book in the notes' keys).
 */
public class CloudBook2 {
    public String readPosition;
    public long readTime;
    public String deviceName;
    public String bookName;
    public String bookKey;
    public ArrayList<BookHighLight> highLights = new ArrayList<BookHighLight>();
    public ArrayList<PercentIdeaBean> percentIdeas = new ArrayList<PercentIdeaBean>();
}
