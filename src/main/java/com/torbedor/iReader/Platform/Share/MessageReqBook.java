/*
 * Extends the link share with a book's name, author, id and file path. hasFile reports whether
 * that path is non-empty and exists on disk, and image loading is the same as in the parent image
 * share.
 */
package com.torbedor.iReader.Platform.Share;

import android.graphics.Bitmap;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;

public class MessageReqBook extends MessageReqLink {

	public String mBookName;		// 书名
	public String mAuthor;			// 作者
	public String mFilePath;		// 书籍路径
	public int	   mBookId;			// 书籍id
	
	/**
	 * filePath is the only extra value set here; mBookName, mAuthor and mBookId must be assigned
	 * directly after construction.
	 */
	public MessageReqBook(String title, String content,
			String summay, String pos, String msgTpye, String linkURL,
			 String iconURL, String filePath) {
		super(title, content, summay, pos, msgTpye, linkURL, iconURL);
		mFilePath = filePath;
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
	
	public boolean hasFile() {
		return !StringUtil.isEmpty(mFilePath) && FILE.isExist(mFilePath);
	}
	
	@Override
	public Bitmap getImage() {
		return super.getImage();
	}
	
}
