/*
 * Deletes selected importable files from storage, together with their shelf records, on the task's
 * thread. run posts a 809 tip, then for each deleted file removes its database record and its list
 * entry and posts 810. It always ends with 806, even for an empty list or after a cancel. With the
 * list constructor, the caller's list is shrunk in place.
 */
package app.filetask;

import android.os.Handler;
import android.os.Message;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.FileItem;

import app.bookfile.FileDeleter;

import java.util.ArrayList;

/** 
 * 删除本地数据以及书架.
 * @ClassName: DeleteFromShelfTask
 * @Description: 本线程将会删除， 书架上的文件以及sd卡上的文件
 */
public class DeleteFromShelfTask extends BaseFileTask {
    
    /**
     * 被选的列表.
     */
    private ArrayList<FileItem> items2;  
    
    /**
     * 删除辅助类.
     */
    private FileDeleter deleter;
    
    public void run() {
        if ((null != items2) && (items2.size() > 0)) {
            Message msg = handler.obtainMessage();
            msg.arg1 = 5;
            msg.obj = APP.getResources().getString(R.string.tip_hint_book_del);
            msg.what = 809;
            handler.sendMessage(msg);   
            DBAdapter dbAdapter = DBAdapter.getInstance();
            
            // The index advances only when an item is skipped or fails; after a removal, the next
            // item has shifted into slot i.
            for (int i = 0; i < items2.size();) {
                FileItem fileItemTmp = items2.get(i);
                //用户点击停止就停止
                if (cancelled)break;
                if (!fileItemTmp.canImport() || (!fileItemTmp.mSelected)) {    
                    i++;
                    continue;
                }
                // Clearing any still-pending 810 first keeps 810 progress messages from piling up
                // in the handler's queue.
                handler.removeMessages(810);
                boolean bool = deleter.deleteFile(fileItemTmp.mFile);
                if (bool) {
                    // The record is dropped only after the file itself was deleted; a failed
                    // deletion leaves both the file and its record in place.
                    dbAdapter.deleteBook(fileItemTmp.getFullPath());
                    items2.remove(i);
                    processedCount++;
                    handler.sendEmptyMessage(810);               
                } else {
                    // 删除失败则跳过该文件
                    i++;
                }
            }
        }
        handler.sendEmptyMessage(806);
    }
    
    public DeleteFromShelfTask(FileItem item, Handler h) {
        super(h);
        items2 = new ArrayList<FileItem>();
        items2.add(item);
        deleter = new FileDeleter();
    }
    
    public DeleteFromShelfTask(ArrayList<FileItem> items, Handler h) {
        super(h);
        items2 = items;
        deleter = new FileDeleter();
    }
}
