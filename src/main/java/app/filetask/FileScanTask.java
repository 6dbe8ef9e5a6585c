/*
 * Scans a directory for files matching the given extensions and delivers the found FileItem list
 * to the handler. run posts a 809 tip and a 807 start message. It then either walks the whole tree
 * through scanDirectory or lists one level through listTopLevel, sorts the result with the
 * inherited comparator, and posts it as 802. The optional FileItemListener hears of each match
 * during the scan. The one-level listing also starts a FileObserver on the listed directory, which
 * posts 803 and 804 as entries appear or vanish.
 */
package app.filetask;

import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.FileItem;

import app.bookfile.FileExtensionFilter;
import app.bookfile.FileItemListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;

/** 
 *  扫描sd卡上面全部的文件基类.
 * @ClassName: FileScanTask
 * @Description: 本类在遍历开始时会发送提示消息.遍历结束后会形成一个FileItem列表并通过消息发出
 */
public class FileScanTask extends BaseFileTask {
    
    /**
     * 被查找的目录.
     */
    private String path = "";
    /**
     * 被查找的文件后缀数组.
     */
    private String[] searchExts;
    /**
     * 是否递归查找.
     */
    private boolean recursive;
    /**
     * 当前已经找到的文件数目.
     */
    public int foundCount;
    /**
     * 文件变化观察器.
     */
    protected WatchObserver watcher;
    /**
     * 通配符.
     */
    protected Matcher matcher;
    /**
     * 查找文件的listenner.
     */
    private FileItemListener listener;
    
    /** 
    *  构造方法
    * @param path 要查找的路径
    * @param h handler
    * @param searchExt  要查找的文件后缀数组.
    * @param recursive 是否递归查找
    */
    public FileScanTask(String path, Handler h, String[] searchExt, boolean recursive) {
        super(h);
        this.path = path;
        this.recursive = recursive;
        this.searchExts = searchExt;
        // The saved sort type defaults to 2, size order; start later calls setSortType with its
        // own argument, which replaces this choice.
        setSortType(SPHelper.getInstance().getInt("fileSortType", 2));
    }
    
    /**
    * 设置找到文件的FileListener.
    * 
    * @param i 
    */
    public void setListener(FileItemListener i) {
        this.listener = i;
    }
    
    /**
     * 线程主体方法.
     */
    public void run() {
        foundCount = 0;
        // A cancel before the thread runs returns without sending any message, so the handler
        // never receives 802.
        if (cancelled)
            return;
        Message msg = handler.obtainMessage();
        msg.what = 809;
        msg.arg1 = recursive ? 1 : 0;
        msg.obj = APP.getString(R.string.file_come_frist);
        handler.sendMessage(msg);
        // For example, "/sdcard/" becomes "/sdcard". A lone "/" becomes "", and listTopLevel then
        // falls back to "/" because the empty path is not an existing directory.
        if(path.endsWith("/")) {
            path = path.substring(0,path.length()-1);
        }
        sendScanStart();
        //扫描文件夹.
        ArrayList<FileItem> addList = new ArrayList<FileItem>();
        if(recursive) {            
            // 查找出这个文件夹中的书籍，保存在集合中，待处理完后回调.
            scanDirectory(new File(path), addList);
        } else {
            addList = listTopLevel();
        }
        // 排序
        if ((null != addList) && (!addList.isEmpty()) 
                && (null != comparator)) {
            try {
                Collections.sort(addList, comparator);
            } catch (Throwable e) {
                if (null != e) {
                    e.printStackTrace();
                }
            }
        }

        // Removing any pending 809 tip before sending 802 keeps a late tip from being handled
        // after the result.
        handler.removeMessages(809);
        msg = handler.obtainMessage();
        msg.what = 802;
        msg.obj = addList;
        msg.arg1 = sortType;
        // arg2 is foundCount, which in a one-level listing counts only importable items, while obj
        // may also hold others.
        msg.arg2 = foundCount;
        handler.sendMessage(msg);
    }
    
    /** 
     *  发开始寻找的消息
     */
     private void sendScanStart() {
         Message msg = handler.obtainMessage();
         msg.what = 807;
         msg.obj = path;
         handler.sendMessage(msg);
     }
    
    /** 
    *  遍历指定目录
    * @param file 遍历的目录 
    * @param addList 查找结果的list
    * @return void
    */
    private void scanDirectory(File file, final ArrayList<FileItem> addList) {
        if (cancelled)
            return;
        try {
            // listFiles is used only for its callbacks, and the returned array is ignored. Each
            // matching importable file is added to addList inside accept, and non-matching
            // directories are descended into on the spot.
            file.listFiles(new FileExtensionFilter(searchExts,false) {
                public boolean accept(File dir, String name) {
                    if (cancelled) {
                        return false;
                    }
                    boolean accept = super.accept(dir, name);
                    if (accept) {
                        FileItem item = new FileItem(currentFile);
                        if (item.canImport()) {
                            if (cancelled) {
                                return false; // reject
                            }
                            // Both foundCount and the listener count only files that pass
                            // canImport; matches that fail it are dropped silently.
                            foundCount++;
                            item.mSelected = false;
                            addList.add(item);
                            if (null != listener) {
                                listener.onFileFound(item, foundCount);
                            } 
                        }
                    } else if (currentFile.isDirectory()) {
                        // Recursion runs depth-first inside the filter callback, so addList
                        // follows the directory walk until the final sort.
                        scanDirectory(currentFile, addList);
                    }
                    return accept;
                }
            });
        } catch (Throwable t) {
            // Any throwable from the walk is printed and stops this listing, while items already
            // added stay in addList.
            t.printStackTrace();
        }
        
    }
     
    /**
     *  列出sd卡上的一层文件
     * @return 文件列表
     */
    private ArrayList<FileItem> listTopLevel() {
        try {
            foundCount = 0;
            File file = new File(path);            
            // A path that is missing or not a directory is replaced by the root "/"; null is
            // returned only when the root itself fails this check.
            if (!file.exists() || !file.isDirectory()) {
                if (path.equals("/")) {
                    return null;
                }
                path = "/";
                file = new File(path);
            }                  
            
            // The previous observer is stopped before a new one watches the listed path, so each
            // task watches at most one directory.
            stopWatcher();
            watcher = new WatchObserver(path, 3008);
            watcher.startWatching();
            
            final ArrayList<FileItem> addList = new ArrayList<FileItem>();                
            file.listFiles(new FileExtensionFilter(searchExts,true) {
                public boolean accept(File dir, String name) {
                    if (cancelled) {
                        return false;
                    }
                    // 查找所有的支持文件.
                    boolean accept = super.accept(dir, name);
                    if (accept) {
                        // 是否可以读.
                        if (cancelled) {
                            return false;
                        }
                        if(!currentFile.canRead() ){
                            return false;
                        }
                        FileItem item = new FileItem(currentFile);
                        // Unlike the recursive scan, every readable match is listed. foundCount
                        // grows only for items passing canImport, so the listener's count can
                        // trail the list size.
                        if (item.canImport()) {
                            foundCount++;
                        }
                        addList.add(item); 
                        if (null != listener) {
                            listener.onFileFound(item, foundCount);
                        }
                    }
                    return accept;
                }
            });
            return addList;
            
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // Null is returned after a caught NullPointerException or SecurityException; run then
        // posts 802 with a null list.
        return null;
        
    }
    
    /**
     * 停止监听sd卡变化的接口.
     */
    protected final void stopWatcher() {
        if (watcher != null) {
            watcher.stopWatching();
        }
    }
    
    /**
     * Forwards entry changes under the watched path to the task's handler; onEvent runs on
     * FileObserver's own thread, not the handler's.
     */
    protected class WatchObserver extends FileObserver {
        
        /**
         * 监听的路径.
         */
        String watchPath;

        /**
         * 构造方法.
         * 
         * @param path 
         */
        public WatchObserver(String path) {
            super(path);
            this.watchPath = path;
        } 
        
        /**
         * 构造方法.
         * 
         * @param path 
         * @param mask 
         */
        public WatchObserver(String path, int mask) {
            super(path, mask);
            this.watchPath = path;
        } 
        
        @Override
        public void onEvent(int event, String file) { 
            Message msg = new Message();           
            if(null == file){
                return;
            }
            
            //只关心目录.
            if((event & 0xf0000000) != 0x40000000) return;

            // The upper four bits are stripped so the rest can be compared with the FileObserver
            // constants; events other than DELETE and CREATE are ignored.
            int eventCode = event & 0x0fffffff;
            
            switch (eventCode) {                
                case FileObserver.DELETE: {                    
                    msg.obj = file;
                    msg.what = 804;
                    handler.sendMessage(msg);
                    break;
                }
                
                case FileObserver.CREATE : {
                    msg.obj = file;
                    msg.what = 803;
                    handler.sendMessage(msg);
                    break;
                }
            }
        }
    }
    
}
