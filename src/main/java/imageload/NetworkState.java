/*
 * Reduces the net type to a level: WiFi is 3, any other type becomes net + 1 capped at 2, so -1
 * gives 0.
 */
package imageload;

import android.content.Context;

import com.torbedor.iReader.app.DeviceInfor;

/**
 * 网络等级：3 WiFi，2 3G及以上移动网络，1 2G，0 无网络
 */
public class NetworkState {

	public static int getLevel(Context context) {
		int net = DeviceInfor.getNetTypeImmediately(context);
		return net == DeviceInfor.NET_WIFI ? 3 : Math.min(net + 1, 2);
	}
}
