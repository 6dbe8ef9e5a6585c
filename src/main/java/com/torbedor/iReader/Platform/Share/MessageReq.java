/*
 * Holds the fields every share request has: style, speaker, type, title, summary, content, extra
 * attributes and the analytics position and type. It also turns them into a sorted string map for
 * reporting. Subclasses add image, link, book or note data on top. Fields are public, so they are
 * set either by the constructors or directly; setTitle and add only replace mTitle and mAttract.
 */
package com.torbedor.iReader.Platform.Share;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.tools.StringUtil;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 分享数据基类
 */
public class MessageReq {
	public ShareEnum	 mEnum;				// 分享样式
	public String  	 mSpeaker;			// 分享人
	public UIShareCard.ShareContentType  mShareType;	// 分享类型
	public String  	 mTitle;			// 标题
	public String  	 mSummary;			// 摘要
	public String  	 mContent;			// 内容
	public String  	 mAttract;			// 额外属性
	public String  	 mPos;				// 埋点分析使用
	public String	 mMsgType;			// 埋点分析使用
	public boolean	 isHideEdit;		// 隐藏编辑
	
	public MessageReq() {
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
	 * Unlike the no-argument constructor, this one sets isHideEdit to true. mEnum, mSpeaker,
	 * mShareType and mAttract stay null until assigned.
	 */
	public MessageReq(String tilte, String content, String summay, String pos, String msgTpye ) {
		mPos	     = pos;
		mMsgType     = msgTpye;
		mContent 	 = content;
		mSummary 	 = summay;
		isHideEdit   = true;
		mTitle 		 =  tilte;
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
	public void setTitle(String title) {
        mTitle =  title;		
	}
	public void add(String attr) {
		mAttract = attr;
	}


	/**
	 * Uses a TreeMap, so iteration is alphabetical by key (attr, open_uid, pos, type, user_name,
	 * way); uname and uid go in unchanged, even when null.
	 */
	public Map<String, String> getAttractMap(String uname, String uid) {
        Map<String, String> map = new TreeMap<String, String>();
        try {
            map.put("user_name", uname);
            map.put("open_uid", uid);
            map.put("type", StringUtil.isEmpty(mMsgType) ? "" : mMsgType);
            map.put("pos", StringUtil.isEmpty(mPos) ? "" : mPos);
            // String.valueOf gives the enum constant's name, lowercased; a null mEnum becomes the
            // text "null".
            map.put("way", String.valueOf(mEnum).toLowerCase());
            // An empty or null mAttract is sent as an empty JSON object, "{}".
            map.put("attr", StringUtil.isEmpty(mAttract) ? new JSONObject().toString() : mAttract);
        } catch (Exception e) {
        }
        return map;
    }
}
