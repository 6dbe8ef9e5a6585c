/*
 * Holds the app-wide named values: integer codes for book formats, page-turn effects, book sources
 * and layouts, byte codes for download kinds, and the text of Intent actions, link prefixes and
 * the key names under which settings and state are recorded. Nothing here runs logic; other
 * classes read these static fields by name, so the class that writes a value and the class that
 * reads it back use the same text or number. Every field whose initializer is a literal is a
 * compile-time constant, so the Java compiler copies its value into each class that reads it, and
 * a change here takes effect only after those classes are rebuilt. IREADER_RUN_TIMES is the one
 * field built from another class's field.
 */
package com.torbedor.iReader.app;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.reject.VersionCode;

public class CONSTANT {
    /**
     * Every other int constant in this class is zero or positive except BOOKTYPE_UNKNOWN, which is
     * -1. INVALID therefore never equals any other int code declared here, so a field set to
     * INVALID cannot be mistaken for a real book type, effect or source.
     */
    public static final int INVALID = -9527;
    public static final String SHOW_FIRST_FILE_SUFFIX = "oduf";
    /**
     * The leading dot is part of the value, so it can be appended straight to a base name: "cover"
     * + IMG_JPG gives "cover.jpg". Adding a dot before appending would give "cover..jpg".
     * String.endsWith is case-sensitive, so a file named "COVER.JPG" does not match either suffix.
     */
    public static final String IMG_PNG = ".png";
    public static final String IMG_JPG = ".jpg";
    public static final String HUA_FU_BAO_APK = "huafubao.apk";
    public static final String ZHI_FU_BAO_APK = "alipay.apk";
    public static final int ANDROID_FID = 46;
    public static final String ZHI_FU_BAO_PARTNER = "YOUR_ALIPAY_PARTNER_ID";
    public static final String ZHI_FU_BAO_SELLER = "YOUR_ALIPAY_PARTNER_ID";
    public static final String AIRI_APPKEY = "YOUR_AIRI_APPKEY";
    /**
     * This scheme ends with the same characters as FREE_PACKAGENAME, but it is a separate literal.
     * Editing FREE_PACKAGENAME does not change this string, so each must be edited on its own.
     */
    public static final String QQWALLET_CALLBACK_SCHEME = "qwalletpaycom.vellelor.iReaderFree";
    public static final String AES_KEY = "AesKey";
    public static final String ZY_SKIN = "zy.skin";
    /**
     * The nine effect codes run from 0 to 8 with no gaps and no repeats. A stored effect value of
     * 5 selects PAGE_TURNING_EFFECT_REALBOOK, and any stored value outside 0..8 matches none of
     * them.
     */
    public static final int PAGE_TURNING_EFFECT_NONE = 0;
    public static final int PAGE_TURNING_EFFECT_HORIZONTAL_SCROLL = 1;
    public static final int PAGE_TURNING_EFFECT_VERTICAL_SCROLL = 2;
    public static final int PAGE_TURNING_EFFECT_HORIZONTAL_EXPAND = 3;
    public static final int PAGE_TURNING_EFFECT_VERTICAL_EXPAND = 4;
    public static final int PAGE_TURNING_EFFECT_REALBOOK = 5;
    public static final int PAGE_TURNING_EFFECT_FADEINOUT_SCROLL = 6;
    public static final int PAGE_TURNING_EFFECT_TO_NEXT_SCROLL = 7;
    public static final int PAGE_TURNING_EFFECT_TO_PRE_SCROLL = 8;
    public static final String JSON_ADD_BOOKSHELF_ONLY = "jsonClientAddToBookshelfOnly";

    /**
     * The strings from here on are names, not values. Two fields holding the same text would read
     * and write the same stored entry, so each new key needs text that no other field in this
     * class already uses.
     */
    public static final String HAS_STARTED_APP = "HAS_STARTED_APP";
    public static final String OLD_USR_AND_FIRST_SHOW = "oldUsrAndFirstShow";
    public static final String FILE_INTERNAL_BOOKS_VER = "file_internal_books_ver";

    /**
     * Unlike the dotted action strings below, these two are bare words with no package prefix. An
     * Intent action matches by exact text, so any other sender that uses the same word also
     * matches.
     */
    public static final String ACTION_FEE = "action_fee";
    public static final String ACTION_LOGIN = "action_login";
    /**
     * An Intent action matches only by exact string, so the sender and the receiver must both use
     * these constants. The com.torbedor.iReader prefix keeps them apart from actions defined by
     * other apps.
     */
    public static final String MEDIA_BUTTON_ACTION_PREV_MEDIA = "com.torbedor.iReader.mediabutton.prevmedia";
    public static final String MEDIA_BUTTON_ACTION_NEXT_MEDIA = "com.torbedor.iReader.mediabutton.nextmedia";
    public static final String MEDIA_BUTTON_ACTION_PLAY_MEDIA = "com.torbedor.iReader.mediabutton.playmedia";
    public static final String MEDIA_BUTTON_ACTION_UNPLUGED = "com.torbedor.iReader.mediabutton.unpluged";
    @VersionCode(760)
    public static final String NOTIFICATION_ACTION_SEND_TALK = "com.torbedor.iReader.send.talk";
    /**
     * The subscribe, TTS and voice groups each have an exit action and a play action. Voice alone
     * adds a clickcontent action. All seven strings are distinct, so a receiver can tell them
     * apart by String.equals alone.
     */
    public static final String NOTIFICATION_ACTION_SUBSCRIBE_EXIT = "com.torbedor.iReader.subscribe.media.exit";
    public static final String NOTIFICATION_ACTION_SUBSCRIBE_PLAY = "com.torbedor.iReader.subscribe.media.play";
    public static final String NOTIFICATION_ACTION_TTS_EXIT = "com.torbedor.iReader.tts.exit";
    public static final String NOTIFICATION_ACTION_TTS_PLAY = "com.torbedor.iReader.tts.play";
    public static final String NOTIFICATION_ACTION_VOICE_CLICKCONTENT = "com.torbedor.iReader.voice.media.clickcontent";
    public static final String NOTIFICATION_ACTION_VOICE_EXIT = "com.torbedor.iReader.voice.media.exit";
    public static final String NOTIFICATION_ACTION_VOICE_PLAY = "com.torbedor.iReader.voice.media.play";
    public static final String NET_ACTION_CHANGE_P_LASTTYPE = "lastType";
    public static final String NET_ACTION_CHANGE_P_NEWTYPE = "newType";
    public static final String NET_ACTION_CHANGE = "com.torbedor.iReader.net.change";
    public static final String BROADCAST_SMS_SEND_RESULT = "com.torbedor.iReader.smssendresult";
    public static final String ACTION_MSG_CENTER_PULLNUM = "pull_msgcenter_num";
    public static final String ACTION_NOCKET_NOTIFY = "nocket_notify";
    public static final String ALLBOOK = "全部图书";
    /**
     * This string repeats the text of ALLBOOK inline rather than building on that field, so
     * editing one leaves the other unchanged. The classType value 0 inside it is part of the
     * literal text and is not read from any int field.
     */
    public static final String ALLBOOK_TYPE = "[{className:全部图书,classType:0}]";
    public static final String FONT_LIST_DOWNLOADED = "KEY_FONT_LIST";
    /**
     * These are declared as byte, so they fit a single-byte field with no cast. When compared with
     * an int they are widened first, so FILE_DOWN_TYPE_SKIN == 2 holds. The four codes run from 1
     * to 4, and 0 is not used by any of them.
     */
    public static final byte FILE_DOWN_TYPE_APK = 1;
    public static final byte FILE_DOWN_TYPE_SKIN = 2;
    public static final byte FILE_DOWN_TYPE_FONT = 3;
    public static final byte FILE_DOWN_TYPE_PDF_PLUGIN = 4;
    /**
     * Book type codes run from 1 to 29, with -1 for unknown. BOOKTYPE_NONE is 11, which lies
     * inside the numbered run, so a range test cannot separate it from a real format. Test for it
     * by equality instead.
     */
    public static final int BOOKTYPE_UNKNOWN = -1;
    public static final int BOOKTYPE_TXT = 1;
    public static final int BOOKTYPE_UMD = 2;
    public static final int BOOKTYPE_CHM = 3;
    public static final int BOOKTYPE_HTM = 4;
    public static final int BOOKTYPE_OEB = 5;
    public static final int BOOKTYPE_IMG = 6;
    public static final int BOOKTYPE_PDB = 7;
    public static final int BOOKTYPE_EBK2 = 8;
    public static final int BOOKTYPE_EBK3_F = 9;
    public static final int BOOKTYPE_EBK3_O = 10;
    public static final int BOOKTYPE_NONE = 11;
    public static final int BOOKTYPE_PDF = 12;
    public static final int BOOKTYPE_NET = 13;
    /**
     * The nine office types fill 14 through 22 with no gaps. A test such as 14 <= t && t <= 22
     * therefore takes in exactly DOC, DOCX, WPS, XLS, XLSX, ET, PPT, PPTX and DPS, and no other
     * book type.
     */
    public static final int BOOKTYPE_OFFICE_DOC = 14;
    public static final int BOOKTYPE_OFFICE_DOCX = 15;
    public static final int BOOKTYPE_OFFICE_WPS = 16;
    public static final int BOOKTYPE_OFFICE_XLS = 17;
    public static final int BOOKTYPE_OFFICE_XLSX = 18;
    public static final int BOOKTYPE_OFFICE_ET = 19;
    public static final int BOOKTYPE_OFFICE_PPT = 20;
    public static final int BOOKTYPE_OFFICE_PPTX = 21;
    public static final int BOOKTYPE_OFFICE_DPS = 22;
    public static final int BOOKTYPE_OPUB = 23;
    public static final int BOOKTYPE_SERIALIZED_EPUB = 24;
    public static final int BOOKTYPE_MOBI = 25;
    public static final int BOOKTYPE_VOICE = 26;
    public static final int BOOKTYPE_ALBUM = 27;
    public static final int BOOKTYPE_CARTOON = 28;
    public static final int BOOKTYPE_NOTEBOOK = 29;
    public static final int BOOKTYPE_NEWEST = 27;
    public static final String TAG_REALTIME = "realtime2";
    public static final String TAG_SCHEDULE = "schedule2";
    public static final String TAG_AD = "ad2";
    public static final String TAG_CHAPTER_AD = "chapad2";
    /**
     * The value ends with a colon, so text appended to it follows straight after the colon with no
     * separator to add. For example, appending "12" gives "insertTailPageAD:12".
     */
    public static final String PREFIX_PAGE_AD = "insertTailPageAD:";
    public static final String KEY_LINK_PREFIX_PLUGIN = "plugin://";
    public static final String KEY_LINK_PREFIX_PAGE = "page://";
    public static final String KEY_LINK_PREFIX_IREADER_APP = "iReaderApp://";
    public static final String KEY_LINK_PREFIX_IREADER_AD_VIDEO = "iReaderAdVideo://";
    public static final String KEY_LINK_PREFIX_AD_INSERT = "iReaderAdInsert://";
    public static final String KEY_LINK_PREFIX_IREADER_VIDEO = "iReaderVideo://";
    public static final String KEY_LINK_PREFIX_IREADER_AUDIO = "iReaderAudio://";
    public static final String KEY_LINK_PREFIX_IREADER_STORE = "iReaderStore://";
    public static final String KEY_LINK_PREFIX_IREADER_EPUB = "iReaderEpub://";
    public static final String KEY_LINK_PREFIX_IREADER_COMMENT = "iReaderComment://";
    public static final String KEY_LINK_PREFIX_IREADER_VOTE = "iReaderDianZhan://";
    public static final String KEY_LINK_PREFIX_IREADER_CHAP = "iReaderChap://";
    public static final String KEY_LINK_PREFIX_IREADER_CHAP_ADV = "iReaderChapAdv://";
    //gift send
    public static final String KEY_LINK_PREFIX_CHAP_GIFT1 = "iReaderGiftSend://1";
    public static final String KEY_LINK_PREFIX_CHAP_GIFT2 = "iReaderGiftSend://2";
    /**
     * Its scheme, "iReaderGiftAuthor", differs from the scheme of the two gift-send links, so a
     * startsWith test with this prefix does not match them.
     */
    public static final String KEY_LINK_PREFIX_CHAP_GIFT_AUTHOR = "iReaderGiftAuthor://";
    //chap end 控件(广告)
    public static final String KEY_LINK_PREFIX_AD_CHAPTER_END = "iReaderAdChapterEnd://";
    public static final String TAB_POSITION = "navPosition";
    public static final String PLUS_GO_BOOKSTORE = "goBookstore";
    public static final String PLUS_GO_LOCAL = "goLocal";
    public static final String PLUS_GO_MARKET = "goMarket";
    /**
     * Unfinished is 0. An int field that is never assigned keeps the Java default of 0, so it
     * reads as OVER_STATE_UNFINISHED.
     */
    public static final int OVER_STATE_UNFINISHED = 0;
    public static final int OVER_STATE_FINISHED = 1;
    public static final String SERVER_TIME = "server_time";
    // 对应接口获取的服务器时间开机到当前时间的差值
    public static final String SERVER_TIME_ELAPSED = "server_time_elapsed";
    /**
     * This is a String, not an int, so compare it with equals. A reply code of "00" or " 0" is not
     * equal to it, and an Integer holding 0 is never equal to it either.
     */
    public static final String REQUEST_SUCCESS = "0";
    public static final String BOOK_ID = "bid";
    public static final String BOOK_NAME = "bname";
    public static final String CHAPTER_NAME = "cname";
    public static final String CHAPTER_ID = "cid";
    public static final String BOOK_PAGE = "page";
    public static final String BOOK_KEY = "bookKey";
    public static final String INSERT_RESULT = "insert_result";
    public static final String SELECTED_RESULT = "selected_result";
    // 图书类型
    public static final String BOOK_TYPE = "btype";
    public static final String BOOK_CONTENT = "content";
    public static final String DATA_DIGEST = "data_digest";
    public static final String DATA_DIGEST_DETAIL = "data_digest_detail";
    public static final String DATA_CALENDAR = "data_calendar";
    public static final String LOCATION_WHERE = "location_where";
    /**
     * These two pairs use opposite numbering. DATA_TYPE_DIGEST is 0 and DATA_TYPE_CALENDAR is 1,
     * while LOCATION_CALENDAR is 0 and LOCATION_DIGEST is 1. Passing a DATA_TYPE code where a
     * LOCATION code is expected swaps digest and calendar without any error.
     */
    public static final int DATA_TYPE_DIGEST = 0;
    public static final int DATA_TYPE_CALENDAR = 1;
    public static final int LOCATION_CALENDAR = 0;
    public static final int LOCATION_DIGEST = 1;
    /**
     * These are plain ints with no unit attached. Together they give a width-to-height ratio of
     * 106:96, about 1.104, so a box of this size is slightly wider than it is tall.
     */
    public static final int COVER_WID = 106;
    public static final int COVER_HEI = 96;
    /**
     * The default is 0, so an int left unset reads as FROM_TYPE_DEFAULT rather than
     * FROM_TYPE_BOOK_COVER.
     */
    public static final int FROM_TYPE_DEFAULT = 0;
    public static final int FROM_TYPE_BOOK_COVER = 1;
    public static final String KEY_FROM_TYPE = "key_from_type";
    public static final String KEY_COVER_PATH = "key_cover_path";
    public static final int MODE_SHIFT = 30;
    public static final int AD_LOG_TYPE_BOOK_CHAP = 2;
    /**
     * Version number of the internal plugs files
     */
    public static final String FILE_INTERNAL_PLUGIN_TXT_VER = "file_internal_plugin_txt_ver";
    public static final String KEY_EXIT_HOME_KEY = "sp_home_key";
    /**
     * 对应file_internal_plugin_txt的版本号
     */
    public static final int FILE_INTERNAL_PLUGIN_TXT_VERNUM = 1;
    /**
     * Version number of the internal theme files
     */
    public static final String FILE_INTERNAL_THEME_VER = "file_internal_theme_ver";
    /**
     * 对应file_internal_theme的版本号
     */
    public static final int FILE_INTERNAL_THEME_VERNUM = 6;
    public static final String APPLY_SKIN_FLAG = "apply_skin_flag_about";
    public static final String FREE_PACKAGENAME = "com.vellelor.iReaderFree";
    public static final String FILE_INTERNAL_BOOKS = "file_internal_books";
    public static final String KEY_VERSION_CHECK_DATE = "VersionCheckDate";
    public static final String KEY_VERSION_INFO = "VersionInfo";
    public static final String KEY_VERSION_LASTEST = "VersionLastest";
    public static final String KEY_VERSION_APPID = "VersionAppID";
    public static final String KEY_VERSION_URL = "VersionURL";
    public static final String KEY_VERSION_TIP_DATE = "VersionTipDate";
    /**
     * 版本更新是否 差量更新
     */
    public static final String KEY_VERSION_UPDATE_TYPE = "Version_Update_Type";
    /**
     * 升级的时候做一下处理:比如更换相关信息等
     */
    public static final String KEY_VERSION_TASK_USE = "iReader_version_task_use";
    //-----------存储的内容存放到此处--------------start------------
    /**
     * 之前存放的版本号
     */
    public static final String KEY_VERSION = "iReader_version";

    /**
     * The quoted text, not the field name, is what names the stored entry. The book-path field
     * writes under "LastlocalNewPath". All three texts begin with "Lastlocal" and differ only
     * after it.
     */
    public static final String KEY_LOCAL_LAST_Root_PATH = "LastlocalRootPath";
    public static final String KEY_LOCAL_LAST_BOOK_PATH = "LastlocalNewPath";
    public static final String KEY_LOCAL_LAST_COVER_PATH = "LastlocalCoverPath";

    //-----------存储的内容存放到此处--------------end------------
    public static final String MSG_TYPE_COMMUNITY = "community";
    /**
     * These message-type values are lower-case words. String.equals is case-sensitive, so
     * "Message" is not equal to MSG_TYPE_MESSAGE.
     */
    public static final String MSG_TYPE_MESSAGE = "message";
    public static final String MSG_TYPE_NOTICE = "notice";

    public static final String KEY_HIGHLIGHT_LINE_COLOR = "HighlightColor";
    /**
     * lastpage byte pdb
     */
    public static final String LASTPAGE_HEAD_PDB_BYTE = "/PDB_byte_";
    /**
     * None of the last-page prefixes in this group is a prefix of another. For example,
     * "/PDB_byte_" and "/PDB_rbyte_" already differ at their sixth character, so a startsWith test
     * on one never matches text that begins with the other.
     */
    public static final String LASTPAGE_HEAD_PDB_PAGE = "/PDB_page_";
    public static final String LASTPAGE_HEAD_PDB_RBYTE = "/PDB_rbyte_";
    /**
     * lastpage txt url 和byte
     */
    public static final String LASTPAGE_HEAD_TXT_URL = "/TXT_page_";
    /**
     * The URL field holds the text "/TXT_page_", so the stored prefix reads as "page" even though
     * the field is named URL. Code that looks for this prefix must use the field, not a literal
     * written from the field name.
     */
    public static final String LASTPAGE_HEAD_TXT_BYTE = "/TXT_byte_";
    /**
     * lastpage umd byte和image
     */
    public static final String LASTPAGE_HEAD_UMD_BYTE = "/UMD_byte_";
    /**
     * Unlike its neighbours, "/UMD_c" has no trailing underscore. A number appended to it follows
     * the 'c' directly, so appending 3 gives "/UMD_c3".
     */
    public static final String LASTPAGE_HEAD_UMD_IMG = "/UMD_c";
    /**
     * EBK2 byte
     */
    public static final String LASTPAGE_HEAD_EBK2_BYTE = "/EBK2_byte_";
    /**
     * EBK3
     */
    public static final String LASTPAGE_HEAD_EBK3_BYTE = "|EBK3_byte_";
    /**
     * The byte form for EBK3 begins with '|', while its chapter form begins with '/'. A test on
     * the first character alone therefore separates these two prefixes.
     */
    public static final String LASTPAGE_HEAD_EBK3_CHAPTER = "/EBK3_c_";
    /**
     * EPUB
     */
    public static final String LASTPAGE_HEAD_EPUB_BYTE = "|b_";
    /**
     * EPUB follows the same split as EBK3: the byte prefix "|b_" starts with '|', and the chapter
     * prefix starts with '/'. The byte prefix is also the only one in the group without a format
     * name.
     */
    public static final String LASTPAGE_HEAD_EPUB_CHAPTER = "/EPUB_c_";

    public static final String HAS_INSERT_BOOK_TO_DB_KEY = "book_2_db_insert";
    public static final String HAS_MOVE_SDCARDBOOK_TO_SHELF_KEY = "sdcard_book_2_shelf";
    public static final String KEY_CHECK_BOOKS = "KEY_EBK3_SCAN";
    public static final String KEY_KUSER = "Userk";
    public static final String KEY_KTOKEN = "UserKEN";
    public static final String KEY_ACCOUNT_TOKEN = "AT";
    /**
     * These user keys are short and case-sensitive, so "UserName" and "Username" would name
     * different entries. KEY_KUSER and KEY_KTOKEN also begin with "User", so a filter on that
     * leading text would take them in as well.
     */
    public static final String KEY_USERNAME = "UserName";
    public static final String KEY_USERID = "UserID";
    public static final String KEY_PASSWORD = "Password";
    public static final String KEY_NICKNAME = "Nickname";
    public static final String KEY_ZYEID = "UserZy";
    public static final String KEY_AVATAR = "UserAvatar";
    public static final String KEY_PHONE = "UserPhone";
    public static final String KEY_WECHAT = "UserWechat";
    public static final String KEY_ALIPAY_ACCESSCODE = "Alipayaccesscode";
    public static final String KEY_AVATAR_LAST_MODIFIED = "KEY_AVATAR_MODIFIED";
    public static final String KEY_USERTYPE = "UserType";
    public static final String KEY_LOGIN_REMIND_TIME = "login_remind_time";
    /**
     * Each of the four suffixes appears once among the channel keys and once among the format
     * keys. That gives the two sets a one-to-one pairing by suffix.
     */
    public static final String KEY_LOGIN_SMS_CHANNEL_CMCC = "login_sms_channel_cmcc";
    public static final String KEY_LOGIN_SMS_CHANNEL_TELECOM = "login_sms_channel_telecom";
    public static final String KEY_LOGIN_SMS_CHANNEL_UNICOM = "login_sms_channel_unicom";
    public static final String KEY_LOGIN_SMS_CHANNEL_UNKNOW = "login_sms_channel_unknow";
    public static final String KEY_LOGIN_SMS_FORMAT_CMCC = "login_sms_format_cmcc";
    public static final String KEY_LOGIN_SMS_FORMAT_TELECOM = "login_sms_format_telecom";
    public static final String KEY_LOGIN_SMS_FORMAT_UNICOM = "login_sms_format_unicom";
    public static final String KEY_LOGIN_SMS_FORMAT_UNKNOW = "login_sms_format_unknow";
    public static final String KEY_SIGN_TIP = "KEY_SIGN_TIP";
    public static final String KEY_SIGN_BUTTON_TXT = "KEY_SIGN_BUTTON_TXT";
    public static final String KEY_SIGN_BUTTON_ICON_URL = "KEY_SIGN_BUTTON_ICON_URL";
    public static final String KEY_SIGN_BUTTON_URL = "KEY_SIGN_BUTTON_URL";
    //-----------阅读设置相关不可重命名--------------start---------------
    public static final String KEY_SCREEN_ORIENTATION = "ScreenOrientation";
    public static final String KEY_KEEP_SCREEN_ON = "KeepScreenOn";
    public static final String KEY_FULL_SCREEN_ENABLE = "FullScreenEnable";
    public static final String KEY_ONLINE_SHOW_IMAGE = "OnlineShowImage";
    public static final String KEY_SCREEN_OFF_MIN = "ScreenOffMinKey";
    public static final String KEY_SCREEN_OFF_HOUR = "ScreenOffHourKey";
    public static final String KEY_PUSH_SWITCH = "EnablePush";
    public static final String KEY_MSG_BANNER = "EnableMsgBanner";
    public static final String KEY_COMMUNITY_TIP_SWITCH = "EnableCommunityTip";
    public static final String KEY_RECOMMEND_HAS_CLICKED = "RecommendClicked";
    public static final String KEY_AUTO_NIGHT_MODE = "AutoNightMode";
    public static final String KEY_REST_INTERVAL = "RestInterval";
    public static final String KEY_NIGHT = "EnableNight";
    public static final String KEY_READER_SKIN = "ReaderTheme";
    public static final String KEY_READ_AUTOBRIGHTNESS = "AutoBrightness";
    public static final String KEY_READ_BRIGHTNESS = "Brightness";
    public static final String KEY_READ_AUTOBRIGHTNESS_NEIGHT = "NeightAutoBrightness";
    public static final String KEY_READ_BRIGHTNESS_NEIGHT = "NeightBrightness";
    public static final String KEY_READ_FONTSIZE = "FontSize";
    public static final String KEY_READ_SHOWLASTLINE = "ShowLastLine";
    public static final String KEY_READ_VOLUMEKEY = "VolumeKey";
    public static final String KEY_READ_AUTOSCROLLMODE = "AutoScrollMode";
    public static final String KEY_READ_AUTOSCROLLSPEED = "AutoScrollSpeed";
    public static final String KEY_READ_CUSTOMLIGHTUPTIME = "CustomLightUpTime";
    public static final String KEY_READ_PROGRESS_MODE = "CustomReadProgressMode";
    public static final String KEY_READ_ENABLE_POSITIONBYPAGE = "EnableShowPositionByPage";
    public static final String KEY_READ_ENABLE_SHOWBATTERYNUMBER = "EnableShowBatteryNumber";
    public static final String KEY_READ_ENABLE_FULLSCREENNEXTPAGE = "EnableFullScreenNextPage";
    public static final String KEY_READ_ENABLE_SHOWBOTTOMINFOBAR = "EnableShowBottomInfoBar";
    public static final String KEY_READ_ENABLE_SHOWTOPINFOBAR = "EnableShowTopInfoBar";
    public static final String KEY_READ_ENABLE_SHOWSYSBAR = "EnableShowSysBar";
    public static final String KEY_READ_ENABLE_SHOWIMMERSIVE = "EnableShowImmersive";
    public static final String KEY_READ_ENABLE_TWOPAGE = "EnableTwoPage";
    public static final String KEY_READ_ENABLE_AUTOCLOUD = "AutoCloudSysch";
    public static final String KEY_READ_ENABLE_AUTOSCROLL = "EnableAutoScroll";
    public static final String KEY_READ_ENABLE_RESTMIND = "EnableRestMind";
    public static final String KEY_READ_ENABLE_CUSTOMLIGHTUP = "EnableCustomLightUp";
    public static final String KEY_READ_ENABLE_CHMZOOM = "EnableChmZoom";
    public static final String KEY_READ_ENABLE_OPENGL = "EnableOpenGL";
    public static final String KEY_READ_ENABLE_REALBOOK = "EnableRealBook";
    public static final String KEY_READ_ENABLE_ANNOTATION = "KEY_READ_ENABLE_ANNOTATION";
    public static final String KEY_ENABLE_DRAW_LINEAREA = "EnableDrawLineArea";
    public static final String KEY_ENABLE_DRAW_MARGINAREA = "EnableDrawMarginArea";
    public static final String KEY_ENABLE_DRAW_RENDERAREA = "EnableDrawRenderArea";
    public static final String KEY_ENABLE_DRAW_SECTAREA = "EnableDrawSectArea";
    public static final String KEY_READ_STYLE_NAME = "StyleName";
    public static final String KEY_READ_STYLE_THUMB = "StyleThumb";
    public static final String KEY_READ_STYLE_WEIGHT = "StyleWeight";
    public static final String KEY_READ_STYLE_REC = "ReadStyleRec";
    public static final String KEY_READ_BOOKEFFECTMODE = "BookEffectMode";
    public static final String KEY_READ_NIGHT_FILE = "KEY_READ_NIGHT_PATH";
    public static final String KEY_READ_PROGSTYLE = "CustomReadProgStyle";
    public static final String KEY_READ_STYLE_SECTSPACE = "SectSpace";
    public static final String KEY_RIGHT_SIDE_ENABLE = "RightSideEnable";
    public static final String KEY_READ_STYLE_INDENTCHAR = "IndentChar";
    public static final String KEY_READ_ENABLE_INDENT = "EnableIndent";
    public static final String KEY_READ_STYLE_LINESPACE = "LineSpace";
    public static final String KEY_READ_LAYOUT_FONT_COLOR = "FontColor";
    public static final String KEY_READ_LAYOUT_SHOWSYSBAR = "ShowSysBar";
    public static final String KEY_READ_LAYOUT_SHOWINFOBAR = "ShowInfoBar";
    public static final String KEY_READ_LAYOUT_REALBOOK_SCROLL = "RealBookScroll";
    public static final String KEY_READ_LAYOUT_REALBOOK_TWO = "RealBookTwo";
    public static final String KEY_READ_LAYOUT_REALBOOK_ONE = "RealBookOne";
    /**
     * These 24 keys cover every combination of margin or padding, four sides (L, R, T, B) and
     * three layouts (Scroll, Two, One). For example, the left margin for the two-page layout is
     * "MarginLTwo". The layout suffixes match those in the RealBookScroll, RealBookTwo and
     * RealBookOne keys above.
     */
    public static final String KEY_READ_LAYOUT_MARGIN_L_SCROLL = "MarginLScroll";
    public static final String KEY_READ_LAYOUT_PADDING_L_SCROLL = "PaddingLScroll";
    public static final String KEY_READ_LAYOUT_MARGIN_R_SCROLL = "MarginRScroll";
    public static final String KEY_READ_LAYOUT_PADDING_R_SCROLL = "PaddingRScroll";
    public static final String KEY_READ_LAYOUT_MARGIN_T_SCROLL = "MarginTScroll";
    public static final String KEY_READ_LAYOUT_PADDING_T_SCROLL = "PaddingTScroll";
    public static final String KEY_READ_LAYOUT_MARGIN_B_SCROLL = "MarginBScroll";
    public static final String KEY_READ_LAYOUT_PADDING_B_SCROLL = "PaddingBScroll";
    public static final String KEY_READ_LAYOUT_MARGIN_L_TWO = "MarginLTwo";
    public static final String KEY_READ_LAYOUT_PADDING_L_TWO = "PaddingLTwo";
    public static final String KEY_READ_LAYOUT_MARGIN_R_TWO = "MarginRTwo";
    public static final String KEY_READ_LAYOUT_PADDING_R_TWO = "PaddingRTwo";
    public static final String KEY_READ_LAYOUT_MARGIN_T_TWO = "MarginTTwo";
    public static final String KEY_READ_LAYOUT_PADDING_T_TWO = "PaddingTTwo";
    public static final String KEY_READ_LAYOUT_MARGIN_B_TWO = "MarginBTwo";
    public static final String KEY_READ_LAYOUT_PADDING_B_TWO = "PaddingBTwo";
    public static final String KEY_READ_LAYOUT_MARGIN_L_ONE = "MarginLOne";
    public static final String KEY_READ_LAYOUT_PADDING_L_ONE = "PaddingLOne";
    public static final String KEY_READ_LAYOUT_MARGIN_R_ONE = "MarginROne";
    public static final String KEY_READ_LAYOUT_PADDING_R_ONE = "PaddingROne";
    public static final String KEY_READ_LAYOUT_MARGIN_T_ONE = "MarginTOne";
    public static final String KEY_READ_LAYOUT_PADDING_T_ONE = "PaddingTOne";
    public static final String KEY_READ_LAYOUT_MARGIN_B_ONE = "MarginBOne";
    public static final String KEY_READ_LAYOUT_PADDING_B_ONE = "PaddingBOne";
    public static final String KEY_READ_LAYOUT_PADDING_LEFT = "PaddingLeft";
    public static final String KEY_READ_LAYOUT_PADDING_TOP = "PaddingTop";
    public static final String KEY_READ_LAYOUT_NAME = "LayoutName";
    public static final String KEY_READ_LAYOUT_THUMB = "LayoutThumb";
    public static final String KEY_READ_LAYOUT_WEIGHT = "LayoutWeight";
    public static final String KEY_READ_LAYOUT_INFOBAR_HEIGHT = "InfoBarHEIGHT";
    //---------主题------------
    public static final String KEY_READ_USETHEME_TYPE = "UseThemeType";
    public static final String KEY_READ_USETHEME_FILE = "UseThemeFile";
    /**
     * Most of the theme keys start their text with "Day". The last two, "NightMode" and
     * "ThemeWeight", do not, so a filter on the "Day" prefix would leave them out.
     */
    public static final String KEY_READ_THEME_DAY_BGCOLOR = "DayBgColor";
    public static final String KEY_READ_THEME_DAY_FONTCOLOR = "DayFontColor";
    public static final String KEY_READ_THEME_DAY_FONTFAMILY = "DayFontFamily";
    public static final String KEY_READ_THEME_DAY_FONT_EN_FAMILY = "DayFontEnFamily";
    public static final String KEY_READ_THEME_DAY_INFOBGCOLOR = "DayInfoBgColor";
    public static final String KEY_READ_THEME_DAY_INFOCOLOR = "DayInfoFontColor";
    public static final String KEY_READ_THEME_DAY_INFOFFAMILY = "DayInfoFontFamily";
    public static final String KEY_READ_THEME_DAY_NAME = "DayThemeName";
    public static final String KEY_READ_THEME_DAY_BGIMGPATH = "DayBgImgPath";
    public static final String KEY_READ_THEME_DAY_BGMP3 = "DayInfoBgMp3";
    public static final String KEY_READ_THEME_DAY_THEMB = "DayThumb";
    public static final String KEY_READ_THEME_DAY_USEBGIMG = "DayUseBgImg";
    public static final String KEY_READ_THEME_DAY_NIGHTMODE = "NightMode";
    public static final String KEY_READ_THEME_DAY_WEIGHT = "ThemeWeight";
    public static final String KEY_READ_TTS_RESTMINDTIME = "TTSRestMindTime";
    public static final String KEY_READ_TTS_MODE = "TTSMode";
    public static final String KEY_READ_TTS_SPEED = "TTSSpeed";
    public static final String KEY_READ_TTS_EXIT_TIMEOUT = "TTSExitTimeout";
    /**
     * The local and online voice keys differ only in their final letter, L or O, and so do the two
     * voice-name keys. All four must keep that last letter for the local and online entries to
     * stay separate.
     */
    public static final String KEY_READ_TTS_VOICE_LOCAL = "TTSVoiceL";
    public static final String KEY_READ_TTS_VOICE_ONLINE = "TTSVoiceO";
    public static final String KEY_READ_TTS_VOICENAME_LOCAL = "TTSVoiceNameL";
    public static final String KEY_READ_TTS_VOICENAME_ONLINE = "TTSVoiceNameO";
    /**
     * Its name marks a default voice rather than a key. Its text contains no letters, so it
     * differs from any voice name that does contain letters.
     */
    public static final String KEY_READ_TTS_DEFAULT_VOICE = "##_##_##";
    //-----------阅读设置相关不可重命名--------------end---------------
    public static final String KEY_READ_RESTMINDTIME = "RestMindTime";
    //-----------cartoon中漫画相关不可重命名----------start------------
    public static final String KEY_CARTOON_NET_ALERT = "cartoon_net_alert";
    /**
     * The two menu-guide keys differ only in their last letter, l or p. Swapping them makes one
     * screen read the other's stored flag.
     */
    public static final String KEY_CARTOON_MENUGUIDE_L = "MenuGuide_l";
    public static final String KEY_CARTOON_MENUGUIDE_P = "MenuGuide_p";
    public static final String KEY_CARTOON_DOUBLE_CLICK_ZOOMABLE = "DclickZoomable";
    public static final String KEY_CARTOON_READMODE = "CartoonReadMode";
    public static final String KEY_COMIC_READMODE = "ComicReadMode";
    public static final String KEY_CARTOON_SCREENPORTRAIT = "ScreenPortrait";
    public static final String KEY_CARTOON_SENSOR_ENABLE = "SensorEnable";
    public static final String KEY_CARTOON_DANMU = "bookCartoon_danmu";
    public static final String KEY_CARTOON_CHAPTER_DOWN = "CartoonGuideChapterDownload";
//-----------cartoon中漫画相关不可重命名----------end------------
    public static final String KEY_CARTOON_MENUGUIDE_FUNCTION = "MenuGuideFunction";
    /**
     * This is a third read-mode name, beside "CartoonReadMode" and "ComicReadMode". All three
     * texts differ, so each one names its own entry.
     */
    public static final String CARTOON_READ_MODE = "crm";
    /**
     * 禁用新消息通知
     */
    public static final String KEY_DISABLE_NOTIFICATION = "DisableNotification";
    public static final String KEY_DISABLE_SHELF_COVER = "DisableShelfCover";
    /**
     * 不加载线上的封面图片
     */
    public static final String KEY_DISABLE_ONLINE_COVER = "DisableOnlineCover";
    /**
     * The stored text reads "DisableAntimation". Any code that writes or reads this entry with a
     * literal, rather than through this field, must spell it the same way.
     */
    public static final String KEY_DISABLE_ANIMATION = "DisableAntimation";
    public static final String KEY_DISABLE_COVER_FLOW = "DisableCoverFlow";
    // 阅读记录
    public static final String KEY_READ_RECORD = "ReadRecord";
    public static final String KEY_READ_MODE = "ReadMode";
    public static final String KEY_BITMAP_EDGER = "BitmapEdger";
    public static final String KEY_READ_SCREEN_DIRECTION = "ScreenDirection";
    public static final String KEY_READ_USELAYOUT_FILE = "UseLayoutFile";
    public static final String KEY_READ_USESTYLE_FILE = "UseStyleFile";
    public static final String KEY_SHOW_OPTION_MENU_ENABLE = "ShowOptionMenu";
    public static final String KEY_SCREEN_BRIGHTNESS = "ScreenBrightness";
    public static final String KEY_SCREEN_BRIGHTNESS_STEP = "ScreenBrightnessStep";
    public static final String KEY_HVLAYOUT = "KEY_HVLAYOUT";
    public static final String KEY_RIGHT_SIDE_WIDTH = "RightSideWidth";
    // 电子书配置文件存放路径
    public static final String KEY_FILE_LOCAL_SETTING_PATH = "localSettingPath";
    public static final String KEY_FILE_LOCAL_SETTING_IMAGE_PATH = "localSettingImagePath";
    // 换字体
    public static final String KEY_EPUB_CHANGE_FONT = "EpubChangeFont";
    public static final String KEY_FONT_PATH = "FontPath";
    // AppLock key
    public static final String KEY_APP_LOCK_SWITCH = "EnableAppLock";
    public static final String KEY_APP_LOCK_PASSWORD = "AppLockPassword";

    public static final String KEY_MAXREADMODE = "MaxReadMode";
    /**
     * This is a float. Multiplying a height of 1000 by it gives 631.8367, and the F suffix keeps
     * the literal in float precision.
     */
    public static final float SKIN_DETAIL_WH_RATIO = 0.6318367F;
    // 能否下载字体
    public static final String KEY_AUTO_DOWNLOAD_FONT = "atuo_download_font";
    public static final String KEY_DNS_CONFIG = "dns_config";

    public static final String KEY_URL_BACKUP = "Url_BackUp";
    public static final String KEY_URL_RESTORE = "Url_Restore";
    public static final String KEY_BOOK_RELATION_TIMES = "bookRelation";
    public static final String KEY_REQUEST_RECORD_CACHE_TIME = "request_record_cache_time";
    public static final String KEY_EBK3_ONLINE_CACHE_CHAP_SIZE = "Ebk3CacheChapLen";
    /*字体使用中使用的key值*/
    public static final String KEY_FONTS_PACKAGE_VER = "fonts_package_ver";
    public static final String ENCRYPT_METHOD = "encrypt_method";
    public static final String KEY_SETTING_SENDIDEA_ONLYFORSELF = "setting_sendidea_onlyforself";
    public static final String KEY_MAX_NUM = "key_max_num";
    public static final int IDEA_REQUEST_PARACENTER_TOTAL = 15;
    public static final int IDEA_REQUEST_PENCENTER_TOTAL = 3;
    public static final int IDEA_REQUEST_REQUEST_BEFORE_TOTAL = 3;
    /**
     * Its value has the same size as INVALID but the opposite sign. A comparison against one of
     * them therefore never matches the other.
     */
    public static final int SN_GUIDE_IDEA_UPDATE = 9527;
    /*判断是否是第一次登录成功*/
    public static final String KEY_FROM_CLOUD_LOGIN = "first_login";
    /**
     * 日历是否已显示过
     */
    public static final String KEY_CALENDAR_HAS_SHOW = "calendar_show";
    public static final String IS_SHOW_NOTEBOOK = "is_show_notebook";
    public static final String KEY_SHOW_COMMUNITY_TIP_TIME_INTERVAL = "KEY_SHOW_COMMUNITY_TIP_TIME_INTERVAL";
    public static final int READ_TTS_INDEX_DEFAULT = 0;
    public static final String KEY_GOTO_STORE_REMIND_TIME = "goto_store_remind_time";
    public static final String BOOKSHELF_RECOMMEND_AD = "recommend_ad";
    public static final String BOOKSHELF_RECOMMEND_BOOK = "recommend_ebook";
    /**
     * 本地书封面
     */
    public static final String BOOKSHELF_EBOOK_COVER = "bookshelf_ebook_cover";
    /**
     * 本地文件夹封面
     */
    public static final String BOOKSHELF_FOLDER_COVER = "bookshelf_folder_cover";
    public static final String BOOKSHELF_MENU_BUTTON = "bookshelf_menu_button";
    /**
     * 本地书架侧边栏按钮icon
     */
    public static final String BOOKSHELF_SIDEBAR_BUTTON = "bookshelf_sidebar_button";
    /**
     * 本地书架搜索按钮
     */
    public static final String BOOKSHELF_SEARCH_BUTTON = "search_button";
    /**
     * Its text begins "bookself", while the neighbouring keys begin "bookshelf".
     * BOOKSHELF_SEARCH_BUTTON, just above, has no such leading text at all. A prefix match on
     * "bookshelf_" leaves both of them out.
     */
    public static final String BOOKSHELF_FOLDER_BOOK_COVER = "bookself_folder_ebook_cover";
    /**
     * 本地书架加号按钮
     */
    public static final String BOOKSHELF_PLUS_COVER = "bookshelf_plus_cover";
    /**
     * 本地书架书籍的删除数量
     */
    public static final String BOOKSHELF_DELETE_NUM = "bookshelf_delete_num";
    public static final String KEY_BOOKSHLEF_CLASSLIST = "BookShlefClassList";
    public static final String KEY_BOOKSHLEF_CLASSNAME = "BookShlefClassName";
    public static final String KEY_UPLOAD_HTTPCHANNEL_ERROR_TIMEOUT = "up_hc_err_timeout";
    /**
     * 存储更新最新发表的漫画章节号
     */
    public static final String CARTOON_UPDATE_PAINT_NUM = "new_paint_num";
    /**
     * 存储更新最新发表的漫画章节排序
     */
    public static final String CARTOON_CHAPTER_SORT = "chapter_sort";
    /**
     * H5下载APK的文件名
     */
    public static final String DOWNLOAD_ONLINE_JS_PARAM_FILENAME = "FileName";
    /**
     * 引用的APK所代表的包名
     */
    public static final String DOWNLOAD_ONLINE_JS_PARAM_PACKAGENAME = "PackageName";
    /**
     * 传入的JS页面所需要的当前下载百分比的key值
     */
    public static final String DOWNLOAD_ONLINE_JS_PARAM_PERCENT = "percent";
    /**
     * Parameter names differ in case across this group: "FileName" and "PackageName" are
     * capitalised, while "bookid" and "percent" are not. Each is matched exactly, case included.
     */
    public static final String DOWNLOAD_ONLINE_JS_PARAM_BOOKID = "bookid";
    public static final String DOWNLOAD_ONLINE_JS_PARAM_TYPE = "DownloadType";
    /**
     * 当前下载的类型是APP
     */
    public static final int DOWNLOAD_ONLINE_JS_TYPE_APK = 1;
    /**
     * Action for Javascript that download apk is pause
     */
    public static final String ONLINE_DOWNLOAD_JS_ACTION_PAUSE = "com.torbedor.iReader.download.Pause";
    /**
     * Action for Javascript that download apk is waiting
     */
    public static final String ONLINE_DOWNLOAD_JS_ACTION_WAIT = "com.torbedor.iReader.download.Wait";
    /**
     * Action for Javascript that download apk begin
     */
    public static final String ONLINE_DOWNLOAD_JS_ACTION_START = "com.torbedor.iReader.download.Start";
    /**
     * Action for Javascript that download apk is changing
     */
    public static final String ONLINE_DOWNLOAD_JS_ACTION_CHANGE = "com.torbedor.iReader.download.Change";
    /**
     * Action for Javascript that download apk is finish
     */
    public static final String ONLINE_DOWNLOAD_JS_ACTION_FINISH = "com.torbedor.iReader.download.Finish";
    /**
     * Action for Javascript that download apk is error
     */
    public static final String ONLINE_DOWNLOAD_JS_ACTION_ERROR = "com.torbedor.iReader.download.Error";
    /**
     * Action for Javascript that download apk is cancel
     */
    public static final String ONLINE_DOWNLOAD_JS_ACTION_CANCEL = "com.torbedor.iReader.download.Cancel";
    /**
     * Action for Javascript that download apk is install
     */
    public static final String ONLINE_DOWNLOAD_JS_ACTION_INSTALLED = "com.torbedor.iReader.download.Install";
    public static final String ONLINE_SHOP_PRODUCTS_COUNT = "online_shop_products_count";
    /**
     * The text ends in '_', so it reads as a stem with a suffix added. For example, appending 42
     * gives "sp_key_bk_wd_origin_42", which gives one entry per appended value.
     */
    public static final String SP_KEY_BK_WD_ORIGIN = "sp_key_bk_wd_origin_";
    /**
     * 本地化--数据存储的key
     */
    public static final String SP_KEY_CIRCLE_READ_CHAP_END_TEXT = "circle_read_chap_end_text";
    public static final String SP_KEY_CIRCLE_RECENT_COUNT = "circle_recent_count";
    public static final String SP_KEY_CIRCLE_UPDATE_TIME = "circle_update_time";
    public static final String SP_KEY_RECOMMEND = "sp_bkshelf_recommend";
    public static final String SP_KEY_RECOMMEND_BK = "sp_bkshelf_recommend_bk";
    /**
     * The key and its version number are separate constants. DIR_TEMP_VERNUM is a compile-time
     * constant, so raising it takes effect only in classes compiled against the new value.
     */
    public static final String KEY_DIR_TEMP_VERSION = "dir_temp_version";
    public static final int DIR_TEMP_VERNUM = 1;
    public static final String KEY_IDEA_TASK_NEVER_TIP = "key_idea_task_never_tip";
    public static final String KEY_IDEA_SWITCH = "key_idea_switch";
    public static final String KEY_UPLOAD_SEND_BOOK_DATA = "uploadSendBookData";
    /**
     * Each upload-data key has distinct text. The V71000 field is stored as "upsk71", which does
     * not follow the "uploadSendBookData" pattern of the other three, so a prefix search on that
     * text does not find it.
     */
    public static final String KEY_UPLOAD_SEND_BOOK_DATA_V5400 = "uploadSendBookDataV5400";
    public static final String KEY_UPLOAD_SEND_BOOK_DATA_V7800 = "uploadSendBookDataV7800";
    public static final String KEY_UPLOAD_SEND_BOOK_DATA_V71000 = "upsk71";
    public static final String KEY_LAST_REQUEST_DIGEST_TIME = "KEY_LAST_REQUEST_DIGEST_TIME";
    public static final String KEY_LAST_ENTER_MSG_CENTER_TIME = "KEY_LAST_ENTER_MSG_CENTER_TIME";
    public static final String KEY_DIGEST_SHOW_NUMBER = "KEY_DIGEST_SHOW_NUMBER";
    public static final String KEY_LAST_REQUEST_DAY = "KEY_LAST_REQUEST_DAY";
    public static final String KEY_SIGN_LAST_REQUEST_TIME = "KEY_SIGN_LAST_REQUEST_TIME";
    public static final String KEY_FIRST_AD_MANAGER_INIT = "admanager_first_init";
    public static final String KEY_NEW_USER_FIRST_LOAD_BKSHELF = "newuser_first_loadshelf";

    /**
     * "final static" and "static final" mean the same thing in Java. Both fields are compile-time
     * string constants like the rest.
     */
    public final static String KEY_UZIP_FZYH = "KEY_UZIP_FZYH";
    public final static String KEY_UZIP_NotoSerif = "KEY_UZIP_NotoSerif";


    // 是不是老用户
    public static final int IS_OLD_USER = 1;
    // 老用户并且是第一次展示书架
    public static final int OLD_USER_AND_FIRST_SHOW = 3;
    /**
     * This key is built by concatenation with Device.APP_UPDATE_VERSION, so each distinct value of
     * that field gives a separate key. If that value were 7, the key would be "RunTimes7", and a
     * count stored under an earlier value would not be found under the new key.
     */
    public static final String IREADER_RUN_TIMES = "RunTimes" + Device.APP_UPDATE_VERSION;
    /**
     * 引导页显示完毕:点击马上开启阅读之旅
     */
    public static final String SPLASH_GUIDE_START_NOW = "splash_guide_start_now";
    /*Netwarn提示*/
    public static final String NET_WARN_KEY = "net_warn_key";
    /*升级*/
    public static final String KEY_SOFT_UPDATE_URL = "updateURL";
    /*upload*/
    public static final String KEY_UPLOAD_CRASHLOG = "key_upload_crashlog";
    /*判断此次升级是不是差量*/
    public static final String KEY_SOFT_UPDATE_IS_DIFF = "isDiffUpdate";
    /*语言*/
    public static final String KEY_LANGUAGE = "KEY_LANGUAGE";
    public static final String KEY_LAUNCH_INTERVAL = "APP_LAUNCH_INTERVAL";
    public static final String ADD_BOOK_LIST = "add_to_shelf_booklist";
    public static final String KEY_FILE_LOCAL_SORT = "fileSortType";
    public static final String KEY_FILE_INDEX_SORT = "fileSortTypeIndex";
    public static final String KEY_FILE_INDEX_SORT_WIFI = "fileSortTypeIndexWifi";
    public static final String KEY_FILE_DOWNLOAD_INIT = "FileDownloadInit";
    public static final String KEY_STATUS_BAR_TYPE = "KEY_STATUS_BAR_TYPE";

    public static final String KEY_BOOK_REAL_COVER = "key_book_real_cover";
    public static final String KEY_FILEBROWSER_SORT_TYPE = "FileBrowserSortType";
    public static final String KEY_FILEBROWSER_FILTER_TYPE = "FileBrowserFilterType";
    public static final String KEY_RECENTLISt_SORT_TYPE = "RecentListSortType";
    public static final String KEY_RECENTLIST_FILTER_TYPE = "RecentListFilterType";

    public static final String KEY_BOOK_RECOMMEND_DELAY = "BookRecommendUpdateDelay";
    /**
     * 是否显示更新内容信息标记
     */
    public static final String KEY_IS_SHOW_UPDATE_INFO = "IsShowUpdateInfo";
    public static final int ZY_BOOK_FEE_UNIT_FULL = 10;
    public static final int ZY_BOOK_FEE_UNIT_PART = 20;
    public static final String KEY_NET_PUBLIC_SWITCH_DATE = "NetPublicSwitch";
    public static final String KEY_FREE_LIMIT_DATE = "request_free_limit_date";
    // user qq number
    public static final String KEY_USER_QQ = "UserQQ";
    public static final String KEY_PROTECT_EYES_MODE = "KEY_PROTECT_EYES_MODE";
    public static final String KEY_PROTECT_EYES_COLOR = "KEY_PROTECT_EYES_COLOR";
    public static final String KEY_PROTECT_EYES_DIM = "KEY_PROTECT_EYES_DIM";
    public static final String KEY_PROTECT_EYES_POP = "KEY_PROTECT_EYES_POP";
    public static final String KEY_PROTECT_EYES_INTENSITY = "KEY_PROTECT_EYES_INTENSITY";
    public static final String KEY_BOOKSYNC_AUTO_UPLOAD_NUM = "KEY_BOOKSYNC_AUTO_UPLOAD_NUM";// 云同步章节自动上传的数目
    public static final String KEY_CLOUD_SYNC_GUIDE = "KEY_CLOUD_SYNC_GUIDE";
    /**
     * The field is named for read mode, but the stored text is "BookShelfSortMode". The text is
     * what names the entry.
     */
    public static final String KEY_BOOKSHELF_READMODE = "BookShelfSortMode";
    public static final String KEY_GEN_BACKUP_PATH = "BackupPath";
    public static final String KEY_GEN_BOOK_LIBRARY = "BookLibrary";
    public static final String KEY_GEN_ICON_TYPE = "IconType";
    public static final String KEY_GEN_LAST_BROWSE_DIR = "LastBrowseDir";
    /**
     * The stored text reads "HasAddShorCut", and readers using a literal must match that spelling
     * exactly.
     */
    public static final String KEY_HAS_ADD_SHORTCUT = "HasAddShorCut";
    public static final String KEY_SP_UNINSTALL_INFO = "UninstallInfo";
    public static final String KEY_WLAN_MAC = "wlan_mac_address";
    public static final String KEY_NOCKET_HEART_BEAT_PERIOD = "key_nocket_heart_beat_period";
    public static final String KEY_NOCKET_MESSAGE_ID_HISTORY = "key_nocket_messid_history";
    public static final String KEY_NOCKET_SOCKET_TOKEN = "key_nocket_socket_token";
    public static final String KEY_CHAP_DIR_CHECKED_TIME = "chap_dir_checked_time";
    public static final String KEY_CHAPTER_CONTENT_DELETE_DIALOG = "chapter_content_delete_dialog";
    /**
     * This id is 0, which is a different number from BOOKTYPE_NOTEBOOK (29). A book id and a book
     * type cannot be compared with each other.
     */
    public static final int BOOK_ID_NOTEBOOK = 0;
    public static final String KEY_REALTIME_BEHAVIOR = "real_realtime_behavior";
    /**
     * Serialized is 0, so an int left at its Java default reads as TYPE_CHAPTER_TAIL_SERIALIZED.
     */
    public static final int TYPE_CHAPTER_TAIL_SERIALIZED = 0;
    public static final int TYPE_CHAPTER_TAIL_OVER_STATUS = 1;
  /*
  * 本地导入书籍的来源
  */
    public static final int ZY_BOOK_SRC_NONE = 0; //未知途径
    /**
     * Source codes count up from 0, which means unknown, to ZY_BOOK_SRC_BK_WD at 5, with no gaps.
     */
    public static final int ZY_BOOK_SRC_NEWUSER = 1; //新用户推荐图书
    public static final int ZY_BOOK_SRC_RECOMEND = 2; //图书推荐
    public static final int ZY_BOOK_SRC_INNER = 3; //本地内置书
    public static final int ZY_BOOK_SRC_IMPORT = 4; //导入书籍
    public static final int ZY_BOOK_SRC_BK_WD = 5;
  /*
  * 本地导入书籍的类型
  */
    public static final int ZY_BOOK_TYPE_NONE = 0;
    /**
     * These type codes are numbered on their own and do not match the BOOKTYPE values. Cartoon is
     * 2 here but 28 as BOOKTYPE_CARTOON, voice is 3 here but 26, and serialized EPUB is 4 here but
     * 24. Mixing the two sets gives the wrong type with no error.
     */
    public static final int ZY_BOOK_TYPE_MAGAZINE = 1; //杂志
    public static final int ZY_BOOK_TYPE_CARTOON = 2; //漫画
    public static final int ZY_BOOK_TYPE_VOICE = 3; //有声书
    public static final int ZY_BOOK_TYPE_SERIALIZED_EPUB = 4;   //连续出版物
  /*
  * 电子书布局类型
  */
    public static final int ZY_LAYOUT_TYPE_UNSET = 0;
    /**
     * Unset is 0, so an int field left at its Java default reads as ZY_LAYOUT_TYPE_UNSET rather
     * than horizontal or vertical.
     */
    public static final int ZY_LAYOUT_TYPE_HORIZONTAL = 1;
    public static final int ZY_LAYOUT_TYPE_VERTICAL = 2;

    /**
     * All members are static, so callers read them through the class name. Creating an instance
     * adds no state and is not needed to read any field.
     */
    public CONSTANT() {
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
