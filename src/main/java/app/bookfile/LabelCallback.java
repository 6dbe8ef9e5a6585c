/*
 * A single no-argument callback, onLabelClick, for a caller to implement.
 */
package app.bookfile;

public interface LabelCallback {
    void onLabelClick();
}
