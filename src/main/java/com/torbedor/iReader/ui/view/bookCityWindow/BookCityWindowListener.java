/*
 * Callback told when the book store tip popup has been dismissed, for whatever reason.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

public interface BookCityWindowListener {
    void onDismiss();
}
