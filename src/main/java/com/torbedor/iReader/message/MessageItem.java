package com.torbedor.iReader.message;

/**
 * A message of the message center; url is the page it opens (may be empty).
 */
public class MessageItem {
    public String id;
    public String title;
    public String content;
    public String time;
    public String url;
    public boolean isRead;
}
