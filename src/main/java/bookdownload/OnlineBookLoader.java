package bookdownload;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.ebk3.DownloadManager;

import org.json.JSONObject;

/**
 * Downloads a serialized epub book from the server's open command: its public resources go to
 * preRes.zip in the book's directory.
 */
public class OnlineBookLoader {
    public static final OnlineBookLoader instance = new OnlineBookLoader();

    public void startDownload(JSONObject command, boolean silent, boolean fromShelf, boolean autoOpen) {
        JSONObject info = command.optJSONObject("Data").optJSONObject("DownloadInfo");
        int bookId = info.optInt("FileId");
        DownloadManager.getInstance().startDownload(bookId, PATH.getSerializedEpubBookDir(bookId) + "preRes.zip", 0, "",
                info.optString("DownloadUrl"), new java.util.HashMap<String, Object>());
    }
}
