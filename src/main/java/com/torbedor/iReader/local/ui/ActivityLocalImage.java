/*
 * Browsing state sits in mDir, the folder shown now, and the chosen image sits in mSelection,
 * which persists across folder changes. Tapping a folder row calls show(). Image choices come from
 * the adapter's row buttons as handler messages; onHandleMessage updates mSelection, writes the
 * reading config through ConfigChanger and sets RESULT_OK. Back climbs through parent folders
 * until it reaches the storage root.
 */
package com.torbedor.iReader.local.ui;

import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.local.filelocal.FileSortComparator;
import com.torbedor.iReader.read.Config.ConfigChanger;

import app.bookfile.FileExtensionFilter;
import app.bookfile.FileSelection;
import app.bookfile.ImageListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the folders and images of the device storage (ImageListAdapter); a folder opens, back goes
 * up. The image whose button is set becomes the background of the user's reading theme, which the
 * reader applies on the result.
 */
public class ActivityLocalImage extends ActivityBase {

    private ImageListAdapter mAdapter;
    private File mDir;
    /**
     * The chosen image, shared by show(), which marks its row, and onHandleMessage, which replaces
     * it.
     */
    private final FileSelection mSelection = new FileSelection();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        setContentView(list);
        // The activity's handler is passed in so that row button events come back through
        // onHandleMessage.
        mAdapter = new ImageListAdapter(this, getHandler(), null, 2);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileItem item = (FileItem) mAdapter.getItem(position);
                // Only folders react to a row tap; choosing an image goes through its button
                // instead.
                if (item != null && item.isDirectory()) {
                    show(item.mFile);
                }
            }
        });
        // Browsing starts at the external storage root, which is also where onBackPressed stops
        // climbing.
        show(Environment.getExternalStorageDirectory());
    }

    /** A folder's visible sub-folders and images, by name; the chosen image keeps its mark. */
    private void show(File dir) {
        mDir = dir;
        FileExtensionFilter filter = new FileExtensionFilter(FileExtensionFilter.IMAGE_EXTENSIONS, true);
        File[] files = dir.listFiles(filter);
        ArrayList<FileItem> items = new ArrayList<FileItem>();
        // listFiles returns null for an unreadable folder, which gives an empty list rather than
        // an exception.
        for (int i = 0; files != null && i < files.length; i++) {
            if (!files[i].isHidden()) {
                FileItem item = new FileItem(files[i]);
                item.setFile(files[i], filter);
                // selected is tested first, so item.mFile is only read while a selection exists.
                item.mSelected = mSelection.selected && files[i].equals(mSelection.item.mFile);
                items.add(item);
            }
        }
        Collections.sort(items, FileSortComparator.getComparator(2, false));
        mAdapter.setItems(items);
    }

    @Override
    protected void onHandleMessage(Message msg) {
        // Every message other than what 808 from that compound button is ignored.
        if (msg.what != 808 || msg.arg2 != R.id.defualt_compoundButton) {
            return;
        }
        String path = (String) msg.obj;
        // A null or empty path clears the selection; the background image is then switched off and
        // no path is written.
        mSelection.selected = !TextUtils.isEmpty(path);
        mSelection.item = mSelection.selected ? new FileItem(new File(path)) : null;
        ConfigChanger changer = new ConfigChanger();
        if (mSelection.selected) {
            changer.bgImgTo(path);
        }
        changer.useBgImg(mSelection.selected);
        // RESULT_OK is set on every change, including a clear.
        setResult(RESULT_OK);
    }

    @Override
    public void onBackPressed() {
        // The second test stops at a folder with no parent even when the root was never reached.
        if (!mDir.equals(Environment.getExternalStorageDirectory()) && mDir.getParentFile() != null) {
            show(mDir.getParentFile());
        } else {
            super.onBackPressed();
        }
    }
}
