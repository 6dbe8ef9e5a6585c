/*
 * Pairs one file item with a selection flag; both fields are public, start as null and false, and
 * are read and written directly.
 */
package app.bookfile;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.bookshelf.item.FileItem;

public class FileSelection {
	/**
	 * 文件项
	 */
	public FileItem item;

	/**
	 * 是否选中
	 */
	public boolean selected;

	public FileSelection() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
}
