/*
 * Callback reporting a newly chosen text-to-speech timeout as an int.
 */
package com.torbedor.iReader.ui.extension.view.listener;

public interface ListenerTTSTimeout {
    void onChangeTTSTimeout(int newTimeMin);
}
