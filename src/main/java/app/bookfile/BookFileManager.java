/*
 * Removes or relocates a book along with its derived files and its database record. Both methods
 * derive a cover path and a cache path (the book cache path name plus ".cache") from the book
 * path, change those files, and then update the shared DBAdapter instance.
 */
package app.bookfile;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;

/** 
 * 书籍文件管理类.
 * @ClassName: BookFileManager
 * @Description: 负责书籍的删除，移动等操作
 */
public final class BookFileManager {
    
    /**
     * DBADAPTER.
     */
    private DBAdapter dbAdapter = DBAdapter.getInstance();
    
    /**
     * 构造方法.
     */
    public BookFileManager(){
        
    }
    
    /**
     * 删除书籍文件.
     * 
     * @param path 
     */
    public boolean deleteBook(String path) {
        String cachePath = PATH.getBookCachePathName(path) + ".cache";
        String coverPath = PATH.getCoverPathName(path);
        // The record is deleted before any file. The returned value reflects only this database
        // delete; the outcomes of the three file deletions are ignored.
        boolean result = dbAdapter.deleteBook(path);
        FILE.delete(path);
        FILE.delete(coverPath);
        FILE.delete(cachePath);
        return result;
    }
    
    /**
     * 移动书籍文件.
     * 
     * @param srcFullName 
     * @param destFullName 
     */
    public boolean moveBook(String srcFullName, String destFullName) {
        String srcCachePath = PATH.getBookCachePathName(srcFullName) + ".cache";
        String dstCachePath = PATH.getBookCachePathName(destFullName) + ".cache";
        String srcCoverPath = PATH.getCoverPathName(srcFullName);
        String dstCoverPath = PATH.getCoverPathName(destFullName);
        // The record is looked up by the source path before renaming, because afterwards it must
        // be rewritten with the destination path.
        BookItem book = dbAdapter.queryBook(srcFullName);
        boolean result = FILE.rename(srcFullName, destFullName);
       
        if (result) {
            FILE.rename(srcCachePath, dstCachePath);
            // When both paths map to the same cover file, there is nothing to move.
            if (!srcCoverPath.equals(dstCoverPath)) {
                FILE.rename(srcCoverPath, dstCoverPath);
            }
        }
        
        // Without a record, the rename result is returned unchanged; otherwise the result becomes
        // whether updateBook reported at least one changed row.
        if (book != null && result) {
            book.setFileName(destFullName);
            result = dbAdapter.updateBook(book) > 0 ? true : false;
        }
        return result;
    }
}
