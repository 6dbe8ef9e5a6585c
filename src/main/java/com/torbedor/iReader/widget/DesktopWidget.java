package com.torbedor.iReader.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;

/**
 * Puts a book on the home screen: a shortcut that starts the app with the book's path as
 * "FilePath".
 */
public class DesktopWidget {

	public static boolean addBook(BookShelfItem book) {
		Context context = APP.getAppContext();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent == null || !ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
			return false;
		}
		intent.setAction(Intent.ACTION_VIEW);
		intent.putExtra("FilePath", book.uuid);
		ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, "book_" + book.uuid.hashCode())
				.setShortLabel(book.name).setIntent(intent).build();
		return ShortcutManagerCompat.requestPinShortcut(context, info, null);
	}
}
