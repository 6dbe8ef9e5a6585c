/*
 * Parses the monitor config JSON into two static fields that MonitorQueue and MonitorUploader
 * read.
 */
package monitor;

import org.json.JSONObject;

/**
 * 监控配置（JSON）：url 日志上传地址，log 日志文件
 */
public class MonitorConfig {

    static String sUploadUrl;
    static String sLogPath;

    /**
     * @return 配置中有上传地址和日志文件时为true
     */
    public boolean load(String config) {
        try {
            JSONObject json = new JSONObject(config);
            // The null fallback leaves a field null when its key is missing; if parsing throws,
            // the previous values stay.
            sUploadUrl = json.optString("url", null);
            sLogPath = json.optString("log", null);
        } catch (Exception e) {
            return false;
        }
        return sUploadUrl != null && sLogPath != null;
    }
}
