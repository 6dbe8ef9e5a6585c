package taskobserver;

/**
 * Observer of a task: told once the task ends, with whether it finished and its result.
 */
public interface ReadStyleManager {
    void onTaskUpdate(TaskObservable observable, boolean taskFinish, Object data);
}
