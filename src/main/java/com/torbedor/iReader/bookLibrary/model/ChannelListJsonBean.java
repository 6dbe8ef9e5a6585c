/*
 * Plain holder for saved channel lists, each kept as one String, plus a timestamp.
 */
package com.torbedor.iReader.bookLibrary.model;

/**
 * 保存的频道列表，各列表为JSON数组字符串
 */
public class ChannelListJsonBean {
    public String myChannels;
    public String myChannelIds;
    public String moreChannels;
    public String activityChannels;
    public String activityGarbage;
    /** 秒 */
    public long timestamp;
}
