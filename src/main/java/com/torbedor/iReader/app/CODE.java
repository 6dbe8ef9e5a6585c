/*
 * Collects the integer request codes the app uses to tell requests and their results apart,
 * grouped loosely by feature: paid chapters, bookshelf and settings screens, messages and media,
 * login and update flags, and book lists. Codes are compared by number, so two names with the same
 * value cannot be told apart.
 */
package com.torbedor.iReader.app;

import com.android.internal.util.Predicate;

/** 自定义处理的请求Code */
public final class CODE {
    public CODE() {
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

    /** 请求开始付费章节页面 */
    public static final int CODE_REQUEST_START_FEE_INTENT = 0x1000;
    /** 请求开始续费页面 */
    public static final int CODE_REQUEST_START_REFEE_INTENT = 0x1001;
    /** 分享完成处理结果 */
    public static final int CODE_ONLINE_SHARE_RESULT = 0x1003;
    /** 关闭连接的界面 */
    public static final int CODE_ONLINE_CLOSE_AC = 0x1004;
    /** 发送请求返回 */
    public static final int CODE_ONLINE_RESPONSE = 0x1002;

    /** Activity */
    public static final int CODE_BOOKSHELF_2_SETTING = 6 + 1;
    /**
     * These are small decimal codes for bookshelf, settings and reading screens.
     * CODE_BOOKSHELF_2_SETTING above evaluates 6 + 1 to 7, which sits between
     * CODE_BOOKSHELF_OPEN_BOOK_NONE (6) and CODE_ONLINE_2_BOOKSHELF (8).
     */
    public static final int CODE_BOOKSHELF_2_SELECT_BOOK = 16;
    public static final int CODE_LOCAL_ADD_BOOK = 19;
    /**
     * 0x2110 is 8464, just past the 0x2100 to 0x2109 block declared further down.
     */
    public static final int CODE_BOOKSHELF_OPEN_OFFICE = 0x2110;
    public static final int CODE_LOCAL_APPLY_IMAGE = 9;
    public static final int CODE_ONLINE_2_BOOKSHELF = 8;
    public static final int CODE_SETTING_AUTO_BUY = 21;
    public static final int CODE_BOOKSHELF_OPEN_BOOK = 4;// 打开书籍
    /**
     * Shares the value 23 with CODE_UPDATE_USER_GUIDE_BOOK_CLUB, so a result carrying 23 matches
     * both names.
     */
    public static final int CODE_BOOKSHELF_OPEN_BOOK_JUMP = 23;// 打开书籍后跳转
    public static final int CODE_BOOKSHELF_UPDATE_USER_GUIDE = 22;// 用户指导书籍更新
    public static final int CODE_UPDATE_USER_GUIDE_BOOK_CLUB = 23;// 用户指导书籍圈更新
    public static final int CODE_BOOKBROWER_RESULT2FONT = 5;
    public static final int CODE_SETTING_SKIN_MORE = 3;
    public static final int CODE_SETTING_DEFAULT_2_GESTURE = 2;
    public static final int CODE_SETTING_DEFAULT_2_READ = 1;
    public static final int CODE_BOOKSHELF_OPEN_BOOK_NONE = 6;// 不打开书籍
    public static final int CODE_READ_SETTING = 17;
    public static final int CODE_READ_FONT = 18;


    /**
     * This decimal run spans 8448 to 8457, that is 0x2100 to 0x2109. The hex literal 0x2105 below
     * is 8453 and fills the slot between 8452 and 8454.
     */
    public static final int CODE_MESSAGE_RESULT_COMPLETE = 8448;
    public static final int CODE_VIDEO_RESULT_COMPLETE = 8449;
    public static final int CODE_WEB_SAFE_RESULT_COMPLETE = 8450;
    public static final int CODE_LOGIN_ACTIVITY_NEW = 8451;
    public static final int CODE_VOICE_ACTIVITY = 8452; // 阅读语音读书
    public static final int CODE_REQUEST_SHELF_TO_READTIME = 0x2105; // 激活阅读时长
    public static final int CODE_REQUEST_EMOT_FEE = 8454; // 表情
    public static final int CODE_REQUEST_MODIFY_IDEA = 8455;
    public static final int CODE_REQUEST_JS_EDIT_TOPIC = 8456;
    public static final int CODE_REQUEST_SEND_GIFT = 8457;

    /**代码请求,标记**/
    public static final int CODE_LOGIN_ACTIVITY = 7 << 12;
    /**
     * Together with the line above, these are shifted values: 7 << 12 is 0x7000 (28672), 1 << 15
     * is 0x8000 (32768), 6 << 12 is 0x6000 (24576) and 5 << 12 is 0x5000 (20480). None of them
     * overlaps the 0x9000 to 0x9100 codes that follow.
     */
    public static final int CODE_SCAN_BOOK = 1 << 15;
    public static final int CODE_RESP_ACTIVITY_RESULT_ORDER = 6 << 12;
    public static final int CODE_ERROR_UPDATE_APK_P3 = 5 << 12;
    /**
     * 0x9100 is 37120, kept apart from the consecutive 0x9000 to 0x9002 (36864 to 36866) group.
     */
    public static final int CODE_REQUEST_FOR_RESULT_OPEN_NOTEBOOK = 0x9100;
    public static final int CODE_REQUEST_START_CLOUD = 0x9000;
    public static final int CODE_REORDER_CLOSE = 0x9001;
    public static final int CODE_TURN_ON_UPDATE_NOTIFY = 0x9002;

    /**
     * Book list codes span 0x1101 to 0x1109 (4353 to 4361) and are declared out of order. They sit
     * above the 0x1000 to 0x1004 payment and online codes, so the two groups never collide.
     */
    public static final int CODE_BOOKLIST_COMMENT = 0x1103; // 点话题看详情
    public static final int CODE_BOOKLIST_DETAIL = 0x1101; // 点书单看详情
    public static final int CODE_BOOKLIST_EDIT = 0x1102;
    public static final int CODE_BOOKLIST_COMMENT_DETAIL_FROM_COMMENT = 0x1104; // 话题详情返回
    public static final int CODE_BOOKLIST_COMMENT_DETAIL_FROM_DETAIL = 0x1105; // 话题详情返回
    public static final int CODE_BOOKLIST_DETAIL_FROM_DETAIL_EDITS = 0x1106; // 书单详情返回
    public static final int CODE_BOOKLIST_DETAIL_FROM_DETAIL_SELF = 0x1107; // 自己书单详情返回
    public static final int CODE_BOOKLIST_CREATE = 0x1108;
    public static final int CODE_BOOKLIST_DETAIL_FROM_DETAIL_SELF_PRIVATE = 0x1109; //  我的私密书单
}
