/*
 * Adds nothing to ListenerChangeSeek; it is the same callback under another name.
 */
package com.torbedor.iReader.ui.extension.view.listener;

public interface ViewClickListener extends ListenerChangeSeek {
}
