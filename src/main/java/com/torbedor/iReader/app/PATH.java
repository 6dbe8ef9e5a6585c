/*
 * Builds absolute file and directory path strings for the reader's storage layout. Most getters
 * join StorageUtil.getStorageRoot() and FOLDER_NAME on shared storage, or getDataDataRoot() for
 * app-private storage. Directory getters end in "/" so callers can append a file name directly.
 * Per-book getters pick the private or shared root through the isInternalBook overloads, and many
 * file names come from an MD5 or hashCode of a book path, URL or user name. init() creates the
 * tree in one pass and hands the serialized-epub root to the native core, while some cartoon and
 * PDF getters create their own directory on demand.
 */
package com.torbedor.iReader.app;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.bookshelf.manager.InternalBookChecker;
import com.torbedor.iReader.hotfix.PluginPathUtil;
import com.torbedor.iReader.read.Book.Book_PDF;
import com.torbedor.iReader.tools.AppInstallChecker;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;

import java.io.File;

@SuppressLint("SdCardPath")
public class PATH {

    /**
     * Folder name placed between the storage root and every shared-storage subfolder, e.g. root +
     * "haoyue" + "/books/".
     */
    public final static String FOLDER_NAME = "haoyue";

    /**
     * Suffix appended by getBookCachePathNamePostfix to the per-book cache name.
     */
    public final static String CACHE = ".cache";

    public final static String CUSTOM_READ_STYLE_BG = "user_Reader_theme_bg";

    /**
     * Both strings are computed once, when the class is initialized, by calling getDataDataRoot(),
     * which reads the app context at that moment. getSharePrefsDir and getDataBaseDir then return
     * these fixed values instead of rebuilding them.
     */
    public static String shared_Prefs = getDataDataRoot() + "shared_prefs/";
    public static String databse_path = getDataDataRoot() + "databases/";

    public PATH() {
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

    public static String getImageSaveDir() {
        // Place for saved images under the work dir; init() creates it.
        return StorageUtil.getStorageRoot() + FOLDER_NAME + "/saveImage/";
    }

    public static String getNomedia() {

        // Marker file at the root of the app folder; init() deletes this one and creates the one
        // under the cover dir instead.
        return StorageUtil.getStorageRoot() + FOLDER_NAME + "/.nomedia";
    }

    public static String getCoverNomedia() {
        return getCoverDir() + ".nomedia";
    }

    /**
     * 工作目录 /sdcard/haoyue/
     */
    public static String getWorkDir() {
        return StorageUtil.getStorageRoot() + FOLDER_NAME + "/";
    }

    /**
     * 图书目录 /sdcard/haoyue/books/
     */
    public static String getBookDir() {
        return StorageUtil.getStorageRoot() + FOLDER_NAME + "/books/";
    }

    /**
     * 获取图书路径
     */
    public static final String getBookPath(String fileName) {
        // The name first goes through Util.getLegalFileName and is then appended to the shared
        // books dir, not the private one.
        return getBookDir() + Util.getLegalFileName(fileName);
    }

    /**
     * 解码文件目录 /sdcard/haoyue/books/.chap/
     */
    public static String getChapDir() {
        return StorageUtil.getStorageRoot() + FOLDER_NAME + "/books/.chap/";
    }

    /**
     * 章节ID列表目录 /sdcard/haoyue/books/.chap_l/
     */
    public static String getChapListDir() {
        return StorageUtil.getStorageRoot() + FOLDER_NAME + "/books/.chap_l/";
    }

    /**
     * DRM相关目录 /sdcard/haoyue/books/.esn/
     */
    public static String getDRMDir() {
        return StorageUtil.getStorageRoot() + FOLDER_NAME + "/books/.esn/";
    }

    /**
     * 失败图书池 /sdcard/haoyue/books/.openfail/
     */
    public static String getOpenFailDir() {
        return StorageUtil.getStorageRoot() + FOLDER_NAME + "/books/.openfail/";
    }

    public static String getChapAdvDir() {
        return StorageUtil.getStorageRoot() + FOLDER_NAME + "/books/.adv/";

    }

    public static String getChapPageAdvDir() {
        return StorageUtil.getStorageRoot() + FOLDER_NAME + "/books/.pageadv/";

    }

    /**
     * No trailing separator here, so the image, conf and template getters below add File.separator
     * themselves.
     */
    public static String getChapPageAdvBookDir(int bookID) {
        return getChapPageAdvDir() + bookID;
    }

    public static String getChapPageAdvImagePath(int bookID, String uRI) {
        // The file name is the MD5 of the URI plus the image suffix Util.getImageSuffix reports,
        // e.g. book 7 gives <root>haoyue/books/.pageadv/7/<md5>.<suffix>.
        return getChapPageAdvBookDir(bookID) + File.separator + MD5.md5(uRI) + "."
                + Util.getImageSuffix(uRI);
    }

    public static String getChapPageAdvConfPath(int bookID) {
        String confName = "conf.json";
        return getChapPageAdvBookDir(bookID) + File.separator + confName;
    }

    public static String getChapPageAdvTemplatePath(int bookID, int uniqueID) {
        // Each template is keyed by uniqueID inside the per-book dir, e.g. book 7, id 2 gives
        // .../.pageadv/7/ad_2.html.
        String adName = "ad_" + uniqueID + ".html";
        return getChapPageAdvBookDir(bookID) + File.separator + adName;
    }

    public static String getChapGiftDir() {
        return StorageUtil.getStorageRoot() + FOLDER_NAME + "/books/.gift/";
    }

    /**
     * 根据书ID获取章节信息缓存路径
     */
    public static String getChapListPathName_New(int bookID) {
        // Books that InternalBookChecker marks as internal keep their chapter index in the private
        // chap_l dir. For example, external book 123 gives <root>haoyue/books/.chap_l/123.ix.
        String basePath = getChapListDir();
        if (isInternalBook(bookID)) {
            basePath = getChapListDirInternal();
        }
        return basePath + bookID + ".ix";
    }

    /**
     * 封面目录 /sdcard/haoyue/cover/
     */
    public static String getCoverDir() {

        return StorageUtil.getStorageRoot() + FOLDER_NAME + "/cover/";
    }

    /**
     * 字体文件目录
     * /sdcard/haoyue/font/
     */
    public static String getFontDir() {

        return StorageUtil.getStorageRoot() + FOLDER_NAME + "/font/";
    }

    public static String getSkinDir() {

        return StorageUtil.getStorageRoot() + FOLDER_NAME + "/skins/";
    }

    /**
     * 缓存目录 /sdcard/haoyue/tmp/
     */
    public static String getCacheDir() {
        return StorageUtil.getStorageRoot() + FOLDER_NAME + "/tmp/";
    }

    /**
     * 缓存安装APK路径。
     */
    public static String getMillionApk(String url) {
        // The url string is inserted verbatim as the file name, with no hashing, before ".apk".
        return StorageUtil.getStorageRoot() + FOLDER_NAME + "/tmp/" + url + ".apk";
    }

    /**
     * 备份目录 /sdcard/haoyue/backup/
     */
    public static String getBackupDir() {
        return StorageUtil.getStorageRoot() + FOLDER_NAME + "/backup/";
    }

    /**
     * 笔记目录 /sdcard/haoyue/NoteBook/
     */
    public static String getNoteBook() {
        return StorageUtil.getStorageRoot() + FOLDER_NAME + "/NoteBook/";
    }

    /**
     * 根据url获取缓存的文件路径（除了封面）
     *
     * @param url
     */
    public static final String getCachePath(String url) {
        // The name is "i" plus the URL's hashCode, e.g. "a" gives "i97", and a negative hash gives
        // "i-..." with the sign kept. A null url throws inside the try, so the fixed fallback name
        // is used.
        String gName = "generateName";
        try {
            gName = "i" + String.valueOf(url.hashCode());
        } catch (Exception e) {

        }
        return getCacheDir() + gName;
    }

    /**
     * 监控日志目录，统计日志存放这个目录 /data/data/com.torbedor.iReader/mt/
     */
    public static final String getMonitorLogPath() {
        // Under the app-private data root, not shared storage, so these logs are not visible in
        // the shared app folder.
        return getDataDataRoot() + "mt/";
    }

    /**
     * cl日志目录，cl日志存放这个目录 /data/data/com.torbedor.iReader/cl/
     */
    public static final String getMonitorHttpChannelErrLogPath() {
        return getDataDataRoot() + "cl/";
    }

    /**
     * 请求百度返回的zip包文件
     */
    public static String getConfigZipFile_Baidu() {
        return getCacheDir() + "config_baidu.bak";
    }

    /**
     * 日志目录
     */
    public static String getLogDir() {
        return StorageUtil.getStorageRoot() + FOLDER_NAME + "/logs/";
    }

    public static String getSharePrefsDir() {
        return shared_Prefs;
    }

    public static String getDataDataRoot() {
        // Rebuilt on every call as /data/data/<package>/ from the package name AppInstallChecker
        // reports for the app context.
        return "/data/data/" + AppInstallChecker.getPackageName(APP.getAppContext()) + "/";
    }

    public static String getDataBaseDir() {
        return databse_path;
    }

    /**
     * 根据书的路径获得对应书的缓存路径
     *
     * @param bookPathName
     */
    public static String getBookCachePathName(String bookPathName) {
        // The root switches to the private tmp dir only for paths that start with /data/data/, and
        // it is created on every call so the returned file's parent exists.
        String root = getCacheDir();
        // 新增:内部存储的书籍make缓存路径
        if (isInternalBook(bookPathName)) {
            root = getCacheDirInternal();
        }
        FILE.createDir(root);
        // The extension check is case-insensitive through toLowerCase. For .ebk3 the key is the
        // MD5 of the path alone. For any other file the size is hashed in too, so a file whose
        // size changes gets a new cache path. Both forms end with "4".
        if (bookPathName.toLowerCase().endsWith(".ebk3")) {
            return root + MD5.getMD5(bookPathName) + "4";
        } else { // 移动到内部存书时由于文件名变化，缓存路径也会变
            return root + MD5.getMD5(bookPathName + FILE.getSize(bookPathName)) + "4";
        }
    }

    /**
     * 根据书的路径获得对应书的缓存路径，带.cache后缀
     *
     * @param bookPathName
     */
    public static String getBookCachePathNamePostfix(String bookPathName) {
        return getBookCachePathName(bookPathName) + CACHE;
    }

    public static String getBookRecommendFileNameXrf(String bookPathName) {
        // Shares the per-book cache base with getBookCachePathName, so it follows the same
        // internal or external root and the same size rule.
        return getBookCachePathName(bookPathName) + ".xrf";
    }

    public static String getBookRecommendFileNameXcf(String bookPathName) {

        return getBookCachePathName(bookPathName) + ".xcf";
    }

    /**
     * 根据所属书，获取推荐的路径
     *
     * @param bookPathName 所属书的路径
     */
    public static String getBookRecomendPath(String bookPathName) {
        // Builds a hidden dir "." + MD5(book path) under the Recommend dir, ending in "/". The
        // tmp, del, info and update getters append their file names directly to it.
        return getRecommend() + "." + MD5.getMD5(bookPathName) + "/";
    }

    /**
     * 获得书下推荐缓存临时文件路径
     *
     * @param bookPathName 所属书的路径
     */
    public static String getBookRecomendTmpFile(String bookPathName) {
        return getBookRecomendPath(bookPathName) + "rmd.tmp";
    }

    public static String getBookRecomendDelSignalFile(String bookPathName) {
        return getBookRecomendPath(bookPathName) + "rmd.del";
    }

    /**
     * 获得书下推荐信息文件，相对于推荐文件名
     */
    public static String getBookRecomendInfoFileName() {
        return "conf.json";
    }

    /**
     * 获得书下推荐信息文件
     *
     * @param recViewPath 所属书的推荐文件路径
     */
    public static String getBookRecomendInfoFile(String recViewPath) {
        // recViewPath is joined without a separator, so it must already end with one, as
        // getBookRecomendPath's result does.
        return recViewPath + getBookRecomendInfoFileName();
    }

    /**
     * 获得书推荐更新文件
     *
     * @param recViewPath 所属书的推荐文件路径
     */
    public static String getBookRecomendUpdateFile(String recViewPath) {
        return recViewPath + "update";
    }

    /**
     * 获取文件目录下的HHC
     *
     * @param bookPathName
     */
    public static String getHHCFilePathName(String bookPathName) {
        // Same root choice and directory creation as getBookCachePathName, but the key always
        // includes the file size and there is no "4" suffix.
        String root = getCacheDir();
        // 新增:内部存储的解压的hhc路径
        if (isInternalBook(bookPathName)) {
            root = getCacheDirInternal();
        }
        FILE.createDir(root);
        // 移动到内部存书时由于文件名变化，缓存路径也会变
        return root + MD5.getMD5(bookPathName + FILE.getSize(bookPathName)) + ".hhc";
    }

    /**
     * The name format is <bookID>_<chapID>.chap2, e.g. book 100, chapter 5 gives
     * <chapDir>100_5.chap2. isChapPathName, getBookIDByChapPathName and getChapIDByChapPathName
     * read this format back.
     */
    public static String getChapPathName(int bookID, int chapID) {
        String fileName;
        String fileRootPath = getChapDir();
        if (isInternalBook(bookID)) {
            fileRootPath = getChapDirInternal();
        }
        fileName = fileRootPath + bookID + "_" + chapID + ".chap2";
        return fileName;
    }

    public static String getPACKPathName(int bookID, int chapID) {
    	String fileName;
        String fileRootPath = getChapDir();
        if (isInternalBook(bookID)) {
        	fileRootPath = getChapDirInternal();
        }
        // Same <bookID>_<chapID> naming and internal or external choice as getChapPathName, with a
        // .pack extension.
        fileName = fileRootPath + bookID + "_" + chapID + ".pack";
        return fileName;
    }

    public static String getChapPacketPathName(int bookID) {
        // Always uses the shared chapter-list dir, with a .db extension, and never checks
        // isInternalBook.
        return getChapListDir() + bookID + ".db";
    }

    /**
     * 根据书的路径获取封面路径
     *
     * @param bookPathName
     */
    public static String getCoverPathName(String bookPathName) {
        // The cover name is whatever FILE.getNameNoPostfix returns for the book path, plus ".jpg",
        // under the shared cover dir.
        return getCoverDir() + FILE.getNameNoPostfix(bookPathName) + ".jpg";
    }

    public static boolean isChapPathName(String filePathName) {
        // The underscore test only requires '_' after the first character anywhere in the string,
        // which includes directory names, plus a .chap2 ending.
        return filePathName.indexOf("_") > 0 && filePathName.endsWith(".chap2");
    }

    /**
     * DesBookName.cap2 ==》DesBookName.chap2
     *
     * @param orignalChapPathName DesBook/DesBook.cap2 (解压后的全路径名称)
     * @return 翻页的章路径
     */
    public static String getChapFullName(int trueBookID, String orignalChapPathName) {
        // Cuts at the first ".cap" and appends ".chap2", e.g. "DesBook/DesBook.cap2" becomes
        // "DesBook/DesBook.chap2". A null path, or one without ".cap", returns "".
        int index = orignalChapPathName != null ? orignalChapPathName.indexOf(".cap") : -1;
        if (orignalChapPathName != null && index >= 0) {
            return orignalChapPathName.substring(0, index) + ".chap2";
        }
        return "";
    }

    /**
     * 根据翻页的章路径获得书ID bookID_chapID.chap2====》bookID
     *
     * @param orignalChapPathName
     */
    public static int getBookIDByChapPathName(String orignalChapPathName) {
        int bookID = 0;
        try {
            // Takes the text between the last '/' and the last '_', e.g. ".../.chap/100_5.chap2"
            // gives "100", which becomes 100. Null input, a missing '_' (the substring then
            // throws), or a non-numeric part all end in the catch and return 0.
            bookID = Integer.parseInt(orignalChapPathName.substring(orignalChapPathName.lastIndexOf('/') + 1, orignalChapPathName.lastIndexOf('_')));
        } catch (Exception e) {
        }
        return bookID;
    }

    /**
     * 根据翻页的章路径获得章ID bookID_chapID.chap2===》chapID
     *
     * @param orignalChapPathName
     */
    public static int getChapIDByChapPathName(String orignalChapPathName) {
        int chapID = 0;
        try {
            // Takes the text between the last '_' and the last '.', e.g. "100_5.chap2" gives 5.
            // Any parse or index failure returns 0.
            chapID = Integer.parseInt(orignalChapPathName.substring(orignalChapPathName.lastIndexOf('_') + 1, orignalChapPathName.lastIndexOf('.')));
        } catch (Exception e) {
        }
        return chapID;
    }

    /**
     * 获得旧版封面路径
     *
     * @param fileName
     */
    public static String getCoverPathByOld(String fileName) {
        // Only the part after the last File.separator is hashed, e.g. "/a/b.txt" hashes "b.txt". A
        // name without a separator is hashed whole.
        String covPath = getCoverDir();
        String perCoverPathName = "";
        // 根据文件路径获取文件名
        if (fileName.indexOf(File.separator) >= 0) {
            perCoverPathName = covPath + toHashName(fileName.substring(fileName.lastIndexOf(File.separator) + 1)) + ".jpg";
        } else {
            perCoverPathName = covPath + toHashName(fileName) + ".jpg";
        }
        return perCoverPathName;
    }

    /**
     * 获得文件名：取hashCode，负值以e开头并取绝对值.
     *
     * @param str
     */
    private static String toHashName(String str) {
        // A negative hash is written as "e" plus its absolute value, e.g. -5 gives "e5", which
        // keeps it apart from a positive hash 5, written "5".
        int hash = str.hashCode();
        if (hash < 0)
            return "e" + Math.abs(hash);
        else
            return "" + str.hashCode();
    }

    /**
     * 获得SharePrefs文件路径
     */
    public static String getSharePrefsPathName(String apkname) {
        return getSharePrefsDir() + apkname + ".xml";
    }

    /**
     * 获取下载的apk包的路径
     */
    public static String getAppDownloadPathName() {
        return getCacheDir() + "iReader_new.apk";
    }

    /**
     * 去掉书名的"<<>>"和"《》"
     */
    public static String getBookNameNoQuotation(String bookName) {
        // A null name becomes "". Only one outer pair is removed, and only when both ends match,
        // e.g. "<<Title>>" or "《Title》" gives "Title", while "<<Title" is returned unchanged.
        if (bookName == null) {
            bookName = "";
        } else if (bookName.startsWith("<<") && bookName.endsWith(">>")) {
            bookName = bookName.substring(2, bookName.length() - 2);
        } else if (bookName.startsWith("《") && bookName.endsWith("》")) {
            bookName = bookName.substring(1, bookName.length() - 1);
        }
        return bookName;
    }

    /**
     * 取得openfail 的对应文件名
     */
    public static String getBookNameCheckOpenFail(String bookPathName) {
        String path = bookPathName;
        // The marker name is the MD5 of the full book path, with no extension, inside the
        // open-fail dir.
        return PATH.getOpenFailDir() + MD5.getMD5(path);
    }

    public static void init() {
        // Creates the shared tree, then the private mirror under the data root, then the plugin,
        // PDF, recommend, market, log and cache dirs, with parents listed before their children.
        FILE.createDir(getWorkDir());
        FILE.createDir(getBookDir());
        FILE.createDir(getChapDir());
        FILE.createDir(getChapListDir());
        FILE.createDir(getDRMDir());
        FILE.createDir(getCacheDir());
        FILE.createDir(getCoverDir());
        FILE.createDir(getFontDir());
        FILE.createDir(getSkinDir());
        FILE.createDir(getBackupDir());
        // 创建内部存储的本书籍路径
        FILE.createDir(getBookDirInternal());
        FILE.createDir(getCoverDirInternal());
        FILE.createDir(getChapDirInternal());
        FILE.createDir(getCacheDirInternal());
        FILE.createDir(getChapListDirInternal());
        FILE.createDir(getImageSaveDir());
        FILE.createDir(getOpenFailDir());
        FILE.createDir(getBetaDirInternal());
        // pdf tmp dir
        FILE.createDir(getPdfBaseDir());
        // pdf data files
        FILE.createDir(getPdfDataFilesDir());
        // pdf module files inside
        FILE.createDir(getInsidePdfModulePath());
        FILE.createDir(PATH.getPdfShareTempDir());
        FILE.createDir(PATH.getRecommend());
        FILE.createDir(PATH.getMarketDir());
        FILE.createDir(PATH.getLogDir());
        // Removes the marker at the app folder root and creates one only inside the cover dir, so
        // only cover images are hidden from gallery scanning.
        FILE.delete(PATH.getNomedia());
        FILE.createEmptyFile(PATH.getCoverNomedia()); // 创建封面目录下的.nomedia，防止图库扫描出封面
        FILE.createDir(PATH.getNoteBook());
        FILE.createDir(getMonitorLogPath()); // 监控日志目录
        FILE.createDir(getMonitorHttpChannelErrLogPath()); // 网络错误日志目录
        FILE.createDir(getDexCacheParentDirectPath());
        FILE.createDir(getSerializedEpubRootDir()); // 创建序列化基础目录
        // The serialized-epub root is created on the line above before its path is handed to the
        // native core.
        core.setSerialEpubDataPath(getSerializedEpubRootDir()); // 设置so序列化路径
        FILE.createDir(PATH.getEmotDir());
        FILE.createDir(PATH.getEinkNotebook());
    }

    /**
     * 内部存储根目录
     */
    public static String getReaderDirInternal() {
        // The private mirror of the shared layout uses the literal "haoyue/" under
        // getDataDataRoot(), so the subfolder names match the external getters.
        return PATH.getDataDataRoot() + "haoyue/";
    }

    /**
     * 内部存储book---本地书原始路径
     */
    public static String getBookDirInternal() {
        return PATH.getDataDataRoot() + "haoyue/books/";
    }

    /**
     * 内部存储cover---封面原始路径
     */
    public static String getCoverDirInternal() {
        return PATH.getDataDataRoot() + "haoyue/cover/";
    }

    /**
     * 内部存储chap---本地书章节路径
     */
    public static String getChapDirInternal() {
        return PATH.getDataDataRoot() + "haoyue/books/.chap/";
    }

    /**
     * 内部存储tmp---本地书make缓存路径
     */
    public static String getCacheDirInternal() {
        return PATH.getDataDataRoot() + "haoyue/tmp/";
    }

    /**
     * 内部存储tmp/beta---测试工具缓存路径
     */
    public static String getBetaDirInternal() {
        return PATH.getDataDataRoot() + "haoyue/tmp/beta/";
    }

    /**
     * 内部存储chapl---本地书章节id列表路径
     */
    public static String getChapListDirInternal() {
        return PATH.getDataDataRoot() + "haoyue/books/.chap_l/";
    }

    /**
     * 根据书的路径判断是否内部书
     *
     * @param bookPathName
     */
    public static boolean isInternalBook(String bookPathName) {
        // Matches any path built from getDataDataRoot(), which always starts with "/data/data/". A
        // null path is treated as external.
        if (bookPathName == null) {
            return false;
        }
        return bookPathName.startsWith("/data/data/");
    }

    /**
     * 根据书的ID判断是否内部书
     *
     * @param bookId
     */
    public static boolean isInternalBook(int bookId) {
        // Looks up by id through the InternalBookChecker singleton, because an int id carries no
        // path prefix to test.
        return InternalBookChecker.getInstance().isInternalBook(bookId);
    }


    /**
     * 插件根目录
     */
    private static String pluginBaseDir;

    public static String getPluginBaseDir() {
        // Reads the storage root again on every call and stores it in pluginBaseDir before
        // building the plugins path, so the PDF getters built on this follow the current root.
        pluginBaseDir = StorageUtil.getStorageRoot();
        return pluginBaseDir + FOLDER_NAME + "/plugins/";
    }

    public static void updatePluginBaseDir() {
        // Stores the current storage root in pluginBaseDir without returning a path.
        pluginBaseDir = StorageUtil.getStorageRoot();
    }

    // /////////////////////////////////////////////////////////////////////////////////////
    // external plugin file stored directory
    // /////////////////////////////////////////////////////////////////////////////////////

    public static String getPdfBaseDir() {

        return getPluginBaseDir() + "pdf/";
    }

    public static String getPdfDataFilesDir() {

        return getPdfBaseDir() + "data/";
    }


    public static String getPdfShareTempDir() {

        return getPdfBaseDir() + "tmp_share/";
    }

    public static String getPdfLibOutsidePath() {
        return getPdfBaseDir() + "libiReader_pdf.so";
    }

    public static String getPdfPluginConfigPath() {
        return getPdfBaseDir() + "plugin.meta";
    }

    // /////////////////////////////////////////////////////////////////////////////////////
    // internal plugin module file stored directory
    // /////////////////////////////////////////////////////////////////////////////////////

    public static String getInsidePdfModulePath() {

        // The private copy of the PDF module lives under <data root>plugins/pdf/. It uses the same
        // lib and plugin.meta names as the shared getPdfBaseDir layout.
        return PATH.getDataDataRoot()
                + "plugins/pdf/";
    }

    /**
     * 得到需要加载插件插件的根目录
     */
    public static String getInsidePluginPath() {
        // Delegates to PluginPathUtil, so this root does not depend on FOLDER_NAME or the storage
        // root chosen here.
        return PluginPathUtil.getPluginPath();
    }

    /**
     * 得到dex文件的父目录
     */
    public static String getDexCacheParentDirectPath() {
        return PluginPathUtil.getDexCacheParentPath();
    }

    public static String getInsidePdfLibPath() {

        return getInsidePdfModulePath() + "libiReader_pdf.so";
    }

    public static String getInsidePdfPluginConfigPath() {
        return getInsidePdfModulePath() + "plugin.meta";
    }

    public static String getBookCoverPath(Book_PDF book) {
        // Takes the cover path from the PDF book's file path through getCoverPathName.
        return getCoverPathName(book.getBookPath());
    }

    public static String getBookCoverPath(String path) {
        return getCoverPathName(path);
    }

    public static String getThumbPath(Book_PDF book, int pageNum, int totalPageNum) {
        // The dir is keyed by book name and total page count, so the same book with a different
        // page total gets a separate thumbnail set. For example, book "A", page 3 of 10 gives
        // <pdf>/pagethumbs/A_10/thumb_3.scov, and the dir is created if absent.
        String basePath = getPdfBaseDir() + "pagethumbs/" + book.getBookName() + "_" + totalPageNum + "/";

        File file = new File(basePath);
        if (!file.isDirectory() || !file.exists()) {
            file.mkdirs();
        }

        String path = basePath + "thumb_" + pageNum + ".scov";
        return path;
    }

    public static String getAnnotationDrawingDataBaseDir() {
        return getPdfBaseDir() + "anno/";
    }


    /**
     * annotation绘制数据文件路径
     */
    public static String getAnnotationDrawingDataPath(Book_PDF book, int pageNum, int totalPageNum) {
        // Follows the thumbnail scheme: book "A", page 3 of 10 gives
        // <pdf>/anno/A_10/drawing/anno_3.scov2, and mkdirs runs first when the dir is not there.
        String basePath = getPdfBaseDir() + "anno/" + book.getBookName() + "_" + totalPageNum + "/drawing/";
        File file = new File(basePath);
        if (!file.isDirectory() || !file.exists()) {
            file.mkdirs();
        }

        String path = basePath + "anno_" + pageNum + ".scov2";
        return path;
    }

    public static String getPdfModuleFileOutside(String fileName) {
        return getPdfDataFilesDir() + fileName;
    }

    public static String getMarketDir() {
        return StorageUtil.getStorageRoot() + FOLDER_NAME + "/iDown/";
    }

    public static String getMarketFilePathName(String name) {
        return getMarketDir() + name;
    }

    // 重命名时候 加这个
    public static String createTmpPathName(String filePathName) {
        // Adds ".tmp" to the full path, for use during a rename.
        return filePathName + ".tmp";
    }

    public static String getPdfTmpFile() {
        return getPdfBaseDir() + "catalyst.bin";
    }

    public static String getRecommend() {
        return StorageUtil.getStorageRoot() + FOLDER_NAME + "/Recommend/";
    }

    public static String getUsrHeadPicPath() {
        // Keyed by the MD5 of the current Account user name, so each user gets a separate file in
        // the shared tmp dir.
        return getCacheDir() + MD5.getMD5(Account.getInstance().getUserName());
    }

    public static String getUsrHeadPicPath(String path) {
        // Same naming as the no-argument overload, but hashes the given path instead of the user
        // name.
        return getCacheDir() + MD5.getMD5(path);
    }

    public static String getGuideFilePath() {
        return getBackupDir() + "guide.gd";
    }

    public static final String getBookCartoonDir() {
        String path = getWorkDir() + "cartoon/";
        // Checks for the cartoon dir and creates it on every call, so callers chained on this
        // getter always see the dir exist.
        if (!FILE.isDirExist(path)) {
            FILE.createDir(path);
        }
        return path;
    }

    public static final String getBookCartoonListDir() {
        String path = getBookCartoonDir() + ".zycl/";
        if (!FILE.isExist(path)) {
            FILE.createDir(path);
        }
        return path;
    }

    /**
     * 获得漫画章节头文件保存路径
     *
     * @param bookID
     * @param paintId
     */
    public static final String getCartoonPaintHeadPath(String bookID, String paintId) {
        // Returns "" when either id is empty. Otherwise, e.g. "12", "3" gives
        // <work>cartoon/12/12_3.zyh, and the per-book dir is created first.
        if (StringUtil.isEmpty(bookID) || StringUtil.isEmpty(paintId)) {
            return "";
        }
        String dir = getBookCartoonDir() + bookID + "/";
        if (!FILE.isDirExist(dir)) {
            FILE.createDir(dir);
        }
        return dir + bookID + "_" + paintId + ".zyh";
    }

    /**
     * A one-entry cache holding the last book id passed to getPaintPath and that book's cartoon
     * dir.
     */
    private static String cachedCartPath = "";
    private static String cachedCartId = "";

    /***
     * 获得书籍存放的路径
     *
     * @param bookID
     * @param paintId
     */
    public static final String getPaintPath(String bookID, String paintId) {
        if (StringUtil.isEmpty(bookID) || StringUtil.isEmpty(paintId)) {
            return "";
        }
        String ret;
        // A hit needs the same non-empty id and a stored path, and it reuses the dir without
        // checking that it exists. Otherwise the dir is built, created if missing, and becomes the
        // new cache entry. For example, "12", "3" gives <cartoon>12/12_3.epub.
        if (!StringUtil.isEmpty(cachedCartId) && bookID.equals(cachedCartId)) {
            if (!StringUtil.isEmpty(cachedCartPath)) {
                ret = cachedCartPath;
            } else {
                ret = getCartoonDir(bookID);
                if (!FILE.isDirExist(ret)) {
                    FILE.createDir(ret);
                }
                cachedCartId = bookID;
                cachedCartPath = ret;
            }
        } else {
            ret = getCartoonDir(bookID);
            if (!FILE.isDirExist(ret)) {
                FILE.createDir(ret);
            }
            cachedCartId = bookID;
            cachedCartPath = ret;
        }
        // 具体路径由路径拼接
        return ret + bookID + "_" + paintId + ".epub";
    }

    public static final String getPaintHeadURLDir() {
        // Creates the cartoon root but not the ".base/" subfolder it returns.
        String dir = getBookCartoonDir();
        if (!FILE.isDirExist(dir)) {
            FILE.createDir(dir);
        }
        return dir + ".base/";
    }

    public static final String getCartoonDir(String bookID) {
        // 具体路径由路径拼接
        return getBookCartoonDir() + bookID + "/";
    }

    public static final String getCartoonCacheDir() {
        String dir = getBookCartoonDir() + ".cache/";
        if (!FILE.isDirExist(dir)) {
            FILE.createDir(dir);
        }
        return dir;
    }

    public static final String getPaintPagePath(String bookID, String paintId, String page) {
        if (StringUtil.isEmpty(bookID) || StringUtil.isEmpty(paintId) || StringUtil.isEmpty(page)) {
            // Returns "" if any part is empty. Otherwise, e.g. "12", "3", "7" gives
            // <cartoon>.cache/12_3_7.zypg, whose prefix is what getChapterPageCacheNameStart
            // returns.
            return "";
        }
        // 具体路径由路径拼接
        return getCartoonCacheDir() + getChapterPageCacheNameStart(bookID, paintId)
                + page + ".zypg";
    }

    public static final String getChapterPageCacheNameStart(String bookID, String paintId) {
        return bookID + "_" + paintId + "_";
    }

    public static final String getCartoonDirNameStart(String bookID) {
        return bookID + "_";
    }

    public static final String getPaintListPath(String bookID) {
        if (StringUtil.isEmpty(bookID)) {
            return "";
        }
        // Returns "" for an empty id; otherwise the list file is <cartoon>.zycl/<bookID>.cps.
        return getBookCartoonListDir() + bookID + ".cps";
    }

    /**
     * 上传原始文件路径
     */
    public static String getUploadTxtRootDir() {
        return StorageUtil.getStorageRoot() + FOLDER_NAME + "/.b/";
    }

    /**
     * 对应登陆用户 目录
     */
    public static String getUploadTxtDir() {
        // Keyed per user by the MD5 of the Account user name, ending in File.separator.
        return getUploadTxtRootDir() + MD5.getMD5(Account.getInstance().getUserName()) + File.separator;
    }

    /**
     * 章节投票路径
     */
    public static String getChapVoteDir() {
        return StorageUtil.getStorageRoot() + FOLDER_NAME + "/books/.vote/";
    }

    /**
     * 获取灵感目录
     */
    public static String getIdeaDir() {
        return PATH.getBookDir() + "/.idea/";
    }

    /**
     * chapfoot.db数据库路径
     */
    public static String getDumpChapFootDBPath() {
        return PATH.getDataBaseDir() + "chapfoot.db";
    }

    public static String getCover(String picUrl) {
        if (StringUtil.isEmpty(picUrl)) {
            return "";
        }
        // An empty URL returns "". Otherwise the name is the URL's hashCode, which may carry a
        // minus sign, plus ".jpg" in the cover dir.
        return PATH.getCoverDir() + picUrl.hashCode() + ".jpg";
    }

    public static String getExternalCacheDir() {
        String cacheDir;
        try {
            // Context.getExternalCacheDir() returns null when shared storage is unavailable. The
            // resulting exception is caught, and the path is rebuilt under the storage root as
            // Android/data/<package>/cache/.
            cacheDir = APP.getAppContext().getExternalCacheDir().getAbsolutePath()
                    + File.separator;
        } catch (Throwable throwable) {
            cacheDir = StorageUtil.getStorageRoot() + "Android/data/"
                    + APP.getAppContext().getPackageName() + "/cache/";
        }
        return cacheDir;
    }

    /**
     * WebView缓存目录
     */
    public static String getWebViewCacheDir() {
        String cacheDir = getExternalCacheDir();
        return cacheDir + "webview" + File.separator;
    }

    /**
     * @return 公开可访问的缓存下载目录, /Android/data/${packageName}/cache/download/
     */
    public static String getSdcardCache() {
        String cacheDir;
        try {
            // Same pattern as getExternalCacheDir, but the fallback starts from the literal
            // "/sdcard/" rather than StorageUtil's root.
            cacheDir = APP.getAppContext().getExternalCacheDir().getAbsolutePath()
                    + File.separator + "download/";
        } catch (Throwable throwable) {
            cacheDir = "/sdcard/Android/data/"
                    + APP.getAppContext().getPackageName() + "/cache/download/";
        }

        return cacheDir;
    }

    /**
     * 序列化数据的根路径
     */
    public static String getSerializedEpubRootDir() {
        return PATH.getBookDir() + "zyepub" + File.separator;
    }

    /**
     * 序列化数据单本书籍的根路径
     *
     * @param bookId
     */
    public static String getSerializedEpubBookDir(int bookId) {
        // Per-book serialized data sits under the zyepub root that init() creates and passes to
        // the native core, e.g. book 5 gives <books>zyepub/5/.
        return PATH.getSerializedEpubRootDir() + bookId + File.separator;
    }

    /**
     * 序列化数据单本书籍的public资源路径
     *
     * @param bookId
     */
    public static String getSerializedEpubBookResDir(int bookId) {
        return PATH.getSerializedEpubBookDir(bookId) + "pubres" + File.separator;
    }

    /**
     * 序列化的章节文件名
     */
    public static String getSerializedEpubChapPathName(int bookId, int chapId) {
        String chapDir = PATH.getSerializedEpubBookDir(bookId);
        // For example, book 5, chapter 2 gives <books>zyepub/5/c-2.zycp.
        return chapDir + "c-" + chapId + ".zycp";
    }

    /**
     * 序列化的public资源文件名
     *
     * @param bookId
     * @param resversion
     */
    public static String getSerializedEpubResPathName(int bookId, int resversion) {
        String resDir = PATH.getSerializedEpubBookResDir(bookId);
        // Shared resources are versioned by file name, e.g. book 5, version 3 gives
        // .../5/pubres/public-3.zyres.
        return resDir + "public-" + resversion + ".zyres";
    }

    /**
     * 序列化预加载资源zip名
     *
     * @param bookId
     */
    public static String getSerializedEpubPreResPathName(int bookId) {
        String preResDir = PATH.getSerializedEpubBookDir(bookId);
        return preResDir + "preRes.zip";
    }

    /**
     * 获取压缩包的实际名字
     *
     * @param bookName
     */
    public static String getRealSerializedepubBookName(String bookName) {
        // An empty or null name returns null, and a name without an extension gets ".zyepub". Any
        // other extension has its last suffix.length() characters replaced, e.g. "a.epub" with
        // suffix "epub" gives "a.zyepub".
        if (!StringUtil.isEmpty(bookName)) {
            String suffix = FILE.getExt(bookName);
            if (StringUtil.isEmpty(suffix)) {
                bookName = bookName + ".zyepub";
            } else if (!TextUtils.equals("zyepub", suffix)) {
                bookName = bookName.substring(0, bookName.length() - suffix.length()) + "zyepub";
            }
        } else {
            bookName = null;
        }
        return bookName;
    }

    /**
     * 插件安装统计
     */
    public static String getInstallApk() {
        // Built from APP.getPackageName() rather than getDataDataRoot(), directly under
        // /data/data/<package>/.
        return "/data/data/" + APP.getPackageName() + "/apks.txt";
    }

    /**
     * 插件指定信息收集统计
     */
    public static String getCollectApk() {
        return "/data/data/" + APP.getPackageName() + "/cache/info.txt";
    }

    /**
     * 获得电子书的读书盒子挂件路径
     */
    public static String getReadingPendantDir() {
        String packgename = "com.torbedor.iReader";
        // The subfolder name is the hashCode of a fixed string literal, so it is the same on every
        // run.
        String rtn = PATH.getBookDir() + ".readingPendant/" + packgename.hashCode()
                + "/";
        return rtn;
    }

    //获得表情临时文件路径;
    public static String getEmotDir() {
        return PATH.getWorkDir() + ".a" + File.separator;
    }

    /**
     * 云同步 插件缓存清理
     */
    public static String getCloudCachePath() {
        // Sits in the private cache dir of the package that APP.getPackageName() reports.
        return "/data/data/" + APP.getPackageName() + "/cache/" + "cloudCache";
    }

    /**
     * 编辑器草稿箱
     * 释义:/Android/data/com.torbedor.iReader/cache/editorDraft
     */
    public static String getEditorDraftDir() {
        // Placed under getExternalCacheDir(), so it inherits that method's fallback when shared
        // storage is unavailable.
        return PATH.getExternalCacheDir() + "editorDraft" + File.separator;
    }

    /**
     * 笔记
     */
    public static String getEinkNotebook() {
        return StorageUtil.getStorageRoot() + FOLDER_NAME + "/EinkNotebook/";
    }

    /**
     * /sdcard/haoyue/iDown/check.tmp
     */
    public static String getDownloadAtt() {
        // A fixed check file inside the market download dir.
        return PATH.getMarketDir()+ "check.tmp";
    }
}
