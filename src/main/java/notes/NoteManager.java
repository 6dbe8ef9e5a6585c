/*
 * Notes are written to the database and mirrored in a map keyed by unique. queryByUnique finds
 * only notes that were put or loaded through queryNotes during this process. Every method is
 * synchronized on the singleton.
 */
package notes;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;

import java.util.ArrayList;
import java.util.HashMap;

/** The reader's page notes, kept in the database and by their unique key. */
public class NoteManager {

    private static final NoteManager sInstance = new NoteManager();
    private final HashMap<String, PercentIdeaBean> mNotes = new HashMap<String, PercentIdeaBean>();

    public static NoteManager getInstance() {
        return sInstance;
    }

    public synchronized void put(PercentIdeaBean note) {
        // A note with the same unique replaces the earlier one in the map.
        mNotes.put(note.unique, note);
        DBAdapter.getInstance().saveNote(note);
    }

    /** The notes of a book (its booklist row id). */
    public synchronized ArrayList<PercentIdeaBean> queryNotes(long bookId) {
        // The database list is returned as is; each of its notes also refreshes the map.
        ArrayList<PercentIdeaBean> notes = DBAdapter.getInstance().queryNotes(bookId);
        for (PercentIdeaBean note : notes) {
            mNotes.put(note.unique, note);
        }
        return notes;
    }

    public synchronized void delete(PercentIdeaBean note) {
        mNotes.remove(note.unique);
        // Removed by unique from both the map and the database.
        DBAdapter.getInstance().deleteNote(note.unique);
    }

    public synchronized PercentIdeaBean queryByUnique(String unique) {
        return mNotes.get(unique);
    }
}
