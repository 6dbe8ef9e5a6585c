/*
 * Topic names are public static fields, not final constants, so other code can reassign them while
 * running. Code that reads a topic at the moment it sends sees the current value; a copy taken
 * earlier keeps the old one.
 */
package topic;

/**
 * Topics the behaviour logs are filed under; EnvConfig points them at test topics.
 */
public class BehaviorTopics {
	public static String TOPIC_USER_STATIC = "android.ireader.user.static";
	public static String TOPIC_USER_BEHAVIOR = "android.ireader.user.behavior";
	public static String TOPIC_USER_BEHAVIOR_V2 = "android.ireader.user.behaviorv2";
	public static String TOPIC_EXCEPTION = "android.ireader.exception";
	public static String TOPIC_FEEDBACK = "android.ireader.user.feedback";
	public static String TOPIC_NETWORK_EXCEPTION = "android.ireader.networking.exception";
	public static String TOPIC_TREADER_BEHAVIOR = "android.treader.user.behavior";
	public static String TOPIC_TREADER_EXCEPTION = "android.treader.exception";
	public static String TOPIC_CLICK_LOG = "android.ireader.clicklog";
	public static String TOPIC_LOCAL_TXT_UPLOAD = "android.ireader.localtxt.upload";
	/**
	 * REALTIME_TOPIC copies this value once at class initialization, so reassigning
	 * TOPIC_REALTIME_EVENT later leaves REALTIME_TOPIC unchanged unless it is set too.
	 */
	public static String TOPIC_REALTIME_EVENT = "android.ireader.realtime.event";
	public static String TOPIC_CLIENT_DATA = "android.ireader.user.clientdata";
	public static String TOPIC_EXPERIENCE = "android.ireader.user.experience";
	public static String TOPIC_FAILED = "android.ireader.failed";
	/**
	 * Unlike the topics above, these five carry no android prefix.
	 */
	public static String TOPIC_USER_CLICK = "ireader.user.click";
	public static String TOPIC_USER_SHOWN_RT = "ireader.user.shown.rt";
	public static String TOPIC_USER_SHOWN = "ireader.user.shown";
	public static String TOPIC_ALL_APPS = "ireader.user.allapps";
	public static String TOPIC_READING_PARTY_PLAY = "app.reading_party.play";
	/** Default topic of the realtime uploader. */
	public static String REALTIME_TOPIC = TOPIC_REALTIME_EVENT;
}
