/*
 * Deletes the apk downloaded for a package once the system reports that the package was added. The
 * single static receiver is registered at most once; unregister clears it so that register can run
 * again.
 */
package com.torbedor.iReader.fileDownload.apk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.tools.FILE;

/**
 * When a package is installed, its downloaded apk (named "<package>.apk") is deleted.
 */
public class ApkReceiver extends BroadcastReceiver {

	private static ApkReceiver sReceiver;

	public static synchronized void register(Context context) {
		if (sReceiver == null) {
			sReceiver = new ApkReceiver();
			IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			filter.addDataScheme("package");
			context.registerReceiver(sReceiver, filter);
		}
	}

	public static synchronized void unregister(Context context) {
		if (sReceiver != null) {
			context.unregisterReceiver(sReceiver);
			sReceiver = null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getData() != null) {
			// The scheme-specific part of a package URI is the package name, so an added package
			// com.example maps to the download path of com.example.apk.
			FILE.delete(FileDownloadConfig.getDownloadFullPath(intent.getData().getSchemeSpecificPart() + ".apk"));
		}
	}
}
