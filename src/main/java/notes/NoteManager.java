package notes;

import com.torbedor.iReader.idea.bean.PercentIdeaBean;

import java.util.HashMap;

/** The reader's page notes of this session, by their unique key. */
public class NoteManager {

    private static final NoteManager sInstance = new NoteManager();
    private final HashMap<String, PercentIdeaBean> mNotes = new HashMap<String, PercentIdeaBean>();

    public static NoteManager getInstance() {
        return sInstance;
    }

    public synchronized void put(PercentIdeaBean note) {
        mNotes.put(note.unique, note);
    }

    public synchronized PercentIdeaBean queryByUnique(String unique) {
        return mNotes.get(unique);
    }
}
