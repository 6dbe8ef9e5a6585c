/*
 * Performs two actions on a shelf item. downloadBook wraps the item in a CloudDownload, queues it
 * and starts it by the item's uuid. removeBook looks up a file path for the item through
 * DownloadTaskManager. When that lookup is empty, it asks through a dialog and, on confirmation,
 * deletes the file and its database record. Otherwise it starts the task for the found path.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.text.TextUtils;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.core.download.CloudDownload;
import com.torbedor.iReader.core.ebk3.DownloadManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import download.DownloadTaskManager;

public class BookShelfOperator {

    public BookShelfOperator() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public void downloadBook(final BookShelfItem item) {
        CloudDownload cloudDownload = new CloudDownload(item);
        DownloadManager.getInstance().addTask(cloudDownload);
        // getUuid fills an empty uuid with a random one and stores it on the item, so later calls
        // see the same id that started this task.
        DownloadManager.getInstance().startTask(item.getUuid());
    }

    public void removeBook(final BookShelfItem item) {
        String filePathName = DownloadTaskManager.getInstance().getFilePath(item);
        // An empty or null lookup result leads to the confirmation dialog; the look-up path is not
        // used after this branch.
        if (TextUtils.isEmpty(filePathName)) {
            APP.showDialog(APP.getString(R.string.remove_book), APP.getString(R.string.bookshelf_sync_unfound_book),
                    R.array.alert_btn_d, new IDefaultFooterListener() {
                        {
                            if (Boolean.FALSE) {
                                System.out.println(Predicate.class);
                            }
                            if (Boolean.FALSE) {
                                System.out.println(Predicate.class);
                            }
                            if (Boolean.FALSE) {
                                System.out.println(Predicate.class);
                            }
                            if (Boolean.FALSE) {
                                System.out.println(Predicate.class);
                            }
                            if (Boolean.FALSE) {
                                System.out.println(Predicate.class);
                            }
                        }

                        @Override
                        public void onEvent(int which, Object msg) {
                            // Only button id 11 removes anything; any other choice leaves file and
                            // record untouched. Removal uses item.filePath, deletes the file
                            // before the database row and then sends an empty message to the app.
                            if (which == 11) {
                                FILE.delete(item.filePath);
                                DBAdapter.getInstance().deleteBook(item.filePath);
                                APP.sendEmptyMessage(920024);
                            }
                        }
                    }, null);
        } else {
            // A non-empty path is passed straight to DownloadTaskManager to start, with no dialog
            // and nothing deleted.
            DownloadTaskManager.getInstance().startTask(filePathName);
        }
    }
}
