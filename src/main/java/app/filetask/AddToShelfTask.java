/*
 * Imports the selected file items to the shelf on the task's thread and reports to the handler.
 * run first posts message 809 with a tip text. It then passes each selected item to FileImporter,
 * marks each success and counts it in processedCount, and finally posts 805 with that count. When
 * recommendAdd is set, it also sends 3002 through APP.
 */
package app.filetask;

import android.os.Handler;
import android.os.Message;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.tools.LOG;

import app.bookfile.FileImporter;

import java.util.ArrayList;

/** 
 * 本地加入书架线程.
 * @ClassName: AddToShelfTask
 * @Description: 根据被选的FileItem列表处理文件添加到书架
 */
public class AddToShelfTask extends BaseFileTask {
    /**
     * 添加完成后是否发送通知.
     */
    private boolean recommendAdd = false;
    /**
     * 线程运行方法.
     */
    public void run() {
        long start = System.currentTimeMillis();
        LOG.I("LOG", "---------Thread Local File Add 2 Shelf---------------");
        Message msg = handler.obtainMessage();
        msg.arg1 = 5;
        msg.obj = APP.getString(R.string.tip_add_book);
        msg.what = 809;
        handler.sendMessage(msg);        
        FileImporter localTryStream = new FileImporter();
        //遍历items 逐个处理
        if ((null != items) && (items.size() > 0)) {
            int analyBookCount = items.size();
            // The bound is the size read once before the loop, and a cancel stops the loop between
            // items; items already imported stay imported.
            for (int i = 0; i < analyBookCount && !cancelled; i++) {
                FileItem fileItemTmp = items.get(i);
                // An item counts only when it is non-null and selected and importFile returns
                // true; failed or unselected items keep their flags unchanged.
                if ((null != fileItemTmp) && 
                        fileItemTmp.mSelected && 
                        localTryStream.importFile(fileItemTmp, false, false)) {
                    fileItemTmp.mSelected = false;
                    fileItemTmp.mImport = true;
                    processedCount++;
                }
            }
        }
        LOG.I("LOG", "---------Thread Local File Add 2 Shelf-  end --" + (System.currentTimeMillis() - start));
        msg = handler.obtainMessage();
        msg.what = 805;
        // arg1 is the number of items imported in this run, which is smaller than the selected
        // count when some imports fail or the task was cancelled.
        msg.arg1 = processedCount;
        handler.sendMessage(msg);
        if (recommendAdd) {
            // This notice goes to APP rather than to the task's handler, and is sent only after
            // the 805 result.
            Message msg2 = new Message();
            msg2.what = 3002;
            msg2.obj = 0;
            APP.sendMessage(msg2);
        }
    }
    
    /**
     * 构造方法.
     * @param items Items
     * @param handler handler
     */
    public AddToShelfTask(ArrayList<FileItem> items, Handler handler) {
        super(handler);
        this.items = items;
    }
    
    /**
     * 构造方法.
     * @param items Items
     * @param handler handler
     * @param recommendAdd 添加完成后是否发送通知
     */
    public AddToShelfTask(ArrayList<FileItem> items, Handler handler, boolean recommendAdd) {
        super(handler);
        this.items = items;
        this.recommendAdd = recommendAdd;
    }
    
}
