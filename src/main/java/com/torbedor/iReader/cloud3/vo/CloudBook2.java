package com.torbedor.iReader.cloud3.vo;

/**
 * The reading record of a book kept in the cloud: where and when it was last read, and on which
 * device.
 */
public class CloudBook2 {
    public String readPosition;
    public long readTime;
    public String deviceName;
}
