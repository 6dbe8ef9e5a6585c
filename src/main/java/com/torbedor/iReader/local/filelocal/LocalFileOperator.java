/*
 * Holds the file work of the local folder list as one shared instance reached through getInstance.
 * Listing, shelf import and deletion go through file tasks whose handlers run on the main looper:
 * message 809 reports a task's start, and 805 or 806 reports the end of an import or a deletion,
 * after which the listener receives the affected items. isRunning and isBusy are set while an
 * import or a deletion is under way. The static helpers importBook and moveBook write to the shelf
 * database and the file system directly and then reload the shelf manager.
 */
package com.torbedor.iReader.local.filelocal;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookShelfManager;
import com.torbedor.iReader.bookshelf.search.BookSearchIndexer;
import com.torbedor.iReader.bookshelf.ui.BookshelfDialogs;
import com.torbedor.iReader.local.fileindex.FileIndexItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import app.bookfile.BookFileManager;
import app.bookfile.FileExtensionFilter;
import app.filetask.AddToShelfTask;
import app.filetask.BaseFileTask;
import app.filetask.DeleteFromShelfTask;
import app.filetask.FileScanTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Work on the files of the local folder list: list, import to the shelf, delete (through the file
 * tasks of app.filetask, whose messages come back on the main thread), move, open.
 */
public class LocalFileOperator {

    public interface LocalImportListener {
        void onStart();

        void onFileImported(FileItem fileItem);

        void onImported(ArrayList<FileItem> fileItems, int count);
    }

    public interface LocalDeleteListener {
        void onStart();

        void onDeleted(ArrayList<FileItem> fileItems, int count);
    }

    public interface LocalMoveListener {
        void onMoved(FileItem fileItem, String dst);
    }

    private static LocalFileOperator sInstance;

    /**
     * Set by delete when its task reports its start (809), and cleared after the task's end (806).
     */
    public volatile boolean isBusy;
    /**
     * Set when addToShelf starts its task, and cleared when the task reports completion (805).
     */
    public volatile boolean isRunning;

    /**
     * Creates the single instance lazily; the method is synchronized so that two threads cannot
     * each create one.
     */
    public static synchronized LocalFileOperator getInstance() {
        if (sInstance == null) {
            sInstance = new LocalFileOperator();
        }
        return sInstance;
    }

    /** Puts a book file on the shelf; false when it is not a book file. */
    public static boolean importBook(String path) {
        return importBook(path, 0);
    }

    /** As importBook(path), keeping a downloaded book's store id and the chapters its file holds. */
    public static boolean importBook(String path, int bookId) {
        // The type is checked before the database is touched, so a null path or an unknown
        // extension returns false and changes nothing.
        if (path == null || ShelfItem.getBookType(path) == CONSTANT.BOOKTYPE_UNKNOWN) {
            return false;
        }
        DBAdapter db = DBAdapter.getInstance();
        // A path already on the shelf is not inserted twice, but the shelf is still reloaded and
        // true is returned.
        if (db.queryBook(path) == null) {
            String name = FILE.getNameNoPostfix(path);
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("path", path);
            values.put("type", ShelfItem.getBookType(path));
            values.put("bookid", bookId);
            values.put("ext_txt3", core.getPinYinStr(name));
            // a store book's chapters in its file: the update check asks for chapters beyond them
            if (bookId > 0) {
                LayoutCore book = new LayoutCore(null);
                // When the file cannot be opened, the count stored is 0.
                values.put("newchapcount", book.openBook(path, null) ? book.getCatalogCount() : 0);
            }
            long id = db.open().insert("booklist", null, values);
            // The new row takes an order one below the current first, so if the first is 5 the new
            // row gets 4, putting it ahead of the others.
            db.updateShelfItemAll(id, "", -1, db.queryFirstOrder() - 1, DBAdapter.SHELF_TYPE_BOOK);
        }
        BookShelfManager.getInstance().reload();
        return true;
    }

    /** Moves a book file into the app's book folder, its cache and shelf row with it; null when that fails. */
    public static String moveBook(String path) {
        // The destination keeps the file's own name inside the book folder.
        String dst = PATH.getBookDir() + new File(path).getName();
        if (!new BookFileManager().moveBook(path, dst)) {
            return null;
        }
        BookShelfManager.getInstance().reload();
        return dst;
    }

    /**
     * Scans the folder with a FileScanTask whose messages a LocalFileLoader handles on the main
     * thread. The list's stored order (1 time, 2 name, 3 size, 2 when unset) is mapped so that a
     * name sort reaches the loader as 3 and gets grouped.
     */
    public void loadFiles(String path, Handler handler, LocalFileLoader.LocalFileLoadListener listener, boolean isLoading) {
        int sort = SPHelper.getInstance().getInt("fileSortType", 2);
        // the task's 2 is size and 3 name, the list's the other way round
        new FileScanTask(path, new LocalFileLoader(handler, listener, isLoading), FileExtensionFilter.ALL_DOCUMENT_EXTENSIONS,
                false).start(sort == 2 ? 3 : sort == 3 ? 2 : sort);
    }

    /** Puts a title row before each run of names that start alike; the list is sorted by name. */
    public void groupByName(ArrayList<FileItem> items) {
        // last holds the title of the current group, so a label is added only when the title
        // changes.
        String last = null;
        for (int i = 0; i < items.size(); i++) {
            FileItem item = items.get(i);
            // Existing label rows are passed over and do not change last.
            if (item.isLabel()) {
                continue;
            }
            String title = titleOf(item.mFileName);
            item.mTitle = title;
            if (!title.equals(last)) {
                // The label goes in at i, pushing the item to i + 1; i is advanced so that the
                // next pass handles the item after it. With titles A, A, B, the list becomes label
                // A, item, item, label B, item.
                items.add(i, new FileItem(title));
                i++;
                last = title;
            }
        }
    }

    /** The group of a name: the first letter of its pinyin, "#" for others. */
    public static String titleOf(String name) {
        // Upper-casing with a fixed locale keeps the letter mapping the same on every device; an
        // empty pinyin, or a first character outside A to Z, gives "#".
        String py = core.getPinYinStr(name).toUpperCase(Locale.US);
        char c = py.length() == 0 ? '#' : py.charAt(0);
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    /** Puts the books (a folder's, or the file's folder's for isImportDir) on the shelf with an AddToShelfTask. */
    public void addToShelf(final ArrayList<FileItem> items, final LocalImportListener listener, boolean isOne,
                           final boolean isImportDir) {
        ArrayList<FileItem> books = new ArrayList<FileItem>();
        for (FileItem item : items) {
            // Labels add nothing; a folder adds its entries; a file adds its parent folder's
            // entries when isImportDir is set, and only itself otherwise.
            File dir = item.isLabel() ? null : item.isDirectory() ? item.mFile : isImportDir ? item.mFile.getParentFile() : null;
            File[] files = dir != null ? dir.listFiles() : item.isLabel() ? null : new File[]{item.mFile};
            for (int i = 0; files != null && i < files.length; i++) {
                FileItem book = new FileItem(files[i]);
                // Only plain files are marked selected, so subfolders listed from a folder are
                // passed along unselected.
                book.mSelected = files[i].isFile();
                books.add(book);
            }
        }
        isRunning = true;
        // The task reports on the main looper, so the listener callbacks run on the UI thread.
        new AddToShelfTask(books, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 809) {
                    listener.onStart();
                } else if (msg.what == 805) {
                    // On completion, every non-label item of the given list is marked imported and
                    // deselected; the count passed on is the task's arg1.
                    for (FileItem item : items) {
                        if (!item.isLabel()) {
                            item.mImport = true;
                            item.mSelected = false;
                            listener.onFileImported(item);
                        }
                    }
                    isRunning = false;
                    listener.onImported(items, msg.arg1);
                }
            }
        }).start(0);
    }

    /** Asks before deleting books; on yes starts the deleting task. */
    public static void confirmDelete(final BaseFileTask deleting) {
        APP.showDialog(APP.getString(R.string.clear_book_byBookshelf), APP.getString(R.string.bookshelf_dialog_delete_book),
                R.array.alert_btn_d, new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int eventId, Object obj) {
                        // Any event other than 11 leaves the task unstarted.
                        if (eventId != 11) {
                            return;
                        }
                        deleting.start(0);
                    }
                }, null);
    }

    /** Deletes the book files and their shelf entries with a DeleteFromShelfTask. */
    public void delete(Activity activity, final ArrayList<FileItem> items, final LocalDeleteListener listener, boolean isOne) {
        ArrayList<FileItem> books = new ArrayList<FileItem>();
        // Only files are passed to the task; folders and labels are left out.
        for (FileItem item : items) {
            if (item.isFile()) {
                FileItem book = new FileItem(item.mFile);
                book.mSelected = true;
                books.add(book);
            }
        }
        confirmDelete(new DeleteFromShelfTask(books, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 809) {
                    isBusy = true;
                    listener.onStart();
                } else if (msg.what == 806) {
                    ArrayList<FileItem> deleted = new ArrayList<FileItem>();
                    for (FileItem item : items) {
                        // An item counts as deleted only when its file no longer exists after the
                        // task, so items whose files remain are not reported or removed from the
                        // search index.
                        if (item.isLabel() || item.mFile.exists()) {
                            continue;
                        }
                        BookSearchIndexer.getInstance().removeBook(item.getFullPath());
                        deleted.add(item);
                    }
                    BookShelfManager.getInstance().reload();
                    isBusy = false;
                    listener.onDeleted(deleted, deleted.size());
                }
            }
        }));
    }

    /** Drops from the folder list the files deleted from the scan list. */
    public void removeDeleted(ArrayList<FileItem> items, ArrayList<FileIndexItem> deleted, LocalDeleteListener listener) {
        // Matching is by full path, comparing each deleted entry with each non-label item; if
        // either list is null, the listener still gets an empty result.
        ArrayList<FileItem> removed = new ArrayList<FileItem>();
        if (items != null && deleted != null) {
            for (FileIndexItem gone : deleted) {
                for (FileItem item : items) {
                    if (!item.isLabel() && gone.mFilePath != null && gone.mFilePath.equals(item.getFullPath())) {
                        removed.add(item);
                    }
                }
            }
            items.removeAll(removed);
        }
        listener.onDeleted(removed, removed.size());
    }

    public void move(Activity activity, FileItem item, LocalMoveListener listener) {
        // The listener is told only when the move succeeds.
        String dst = moveBook(item.getFullPath());
        if (dst != null) {
            listener.onMoved(item, dst);
        }
    }

    /** A file of the scan list was moved: the folder list follows. */
    public void updatePath(String filePath, ArrayList<FileItem> items, String dst, LocalMoveListener listener) {
        if (items == null) {
            return;
        }
        // Only the first item with the old path is pointed at the new file.
        for (FileItem item : items) {
            if (!item.isLabel() && filePath.equals(item.getFullPath())) {
                item.mFile = new File(dst);
                listener.onMoved(item, dst);
                return;
            }
        }
    }

    /** A long press on a folder offers to put all of its books on the shelf. */
    public void showDirectoryMenu(Activity activity, final String path) {
        BookshelfDialogs.showImportDialog(activity, APP.getString(R.string.tanks_tip),
                APP.getString(R.string.local_book_import_dir_content), new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int eventId, Object obj) {
                        if (eventId != 11) {
                            return;
                        }
                        // The folder is wrapped as a single item, and passing isImportDir as true
                        // makes addToShelf list the folder's entries.
                        ArrayList<FileItem> items = new ArrayList<FileItem>();
                        items.add(new FileItem(new File(path)));
                        addToShelf(items, new LocalImportListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onFileImported(FileItem fileItem) {
                            }

                            @Override
                            public void onImported(ArrayList<FileItem> fileItems, int count) {
                                // Only completion is acted on, and message 3002 is sent at that
                                // point.
                                APP.sendMessage(3002, null);
                            }
                        }, false, true);
                    }
                });
    }

    public void showPdfPluginDialog(Activity activity) {
        Plugin.startPluginPDF(activity);
    }

    /**
     * The reader screen receives the path and the book type as the extras FilePath and BookType.
     */
    public void openBook(Activity activity, int bookType, String path, Class<?> activityClass) {
        Intent intent = new Intent(activity, activityClass);
        intent.putExtra("FilePath", path);
        intent.putExtra("BookType", bookType);
        activity.startActivity(intent);
    }
}
