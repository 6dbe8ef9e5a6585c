/*
 * Holds a static debug flag, false until setIsDebug changes it.
 */
package adv;

/**
 * 广告命令的全局设置
 */
public class CMD_ADV {

    public static boolean isDebug = false;

    public static void setIsDebug(boolean debug) {
        isDebug = debug;
    }
}
