package vallaro;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

import java.io.File;

/**
 * Per-book caches that stay after a book is removed: the serialized epub data and the chapter
 * packet.
 */
public class VallaRoHelper {

    public static void removeCache(String bookId) {
        try {
            int id = Integer.parseInt(bookId);
            FILE.deleteDirectory(new File(PATH.getSerializedEpubBookDir(id)));
            FILE.delete(PATH.getChapPacketPathName(id));
        } catch (NumberFormatException e) {
        }
    }
}
