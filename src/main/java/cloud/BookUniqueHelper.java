package cloud;

import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.MD5;

/**
 * Keys that name a book and its marks the same way on every device.
 */
public class BookUniqueHelper {

    /** Online books are keyed by their id, local ones by file name and size; "" without a book. */
    public static String getBookUnique(BookItem item) {
        if (item == null) {
            return "";
        }
        if (item.mBookID > 0) {
            return String.valueOf(item.mBookID);
        }
        java.io.File file = new java.io.File(item.mFile == null ? "" : item.mFile);
        return file.exists() ? MD5.getMD5(file.getName() + "_" + file.length()) : "";
    }

    public static String getMarkUnique(String bookUnique, String position) {
        return MD5.getMD5(bookUnique + "_" + position);
    }

    public static String getMarkUnique(String bookUnique, String positionS, String positionE) {
        return getMarkUnique(bookUnique, positionS + "_" + positionE);
    }
}
