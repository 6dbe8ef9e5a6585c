package com.torbedor.iReader.ui.presenter;

import com.torbedor.iReader.local.fileindex.FileIndexItem;
import com.torbedor.iReader.local.filelocal.LocalFileOperator;
import com.torbedor.iReader.ui.fragment.WifiSendlistFragment;

import java.util.ArrayList;

/**
 * The Wi-Fi transfer list: the files sent to the receiver in this session, in sending order. The
 * sender adds them to UPLOAD_LIST and keeps their status (4 failed, 5 sent) and sizes.
 */
public class WifiSendPresenter extends FragmentPresenter<WifiSendlistFragment> {

    public static final ArrayList<FileIndexItem> UPLOAD_LIST = new ArrayList<FileIndexItem>();

    public WifiSendPresenter(WifiSendlistFragment view) {
        super(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        mView.setUploadList(UPLOAD_LIST);
    }

    public void clearUploadList() {
        UPLOAD_LIST.clear();
        mView.setUploadList(UPLOAD_LIST);
    }

    /** The tip offers to put the sent files on this device's shelf too. */
    public void onTipConfirm() {
        for (FileIndexItem item : UPLOAD_LIST) {
            if (item.mUploadStatus == 5) {
                LocalFileOperator.importBook(item.mFilePath);
            }
        }
    }
}
