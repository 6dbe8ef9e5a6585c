package permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.support.v4.content.ContextCompat;
import android.content.pm.PackageManager;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.util.ArrayList;

/**
 * Runtime permissions.
 */
public class PermissionHelper {

	/** The permissions the app needs to work. */
	public static final int NECESSARY = 1;

	public static String[] getPermissions(int group) {
		return group == NECESSARY ? new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}
				: new String[0];
	}

	public static boolean isGranted(String permission) {
		return ContextCompat.checkSelfPermission(APP.getAppContext(), permission) == PackageManager.PERMISSION_GRANTED;
	}

	/** Asks for those not granted yet; onGranted runs when all already are. */
	public static void requestPermissions(String[] permissions, Runnable onGranted) {
		ArrayList<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (!isGranted(permission)) {
				missing.add(permission);
			}
		}
		Activity activity = APP.getCurrActivity();
		if (missing.isEmpty()) {
			if (onGranted != null) {
				onGranted.run();
			}
		} else if (activity != null) {
			ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), 1);
		}
	}

	/** Runs granted once the permission is held; an empty permission needs nothing. */
	public static void requestPermission(String permission, Runnable granted) {
		requestPermissions(TextUtils.isEmpty(permission) ? new String[0] : new String[] {permission}, granted);
	}

	/**
	 * Runs granted when the permission is held. Otherwise runs denied and shows tip, whose confirm
	 * button (11) runs onConfirm and whose other buttons run onCancel.
	 */
	public static void requestPermission(String title, String permission, String tip, Runnable granted, Runnable denied,
			final Runnable onConfirm, final Runnable onCancel) {
		if (isGranted(permission)) {
			if (granted != null) {
				granted.run();
			}
			return;
		}
		if (denied != null) {
			denied.run();
		}
		APP.showDialog(title, tip, new IDefaultFooterListener() {
			@Override
			public void onEvent(int which, Object obj) {
				Runnable task = which == 11 ? onConfirm : onCancel;
				if (task != null) {
					task.run();
				}
			}
		}, null);
	}

	public static void openAppSettings(Activity activity, String packageName) {
		if (activity != null) {
			activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName)));
		}
	}

	public static void gotoWriteSettings() {
		Activity activity = APP.getCurrActivity();
		if (activity != null && Build.VERSION.SDK_INT >= 23) {
			activity.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName())));
		}
	}
}
