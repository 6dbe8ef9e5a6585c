/*
 * Holds the VIP page address, built on the app's PHP base URL.
 */
package constant;

import com.torbedor.iReader.app.URL;

public class UrlConstants {
    /** The VIP page. */
    public static final String URL_VIP = URL.URL_BASE_PHP + "/zybook3/app/app.php?ca=Vip.Index";
}
