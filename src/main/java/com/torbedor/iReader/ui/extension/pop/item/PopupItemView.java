package com.torbedor.iReader.ui.extension.pop.item;

public interface PopupItemView {
    /**
     * Enables or disables the items by the given state (e.g. the number of selected entries).
     */
    void updateEnabledState(Object enabled);
}
