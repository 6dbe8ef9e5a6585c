package relation;

import com.torbedor.iReader.voice.entity.Relation;

/**
 * Loads the audio book related to a book.
 */
public class RelationLoader {

    public interface Callback {
        void onRelation(Relation relation);
    }
}
