/*
 * Shows a rename dialog for one file as soon as the object is built. The constructor stores the
 * path, directory, shown name and callback, then opens an edit box prefilled with the name. On
 * confirm, the trimmed input is joined to the directory and the old extension to form a new path.
 * The file is moved there only if nothing already exists at that path, and the callback receives
 * the new path on success. The context must be both an ActivityBase and an Activity, since it is
 * cast to each.
 */
package com.torbedor.iReader.local.fileindex;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.helper.EditDialogHelper;

import app.bookfile.BookFileManager;

public class FileRenameDialog {
	private Context context;
	private String filePath;
	private String dirPath;
	private String showName;
	private RenameCallback callback;

	public interface RenameCallback{
		void onRenamed(String newFilePath);
	}

	public FileRenameDialog(Context context, String filePath, String fileDir, String showName, RenameCallback callback) {
		this.context = context;
		this.filePath = filePath;
		this.dirPath = fileDir;
		this.showName = showName;
		this.callback = callback;
		// Building the object is enough to show the dialog, so callers need no further call.
		showRenameDialog();
	}

	private void showRenameDialog() {
		// If any of the three strings is null, no dialog is shown and the callback never fires.
		if(filePath==null || dirPath==null || showName==null){
			return;
		}
		final AlertDialogController dialogControl = ((ActivityBase) context).getAlertDialogController();
		final EditText editText = EditDialogHelper.getView((Activity) context, 50);

		IDefaultFooterListener newListener = new IDefaultFooterListener() {
			@Override
			public void onEvent(int which, Object tag) {
				// The keyboard is hidden for every button before the choice is handled.
				UiUtil.hideVirtualKeyboard(context, editText);
				switch (which) {
					// 取消
					case 1:
						break;
					// 确定
					case 11:
						String edit = editText.getText().toString().trim();
						// Whitespace-only input trims to empty, so it gets the same toast and no
						// rename is attempted.
						if (TextUtils.isEmpty(edit)) {
							APP.showToast(APP.getString(R.string.tip_input_null));
							break;
						}
						// 判断是否为自身
						if (showName.equals(edit)) {
							// An unchanged name ends here without touching the file or calling the
							// callback.
							break;
						}

						BookFileManager book = new BookFileManager();
						String oldName = FILE.getName(filePath);
						// dirPath is concatenated as is, so it must end with a separator; for
						// example "/sdcard/books/" with old file "a.txt" and input "b" gives
						// "/sdcard/books/b.txt".
						String newFilePath = dirPath + edit + "." + FILE.getExt(oldName);

						// 判断文件是否存在
						if (!FILE.isExist(newFilePath)) {
							boolean ret = book.moveBook(filePath, newFilePath);
							// A failed move shows a toast and skips the callback, so the caller
							// keeps the old path.
							if (!ret) {
							    APP.showToast(R.string.tip_local_file_rename_fail);
							}else {
							    if (callback!=null){
							        callback.onRenamed(newFilePath);
                                }
                            }
						} else {
							// An existing file at the target is left untouched and reported with
							// the same failure toast.
							APP.showToast(APP.getString(R.string.tip_local_file_rename_fail));
						}
						break;
				}
			}
		};
		editText.setText(showName);
		dialogControl.setListenerResult(newListener);
		dialogControl.showDialog(context, editText, APP.getString(R.string.rename));
		// This is posted to the current handler, so it runs after showDialog has returned and the
		// edit box is in the shown dialog.
		APP.getCurrHandler().post(new Runnable() {

			@Override
			public void run() {
				if (!TextUtils.isEmpty(showName)) {
					// The cursor goes to the end of the name, but never past the edit_Length
					// integer resource; a longer name gets the cursor at that index instead.
					editText.setSelection(showName.length() <= APP.getResources().getInteger(R.integer.edit_Length) ? showName.length() : APP.getResources()
							.getInteger(R.integer.edit_Length));
				} else {
					editText.setSelection(0);
				}
				UiUtil.requestVirtualKeyboard(context, editText);
			}
		});
	}
}
