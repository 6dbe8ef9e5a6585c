/*
 * Requests a book's related audio book over HTTP and hands the parsed Relation to a callback.
 */
package relation;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.voice.entity.Relation;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

import org.json.JSONObject;

/**
 * Asks the server for the audio book related to a book.
 */
public class RelationManager {
    private static final RelationManager sInstance = new RelationManager();

    public static RelationManager getInstance() {
        return sInstance;
    }

    /** callback hears the relation only when the server names one. */
    public void request(int bookId, int type, int from, final RelationLoader.Callback callback) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel c, int what, Object msg) {
                // Events other than 5 are ignored, so the callback never hears of failures.
                if (what != 5) {
                    return;
                }
                try {
                    JSONObject body = new JSONObject((String) msg).optJSONObject("body");
                    // A missing body or an id of 0 or less means no relation and no callback;
                    // parse errors are swallowed.
                    if (body != null && body.optInt("id") > 0) {
                        Relation relation = new Relation();
                        relation.id = body.optInt("id");
                        relation.type = body.optInt("type");
                        callback.onRelation(relation);
                    }
                } catch (Exception e) {
                    // no relation
                }
            }
        });
        // bookId, type and from are added as query parameters before appendURLParam adds its own.
        channel.getUrlString(URL.appendURLParam(URL.URL_RELATION + "&bookId=" + bookId + "&type=" + type + "&from=" + from));
    }
}
