package com.torbedor.iReader.Platform.Share;

import android.graphics.Bitmap;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;

/**
 * 一般分享样式
 */
public class MessageReqImage extends MessageReq {

	public String mImageURL;
	public String mLinkUrl;
	
	public MessageReqImage() {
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
	
	public MessageReqImage(String title, String content, String summay, String pos, String msgTpye, String imgUrl) {
		super(title, content, summay, pos, msgTpye);
		mImageURL = imgUrl;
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
	
	public MessageReqImage(String title, String content, String summay, String pos, String msgTpye, String url, String linkUrl) {
		super(title, content, summay, pos, msgTpye);
		mImageURL = url;
		mLinkUrl  = linkUrl;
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
	
	public Bitmap getImage() {
		Bitmap bmp = null;
		try {
			if (!StringUtil.isEmpty(mImageURL))
				bmp = mImageURL.startsWith("http://") ? BitmapUtil.getBitmap(mImageURL) : VolleyLoader.getInstance().get(mImageURL, 0, 0);
		} catch (Exception e) {
		}
		return bmp;
	}
	
	public boolean hasImage() {
		return isLocal() || isNet();
	}
	
	/**
	 * True only when the string is non-empty and names a file that exists.
	 */
	public boolean isLocal() {
		return !StringUtil.isEmpty(mImageURL) && FILE.isExist(mImageURL);
	}
	
	public boolean isNet() {
		return !StringUtil.isEmpty(mImageURL) && mImageURL.startsWith("http://");
	}
}
