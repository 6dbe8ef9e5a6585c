package app.bookfile;

import com.torbedor.iReader.bookshelf.item.FileItem;

/** Told of each file a scan finds; count is the number found so far. */
public interface FileItemListener {
    void onFileFound(FileItem item, int count);
}
