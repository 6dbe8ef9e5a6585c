/*
 * One volatile flag, so a write on any thread is seen by the others.
 */
package switches;

/**
 * 全局功能开关，初始化完成后打开
 */
public class GlobalSwitch {

    private static volatile boolean sEnabled = false;

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

}
