/*
 * Gives code outside the package a way to build a MonitorUploader, whose constructor is
 * package-private.
 */
package monitor;

public class MonitorUploaderFactory {

    public static MonitorUploader create(String userInfo) {
        return new MonitorUploader(userInfo);
    }
}
