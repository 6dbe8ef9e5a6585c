/*
 * Keeps a local copy of CSS and JS files for a WebView. requestCacheList fetches a JSON list of
 * mirror domains, single files and one zip, sending the saved ETag and Last-Modified values so the
 * server can answer conditionally. parseCacheList rebuilds the shared lists from the body, and
 * refreshCache deletes unlisted files and picks what to fetch. downloadCacheFile writes each file
 * under a .tmp name, checks its size, renames it and unpacks zips, moving to the next domain on
 * failure. getCachedResource serves a cached file for a matching URL; the constructor must run
 * first, since it creates the folder and lists.
 */
package com.torbedor.iReader.online;

import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.ZipUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName webview缓存管理
 */
public class WebViewCacheManager {
    private static final String CACHE_SP_KEY = "webview_cache_http"; //本地存储键名
    private static final String ETAG_KEY = "etag"; //请求-返回中的Etag头
    private static final String LAST_MODIFIED_KEY = "last-modified"; //请求-返回中的Last-Modified头
    private static final String IF_NONE_MATCH_KEY = "If-None-Match";
    private static final String IF_MODIFIED_SINCE_KEY = "If-Modified-Since";
    private static final String SEPARATOR = ";";

    private static final String TEMP_SUFFIX = ".tmp";

    /**
     * Only the first three non-empty domains and the first fifteen source entries from the server
     * list are kept.
     */
    private static final int MAX_DOMAINS = 3;
    private static final int MAX_SOURCES = 15;

    /**
     * List order is the retry order: downloadCacheFile starts at index 0 and moves one index on
     * after each failure.
     */
    private List<String> domainList; //域名列表
    private List<CacheFileInfo> sourceList;
    /**
     * Keyed by listed file name: true after parsing, switched to false by refreshCache when that
     * file is already on disk, so true marks files still to fetch.
     */
    private HashMap<String, Boolean> fileUsedMap;
    /**
     * Null when the reply had no zip object, which stops refreshCache from doing anything.
     */
    private CacheFileInfo zipInfo;

    public WebViewCacheManager() {
        createCacheDir();
        initLists();
    }

    /**
     * 创建WebView 缓存文件夹
     */
    public void createCacheDir() {
        FILE.createDir(PATH.getWebViewCacheDir());
    }

    /**
     * 初始化列表
     */
    public void initLists() {
        if (domainList == null) {
            domainList = new ArrayList<String>();
        }

        if (sourceList == null) {
            sourceList = new ArrayList<CacheFileInfo>();
        }
        if (fileUsedMap == null) {
            fileUsedMap = new HashMap<String, Boolean>();
        }

    }

    /**
     * 请求缓存列表
     */
    public void requestCacheList() {

        HttpChannel ch = new HttpChannel();

        String cacheInfo = getSavedCacheInfo();
        // Held in a final array so the listener can read the saved values; both stay empty when
        // nothing usable was saved.
        final String[] cacheArray = {"", ""};
        if (!TextUtils.isEmpty(cacheInfo)) {
            // Splitting on ";" drops trailing empty parts, so the conditional headers go out only
            // for exactly two parts. "abc;Tue" sends both, "abc;" gives one part and sends
            // neither, and the ";" stored after every domain failed gives no parts.
            String[] cacheTemp = cacheInfo.split(SEPARATOR);
            if (cacheTemp != null && cacheTemp.length == 2) {
                cacheArray[0] = cacheTemp[0];
                cacheArray[1] = cacheTemp[1];
                ch.addHeader(WebViewCacheManager.IF_NONE_MATCH_KEY, cacheArray[0]);
                ch.addHeader(WebViewCacheManager.IF_MODIFIED_SINCE_KEY, cacheArray[1]);
            }
        }
        ch.setOnHttpEventListener(new HttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel ch, int msg, Object data) {
                switch (msg) {
                    case 5: //请求结果
                        // The body replaces all lists before refreshCache acts on them.
                        String resultStr = (String) data;
                        parseCacheList(resultStr);
                        refreshCache();
                        break;

                    case 10: //返回头
                        String etag = cacheArray[0];
                        String lastModified = cacheArray[1];
                        boolean needUpdate = false;
                        // Headers are looked up under lowercase names. A changed ETag or
                        // Last-Modified value, compared with what was sent, causes the pair to be
                        // saved for the next request.
                        LinkedHashMap<String, String> headerData = (LinkedHashMap<String, String>) data;
                        if (headerData != null && headerData.containsKey(ETAG_KEY)) {
                            if (!headerData.get(ETAG_KEY).equals(etag)) {
                                etag = headerData.get(ETAG_KEY);
                                needUpdate = true;
                            }
                        }
                        if (headerData != null && headerData.containsKey(LAST_MODIFIED_KEY)) {
                            if (!headerData.get(LAST_MODIFIED_KEY).equals(lastModified)) {
                                lastModified = headerData.get(LAST_MODIFIED_KEY);
                                needUpdate = true;
                            }
                        }
                        if (needUpdate) {
                            saveCacheInfo(etag, lastModified);
                        }
                        break;
                }
            }
        });
        ch.getUrlString(URL.URL_WEBVIEW_CACHE);

    }

    /**
     * 解析服务器返回的缓存文件信息
     *
     * @param jsonResult 服务器返回数据(String)
     */
    private void parseCacheList(String jsonResult) {
        // All state is cleared first, so an empty or unparseable body leaves no domain, source or
        // zip, and refreshCache then does nothing.
        domainList.clear();
        sourceList.clear();
        fileUsedMap.clear();
        zipInfo = null;
        if (!TextUtils.isEmpty(jsonResult)) {
            try {
                JSONObject json = new JSONObject(jsonResult);

                JSONArray items = json.optJSONArray("domain");
                if (items != null && items.length() > 0) {
                    for (int i = 0, len = items.length(); i < len; i++) {
                        if (!TextUtils.isEmpty(items.optString(i))) {
                            domainList.add(items.optString(i));
                        }
                        // Empty domain strings are skipped and do not count toward the cap.
                        if (domainList.size() == MAX_DOMAINS) {
                            break;
                        }
                    }
                }

                JSONObject zip = json.optJSONObject("zip");
                if (zip != null) {
                    zipInfo = new CacheFileInfo();
                    zipInfo.url = zip.optString("url");
                    zipInfo.size = zip.optInt("size");
                    zipInfo.fileName = zip.optString("fileName");
                }

                JSONArray jsonCacheArray = json.optJSONArray("source");
                if (jsonCacheArray != null && jsonCacheArray.length() > 0) {
                    for (int i = 0, len = jsonCacheArray.length(); i < len; i++) {
                        JSONObject jsonCache = jsonCacheArray.optJSONObject(i);
                        if (jsonCache != null) {
                            CacheFileInfo cacheInfo = new CacheFileInfo();
                            cacheInfo.url = jsonCache.optString("url");
                            cacheInfo.size = jsonCache.optInt("size");
                            cacheInfo.fileName = jsonCache.optString("fileName");
                            sourceList.add(cacheInfo);
                            // Only source names are marked here; the zip name is not, so
                            // refreshCache deletes a zip left in the cache folder.
                            fileUsedMap.put(cacheInfo.fileName, true);
                        }
                        // Null entries are skipped and do not count toward the cap.
                        if (sourceList.size() == MAX_SOURCES) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * 刷新缓存
     */
    private void refreshCache() {
        if (domainList.size() > 0 && sourceList.size() > 0 && zipInfo != null) {
            File dir = new File(PATH.getWebViewCacheDir());
            if (dir.exists() && dir.isDirectory()) {
                // The filter accepts every name, so the whole folder is listed.
                File[] files = dir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return true;
                    }
                });
                if (files != null) {
                    for (int i = 0, len = files.length; i < len; i++) {
                        String name = files[i].getName();
                        // Files on disk that are still listed are marked present (false).
                        // Everything else is deleted, including leftover .tmp files and files
                        // unpacked from an earlier zip but no longer listed.
                        if (fileUsedMap.containsKey(name)) {
                            fileUsedMap.put(name, false);
                        }
                        else {
                            files[i].delete();
                        }
                    }

                }

                List<CacheFileInfo> lstNew = new ArrayList<CacheFileInfo>();
                int totalSize = 0;
                boolean isDownloadZip = false;
                // Sizes of listed files that are missing are summed in list order; once the sum
                // reaches the zip size, the zip is fetched instead. Example: zip size 100 and
                // missing sizes 40, 30, 50 give sums 40, 70, then 120 ≥ 100, so only the zip is
                // fetched. With just 40 and 30 missing, those two files are fetched.
                for (int i = 0, len = sourceList.size(); i < len; i++) {
                    CacheFileInfo tmpCache = sourceList.get(i);
                    if (fileUsedMap.containsKey(tmpCache.fileName)) {
                        if (fileUsedMap.get(tmpCache.fileName)) {
                            totalSize += tmpCache.size;
                            if (totalSize >= zipInfo.size) {
                                isDownloadZip = true;
                                break;
                            }
                            lstNew.add(tmpCache);
                        }
                    }

                }

                if (isDownloadZip) {
                    // Every download starts at the first domain.
                    downloadCacheFile(zipInfo, 0);
                }
                else {
                    for (int i = 0, len = lstNew.size(); i < len; i++) {
                        downloadCacheFile(lstNew.get(i), 0);
                    }
                }

            }
        }

    }

    /**
     * 下载缓存文件
     */
    private void downloadCacheFile(final CacheFileInfo cacheInfo, final int domainIndex) {
        // Runs only while a domain is left and the entry has a positive size, a URL and a file
        // name. Its target path must also resolve inside the cache folder, so a name such as
        // "../x.js" is refused.
        if (domainIndex < domainList.size() && cacheInfo != null && cacheInfo.size > 0 && !TextUtils.isEmpty(cacheInfo.url) && !TextUtils.isEmpty(cacheInfo.fileName)
                && isInsideCacheDir(WebViewCacheManager.getCachePath(cacheInfo.fileName))) {
            HttpChannel ch = new HttpChannel();
            // Writing to a .tmp name keeps a partial file from sitting under its final name, where
            // getCachedResource would serve it.
            final String filePathTmp = WebViewCacheManager.getCachePath(cacheInfo.fileName) + TEMP_SUFFIX;
            ch.setOnHttpEventListener(new HttpEventListener() {

                @Override
                public void onHttpEvent(AbsHttpChannel ch, int msg, Object data) {
                    switch (msg) {
                        case 7: //下载完成
                            // The finished file must match the listed size exactly; otherwise it
                            // is deleted and the next domain is tried. A zip is unpacked into the
                            // cache folder and removed only when unpacking succeeds.
                            if (isFileComplete(filePathTmp, cacheInfo.size)) {

                                String filePath = WebViewCacheManager.getCachePath(cacheInfo.fileName);
                                FILE.rename(filePathTmp, filePath);
                                if (cacheInfo.fileName.endsWith(".zip")) {
                                    ZipUtil zip = new ZipUtil();
                                    boolean zipResult = zip.unzipFile(filePath, PATH.getWebViewCacheDir(), true);
                                    if (zipResult) {
                                        FILE.delete(filePath);
                                    }
                                }

                            }
                            else {
                                FILE.delete(filePathTmp);
                                downloadCacheFile(cacheInfo, domainIndex + 1);
                            }
                            break;
                        //换下一个域名重试
                        case 0:
                            downloadCacheFile(cacheInfo, domainIndex + 1);
                            break;
                    }
                }
            });
            ch.getUrlFile(domainList.get(domainIndex) + cacheInfo.url, filePathTmp);
        }
        else if (domainIndex > 0 && domainIndex >= domainList.size()) {
            // Every domain failed, so the saved validators are cleared and the full list is
            // requested again next time.
            saveCacheInfo("", "");
        }

    }

    private boolean isFileComplete(String filePathTmp, int size) {
        return FILE.isExist(filePathTmp) && FILE.getSize(filePathTmp) == size;
    }

    /**
     * Canonical paths resolve "..", and the trailing separator keeps a sibling folder with a
     * longer name from matching.
     */
    private static boolean isInsideCacheDir(String path) {
        try {
            String base = new File(PATH.getWebViewCacheDir()).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 获取缓存文件绝对路径
     *
     * @param fileName 文件名
     */
    public static String getCachePath(String fileName) {
        return PATH.getWebViewCacheDir() + fileName;
    }

    /**
     * 获取存储的Etag信息
     */
    private static String getSavedCacheInfo() {
        return SPHelperTemp.getInstance()
                .getString(CACHE_SP_KEY, "");
    }

    /**
     * 保存返回的Etag信息
     */
    private static void saveCacheInfo(String etag, String lastModified) {
        // Calling with two empty strings stores ";", which the next request splits into no parts,
        // so it sends no conditional headers.
        String cacheInfo = etag + SEPARATOR + lastModified;
        if (!TextUtils.isEmpty(cacheInfo)) {
            SPHelperTemp.getInstance()
                    .setString(CACHE_SP_KEY, cacheInfo);
        }

    }

    /**
     * 根据URL返回文件名
     */
    private static String urlToFileName(String url) {
        String path = "";
        if (!TextUtils.isEmpty(url)) {
            try {
                java.net.URL urlNet = new java.net.URL(url);
                path = urlNet.getPath().substring(1).replace("/", "_");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * 根据URL判断是否有缓存文件，有则返回WebResourceResponse对象
     */
    public static WebResourceResponse getCachedResource(String url) {
        //仅针对css和js文件做处理
        if (url.endsWith(".css") || url.endsWith(".js")) {
            // The suffix test looks at the whole URL, so "a.js?v=2" is not served from cache even
            // though urlToFileName would drop the query.
            String cachePath = getCachePath(urlToFileName(url));
            boolean exist = FILE.isExist(cachePath);
            try {
                if (exist) {
                    String mimeType = url.endsWith(".css") ? "text/css" : "text/javascript";
                    // Streams the cached file as UTF-8 with a type chosen from the suffix. A null
                    // result, returned when the file is absent or cannot be opened, means no
                    // cached copy.
                    return new WebResourceResponse(mimeType, "utf-8", new FileInputStream(cachePath));
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return null;
    }

    /**
     * One entry of the server list: url is appended to a domain, and size is compared directly
     * with FILE.getSize of the downloaded file.
     */
    class CacheFileInfo {
        public String url;
        public int size;
        public String fileName;
        public String tag;
    }
}
