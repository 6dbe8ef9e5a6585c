/*
 * Holds the app's server endpoint addresses, plus helpers that add account, device and signature
 * parameters to request URLs or rewrite single query parameters. Base host strings are mutable
 * statics. Almost every endpoint constant is concatenated from one of them once, during class
 * initialization in declaration order, so a later reassignment of a base leaves the constants
 * already built from it unchanged. isIreaderHost gates appendURLParam and getAppendURLParams: only
 * URLs whose processed host passes its domain rules get account and device data. appendUrlSign and
 * getUrlSign read the session signature from Account, while toConversion, replaceUrlParam and
 * getUsrFormUrl read or rewrite individual query arguments.
 */
package com.torbedor.iReader.app;

import android.net.Uri;
import android.text.TextUtils;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;

import url.UrlProcessor;

/**
 * Every field and helper is static, so callers use the class directly and never need an instance
 * for any of its results.
 */
public class URL {
    /**
     * These two bare host names are matched with equals in isIreaderHost. That is how a URL on the
     * apex host itself is accepted, because the suffix rules there require a leading dot:
     * ebookhub.example alone does not end with .ebookhub.example.
     */
    public static final String HOST_IREADER_COM = "ebookhub.example";
    public static final String HOST_TORBEDOR_COM = "bookapp.example";
    /**
     * These identifiers use non-HTTP schemes and are complete values rather than bases; no
     * constant in this class is derived from them.
     */
    public static final String DOWNLOAD_NF_URL = "local://download/notification";
    public static final String MSG_URL_CHECKONLINE = "local://CheckUpdateOnline";
    public static final String MSG_URL_CHECKSOFTUPDATE = "local://SoftUpdateCheck";
    public static final String MSG_URL_LBS = "local://LBS";
    public static final String MSG_URL_SOFT_DOWN = "local://SoftDown";
    public static final String MSG_URL_SOFT_PAGE = "local://SoftPage";
    public static final String SPLASH_URL = "splash://url";
    public static final String THREE_PUSH_URL = "three://push/getui";
    public static final String URI_SPLASH_WELCOME = "splash://welcome";
    /**
     * 域名改变，在此可以增加某个域名
     */
    public static String URL_UC_REPORT = "https://tlog.ebookhub.example";
    /**
     * Base addresses are non-final, so they can be reassigned at runtime. Each constant below that
     * concatenates one was built when the class initialized, so a later change to URL_BASE_PHP
     * alters neither URL_API nor URL_ONLINE_HOMEPAGE nor any other derived field. Only code that
     * reads the base field itself sees the new value.
     */
    public static String URL_PAGE_INDEX = "http://i.bookapp.example/";
    public static String URL_BASE_IMG = "http://img.bookapp.example";
    public static String URL_CHAP_BASE = "https://free.bookapp.example";
    public static String URL_BASE_PHP = "https://free.bookapp.example";
    public static String URL_BASE_PHP_HUIDU = "http://203.0.113.10:12345";
    public static String URL_BASE_R = "https://free.bookapp.example";
    public static String URL_BASE_CPS = "https://free.bookapp.example";
    public static String URL_LOG_BASE = "http://log.ebookhub.example";
    public static String URL_MSG_BASE = "http://msg.bookapp.example";
    public static String URL_SYS_BASE = "http://sys.bookapp.example";
		public static String URL_UC_BASE = "https://free.bookapp.example";
		public static String URL_UC_HTTPS_BASE = "https://free.bookapp.example";
		public static String URL_AD_API_BASE = "http://mad.ebookhub.example";
    public static String URL_BASE_CLOUD = "https://icloud.bookapp.example";
    public static String URL_BASE_PUSH = "http://push.bookapp.example";
    public static String URL_BASE_EXP = "http://exp.bookapp.example";
    public static String URL_BASE_DESK = "http://desk.bookapp.example";
    public static String URL_MSG_CENTER_BASE = "http://notify.ebookhub.example";
    public static String URL_LOG_COLLECT = "http://click.log.shortlog.example";
    public static String URL_SHARE_BASE = "http://m.bookapp.example";
    public static String URL_DOWN_NOTEBOOK_BASE = "http://ebook.corpnet.example:8000";
    /**
     * restoreUrl and backupUrl have no initializer, so they read null until some code assigns
     * them; unlike URL_RESTORE and URL_BACKUP they are not derived from URL_BASE_CLOUD.
     */
    public static String restoreUrl;
    public static String backupUrl;

    public final static String URL_API = URL_BASE_PHP + "/zybook/u/p/api.php";
    public final static String URL_R_DOWNLOAD_EXT = URL_BASE_R + "/download_ext";
    /**
     * Made only of literals, so unlike its neighbours it is a compile-time constant that the
     * compiler copies into callers, and it follows no base field.
     */
    public final static String URL_MAGAZINE_UPDATE_BOOKLIST = "http://cps.bookapp.example/cps/v1/getMagazineByVersion";
    /**
     * Mutable and starting as an empty string; nothing in this class writes it, so any other value
     * is assigned by outside code.
     */
    public static String URL_NAVI_BOOKBROWSER_2_ONLINE = "";

    public final static String URL_ONLINE_HOMEPAGE = URL_BASE_PHP + "/zybook/u/p/book.php?key=4B4";
    public final static String URL_ONLINE_CATEGORY = URL_BASE_PHP + "/zybk/category/index?key=HY001";
    public final static String URL_ONLINE_RANK = URL_BASE_PHP + "/zybk/rank/index?key=PR2700";
    public final static String URL_ONLINE_SEARCH = URL_BASE_PHP + "/zybook/u/p/search.php?key=1S1";
    /**
     * Ends with keyword= so the caller appends the search term directly; nothing here URL-encodes
     * it.
     */
    public final static String URL_ONLINE_SEARCH_KEYWORD = URL_BASE_PHP + "/zybook/u/p/api.php?Act=searchKeyword&keyword=";
    public final static String URL_ONLINE_ACCOUNT = URL_BASE_PHP + "/zybook/u/p/user.php?key=1U1";
    public final static String URL_ONLINE_SPECIAL_BOOK = URL_BASE_PHP + "/zybook/app/app.php?ca=Channel.Index&key=4B140&inav=1";
    /**
     * These entries end in usr= and expect the user value to be appended immediately after, with
     * no further separator.
     */
    public final static String URL_ONLINE_SHOP_GET_PRODUCTS_COUNT = URL_BASE_PHP + "/zybook3/app/app.php?ca=Cart.Num&usr=";
    public final static String URL_ONLINE_SHOP_ENTRANCE = URL_BASE_PHP + "/zybook3/app/app.php?ca=Cart.Index&key=GW1&usr=";
    public final static String URL_ONLINE_DISCOVER_ENTRANCE = URL_BASE_PHP + "/zybook3/app/app.php?ca=Channel.Index&key=FDA";
    public final static String URL_ONLINE_ACCOUNT_PAGE = URL_BASE_PHP + "/zybook3/app/app.php?ca=User_Space.Index&pk=setpersonal&key=1UP&usr=";
    public static final String URL_ONLINE_DISCOVERY = URL_BASE_PHP + "/zyvr/render?id=1014&mode=publish";//发现
    /**
     * Ends with & so further parameters can be appended without adding a separator first.
     */
    public static final String URL_MORE_BOOK_FREE = URL_BASE_PHP + "/zybk/channel/index?key=PR2688&";//免费通道
    public static final String URL_MORE_BOOK = URL_BASE_PHP + "/zybook/u/p/book.php?key=130B";//更多
    public static final String URL_USE_PROTOCOL = URL_BASE_PHP + "/fe3/zybook/other/statement/agreement_hy.html"; //用户协议
    public static final String URL_PRIVACY_AGREEMENT = URL_BASE_PHP + "/fe3/zybook/other/statement/privacyagreement_hy.html";//隐私协议
    /**
     * Four navigation pages in a fixed order: homepage, category, rank, discover entrance. The
     * array reference is final but its slots are not, so a write to an element changes the entry
     * every reader of this array sees.
     */
    public static final String[] URL_ONLINE_NAVI = new String[]{URL_ONLINE_HOMEPAGE,
            URL_ONLINE_CATEGORY, URL_ONLINE_RANK, URL_ONLINE_DISCOVER_ENTRANCE};

    public final static String URL_COVER_DOWNLOAD = URL_BASE_PHP + "/zyapi/bookshelf/getCoverPic?bookId=";
    public final static String URL_HEADER_DOWNLOAD = URL_BASE_R + "/r/download?type=3&bid=";
    public final static String URL_CHAP_FEE = URL_BASE_PHP + "/zybook/u/p/order.php?Act=getOrderTmpInfo&bid=";
    public static final String URL_HISTORY = URL_BASE_PHP + "/zybook/u/p/history.php?key=1U12";
    public static final String URL_VERSION_UPDATE = URL_BASE_PHP + "/webintf/api/getVersionUpdateInfoNew?key=fromClientManual";
    public static final String URL_AUTO_REGISTER = URL_API + "?Act=autoRegister";
    public final static String URL_FEEDBACK = URL_API + "?key=1U9&Act=feedback";
    public final static String URL_FIND_BOOK = URL_API + "?key=1U10&Act=findBook";
    public final static String URL_FIND_ERROR = URL_API + "?key=1U11&Act=findError";
    public final static String URL_FILE_DOWNLOAD_LIST = URL_API + "?Act=getSource&type=";
    public final static String URL_MY_FEEDBACK = URL_BASE_PHP + "/zybook/u/p/api.php?Act=myFeedBack";
    public final static String URL_MY_FINDBOOK = URL_BASE_PHP + "/zybook/u/p/feedback.php?key=1U10&random=1";
    public final static String URL_UPDATEBOOK = URL_API + "?key=4U5&Act=UC2BusiAll&action=cptUpdAdd&bookId=";
    public final static String URL_CHAP_LIST_NEW = URL_CHAP_BASE + "/zybook/u/p/api.php?Act=getChapterListVersion&dt=xml";
    public static String BOOK_CHAP_DOWNLOAD_URL = URL_R_DOWNLOAD_EXT + "/dl_dyn?type=9";    //type=9 已下载的 ，type=10书架边栏
    public static String BOOK_CHAP_DOWNLOAD_URL_TMP = URL_BASE_R + "/r/download?type=2&pr=0&price=0&feeUnit=20&isCloud=1";
    public static String PUSH_APP_CALLBACL_URL = URL_BASE_PHP + "/zybook/u/p/app.php?key=AR&action=appdownloadCallback";
    public final static String URL_SERVICE_NOTICE = URL_MSG_BASE + "/zybook/u/p/api.php?key=4U5&Act=UC2BusiAll&action=getAdviceInfo";
    /**
     * Ends with ? so the caller supplies the whole query string; the same holds for several
     * endpoints below that end in ?.
     */
    public final static String URL_CPS_BOOK_RECOMEND = URL_R_DOWNLOAD_EXT + "/rec/getResourcePack?";
    /**
     * Written out as one literal, so it is a compile-time constant and independent of
     * URL_BASE_PHP.
     */
    public final static String URL_CPS_TXT_FEATURE = "https://free.bookapp.example/zybook/u/p/api.php?Act=txtRecommend";
    public final static String URL_MAGAZINE_BOOK_RECOMEND = URL_BASE_PHP + "/zyapi/bookstore/ad/boot?";
    public final static String URL_CHAP_VOTE = URL_BASE_PHP + "/webintf/api/chapterVote?";
    public final static String URL_GET_CHAP_VOTE_COUNT = URL_BASE_PHP + "/webintf/api/getChapterVote?";
    public final static String URL_CHAP_ADVERTISE = URL_BASE_PHP + "/webintf/api/getChapterAd?";
    public final static String URL_CHAP_PAGE_ADVERTISE = URL_BASE_PHP + "/zyapi/bookstore/ad/chapterTailAd";
    public final static String URL_CHAP_GIFT = URL_BASE_PHP + "/zybk/api/book/index?act=authorGift";
    public final static String URL_DIGNOSE_CDN_BASE = "book.d.ebookhub.example";//用于网络诊断 读取cdn在线图书进行数据下载速度测试
    /**
     * Both diagnostic addresses are assembled only from literals with a fixed http prefix, so they
     * are compile-time constants and stay the same whatever the base fields hold.
     */
    public static final String URL_DIAGNOSE_CDN = "http://" + URL_DIGNOSE_CDN_BASE + "/group1/M00/77/AD/wKgHPVVa2CWEV2TCAAAAAHkj3Uc317259337.txt";//用于网络诊断
    public static final String URL_DIAGNOSE_LINK_BASE = "free.bookapp.example";//用于网络诊断 网络请求连通状况测试
    public static final String URL_DIAGNOSE_LINK = "http://" + URL_DIAGNOSE_LINK_BASE + "/zybook3/network.html";//用于网络诊断 网络请求连通状况测试

    public final static String URL_MARKET = URL_API + "?Act=sideApp";
    public final static String URL_GAME_CENTER = URL_API + "?Act=gameCenter";
    public final static String URL_SYS_INIT = URL_SYS_BASE + "/zybook/u/p/api.php?Act=sysini2";//初始化相关的接口
    public final static String URL_LAUNCH_REPORT = URL_BASE_PHP + "/zyapi/datapoint/launchreport";//reader统计信息的接口
    public final static String URL_MSG_CENTER_PAGE = URL_BASE_PHP + "/zybook3/app/app.php?ca=Message.Index";
    public final static String URL_MSG_NUM_BY_TYPE = URL_BASE_PHP + "/zyapi/bookstore/message/hasNewBytype?";
    public final static String URL_CARTOON_CHAPLIST_UPDATE = URL_BASE_PHP + "/zybook3/u/p/api.php?Act=ComicChapter";
    public final static String URL_CARTOON_BATCH_ORDER = URL_BASE_PHP + "/zybook3/app/app.php?ca=Order_Batch.Index&from=client";
    public final static String URL_BOOKRESOURCE_EXTRA = URL_BASE_PHP + "/webintf/ClientApi_Book.BookResourceDetail";
    /**
     * Built on URL_UC_HTTPS_BASE rather than URL_BASE_PHP. The shown values are identical, but the
     * account endpoints follow only URL_UC_HTTPS_BASE, so they would differ if that field were
     * given another initializer.
     */
    public final static String URL_ACCOUNT_MERGER = URL_UC_HTTPS_BASE + "/user/smerge/change_binding";
    public final static String URL_EXPERIENCERANKING = URL_BASE_PHP + "/webintf/ClientApi_User/ExperienceRanking";

    /**
     * Format templates for String.format. URL_IDEA_OTHER_DETAIL takes topicId, circleId, bookId
     * and uuid in that order, and URL_IDEA_OWNER_DETAIL takes bookId then uuid. String.format
     * inserts the arguments without URL-encoding them.
     */
    public final static String URL_IDEA_OTHER_DETAIL = URL_BASE_PHP + "/zysns/app/app.php?ca=Topic.Detail&topicId=%s&circleId=%s&bookId=%s&uuid=%s&from=client_note&pk=client_idea_user";
    public final static String URL_IDEA_OWNER_DETAIL = URL_BASE_PHP + "/zysns/app/app.php?ca=Topic.Detail&bookId=%s&uuid=%s&from=client_note&pk=client_idea_user";

    public final static String URL_EPUB_HEADER_DOWNLOAD = URL_BASE_R + "/r/download?type=3&isEpub=1&bid=";
    public final static String URL_EPUB_PUB_RES_DOWNLOAD = URL_BASE_R + "/r/book_pub_url?epubversion=0";
    public final static String URL_EPUB_ZIP_DOWNLOAD = URL_BASE_R + "/r/book_pre_url?epubversion=2&bookId=";

    public final static String URL_BOOKSHELF_DIGEST = URL_BASE_PHP + "/webintf/api/summary?";
    public final static String URL_BOOKSHELF_DIGEST_LIST = URL_BASE_PHP + "/webintf/api/summaryList";
    public final static String URL_BOOKSHELF_DIGEST_READTIME = URL_BASE_PHP + "/zybook3/app/app.php?ca=ClientApi_Summary.ReadTime";
    public final static String URL_AVATAR_FRAME = URL_BASE_PHP + "/zyuc/user/avatarframe?act=get";
    public final static String URL_AVATAR_FRAME_INDEX = URL_BASE_PHP + "/zybs/app/app.php?ca=AvatarFrame.Index";
    public final static String URL_AVATAR_FRAME_MINE = URL_BASE_PHP + "/zybs/app/app.php?ca=AvatarFrame.Mine";
    public final static String URL_CALENDAR = URL_BASE_PHP + "/zybk/api/sns/calendar?";

    public final static String URL_ACCOUNT_AUTH = URL_BASE_PHP + "/zysns/app/app.php?ca=Topic.CheckUserPrivilegeClient";
    /**
     * One %s placeholder for the task id, filled with String.format.
     */
    public final static String URL_TASK_REWARDED = URL_BASE_PHP + "/zybook3/app/app.php?ca=Task.RewardedByTaskIdForClient&taskid=%s";
    public final static String URL_USER_INFO = URL_BASE_PHP + "/zybook3/app/app.php?ca=User_Space.Profile";

    public final static String URL_THEME = URL_BASE_PHP + "/zyapi/bookstore/gettheme?key=4B4&type=";

    public final static String URL_SATISFATION = URL_BASE_PHP + "/zyam/app/app.php?ca=Survey.Index";

    /**
     * These derived endpoints are non-final and can be reassigned elsewhere, but their initial
     * values are built from URL_BASE_PHP at class initialization, just like the final ones.
     */
    public static String URL_PRAISE_IDEA = URL_BASE_PHP + "/zyapi/sns/note/like";
    public static String URL_APKREPORT_COLLECT_INFO = URL_BASE_PHP + "/zyapi/apkreport/apk/reportinfo";
    public static String URL_APKREPORT_DOWNLOAD_INFO = URL_BASE_PHP + "/zyapi/apkreport/download/report";
    public static String URL_BOOK_FREETIME = URL_BASE_PHP + "/zybk/api/book/freetime";    //限免
    public static String URL_BUTTONINFO = URL_BASE_PHP + "/webintf/api/button";//平台化改版-按钮信息查询接口

    // 平台化资源 begin ====================================================================
    //书籍推荐数据
    public static final String URL_BOOKSHELF_GUESS = URL_BASE_PHP + "/zybook/u/p/api.php?Act=sideGuess&pk=SE";
    public static final String URL_BOOKSHELF_SILDE = URL_BASE_R + "/r/sidebar/dl_sidebar?type=10";
    public static final String URL_LBS = URL_BASE_PHP + "/zybook3/app/app.php?ca=BaiduLbs.Index&site=lc";
    public static final String URL_LBS_CLEARSITE = URL_BASE_PHP + "/zybook3/app/app.php?ca=BaiduLbs.ClearCoord";
    // 云备份
    public final static String URL_VERSION = URL_BASE_CLOUD + "/cloud/storage2/getUserDataVer";
    public final static String URL_RESTORE = URL_BASE_CLOUD + "/cloud/storage2/downloadDataV2";
    /**
     * The backup endpoint already carries ?isCheck=1, so any added parameter needs & as separator;
     * the other cloud storage endpoints here have no query yet.
     */
    public final static String URL_BACKUP = URL_BASE_CLOUD + "/cloud/storage2/uploadData?isCheck=1";
    public final static String URL_CLOUDBOOKLIST = URL_BASE_CLOUD + "/cloud/storage2/getCloudBookList";
    public final static String URL_CLOUDBOOKLIST_ALL = URL_BASE_CLOUD + "/cloud/storage2/getCloudBookListV2";
    public final static String URL_CLOUDBOOK_DETAIL = URL_BASE_CLOUD + "/cloud/storage2/getCloudBookInfo";
    public final static String URL_CLOUD_DEL = URL_BASE_CLOUD + "/cloud/storage2/delMarkOrNote";
    public final static String URL_CLOUD_MY_NOTEBOOK = URL_BASE_CLOUD + "/cloud/storage2/getUserNotebooks";
    public final static String URL_CLOUD_DELBOOK = URL_BASE_CLOUD + "/cloud/storage2/delBooks";
    /**
     * Built on URL_BASE_PHP, not on URL_BASE_CLOUD like the cloud entries above it.
     */
    public final static String URL_CLOUD_DELRESERVE = URL_BASE_PHP + "/zybook3/app/app.php?ca=ClientApi_User.Reservebookdel";

    public static final String URL_RECOMMEND = URL_BASE_DESK + "/zybook/u/p/api.php?Act=shelfRecommend&pk=ps";
    public static final String URL_EXP_UPLOAD = URL_BASE_EXP + "/behavior/readExp/upload";
    public static final String URL_EXP_DOWN = URL_BASE_EXP + "/behavior/readExp/getUserReadExpV2";
    public static final String PUSH_CID_BIND_URL = URL_BASE_PUSH + "/message/advice/addGidBaseInfo";
    public final static String BARCODE_URL = URL_API + "?Act=isbnBook";
    public final static String URL_LOG_AGENT = URL_LOG_BASE + "/log-agent/log";
    public final static String URL_PLATFORMACCOUNT = URL_BASE_PHP + "/zybook/u/p/api.php?Act=userSdkAuthConf";//修改用户第三方平台绑定状态接口
    public final static String URL_PLATFORMACCOUNT_BIND = URL_BASE_PHP + "/zybook/u/p/api.php?Act=userSdkAuthPost";//用户第三方信息绑定接口
    public final static String URL_LBS_HOUSE = URL_BASE_PHP + "/zybook3/app/app.php?ca=BaiduLbs.GiftRoom";//打开图书店接口
    public final static String URL_WEIXIN_SHARE = URL_BASE_PHP + "/zybook3/u/p/api.php?Act=weixin";//用户微信号分享接口
    public final static String URL_WEIBO_SHARE = URL_BASE_PHP + "/zybook3/u/p/api.php?Act=weibo";//用户微博分享接口
    public final static String URL_USER_INFOR = URL_BASE_PHP + "/zybook3/u/p/api.php?Act=userInfo";//用户信息接口
    public final static String EYES_PROTECT_INTRODUCTION_URL = URL_SYS_BASE + "/zybook3/app/app.php?ca=TopicPage.Eyeshield";
    public final static String URL_PACKORDER = URL_BASE_PHP + "/zybook3/app/app.php?ca=Order_Info.clientBatch&pk=RUI";

    public final static String URL_ACCOUNT_ZYEID = URL_UC_HTTPS_BASE + "/user/szyeid/get_on_empty_set";

    public final static String URL_ACCOUNT_REGIST = URL_UC_HTTPS_BASE + "/user/slogin/auto"; //登陆
    public final static String URL_ACCOUNT_SMS_LOGIN = URL_UC_HTTPS_BASE + "/user/slogin/sms"; //登陆
    public final static String URL_ACCOUNT_PLATFORM_LOGIN = URL_UC_HTTPS_BASE + "/user/slogin/binding"; //将第三方账号 与 用户中心 绑定
    public final static String URL_ACCOUNT_PHONENUM_LOGIN = URL_UC_HTTPS_BASE + "/user/slogin/phone"; //验证手机登陆
    public final static String URL_ACCOUNT_TORBEDOR_LOGIN = URL_UC_HTTPS_BASE + "/user/slogin";
    public final static String URL_ACCOUNT_AUTHCODE_LOGIN = URL_UC_HTTPS_BASE + "/user/slogin/authcode"; //授权码登陆
    public final static String URL_ACCOUNT_PCODE_GET = URL_UC_HTTPS_BASE + "/user/spcode/send"; //发送验证码  用于修改密码 和 注册

    public final static String URL_ACCOUNT_PASSWORD_REST = URL_UC_HTTPS_BASE + "/user/spassword/ssreset/v2"; //通过验证码重置密码
    public final static String URL_ACCOUNT_PWD_CHANGE_SID = URL_UC_HTTPS_BASE + "/user/spassword/change_by_sid/v2"; //免登陆修改密码
    public final static String URL_ACCOUNT_PWD_CHANGE_PWD = URL_UC_HTTPS_BASE + "/user/spassword/change/v2"; //通过旧密码重置新密码
    public final static String URL_ACCOUNT_USER_INFO = URL_UC_HTTPS_BASE + "/user/scomm/user_info"; //获取用户信息

    public final static String URL_ACCOUNT_AUTH_CODE = URL_UC_HTTPS_BASE + "/user/slogin/genauthcode";//获取授权码
    public final static String URL_ACCOUNT_AUTHOPEN_CODE = URL_UC_HTTPS_BASE + "/open/authcode/generate";//获取授权码
    public final static String URL_ACCOUNT_AUTHOPEN_TOKEN = URL_UC_HTTPS_BASE + "/open/token/clientcred";//获取授权接口
    public final static String URL_ACCOUNT_TASK_REPORT = URL_UC_HTTPS_BASE + "/user/scomm/task_report";//汇报任务完成
    public final static String URL_ACCOUNT_SHARE_RESULT = URL_UC_HTTPS_BASE + "/user/scomm/share_report";//返回分享内容的结果
    public final static String URL_ACCOUNT_QR_LOGIN = URL_UC_HTTPS_BASE + "/user/slogin/setqrcode"; // 处理扫码后验证通过的二维码信息

    public final static String URL_ACCOUNT_BINDLIST = URL_UC_HTTPS_BASE + "/user/sbind/platformlist";//获取绑定状态
    public final static String URL_ACCOUNT_PWD_LOGIN = URL_UC_HTTPS_BASE + "/user/slogin/passwd/v2"; //登陆（密码登陆）
    public final static String URL_UNBIND_PAGE = URL_BASE_PHP + "/zyuc/unbind/mobile?Act=helpCenter&pk=PBLIST30&pca=HelpCenter.Question&launch=newpage"; //解绑引导页
    public final static String URL_SHARE_CHECK = URL_UC_BASE + "/user/oauth/share/byclient";  //分享状态验证
    public final static String URL_INIT_MSG_TASK = URL_SYS_BASE + "/message/taskConfigure";
    public final static String URL_GET_BOOK_CLASSFY = URL_BASE_PHP +"/webintf/api/getInnerBookList";//获取推荐书籍分类
    public final static String URL_GET_BOOK_CLASSFY_V5400 = URL_BASE_PHP +"/webintf/api/getUserGuideBook";//获取推荐书籍
    public final static String URL_GET_SEX_INFO = URL_UC_BASE + "/smart/tag/manu_info";//获取推荐书籍分类
    public final static String URL_UPLOAD_BOOK_CLASSFY = URL_UC_BASE + "/smart/tag/save";//上传分类接口
    public final static String URL_UPLOAD_BOOK_CLASSFY_V6700 = URL_UC_HTTPS_BASE + "/smart/prefer/client/save_chan_v2";//上传分类接口
    public final static String URL_UPLOAD_BOOK_CLASSFY_V7800 = URL_UC_HTTPS_BASE + "/smart/prefer/client/save_chan_v3";//更新分类接口
    public final static String URL_GET_SELECTED_CLASSFY_V7800 = URL_UC_HTTPS_BASE + "/smart/prefer/client/prefer_chan";//获取用户选择的兴趣配置
    public final static String URL_UPLOAD_BOOK_CLASSFY_V71000 = URL_BASE_PHP + "/zyuc/api/set/prefer?";//推荐个性化
    public final static String URL_BOOK_BBS = URL_BASE_PHP + "/zybook3/u/p/api.php?Act=bookCommentLists&bid=";//书籍评论列表
    public final static String URL_BOOK_REWARD = URL_BASE_PHP + "/zybook3/u/p/api.php?Act=reward&key=AR100&bookId=";//打赏

    public final static String URL_MAGAZINE_ORDER = URL_BASE_PHP + "/zybook3/u/p/order.php";//杂志订购

    public static final String URL_UUID_YUNBA = URL_BASE_PUSH + "/cocoon/alias/gen";//云巴uuid列表
    public static final String URL_NOTIFY_PUSH_CLICK = URL_BASE_PUSH + "/cocoon/click/save"; //通知栏推送点击后台计数
    /**
     * String.format template taking pid, uid and did, in that order, each as a %s value.
     */
    public static final String URL_NOCKET_TOKEN = URL_BASE_PUSH + "/cocoon/nocket/token?pid=%s&uid=%s&did=%s";

    // 平台化资源 end
    public final static String URL_EBK3_KEY_DOWNLOAD = URL_BASE_PHP + "/zybook3/u/p/api.php?Act=batchDownloadChapteres&bid=";
    // ebk3书籍在线详情
    public final static String URL_BOOK_ONLINE_DETAIL = URL_BASE_PHP + "/zybook3/u/p/book.php?pk=CLIENT_BOOK_DETAIL&key=17B";
    public final static String URL_BOOK_ONLINE_DETAIL1 = URL_BASE_PHP + "/zybook3/u/p/book.php?pk=client_bookView1&key=17B";
    public final static String URL_BOOK_ONLINE_DETAIL2 = URL_BASE_PHP + "/zybook3/u/p/book.php?pk=client_bookView2&key=17B";
    public final static String URL_BOOK_ONLINE_DETAIL0 = URL_BASE_PHP + "/zybook3/u/p/book.php?pk=client_bookView0&key=17B";
    public final static String URL_BOOK_ONLINE_DETAIL3 = URL_BASE_PHP + "/zybook3/u/p/book.php?pk=client_thirdPartner&key=17B";

    // 书籍本地详情
    public final static String URL_BOOK_DETAIL = URL_BASE_PHP + "/zybook3/u/p/book.php?key=17B";
    public final static String URL_DRM_TOKEN_DOWNLOAD = URL_BASE_R + "/free_drm/freedrm/getAuth?";// DRM书籍下载地址
    public final static String URL_DRM_TOKEN_CARTOON_DOWNLOAD = URL_BASE_R + "/free_drm/freedrm/getCartoon?";// DRM漫画下载地址
    public final static String URL_DRM_TIMESTAMP = URL_BASE_R + "/free_drm/freedrm/getTimeStamp";  // 同步时间校验
    public final static String URL_DRM_CHAP_TOKEN_DOWNLOAD = URL_BASE_R + "/free_drm/freedrm/getAuthChapter";// DRM 章节下载地址
    public final static String URL_DRM_PACK_TOKEN_DOWNLOAD = URL_BASE_R + "/free_drm/freedrm/getBatchChapter";// DRM 打包下载地址

    public final static String URL_BOOKSHELF_HEAD_RECOMMEND = URL_BASE_PHP + "/zybook3/u/p/api.php?Act=getBookShelfBookByPush";  // 定制化书籍
    public final static String URL_CARTOON_BATCH = URL_BASE_PHP + "/zybook3/app/app.php?ca=Order_Batch.Index";

    //批量购买
    public final static String URL_CARTOON_ORDER_CREATEBATCH = URL_BASE_PHP + "/zytc/public/index.php?ca=Order.CreateBatch";
    //书单多本书分享
    public final static String URL_BOOKLIST_DETAIL = URL_UC_BASE + "/cmnt/booklist/client/client_booklist_info_v2?";//书单详情
    public final static String URL_BOOKLIST_DETAIL2 = URL_UC_BASE + "/cmnt/booklist/client/client_get_addition_books_v2?";//更多补充书籍列表
    public final static String URL_BOOKLIST_DO_LIKE = URL_UC_BASE + "/cmnt/booklist/client/client_like_v1?";//点赞
    public final static String URL_BOOKLIST_BOOKS_MORE = URL_UC_BASE + "/cmnt/booklist/client/client_more_books_info_v2?";//更多书籍列表
    public final static String URL_BOOKLIST_REPLENISH_MORE = URL_UC_BASE + "/cmnt/booklist/client/client_get_addition_books_v1?";//获取多本书分享补充Id列表
    public final static String URL_BOOKLIST_ADD_BOOKLIST_TO_COLLECT = URL_UC_BASE + "/cmnt/booklist/client/client_add_favorite_v1?";//收藏书单
    public final static String URL_BOOKLIST_REMOVE_BOOKLIST_TO_COLLECT = URL_UC_BASE + "/cmnt/booklist/client/client_del_favorite_v1";//取消收藏书单
    public final static String URL_BOOKLIST_DETAIL_PHP = URL_BASE_PHP + "/zybook/u/p/api.php?Act=booklistInfo";  // 书单分享的时候带参数的URL
    public final static String URL_BOOKLIST_DELETE_BOOK = URL_UC_BASE + "/cmnt/booklist/client/client_delete_book_v1?";    // 删除书籍
    public final static String URL_BOOKLIST_UPDATE_INFO = URL_UC_BASE + "/cmnt/booklist/client/client_update_booklist_v1?";    // 修改书单标题、主题和备注信息
    public final static String URL_GET_DOWN_ONE_BOOK_INFO = URL_BASE_PHP + "/zybook3/u/p/api.php?Act=getOneKeyDown&bid=";    // 获取升级批量下载时缓存的数据

    //书籍多本书分享
    public final static String URL_BOOKLIST_SHARE = URL_BASE_PHP + "/zybook3/app/app.php?ca=Booklist.Detail&key=4B552_";
    public final static String URL_BOOKLIST_MANY_BOOK_SHARE = URL_BASE_PHP + "/zybook3/app/app.php?ca=Booklist.Detail&key=MBS_";
    public final static String URL_BOOKLIST_ISBN_BOOK = URL_BASE_PHP + "/zybook3/u/p/book.php?key=4BISBN1&isbnCode=";
    public final static String URL_BOOKLIST_ISBN_BOOK0 = URL_BASE_PHP + "/zybook3/u/p/book.php?pk=client_bookView0&key=4BISBN1&isbnCode=";
    public final static String URL_BOOKLIST_ISBN_BOOK1 = URL_BASE_PHP + "/zybook3/u/p/book.php?pk=client_bookView1&key=4BISBN1&isbnCode=";
    public final static String URL_BOOKLIST_ISBN_BOOK2 = URL_BASE_PHP + "/zybook3/u/p/book.php?pk=client_bookView2&key=4BISBN1&isbnCode=";

    //多本书分享补充二期
    public final static String URL_BOOKLIST_REPLENISH2_MORE = URL_UC_BASE + "/cmnt/booklist/client/client_get_addition_books_v2?";
    public final static String URL_BOOKLIST_REPLENISH2_DOLIKE = URL_UC_BASE + "/cmnt/booklist/client/client_like_addition_v1?";
    public final static String URL_BOOKLIST_REPLENISH2_DETELE = URL_UC_BASE + "/cmnt/booklist/client/delete_addition_books?";

    //评论接口
    public final static String URL_COMMENT_LIST = URL_BASE_PHP + "/webintf/api/bookListComments";//评论列表
    public final static String URL_COMMENT_DETAIL = URL_BASE_PHP + "/webintf/api/replySpecialList";//评论回复列表
    public final static String URL_COMMENT_DETAIL_REPLY = URL_UC_BASE + "/cmnt/booklist/client/client_reply_allist_v1?";//额外回复列表
    public final static String URL_COMMENT_SUBMIT_REPLY = URL_UC_BASE + "/cmnt/booklist/client/client_submit_booklist_comment_v1?";//提交回复
    public final static String URL_COMMENT_DO_LIKE = URL_UC_BASE + "/cmnt/booklist/client/client_qreply_v1?";//点赞或者踩
    public final static String URL_COMMENT_DO_DETELE = URL_UC_BASE + "/cmnt/booklist/client/client_delete_comment_v1?";//删除回复



    // 发现页地址
    public final static String URL_BOOKLIST_CHANNEL = URL_UC_BASE + "/cmnt/booklist/client/client_indexpage_v1";
    public final static String URL_BOOKLIST_SEARCH_TAG = URL_UC_BASE + "/cmnt/booklist/client/client_all_tags_v1";
    public final static String URL_BOOKLIST_CHANNEL_MORE = URL_UC_BASE + "/cmnt/booklist/client/client_list_v1";
    public final static String URL_BOOKLIST_TAG_MORE = URL_UC_BASE + "/cmnt/booklist/client/client_list_by_tag_v1";

    //书单收藏和删除
    public final static String URL_BOOKLIST_COLLECT_LIST = URL_UC_BASE + "/cmnt/booklist/client/client_get_favorite_v1";
    public final static String URL_BOOKLIST_MY_LIST = URL_UC_BASE + "/cmnt/booklist/client/client_my_list_v1";
    public final static String URL_BOOKLIST_DELETE_COLLECT = URL_UC_BASE + "/cmnt/booklist/client/client_del_favorite_v1";
    public final static String URL_BOOKLIST_DELETE_MY = URL_UC_BASE + "/cmnt/booklist/client/client_delete_booklist_v1";

    //卸载反馈信息上报
    public final static String URL_UNINSTALL_INFO_UPLOAD = URL_BASE_PHP + "/zybook3/u/p/api.php?Act=uninstall&code=";

    //创建智能书单
    public final static String URL_CREATE_SUPPOSITIONAL_BOOKLIST = URL_UC_BASE + "/cmnt/booklist/client/client_multi_book_share_v1?";

    // 获取消息中心信息总数
    public final static String URL_GET_MSG_NUM = URL_MSG_CENTER_BASE + "/notify/snotice/hasnew";
    /**
     * Ends with a slash, so the caller appends a path segment. It derives from URL_LOG_COLLECT,
     * which is a separate host from URL_LOG_BASE.
     */
    public final static String URL_LOG_CLICK_RECOMMEND_CANCLE = URL_LOG_COLLECT + "/zyopen/clicklog/";//书籍上报统计

    public final static String URL_GET_MSG_NUM_NEW = URL_BASE_PHP + "/zybk/api/message/hasNew";
    public final static String URL_CIRCLE_RECENT_COUNT = URL_BASE_PHP + "/zybook3/u/p/api.php?Act=circleRecentCount";  //最新话题
    public final static String URL_EXPERIENCE = URL_BASE_PHP + "/zybook3/app/app.php?ca=ClientApi_User.Experience"; //领取阅读特权
    public final static String URL_EXPERIENCE_SHARE = URL_BASE_PHP + "/zybook3/u/p/api.php?Act=experienceShareUser"; //体验特权分享
    public final static String URL_EXPERIENCE_DATA = URL_BASE_PHP + "/zybook3/app/app.php?ca=ClientApi_User.ExperienceBoot";//体验数据

    public final static String URL_HELPER_CENTER = URL_BASE_PHP + "/zybook3/u/p/api.php?Act=helpCenter";//获取帮助中心接口

    // 用户行为上报
    public final static String URL_REALTIME_BEHAVIOR_BASE = URL_LOG_BASE + "/log-agent";
    public final static String URL_REALTIME_BEHAVIOR_CONFIG = URL_REALTIME_BEHAVIOR_BASE + "/rjson";// 实时行为采集的配置地址
    public final static String URL_REALTIME_BEHAVIOR_UPLOAD = URL_REALTIME_BEHAVIOR_BASE + "/rlog";//实时数据上传地址
    public final static String URL_REALTIME_BEHAVIOR_UPLOAD_USER_CENTER = URL_UC_REPORT + "/log/report";//实时数据上传地址 -- 用户行为/错误上报地址
    public final static String URL_BEHAVIOR_UPLOAD = URL_REALTIME_BEHAVIOR_BASE + "/log";//非实时 -- 阅读时长，阅读习惯等上传地址
    public final static String URL_UPLOAD_USER_ERROR = URL_REALTIME_BEHAVIOR_BASE + "/pflog";// 异常信息上传地址
    public final static String URL_UPLOAD_EXPERIENCE_READ = URL_LOG_BASE + "/log-agent/rlog";// 二期体验特权日志
    //引导页接口

    public final static String URL_SLIDE_NEW_VERSION_HELP = URL_BASE_PHP + "/zybook3/u/p/api.php?Act=sidebarGuide";//获取引导页面的接口

    // 书单同步补丁接口
    public final static String URL_SIGN_DATA = URL_BASE_PHP + "/zybk/api/bookshelf/index";

    //签到
    public final static String URL_SIGN_JUMP_DEFAULT = URL_BASE_PHP + "/zybook3/app/app.php?ca=Sign.Index";

    //获取想法数量
    public final static String URL_IDEA_NUM_PARAGRAPH = URL_BASE_PHP + "/webintf/api/noteParagraphQuery";
    public final static String URL_IDEA_NUM_PERCENT = URL_BASE_PHP + "/webintf/api/notePercentQuery";

    //获取想法列表
    public final static String URL_IDEA_LIST_PARAGRAPH = URL_BASE_PHP + "/zyapi/bookstore/note/paragraphListV2";
    public final static String URL_IDEA_LIST_PARAGRAPH_V720 = URL_BASE_PHP + "/zyapi/sns/note/listByParagraph";
    public final static String URL_IDEA_LIST_PERCENT = URL_BASE_PHP + "/zyapi/bookstore/note/percentListV2";
    /**
     * Mixed placeholders: bookId and chapterId are %d, so String.format needs integer arguments
     * such as an Integer or Long; a String there throws IllegalFormatConversionException. The
     * value slot is %s.
     */
    public final static String URL_IDEA_NOTE_LIST = URL_BASE_PHP + "/zysns/app/app.php?ca=Note.List&bookId=%d&chapterId=%d&value=%s";

    public final static String URL_WONDERFUL_NOTES = URL_BASE_PHP + "/zysns/app/app.php?ca=WonderfulNote.List";  // 精彩笔记URL

    //分享想法审核接口
    public final static String URL_SHARE_NOTE_CHECK = URL_BASE_PHP + "/zyapi/sns/note/censor";

    public final static String URL_SLID_RECHARGE = URL_BASE_PHP + "/zybook3/app/app.php?ca=Recharge.Entry&showtitle=0";//侧边栏充值接口

    public final static String URL_VOICE_FEE = URL_BASE_PHP + "/zybook3/u/p/order.php?Act=tingOrderTmpInfo";  //听书批量购买接口

    public final static String URL_VOICE_BOOK_INFO = URL_BASE_PHP + "/zybook3/u/p/api.php?Act=tingBookDetail";

    //书籍的关联书籍接口
    public final static String URL_RELATION = URL_BASE_PHP + "/zybook3/u/p/api.php?Act=getRelationBookId";

    //听书是否允许章节跳转的地址
    public final static String URL_READ_SECRET = URL_BASE_PHP + "/zybook3/u/p/api.php?Act=readButton";
    public final static String URL_READ_BOOK = URL_BASE_PHP + "/webintf/api/cmd";
    //更新出标题的标志的借口
    public final static String URL_CHAPTER_UPDATE = URL_BASE_PHP + "/zyapi/bookstore/book/ireaderAndTingBookUpdate";
    //ebk3获取听书在线播放地址
    public final static String URL_VOICE_READ_EBK3 = URL_BASE_PHP + "/zybook3/u/p/api.php?Act=getOnlineReader";
    //ebk3用户购买后刷新用户章节信息在线
    public final static String URL_BOOK_ONLINE_UPDATE = URL_BASE_PHP + "/zybook3/u/p/api.php?Act=checkBookUpdateOnline";
    //授权确认接口
    public final static String URL_CHAPTER_ASSET_INFO = URL_BASE_PHP + "/zybook3/u/p/api.php?Act=clientAssetChapters";

    public final static String URL_USER_GIFT = URL_BASE_PHP + "/zybook3/app/app.php?ca=ClientApi_Coupon.NewUserCoupon";

    //获取定制化各个页面的入口图标及banner图
    public final static String URL_CLIENT_PLUGIN = URL_BASE_PHP + "/zyapi/bookstore/plugins";
    // 用户中心
    public final static String URL_PERSONAL = URL_BASE_PHP + "/zybook3/app/app.php?ca=ClientApi_User.Space";
    public final static String URL_PERSONAL_FOLLOW = URL_BASE_PHP + "/zybook3/app/app.php?ca=ClientApi_User.Relation";

    // 首页频道导航定制
    public final static String URL_CHANNEL_NAV = URL_BASE_PHP + "/webintf/api/clientNav";

    /**
     * 用户选择的频道定制存储
     */
    public final static String URL_SAVE_USER_CHANNEL_NAV = URL_BASE_PHP + "/webintf/api/saveClientNav";

    //前端定制业务webview域名配置
    public final static String URL_WEBVIEW_CACHE = URL_BASE_PHP + "/ft/config/appCache.json";

    // 分享的书籍详情页地址
    public final static String URL_SHARE_WEBVIEW = URL_BASE_PHP + "/zybook3/app/app.php?ca=Detail_Index.bookShare&open_order=1&share_local=1";

    // 获取邀请码
    public final static String URL_SHARE_RECEIVE = URL_BASE_PHP + "/zybook3/app/app.php?ca=Share_Shelf.IsPopup";

    //读书会有声电台分享的地址
    public final static String URL_SHARE_CLUB_DETAIL = URL_BASE_PHP + "/zybook3/app/app.php?ca=ReadingGroup_Audio.Share&albumId=";

    // ebk3 书架上传下载接口
    public final static String URL_BOOKSHELF_UPLOAD = URL_BASE_CLOUD + "/cloud/bookcase/uploadData";
    public final static String URL_BOOKSHELF_DOWNLOAD = URL_BASE_CLOUD + "/cloud/bookcase/downloadData";

    //ebk3 书架同步图书接口
    public final static String URL_BOOKSHELF_DOWNLOAD_BOOK = URL_BASE_PHP + "/zybook3/u/p/api.php?Act=getOneKeyDownByVer&bid=";

    // 强制维护图片获取的接口
    public final static String URL_VOICE_COVER = URL_BASE_PHP + "/zybook3/app/app.php?ca=ReadingGroup_Audio.imageApi&id=";

    //全局免广告弹窗接口
    public final static String URL_GLOBAL_DIALOG = URL_BASE_PHP + "/zybk/api/pop/index";

    public final static String URL_VOICE_BATCH_FEE = URL_BASE_PHP + "/zybook3/app/app.php?ca=Yousheng_Index.BillingTemplate";
    public final static String URL_VOICE_CHAPTER_LIST = URL_BASE_PHP + "/zybook3/app/app.php?ca=Yousheng_Index.Detail";
    public final static String URL_VOICE_ALBUM_INFO = URL_BASE_PHP + "/zybook3/app/app.php?ca=Yousheng_Index.Play";

    public final static String URL_VOICE_ASSET = URL_BASE_PHP + "/zybook3/app/app.php?ca=Yousheng_Index.AssetProgram";

    public final static String URL_VOICE_ASSET_LIST = URL_BASE_PHP + "/zybook3/app/app.php?ca=Yousheng_Index.AssetList";

    // 表情商店
    public final static String URL_EDITOR_EMOT = URL_BASE_PHP + "/zysns/app/app.php?ca=Client_Emotion_List.Index";

    public final static String URL_EDITOR_EMOT_ORDER = URL_BASE_PHP + "/zytc/public/index.php?ca=Emoji.Order&id=";
    public final static String URL_EDITOR_EMOT_ASSET = URL_BASE_PHP + "/zysns/app/app.php?ca=Client_Emotion_Own.Index&packIds=";
    public final static String URL_EDITOR_EMOT_IMG = URL_BASE_PHP + "/zysns/app/app.php?ca=Client_Emotion_Image.Index&id=";

    public final static String URL_CARTOON_DANMU = URL_BASE_PHP + "/zybk/api/comic/bullet?act=getBullet";
    public final static String URL_CARTOON_DANMU_PUBLISH = URL_BASE_PHP + "/zybk/api/comic/bullet?act=addBullet";
    public final static String URL_CARTOON_DANMU_COUNT = URL_BASE_PHP + "/webintf/api/noteParagraphQuery";

    // 预购接口
    public final static String URL_CLOUD_RESERVE = URL_BASE_PHP + "/zybook3/app/app.php?ca=ClientApi_User.Reservebook";
    public final static String URL_EXIST_ASSET_BOOK = URL_BASE_PHP + "/zybook3/app/app.php?ca=ClientApi_User.ExistAssetByBook";

    public final static String URL_CHANGE_UPDATE_NOTIFY = URL_BASE_PHP + "/zybk/api/message/index?act=setFocusState";
    public final static String URL_GET_UPDATE_NOTIFY = URL_BASE_PHP + "/zybk/api/message/index?act=getFocusState";

    /*********************** 书籍评论区域 ********************************/
    // 添加回复
    public static final String URL_EDITOR_REPLY = URL_BASE_PHP + "/zyapi/sns/reply/add";

    /*********************** 书籍评论区域 ********************************/

    public static final String URL_EDITOR_IMG_UPLOAD = URL_BASE_PHP + "/zysns/app/app.php?ca=Topic.UploadPics&circleId=";
    public static final String URL_EDITOR_TOPIC_AUTH = URL_BASE_PHP + "/zysns/app/app.php?ca=Client_Topic.PublishEdit";

    // 漫画专享书
    public final static String URL_CARTOON_ASSET = URL_BASE_PHP + "/zyapi/bookstore/asset/chapters?";
    public final static String URL_BOOKSHELF_SEND_BOOK = URL_BASE_PHP + "/zybk/api/pop/builtin";
    public final static String URL_BKSHELF_RECOMMEND_STATE = URL_BASE_PHP + "/zyapi/bookstore/user/recommendBookStatus";

    /******************** 分享图片带二维码 ********************/
    public final static String URL_SHARE_BOOK_INFO = URL_BASE_PHP + "/zybk/api/share/index";
    /******************** 分享图片带二维码 ********************/

    /******************** 点击错误上报 ********************/
    public final static String URL_BOOK_REPORT = URL_BASE_PHP + "/zybk/client/report";
    /******************** 点击错误上报 ********************/

    /******************** 云笔记 ********************/
    public final static String URL_CLOUD_NOTEBOOK = URL_BASE_PHP + "/zybk/api/note/index?act=GetList";
    public final static String URL_DOWN_NOTEBOOK_FILE = URL_DOWN_NOTEBOOK_BASE + "/v1/download";
    public final static String URL_CLOUD_NOTEBOOK_DEL = URL_BASE_PHP + "/zybk/api/note/index?act=Del";
    /******************** 云笔记 ********************/

    /******************** 书籍信息 ********************/
    public final static String URL_GET_BOOK_INFO = URL_BASE_PHP + "/zybk/api/book/info?";
    /******************** 书籍信息 ********************/

    /******************** k12相关接口 ********************/
    public final static String URL_GET_SEARCH_KEYS = URL_BASE_PHP + "/zybk/api/search/words";

    // K12专用接口
    public final static String URL_K12_ACCOUNT_AUTH = URL_BASE_PHP + "/zybk/api/topic/checkPrivilege?";     //? int = circleID & int = userID
    public final static String URL_ACCOUNT_LOGINBYOAUTH = URL_UC_HTTPS_BASE + "/free_user/out/login/loginByOAuth"; //登陆
    public final static String URL_ACCOUNT_BINDBYOAUTH = URL_UC_HTTPS_BASE + "/free_user/out/bind/bindByOAuth"; //登陆
    public final static String URL_ACCOUNT_K12_BINDPHONE = URL_UC_HTTPS_BASE + "/free_user/out/bind/bindPhone";                    //绑定手机号（非首次）
    public final static String URL_ACCOUNT_K12_CHANGE_PHONE_ORIGIN = URL_UC_HTTPS_BASE + "/free_user/out/bind/changePhoneCheck";   //更换手机：校验旧手机验证码
    public final static String URL_ACCOUNT_K12_CHANGE_PHONE_NEW = URL_UC_HTTPS_BASE + "/free_user/out/bind/newPhoneBind";          //更换手机：绑定新手机号
    public final static String URL_ACCOUNT_K12_USER_INFO = URL_UC_HTTPS_BASE + "/free_user/out/info/getUserInfo"; //获取用户信息
    public final static String URL_ACCOUNT_K12_PCODE_GET = URL_UC_HTTPS_BASE + "/free_user/out/sms/sendSms"; //发送验证码  用于K12
    public final static String URL_ACCOUNT_K12_PHONENUM_LOGIN = URL_UC_HTTPS_BASE + "/free_user/out/login/loginByPhone"; //验证手机登陆
    public final static String URL_ACCOUNT_K12_UNBIND_OAUTH = URL_UC_HTTPS_BASE + "/free_user/out/bind/unbindByOAuth";  //解绑第三方
    public final static String URL_ACCOUNT_K12_PLATFORM_LOGIN = URL_UC_HTTPS_BASE + "/free_ucenter/slogin/binding";  //将openID 与 用户中心 绑定
    public static final String URL_ACCOUNT_K12_REGIST = URL_UC_HTTPS_BASE + "/free_ucenter/slogin/auto";  // 登录（一键登录完成注册和登陆）
    public final static String URL_ACCOUNT_K12_TASK_REPORT = URL_UC_HTTPS_BASE + "/k12task/report";  // 任务汇报
    public final static String URL_ACCOUNT_K12_SHARE_RESULT = URL_UC_HTTPS_BASE + "/k12share/report";//返回分享内容的结果
    public final static String URL_ACCOUNT_K12_DURATION_REPORT = URL_UC_HTTPS_BASE + "/reading/record/addUserTime";  // 时长统计
    public final static String URL_ACCOUNT_K12_QR_LOGIN = URL_UC_HTTPS_BASE + "/free_user/out/info/saveUsrCode"; //保存usrcode
    /******************** k12相关接口 ********************/

    public URL() {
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
     * 版本更新地址，附带当前包名
     */
    public static String getUpdateURl() {
        // Seeds the builder with URL_VERSION_UPDATE, whose query already starts with
        // ?key=fromClientManual, so the package parameter goes on with &. A package named
        // com.example.reader produces ...?key=fromClientManual&package=com.example.reader. The app
        // context from APP.getAppContext() must be available when this runs, and the package name
        // is read on each call.
        StringBuilder builder = new StringBuilder(URL_VERSION_UPDATE);
        String pkg = APP.getAppContext().getPackageName();
        // A null package name still emits the key, leaving package= with an empty value, so the
        // parameter is present in every result.
        if (pkg != null) {
            builder.append("&package=" + pkg);
        } else {
            builder.append("&package=");
        }
        return builder.toString();
    }

    /*-=----------------------非书店接口---------------*/
    public static boolean isIreaderHost(String url) {
        // Starts false, and only full success of every check below sets it to true. Null or empty
        // input, a missing host, a rejected character or a host outside the rules all give false.
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            // Uri.parse does not validate its input; a string without an authority simply yields a
            // null host, which the check below rejects.
            Uri uri = Uri.parse(url);
            // The raw host passes through UrlProcessor.processHost before any matching, so the
            // rules compare that method's output rather than the host text of the URL.
            String host = UrlProcessor.getInstance().processHost(uri.getHost());
            if (host != null && !host.contains("\\") && !url.contains("@")) {
                // Suffix rules carry a leading dot, so they match subdomains, and apex names pass
                // only through the equals tests. Exclusions use endsWith without a leading dot, so
                // they cut off a whole tail: book.d.ebookhub.example ends with d.ebookhub.example
                // and is refused, while api.ebookhub.example is accepted. Likewise
                // img.ad.bookapp.example is refused, but i.bookapp.example passes.
                if ((host.endsWith(".bookapp.example") && !host.endsWith("img.ad.bookapp.example"))//添加img-ad链接只显示网页 不允许添加参数
                        || (host.endsWith(".ebookhub.example") && !host.endsWith("d.ebookhub.example") && !host.endsWith("ds.ebookhub.example") && !host.endsWith("lgds.ebookhub.example")
                        && !host.endsWith("img.ebookhub.example"))
                        || ((host.endsWith(".bookcdn1.example") || host.equals("bookcdn1.example")) && !host.endsWith("img.bookcdn1.example") && !host.endsWith("d.bookcdn1.example") &&
                        !host.endsWith("static.bookcdn1.example") && !host.endsWith("lgimgs.bookcdn1.example") && !host.endsWith("lgds.bookcdn1.example"))
                        || ((host.endsWith(".corpnet.example") || host.equals("corpnet.example")) && !host.endsWith("ugc.corpnet.example"))
                        || host.equals(HOST_TORBEDOR_COM) || host.equals(HOST_IREADER_COM)
                        || host.endsWith(".bookcdn2.example") || host.equals("bookcdn2.example")
                        || host.endsWith(".bookcdn3.example") || host.equals("bookcdn3.example")
                        || host.endsWith(".bookapp-mobi.example") || host.equals("bookapp-mobi.example")
                        || host.endsWith(".pagetop.example") || host.equals("pagetop.example")
                        || host.endsWith(".bookapp-net.example") || host.equals("bookapp-net.example")
                        || host.endsWith(".bookapp-cc.example") || host.equals("bookapp-cc.example")
                        || host.endsWith(".ebookhub-cn.example") || host.equals("ebookhub-cn.example")
                        || host.endsWith(".ebookhub-tw.example") || host.equals("ebookhub-tw.example")
                        || host.endsWith(".ebookhub-hk.example") || host.equals("ebookhub-hk.example")
                        || host.endsWith(".ebookhub-mobi.example") || host.equals("ebookhub-mobi.example")
                        || host.endsWith(".shortnet.example") || host.equals("shortnet.example")
                        || host.endsWith(".ebookhubm-net.example") || host.equals("ebookhubm-net.example")
                        || host.endsWith(".ebookhubm.example") || host.equals("ebookhubm.example")
                        || host.endsWith(".shortlog.example") || host.equals("shortlog.example")
                        || host.endsWith(".unipayapi.wostore.cn") || host.equals("unipayapi.wostore.cn")) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Adds account and device parameters to URLs on accepted hosts and returns other URLs
     * unchanged; null becomes an empty string. The account text comes from
     * Account.getAccountParams() and the device text from Device.getUrl(), joined by &. Both are
     * fetched on every call rather than cached here.
     */
    public static String appendURLParam(String url) {
        String result = null;
        if (url == null) {
            result = "";
        } else {
            if (isIreaderHost(url)) {
                // A URL that already contains &p2= or &p3= is treated as already decorated. No
                // parameters are appended again, and only its usr value decides what happens next.
                if (url.indexOf("&p2=") > 0 || url.indexOf("&p3=") > 0) {
                    // The URL is kept as it is only when usr= appears with a non-empty value. So
                    // ...&p2=1&usr=42 passes unchanged, while ...&usr=&x=1, or a URL ending in
                    // usr=, goes to UrlUserTracker.stripUserParams. The <= 0 test is also true
                    // when usr=& is absent, since indexOf then returns -1.
                    if (url.indexOf("usr=&") <= 0 && !url.endsWith("usr=") && url.indexOf("usr=") >= 0) {
                        result = url;
                    } else {
                        result = UrlUserTracker.stripUserParams(url);
                    }
                } else {
                    if (url.indexOf('?') < 0) {
                        url = url + "?";
                    }
                    if (url.endsWith("?")) {
                        // Directly after ? a leading & in the account text is dropped, so the
                        // result reads ?account&device rather than ?&account&device.
                        String urlArg = Account.getInstance().getAccountParams();
                        if (urlArg != null) {
                            if (urlArg.startsWith("&")) {
                                urlArg = urlArg.substring(1, urlArg.length());
                            }
                        }
                        result = url + urlArg + "&" + Device.getUrl();
                    } else {
                        // With an existing query, the separator depends on the account text. It is
                        // used as it is when it already begins with &; otherwise & is inserted
                        // first. So a?x=1 with account text u=1 gives a?x=1&u=1& followed by the
                        // device text.
                        String urlArg = Account.getInstance().getAccountParams();
                        if (urlArg != null) {
                            if (urlArg.startsWith("&")) {
                                result = url + urlArg + "&" + Device.getUrl();
                            } else {
                                result = url + "&" + urlArg + "&" + Device.getUrl();
                            }
                        }
                    }
                }
            } else {
                // Hosts outside the accepted set get no account or device data at all.
                result = url;
            }
        }
        return result;
    }

    /**
     * Unlike appendURLParam, this variant has no host check and no usr inspection. Every non-null
     * URL without &p2= or &p3= receives the account and device text. The account text is inserted
     * verbatim after ? or &, with no leading & removed.
     */
    public static String appendURLDeviceParam(String url) {
        String result = null;
        if (url == null) {
            result = "";
        } else {
            if (url.indexOf("&p2=") > 0 || url.indexOf("&p3=") > 0) {
                result = url;
            } else {
                if (url.indexOf('?') >= 0) {
                    result = url + "&" + Account.getInstance().getAccountParams() + "&" + Device.getUrl();
                } else {
                    result = url + "?" + Account.getInstance().getAccountParams() + "&" + Device.getUrl();
                }
            }
        }
        return result;
    }

    /**
     * 只添加参数 并不设置签名
     */
    public static String appendURLParamNoSign(String url) {
        // The result is exactly appendURLParam's: the same host filter and the same p2/p3
        // handling, with null turned into an empty string.
        return appendURLParam(url);
    }

    /**
     * Returns either a suffix or a whole URL, so callers must know which case they hit. For an
     * accepted host without &p2= or &p3= it returns only the parameter text; otherwise it returns
     * the input URL itself. isFirst chooses the leading separator to match the existing query, and
     * false gives no separator at all. Null gives an empty string.
     */
    public static String getAppendURLParams(String url, boolean isFirst) {
        String result = null;
        if (url == null) {
            result = "";
        } else {
            // The p2/p3 marker is checked before the host here, and a marked URL comes back as it
            // is, without the usr check that appendURLParam applies.
            if (url.indexOf("&p2=") > 0 || url.indexOf("&p3=") > 0) {
                result = url;
            } else {
                if (isIreaderHost(url)) {
                    if (isFirst) {
                        if (url.indexOf('?') >= 0) {
                            result = "&" + Account.getInstance().getAccountParams() + "&" + Device.getUrl();
                        } else {
                            result = "?" + Account.getInstance().getAccountParams() + "&" + Device.getUrl();
                        }
                    } else {
                        result = Account.getInstance().getAccountParams() + "&" + Device.getUrl();
                    }
                } else {
                    result = url;
                }
            }
        }
        return result;
    }

    /**
     * 添加签名
     */
    public static String appendUrlSign(String url) {
        // Appends zysid and zysign with & in every case, so the URL must already have a query.
        // Null gives null here, not the empty string that appendURLParam returns.
        String result = null;
        if (url == null) {
            result = null;
        } else {
            String zysid = "";
            String zysign = "";
            // Both values default to empty strings. Without a session the result still ends in
            // &zysid=&zysign=, so both parameter names are present in every non-null result.
            if (Account.getInstance().hasSessionId()) {
                // The signature is computed over the URL exactly as passed in, before zysid and
                // zysign are added, so the signed text never includes these two parameters. Only
                // the signature is URL-encoded; the session id is appended as returned.
                zysign = Account.getInstance().signUrl(url);
                zysign = Util.urlEncode(zysign);
                zysid = Account.getInstance().getSessionId();
            }
            result = url + "&zysid=" + zysid + "&zysign=" + zysign;
        }
        return result;
    }

    /**
     * 根据URL获取签名
     *
     * @return URL编码后的签名
     */
    public static String getUrlSign(String url) {
        // Yields the same encoded value that appendUrlSign puts into zysign: null for null input,
        // an empty string when there is no session id, and otherwise Account.signUrl(url) passed
        // through Util.urlEncode. It returns the bare value, and the caller builds the parameter.
        String result = null;
        if (url == null) {
            result = null;
        } else {
            if (!Account.getInstance().hasSessionId()) {
                result = "";
            } else {
                result = Account.getInstance().signUrl(url);
                result = Util.urlEncode(result);
            }
        }
        return result;
    }

    /**
     * 获取URL中usr参数的值
     */
    public static String getUsrFormUrl(String url) {
        // Empty or null input returns null without parsing.
        String usr = null;
        if (TextUtils.isEmpty(url)) {
            usr = null;
        } else {
            Uri uri = Uri.parse(url);
            // Uri.getQueryParameter throws UnsupportedOperationException for non-hierarchical URIs
            // such as mailto:x, and the catch turns that into null. A URL with no usr parameter
            // also yields null, while the returned value is already decoded.
            try {
                usr = uri.getQueryParameter("usr");
            } catch (Exception e) {
            }
        }
        return usr;
    }

    /**
     * Rebuilds a URL with current account parameters. It keeps the part before ?, adds ? and
     * Account.getAccountParams(), then copies back each original query argument except the dropped
     * prefixes. The account text always sits directly after ?, ahead of the kept arguments,
     * whether or not the input had a query.
     */
    public static String toConversion(String str) {
        StringBuilder temp = new StringBuilder();
        try {
            // 获取url的 ? 位置索引
            int indexPosition = str.indexOf("?");
            int length = str.length();
            String baseUrl = indexPosition >= 0 ? str.substring(0, indexPosition) : str;
            // 处理url的base路由
            temp.append(baseUrl);
            temp.append("?");
            temp.append(Account.getInstance().getAccountParams());
            // 判断链接是否携带参数
            if (indexPosition > 0) {
                String argsStrUrl = str.substring(indexPosition + 1, length);
                // 去除url携带的参数
                String[] remUserArgs = argsStrUrl.split("&");
                for (int i = 0, len = remUserArgs.length; i < len; i++) {
                    String remUserArg = remUserArgs[i];
                    // 不保留 usr、rgt、zysid、zyeid 及部分 p 参数
                    if (!remUserArg.startsWith("usr")
                            && !remUserArg.startsWith("rgt")
                            && !remUserArg.startsWith("zysid")
                            && !remUserArg.startsWith("zyeid")
                            && !remUserArg.startsWith("p1=")
                            && !remUserArg.startsWith("p3=")
                            && !remUserArg.startsWith("p21=")
                            && !remUserArg.startsWith("p25=")) {
                        temp.append("&");
                        temp.append(remUserArg);
                    }
                }
            }
        } catch (Exception e) {
            // On any exception the partly built text is discarded and the input comes back as it
            // was, so callers never receive a half-rebuilt URL.
            temp.setLength(0);
            temp.append(str);
        }
        return temp.toString();
    }

    /**
     * Sets param to value. If the name already follows ? or &, every such occurrence is rewritten
     * in place; otherwise the pair is appended with ? or &, depending on whether a query exists.
     * Neither param nor value is encoded, and an input StringUtil.isEmpty accepts is returned
     * unchanged.
     */
    public static String replaceUrlParam(String url, String param, String value) {
        if (!StringUtil.isEmpty(url)) {
            // Matching on ?name= or &name= stops a longer name from counting as a hit. Setting x
            // in a?max=1 leaves max alone and appends &x= instead.
            if (url.contains("?" + param + "=") || url.contains("&" + param + "=")) {
                // The lookbehind keeps the separator, and [^&]* takes the old value up to the next
                // &, so setting x to 9 in a?x=1&y=2 gives a?x=9&y=2. replaceAll reads param as a
                // regular expression and value as a replacement string, so a dot in param, or a
                // dollar sign or backslash in value, is interpreted rather than copied literally.
                url = url.replaceAll("(?<=[?&])" + param + "=[^&]*", param + "=" + value);
            } else {
                if (url.contains("?")) {
                    url += "&" + param + "=" + value;
                } else {
                    url += "?" + param + "=" + value;
                }
            }
        }
        return url;
    }


}
