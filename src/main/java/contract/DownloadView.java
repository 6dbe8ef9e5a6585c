package contract;

import com.torbedor.iReader.batch.model.DownloadData;

/** What the rows of the downloads in progress ask of their page. */
public interface DownloadView {
    void onItemPause(DownloadData downloadingData);

    void onItemDelete(DownloadData downloadingData);
}
