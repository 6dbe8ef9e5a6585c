package com.torbedor.iReader.local.fileindex;

import android.os.Environment;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;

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
        File[] files = dir.listFiles();
        if (files == null || depth > 8) {
            return;
        }
        for (File file : files) {
            if (file.isHidden()) {
                continue;
            }
            if (file.isDirectory()) {
                walk(file, types, items, depth + 1);
            } else if (matches(file.getName(), types)) {
                FileIndexItem item = new FileIndexItem(file);
                item.mPY = core.getPinYinStr(item.mFileName).toUpperCase(Locale.US);
                item.mIsImport = DBAdapter.getInstance().queryBook(item.mFilePath) != null;
                items.add(item);
            }
        }
    }

    private static boolean matches(String name, String[] types) {
        String lower = name.toLowerCase(Locale.US);
        for (int i = 0; types != null && i < types.length; i++) {
            if (lower.endsWith("." + types[i])) {
                return true;
            }
        }
        return false;
    }
}
