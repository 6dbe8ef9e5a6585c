/*
 * Turns an apk description from a web page into a FileDownloadInfor of the apk type. The target
 * path is built from ApkName, and the extra info holds the package name and version code.
 */
package app.webdownload;

import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;

import org.json.JSONObject;

/**
 * Reads an apk a web page offers: {"ApkName", "PackageName", "VersionCode", "ApkUrl"}.
 */
public class ApkInfoParser {
    public static FileDownloadInfor parseInfo(JSONObject json) {
        // The one-argument form takes the url from ApkUrl; a missing key gives an empty string
        // through optString.
        return parseInfo(json, json.optString("ApkUrl"));
    }

    public static FileDownloadInfor parseInfo(JSONObject json, String url) {
        FileDownloadInfor property = new FileDownloadInfor(new DOWNLOAD_INFO(url, FileDownloadConfig.getDownloadFullPath(json.optString("ApkName"))));
        property.mType = FileDownloadInfor.TYPE_APK;
        // A missing VersionCode becomes 0.
        property.mFileInforExt = new FileDownloadInfor.FileInforExt(json.optString("PackageName"), json.optInt("VersionCode"));
        return property;
    }
}
