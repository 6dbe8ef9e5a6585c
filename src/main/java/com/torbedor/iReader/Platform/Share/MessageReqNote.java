/*
 * Note share: an image share extended with book id, chapter id, note type and vote count, plus
 * book name, author, detail URL and thumbnail path. Neither constructor sets any of these extra
 * fields, so callers assign them directly. The two getters simply return the book name and the
 * author.
 */
package com.torbedor.iReader.Platform.Share;

import com.android.internal.util.Predicate;

/**
 * 笔记分享样式
 */
public class MessageReqNote extends MessageReqImage {

	public String mBookId;			// 书籍id
	public String mChapterId;		// 章ID
	public int	   mNoteType;		// 笔记类型
	public int	   mVoteNum;		// 亮点数量
	
	public String mBookName;		// 书名
	public String mAuthor;			// 作者
	public String mBookUrl;		// 打开详情地址
	public String mIconPath;		// 分享内容缩略图地址
	
	public MessageReqNote() {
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
	
	/**
	 * imageURL feeds the inherited mImageURL, so getImage and hasImage work on it rather than on
	 * mIconPath.
	 */
	public MessageReqNote(String title, String content,
			String summay, String pos, String msgTpye, String imageURL) {
		super(title, content, summay, pos, msgTpye, imageURL);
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
	
	public String getBookName() {
		return mBookName;
	}
	
	public String getAuthor() {
		return mAuthor;
	}
}
