/*
 * Holds static flags that callers set while certain dialogs or guides are visible, and combines
 * them with the bookshelf dialog helper and the in-book hint guide flag to tell whether any dialog
 * is showing on the bookshelf.
 */
package com.torbedor.iReader.plugin;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.globalDialog.GlobalDialogFlags;
import com.torbedor.iReader.reject.VersionCode;

import shelfdialog.BookshelfDialogHelper;

@VersionCode(750)
public class GlobalFieldRely {

    @VersionCode(750)
    public static boolean isShowingGlobalDialog = false;

    @VersionCode(760)
    public static boolean isShowShelfSync = false;

    @VersionCode(710000)
    public static boolean isShowingFolderGuide = false;

    public GlobalFieldRely() {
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

    /**
     * Short-circuits left to right, so BookshelfDialogHelper.getInstance() is reached only when
     * the global dialog flag is false; true if any one source reports a dialog.
     */
    @VersionCode(760)
    public static boolean isShowingDialogOnBookshelf() {
        return isShowingGlobalDialog || BookshelfDialogHelper.getInstance().isShowing() || GlobalDialogFlags.isShowingHintGuideInBook || isShowShelfSync || isShowingFolderGuide;
    }

}
