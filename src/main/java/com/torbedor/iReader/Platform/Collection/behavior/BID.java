/*
 * Holds the topic for reporting reading time and the name sets for text-to-speech stop reasons and
 * menu positions.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

public class BID {

	/**
	 * 阅读时长上报的topic
	 */
	public static String TOPIC_REALTIME = "ireader.user.readtime";

	/**
	 * 听书停止的原因
	 */
	public enum TTSStopBy {
		notRecord, fee, back, reachEnd, menu
	}

	public enum MenuPosition {
		bookview_top_menu
	}
}
