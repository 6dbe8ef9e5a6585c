package com.torbedor.iReader.widget;

import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;

/**
 * Puts a book on the home screen: the launcher's shortcut broadcast, for a shortcut that starts the
 * app with the book's path as "FilePath".
 */
public class DesktopWidget {

	public static boolean addBook(BookShelfItem book) {
		Context context = APP.getAppContext();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent == null) {
			return false;
		}
		intent.setAction(Intent.ACTION_VIEW);
		intent.putExtra("FilePath", book.uuid);
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, book.name);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.logo));
		context.sendBroadcast(shortcut);
		return true;
	}
}
