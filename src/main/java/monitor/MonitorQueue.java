/*
 * Daemon thread that takes queued log lines one at a time and appends each to the log file named
 * in MonitorConfig, prefixed with the current epoch milliseconds.
 */
package monitor;

import java.io.FileWriter;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 监控日志队列：后台线程把错误日志逐条追加到配置的日志文件
 */
public class MonitorQueue extends Thread {

    private final LinkedBlockingQueue<String> mQueue = new LinkedBlockingQueue<String>();

    public MonitorQueue() {
        super("MonitorQueue");
        setDaemon(true);
    }

    public void add(String line) {
        // Unbounded queue, so offer never blocks and add can be called from any thread.
        mQueue.offer(line);
    }

    @Override
    public void run() {
        while (true) {
            String line;
            try {
                line = mQueue.take();
            } catch (InterruptedException e) {
                return;
            }
            // Lines taken while no log path is set are dropped, not kept for later.
            if (MonitorConfig.sLogPath == null) {
                continue;
            }
            FileWriter writer = null;
            try {
                // The file is opened in append mode for each line; a write error loses only that
                // line.
                writer = new FileWriter(MonitorConfig.sLogPath, true);
                writer.write(System.currentTimeMillis() + " " + line + "\n");
            } catch (Exception e) {
            } finally {
                try {
                    if (writer != null) writer.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
