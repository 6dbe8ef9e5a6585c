package com.torbedor.iReader.core.fee;

/**
 * One fee request: the url asked, the file it is for, its type (1 page, 4 book download) and the
 * fee page the server sent back.
 */
public class FeeTask {
	private final String mUrl;
	private final String mFilePath;
	private final int mType;
	private String mContent;

	public FeeTask(String url, String filePath, int type) {
		mUrl = url;
		mFilePath = filePath;
		mType = type;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getFilePath() {
		return mFilePath;
	}

	public int getType() {
		return mType;
	}

	public String getContent() {
		return mContent;
	}

	void setContent(String content) {
		mContent = content;
	}
}
