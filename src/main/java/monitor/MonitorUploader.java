/*
 * Posts the whole log file, preceded by the user info line, to the configured upload url.
 */
package monitor;

import com.torbedor.iReader.tools.FILE;
import com.torbedor.net.HttpChannel;

/**
 * 上传监控日志，日志前加上用户信息
 */
public class MonitorUploader {

    private String mUserInfo;

    MonitorUploader(String userInfo) {
        mUserInfo = userInfo;
    }

    public void upload() throws Exception {
        // Does nothing when either setting is missing or the log file does not exist.
        if (MonitorConfig.sUploadUrl == null || MonitorConfig.sLogPath == null || !FILE.isExist(MonitorConfig.sLogPath)) {
            return;
        }
        String log = FILE.read(MonitorConfig.sLogPath);
        // Sent as UTF-8; read and post errors propagate to the caller.
        new HttpChannel().postData(MonitorConfig.sUploadUrl, (mUserInfo + "\n" + log).getBytes("UTF-8"));
    }
}
