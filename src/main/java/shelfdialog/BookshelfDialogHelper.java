package shelfdialog;

import android.app.Dialog;

/**
 * Knows the shelf dialog on screen, so that guides and global dialogs wait for it.
 */
public class BookshelfDialogHelper {

    private static BookshelfDialogHelper sInstance;

    private Dialog mDialog;

    public static synchronized BookshelfDialogHelper getInstance() {
        if (sInstance == null) {
            sInstance = new BookshelfDialogHelper();
        }
        return sInstance;
    }

    public void setDialog(Dialog dialog) {
        mDialog = dialog;
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }
}
