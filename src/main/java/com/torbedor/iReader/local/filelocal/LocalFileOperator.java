package com.torbedor.iReader.local.filelocal;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.JNI.core;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Work on the files of the local folder list: import to the shelf, delete, move, open. The file
 * work runs on a worker thread; the listeners are called there.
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

    public volatile boolean isBusy;
    public volatile boolean isRunning;

    public static synchronized LocalFileOperator getInstance() {
        if (sInstance == null) {
            sInstance = new LocalFileOperator();
        }
        return sInstance;
    }

    /** Puts a book file on the shelf; false when it is not a book file. */
    public static boolean importBook(String path) {
        if (path == null || ShelfItem.getBookType(path) == CONSTANT.BOOKTYPE_UNKNOWN) {
            return false;
        }
        DBAdapter db = DBAdapter.getInstance();
        if (db.queryBook(path) == null) {
            String name = FILE.getNameNoPostfix(path);
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("path", path);
            values.put("type", ShelfItem.getBookType(path));
            values.put("ext_txt3", core.getPinYinStr(name));
            long id = db.open().insert("booklist", null, values);
            db.updateShelfItemAll(id, "", -1, db.queryFirstOrder() - 1, DBAdapter.SHELF_TYPE_BOOK);
        }
        BookShelfManager.getInstance().reload();
        return true;
    }

    /** Deletes a book file and its shelf entry. */
    public static boolean deleteBook(String path) {
        DBAdapter.getInstance().deleteBook(path);
        BookSearchIndexer.getInstance().removeBook(path);
        BookShelfManager.getInstance().reload();
        return new File(path).delete();
    }

    /** Moves a book file into the app's book folder; null when that fails. */
    public static String moveBook(String path) {
        File src = new File(path);
        File dst = new File(PATH.getBookDir(), src.getName());
        if (dst.getParentFile() != null) {
            dst.getParentFile().mkdirs();
        }
        if (!src.renameTo(dst)) {
            return null;
        }
        DBAdapter.getInstance().deleteBook(path);
        BookShelfManager.getInstance().reload();
        return dst.getAbsolutePath();
    }

    public void loadFiles(String path, Handler handler, LocalFileLoader.LocalFileLoadListener listener, boolean isLoading) {
        new LocalFileLoader(path, listener, isLoading).start();
    }

    /** Puts a title row before each run of names that start alike; the list is sorted by name. */
    public void groupByName(ArrayList<FileItem> items) {
        String last = null;
        for (int i = 0; i < items.size(); i++) {
            FileItem item = items.get(i);
            if (item.isLabel()) {
                continue;
            }
            String title = titleOf(item.mFileName);
            item.mTitle = title;
            if (!title.equals(last)) {
                items.add(i, new FileItem(title));
                i++;
                last = title;
            }
        }
    }

    /** The group of a name: the first letter of its pinyin, "#" for others. */
    public static String titleOf(String name) {
        String py = core.getPinYinStr(name).toUpperCase(Locale.US);
        char c = py.length() == 0 ? '#' : py.charAt(0);
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    public void addToShelf(final ArrayList<FileItem> items, final LocalImportListener listener, boolean isOne,
                           final boolean isImportDir) {
        new Thread() {
            @Override
            public void run() {
                isRunning = true;
                listener.onStart();
                int count = 0;
                for (FileItem item : items) {
                    if (item.isLabel()) {
                        continue;
                    }
                    if (item.isDirectory() || isImportDir) {
                        File dir = item.isDirectory() ? item.mFile : item.mFile.getParentFile();
                        File[] files = dir == null ? null : dir.listFiles();
                        for (int i = 0; files != null && i < files.length; i++) {
                            if (files[i].isFile() && importBook(files[i].getAbsolutePath())) {
                                count++;
                            }
                        }
                    } else if (importBook(item.getFullPath())) {
                        count++;
                    }
                    item.mImport = true;
                    item.mSelected = false;
                    listener.onFileImported(item);
                }
                isRunning = false;
                listener.onImported(items, count);
            }
        }.start();
    }

    /** Asks before deleting books; on yes runs the deleting on a worker thread. */
    public static void confirmDelete(final Runnable deleting) {
        APP.showDialog(APP.getString(R.string.clear_book_byBookshelf), APP.getString(R.string.bookshelf_dialog_delete_book),
                R.array.alert_btn_d, new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int eventId, Object obj) {
                        if (eventId != 11) {
                            return;
                        }
                        new Thread(deleting).start();
                    }
                }, null);
    }

    public void delete(Activity activity, final ArrayList<FileItem> items, final LocalDeleteListener listener, boolean isOne) {
        confirmDelete(new Runnable() {
            @Override
            public void run() {
                isBusy = true;
                listener.onStart();
                ArrayList<FileItem> deleted = new ArrayList<FileItem>();
                for (FileItem item : items) {
                    if (item.isFile() && deleteBook(item.getFullPath())) {
                        deleted.add(item);
                    }
                }
                isBusy = false;
                listener.onDeleted(deleted, deleted.size());
            }
        });
    }

    /** Drops from the folder list the files deleted from the scan list. */
    public void removeDeleted(ArrayList<FileItem> items, ArrayList<FileIndexItem> deleted, LocalDeleteListener listener) {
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
                                APP.sendMessage(3002, null);
                            }
                        }, false, true);
                    }
                });
    }

    public void showPdfPluginDialog(Activity activity) {
        Plugin.startPluginPDF(activity);
    }

    public void openBook(Activity activity, int bookType, String path, Class<?> activityClass) {
        Intent intent = new Intent(activity, activityClass);
        intent.putExtra("FilePath", path);
        intent.putExtra("BookType", bookType);
        activity.startActivity(intent);
    }
}
