/*
 * One static flag, false by default, that callers set and read directly.
 */
package app.webdownload;

/**
 * 网页设置的返回频道开关
 */
public class BackChannelFlags {
    public static boolean enabled;
}
