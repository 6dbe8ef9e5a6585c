/*
 * Maps a configured custom server host onto the app's own host and normalizes typed addresses.
 * getInstance creates one instance lazily under the class lock and runs init once, which reads
 * EnvConfig.customHost. processHost compares hosts with that cached value, so a later change to
 * EnvConfig takes effect only after init is called again.
 */
package url;

import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.app.EnvConfig;
import com.torbedor.iReader.app.URL;

/**
 * 网址处理：设置了自定义服务器（EnvConfig.customHost）时，该服务器按本应用的域名对待
 */
public class UrlProcessor {

    private static UrlProcessor sInstance;
    private String mCustomHost;

    public static synchronized UrlProcessor getInstance() {
        if (sInstance == null) {
            sInstance = new UrlProcessor();
            sInstance.init();
        }
        return sInstance;
    }

    public void init() {
        // An empty or missing customHost leaves mCustomHost null, and processHost then returns
        // every host unchanged.
        mCustomHost = TextUtils.isEmpty(EnvConfig.customHost) ? null : Uri.parse(EnvConfig.customHost).getHost();
    }

    public String processHost(String host) {
        if (host != null && host.equals(mCustomHost)) {
            return URL.HOST_TORBEDOR_COM;
        }
        return host;
    }

    /**
     * 去掉首尾空白，没有协议的补上http://
     */
    public String process(String url) {
        if (url == null) return "";
        url = url.trim();
        if (url.indexOf("://") < 0 && !url.startsWith("javascript:") && !url.startsWith("about:")) {
            url = "http://" + url;
        }
        return url;
    }

    /**
     * 网址是否带了用户参数usr
     */
    public boolean isUserUrl(String url) {
        try {
            // Gives false when usr is missing or empty; an exception while parsing also counts as
            // no user parameter.
            return !TextUtils.isEmpty(Uri.parse(url).getQueryParameter("usr"));
        } catch (Exception e) {
            return false;
        }
    }
}
