/*
 * Holds the details of one book download parsed from a server JSON reply and hands them to
 * DownloadManager. loadFromJson fills the shared fields: file id, target path, URL, type, version,
 * DRM flag and catalog data. startDownload packs those fields into an extra map for the download
 * call, then clears the type. One lazily created instance carries this state between the two
 * calls, so loadFromJson must run before startDownload.
 */
package com.torbedor.iReader.online;

import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.ebk3.DownloadManager;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * @ClassName OnlineBookDownloader
 */
public class OnlineBookDownloader {

    private int type = 0;
    private int fileId = 0;
    private String filePath;
    private String downloadUrl;
    /**
     * -1 means no book id; hasBookId and resetBookId use the same value.
     */
    private long bookId = -1;
    private int version = 0;
    private boolean needDrmAuth;

    private String genreName;
    private int catalogType = 0;
    private int genreId = 0;
    private int orderId = 0;

    private static volatile OnlineBookDownloader instance = null;

    private OnlineBookDownloader() {

    }

    /**
     * Double-checked locking over the volatile field creates the instance once; both return paths
     * give the same object.
     */
    public static OnlineBookDownloader getInstance() {
        if (instance == null) {
            synchronized (OnlineBookDownloader.class) {
                if (instance == null) {
                    instance = new OnlineBookDownloader();
                }
            }
            return instance;
        }
        return instance;

    }

    public void setBookId(long id) {
        this.bookId = id;
    }

    public void resetBookId() {
        this.bookId = -1;
    }

    public boolean hasBookId() {
        return this.bookId != -1;
    }

    /**
     * Sets type to -1, so isOnlineType and isDownloadable report false until the next loadFromJson
     * supplies a new type.
     */
    public void resetType() {
        this.type = -1;
    }

    public synchronized void loadFromJson(JSONObject json) {
        if (json != null) {
            try {
                // DownloadInfo and Charging are required: if either is missing, getJSONObject
                // throws, the empty catch ends the call, and every field keeps its old value.
                // Catalog fields are read next, so a later failure such as a missing FileName can
                // leave new catalog values beside old download values.
                JSONObject obj = json.getJSONObject("DownloadInfo");
                json.getJSONObject("Charging");
                JSONObject catalogObj = json.optJSONObject("bookCatalog");
                if (catalogObj != null) {
                    JSONObject catalogDataObj = catalogObj.optJSONObject("data");
                    catalogType = catalogObj.optInt("type");
                    if (catalogDataObj != null) {
                        genreName = catalogDataObj.optString("genreName");
                        genreId = catalogDataObj.optInt("genreId");
                        orderId = catalogDataObj.optInt("orderId");
                    }
                }
                LOG.I("LOG", "ORder:" + obj.toString());
                // The file name is appended to the book directory and rejected if its canonical
                // form leaves that directory, for example a FileName of "../x.ebk3"; then nothing
                // below is assigned.
                String bookPath = PATH.getBookDir() + obj.getString("FileName");
                if (!isInsideDir(PATH.getBookDir(), bookPath)) {
                    return;
                }
                // Required values go into locals first, so a missing FileId or DownloadUrl throws
                // before filePath, fileId or downloadUrl change.
                int newFileId = obj.getInt("FileId");
                String newDownloadUrl = obj.getString("DownloadUrl");
                type = obj.getInt("Type");
                filePath = bookPath;
                fileId = newFileId;
                downloadUrl = newDownloadUrl;
                version = obj.optInt("Version");
                // A missing getDrmAuth key defaults to true.
                needDrmAuth = obj.optBoolean("getDrmAuth", true);
                // An online (type 1) book with a URL whose file is not .ebk3 posts message 80050
                // to the app.
                if (type == 1 && !TextUtils.isEmpty(downloadUrl) && !isEbk3File()) {
                    APP.sendEmptyMessage(80050);
                }
            } catch (Exception e) {
            }
        }

    }

    public boolean isOnlineType() {
        return type == 1;
    }

    /**
     * Both paths are made canonical, so "." and ".." segments and symbolic links are resolved
     * before comparing. The separator appended to the base stops a sibling such as "/books2/a"
     * from matching base "/books". An IOException counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public void startDownload() {
        HashMap<String, Object> extra = new HashMap<String, Object>();
        // The catalog fields travel under resource* keys: genreName as resourceName, genreId as
        // resourceId, catalogType as resourceType and orderId as resourceVersion.
        extra.put("getDRMAuth", Boolean.valueOf(needDrmAuth));
        extra.put("bookVersion", Integer.valueOf(version));
        extra.put("resourceName", genreName);
        extra.put("resourceId", Integer.valueOf(genreId));
        extra.put("resourceType", Integer.valueOf(catalogType));
        extra.put("resourceVersion", Integer.valueOf(orderId));
        DownloadManager.getInstance()
                .startDownload(fileId, filePath, 0, "", downloadUrl, extra);
        // After the hand-off, isDownloadable is false until new JSON arrives.
        resetType();
    }

    public boolean isEbk3File() {
        return filePath.toLowerCase().endsWith(".ebk3");
    }

    public boolean isDownloadable() {
        return type == 1;
    }

}
