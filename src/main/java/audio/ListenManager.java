package audio;

import com.torbedor.iReader.voice.entity.Relation;

/**
 * Starts listening to the audio book related to the one being read. Listening runs in the voice
 * plugin, which comes as its own APK; none is installed here, so listening never starts.
 */
public class ListenManager {
    private static final ListenManager sInstance = new ListenManager();

    public static ListenManager getInstance() {
        return sInstance;
    }

    /** Returns whether listening started, from the given chapter (one-based). */
    public boolean startListen(Relation relation, int from, int chapter) {
        return false;
    }
}
