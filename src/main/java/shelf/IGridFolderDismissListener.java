/*
 * Callback interface whose one method receives an int type when dismissal is reported.
 */
package shelf;

public interface IGridFolderDismissListener {
    void onDismiss(int type);
}
