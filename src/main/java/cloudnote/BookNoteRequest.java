package cloudnote;

import com.torbedor.net.HttpChannel;

/**
 * One request for cloud notes; after cancel its callback hears nothing.
 */
public class BookNoteRequest {
    public final HttpChannel channel = new HttpChannel();

    public void cancel() {
        channel.cancel();
    }
}
