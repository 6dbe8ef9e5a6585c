// Small replacement for the maker's HTTP library: payload of event 7 (file written).
package com.torbedor.net;

public class FileInfo {
	public String lastModified;
	public String filePathName;
	public long fileSize;
	public long fileWriteLength;
}
