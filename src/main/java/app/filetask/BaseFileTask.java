/*
 * Base for file-list tasks that run on their own thread and report through a Handler. The
 * constructor binds a new Thread to the task and start launches it. cancel sets a volatile flag
 * that subclasses' run loops poll. setSortType picks the comparator that subclasses may apply to
 * their results.
 */
package app.filetask;

import android.os.Handler;

import com.torbedor.iReader.bookshelf.item.FileItem;

import java.util.ArrayList;
import java.util.Comparator;

/** 
 * 所有对文件列表操作线程的基类.
 * @ClassName: BaseFileTask
 * @Description: 完成线程的基本操作,启动或者根据标志位退出线程.
 */
public abstract class BaseFileTask implements Runnable {
    
    /**
     * 标志位.
     */
    protected volatile boolean cancelled = false;
    /**
     * 消息处理者.
     */
    protected Handler handler;
    /**
     * 线程.
     */
    protected Thread thread;
    
    protected ArrayList<FileItem> items = null;
    
    public int processedCount = 0;
    
    protected Comparator comparator;
    
    protected int sortType;
    
    
    /**
     * 构造方法.
     * @param h handler
     */
    public BaseFileTask(Handler h) {
        cancelled = false;
        handler = h;
        // The thread is created once here, so start can succeed only once per task object; a
        // second Thread.start call throws IllegalThreadStateException.
        thread = new Thread(this);
        processedCount = 0;    
    }

    /**
     * 标志当前操作取消.
     */
    public void cancel() {
        cancelled = true;
    }
    /**
     * 启动线程.
     */
    public void start(int type) {
        // Resetting the flag discards a cancel issued before start.
        cancelled = false;
        sortType = type;
        setSortType(sortType);
        if (null != thread)
            thread.start();
    }
    
    public void setSortType(int type) {
        sortType = type;
        // 1 selects time, 2 size and 3 name ordering. Any other value leaves the previous
        // comparator, which stays null if none was ever set.
        switch (sortType) {
        case 1:
            comparator = new FileItem.TimeComparator();
            break;
        case 2:
            comparator = new FileItem.SizeComparator();
            break;
        case 3:
            comparator = new FileItem.NameComparator();
            break;
        default:
            break;
        }
    }
}
