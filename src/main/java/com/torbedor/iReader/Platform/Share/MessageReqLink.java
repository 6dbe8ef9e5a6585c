/*
 * Link share: an image share whose image argument serves as an icon, plus a target link URL.
 */
package com.torbedor.iReader.Platform.Share;

import com.android.internal.util.Predicate;

/**
 * 链接分享样式
 */
public class MessageReqLink extends MessageReqImage {

	public String mLinkURL;		// 链接地址
	
	public MessageReqLink(String title, String content,
			String summary,  String pos, 
			String msgType, String linkURL,
			String iconURL) {
		super(title, content, summary, pos, msgType, iconURL);
		// The link goes into mLinkURL declared here; the inherited mLinkUrl is not set by this
		// constructor and stays null.
		mLinkURL = linkURL;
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
}
