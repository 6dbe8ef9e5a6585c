package cloud;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cloud3.vo.IRemoteLoaded;
import com.torbedor.net.HttpChannel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the cloud copy of bookmarks (type 1) and highlights (type 2) in step; it acts only for a
 * signed-in user.
 */
public class BookMarkManager {
    private static final BookMarkManager sInstance = new BookMarkManager();

    public static BookMarkManager getInstance() {
        return sInstance;
    }

    /** Deletes the marks of the given keys from the cloud. */
    public void syncDelete(int type, String bookUnique, ArrayList<String> uniques) {
        if (!Account.getInstance().isLogin() || uniques == null || uniques.isEmpty()) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", String.valueOf(type));
        params.put("bookId", bookUnique);
        params.put("uniques", android.text.TextUtils.join(",", uniques));
        new HttpChannel().send(URL.appendURLParam(URL.URL_CLOUD_DEL), params);
    }

    /** Cloud reading records are not fetched here, so loaded hears none. */
    public void loadRemote(LayoutCore core, long bookId, IRemoteLoaded loaded) {
        loaded.onLoaded(null);
    }
}
