package com.torbedor.iReader.core.download;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;

/** Download of a shelf book from its download url to its file, keyed by the shelf item's uuid. */
public class CloudDownload extends Download {

    public final String mKey;

    public CloudDownload(BookShelfItem item) {
        mKey = item.getUuid();
        init(item.downloadUrl, item.filePath, 0, true);
    }

    @Override
    protected void onFinish() {
        APP.sendMessage(123, mDownloadInfo.filePathName);
    }
}
