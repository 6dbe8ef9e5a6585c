/*
 * Runs one task and catches any Throwable, errors included, logging it and returning false so
 * ResumableService can requeue the task.
 */
package resumable;

import com.torbedor.iReader.tools.LOG;

/**
 * 执行ResumableService队列里的任务
 */
public class ResumableHandler {

    /**
     * @return 任务是否正常完成
     */
    public boolean handle(Runnable task) {
        try {
            task.run();
            return true;
        } catch (Throwable e) {
            LOG.e("ResumableHandler", e);
            return false;
        }
    }
}
