/*
 * Plain holder of a file path, last-modified text, size and written length.
 */
package com.torbedor.iReader.module.idriver.net.bean;

public class DATA_ON_FILE {
	public String lastModified;
	public String filePathName;
	public long fileSize;
	public long fileWriteLength;
}
