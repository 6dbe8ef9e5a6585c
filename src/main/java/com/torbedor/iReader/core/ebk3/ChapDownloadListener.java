/*
 * Hears a chapter file download start, succeed or fail, from ChapDownload_Block.
 */
package com.torbedor.iReader.core.ebk3;

public interface ChapDownloadListener {
    void onDownloadStart();

    void onDownloadSuccess();

    void onDownloadFail();
}
