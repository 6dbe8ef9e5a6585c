package com.torbedor.iReader.local.fileindex;

import android.os.Environment;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;

import app.bookfile.FileExtensionFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Scans the device storage for book files of the given extensions, on a worker thread, and hands
 * the result to the listener.
 */
public class FileIndexScanner {

    public interface FileIndexScanListener {
        void onScanFinished(ArrayList<FileIndexItem> indexItems);
    }

    public static volatile boolean isScanning;
    private static FileIndexScanListener sListener;

    public static void setListener(FileIndexScanListener listener) {
        sListener = listener;
    }

    public static void scan(final String[] types) {
        if (isScanning) {
            return;
        }
        isScanning = true;
        new Thread() {
            @Override
            public void run() {
                ArrayList<FileIndexItem> items = new ArrayList<FileIndexItem>();
                walk(Environment.getExternalStorageDirectory(), types, items, 0);
                isScanning = false;
                FileIndexScanListener listener = sListener;
                if (listener != null) {
                    listener.onScanFinished(items);
                }
            }
        }.start();
    }

    private static void walk(File dir, String[] types, ArrayList<FileIndexItem> items, int depth) {
        File[] files = dir.listFiles(new FileExtensionFilter(upper(types), true));
        if (files == null || depth > 8) {
            return;
        }
        for (File file : files) {
            if (file.isHidden()) {
                continue;
            }
            if (file.isDirectory()) {
                walk(file, types, items, depth + 1);
            } else {
                FileIndexItem item = new FileIndexItem(file);
                item.mPY = core.getPinYinStr(item.mFileName).toUpperCase(Locale.US);
                item.mIsImport = DBAdapter.getInstance().queryBook(item.mFilePath) != null;
                items.add(item);
            }
        }
    }

    /** The filter holds its extensions in upper case. */
    private static String[] upper(String[] types) {
        String[] exts = new String[types == null ? 0 : types.length];
        for (int i = 0; i < exts.length; i++) {
            exts[i] = types[i].toUpperCase(Locale.US);
        }
        return exts;
    }
}
