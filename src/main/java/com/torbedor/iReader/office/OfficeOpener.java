package com.torbedor.iReader.office;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.MimeTypeMap;

import com.torbedor.iReader.tools.FILE;

import java.io.File;

/**
 * Opens office documents in the installed office viewer.
 */
public class OfficeOpener {

	private static Context sContext;

	/** The handler of the original API is not used. */
	public static void init(Handler handler, Context context) {
		sContext = context;
	}

	/** type is the caller's book type; the viewer is chosen by the file's extension. */
	public static boolean open(String filePath, int type) {
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FILE.getExt(filePath));
		Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(filePath)), mime)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			sContext.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
