package behavior;

import com.torbedor.iReader.idea.bean.PercentIdeaBean;

import java.util.LinkedHashMap;

import notes.NoteManager;

/**
 * Keeps the changes of page ideas (saved, updated, deleted) in the device's notes, and collects the
 * changes (added too) that the cloud has not been told yet, keyed by the idea's unique key; a later
 * change of one idea replaces the earlier one.
 */
public class BehaviorTracker {
    private static final int ADD = 1;
    private static final int SAVE = 2;
    private static final int DELETE = 3;
    private static final BehaviorTracker sInstance = new BehaviorTracker();
    private final LinkedHashMap<String, Integer> mPending = new LinkedHashMap<String, Integer>();

    public static BehaviorTracker getInstance() {
        return sInstance;
    }

    public void trackIdea(PercentIdeaBean idea) {
        track(idea, ADD);
    }

    public void savePercentIdea(PercentIdeaBean idea) {
        NoteManager.getInstance().put(idea);
        track(idea, SAVE);
    }

    public void updatePercentIdea(PercentIdeaBean idea) {
        NoteManager.getInstance().put(idea);
        track(idea, SAVE);
    }

    public void deletePercentIdea(PercentIdeaBean idea) {
        NoteManager.getInstance().delete(idea);
        track(idea, DELETE);
    }

    private synchronized void track(PercentIdeaBean idea, int action) {
        if (idea != null && idea.unique != null) {
            Integer old = mPending.remove(idea.unique);
            if (!(action == DELETE && old != null && old == ADD)) {
                mPending.put(idea.unique, action == SAVE && old != null && old == ADD ? ADD : action);
            }
        }
    }

}
