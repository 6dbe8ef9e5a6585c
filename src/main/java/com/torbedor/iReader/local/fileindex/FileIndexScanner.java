/*
 * Runs one storage-wide scan at a time. scan sets isScanning and starts a FileScanTask rooted at
 * external storage, giving it a new instance of this handler bound to the main looper. The task's
 * 802 message carries the found FileItems, which become scan rows with a search key and a shelf
 * state; the flag is then cleared and the rows go to the static listener, which may be set or
 * replaced at any time.
 */
package com.torbedor.iReader.local.fileindex;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;

import app.filetask.FileScanTask;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Scans the device storage for book files of the given extensions with a FileScanTask, takes its
 * list (802) on the main thread and hands it to the listener as scan rows.
 */
public class FileIndexScanner extends Handler {

    public interface FileIndexScanListener {
        void onScanFinished(ArrayList<FileIndexItem> indexItems);
    }

    public static volatile boolean isScanning;
    private static FileIndexScanListener sListener;

    private FileIndexScanner() {
        super(Looper.getMainLooper());
    }

    public static void setListener(FileIndexScanListener listener) {
        sListener = listener;
    }

    public static void scan(String[] types) {
        // A call made while a scan runs is dropped, not queued, and its types are ignored.
        if (isScanning) {
            return;
        }
        isScanning = true;
        new FileScanTask(Environment.getExternalStorageDirectory().getAbsolutePath(), new FileIndexScanner(), upper(types), true).start(0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        if (msg.what != 802) {
            return;
        }
        ArrayList<FileIndexItem> items = new ArrayList<FileIndexItem>();
        for (FileItem found : (ArrayList<FileItem>) msg.obj) {
            // A path with any segment starting with a dot, such as /sdcard/.cache/a.txt, is left
            // out.
            if (found.getFullPath().contains("/.")) {
                continue;
            }
            FileIndexItem item = new FileIndexItem(found.mFile);
            // The key is the pinyin string without spaces, a space, then getPinYin's result,
            // upper-cased with the US locale so it does not depend on the device's language.
            item.mPY = (core.getPinYinStr(item.mFileName).replace(" ", "") + " "
                    + SearchLocalBookUtil.getPinYin(item.mFileName)).toUpperCase(Locale.US);
            item.mIsImport = DBAdapter.getInstance().queryBook(item.mFilePath) != null;
            items.add(item);
        }
        isScanning = false;
        // Read once into a local, so the listener can't change between the null check and the
        // call.
        FileIndexScanListener listener = sListener;
        if (listener != null) {
            listener.onScanFinished(items);
        }
    }

    /** The filter holds its extensions in upper case. */
    private static String[] upper(String[] types) {
        // Null types give an empty array.
        String[] exts = new String[types == null ? 0 : types.length];
        for (int i = 0; i < exts.length; i++) {
            exts[i] = types[i].toUpperCase(Locale.US);
        }
        return exts;
    }
}
