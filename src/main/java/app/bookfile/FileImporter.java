package app.bookfile;

import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.local.filelocal.LocalFileOperator;

/** Puts a file of the local lists on the shelf. */
public class FileImporter {

    /** False when the file is not a book file. The two flags are false at the only call; nothing reads them. */
    public boolean importFile(FileItem item, boolean open, boolean notify) {
        return LocalFileOperator.importBook(item.getFullPath());
    }
}
