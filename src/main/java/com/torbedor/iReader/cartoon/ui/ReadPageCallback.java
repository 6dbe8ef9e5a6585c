package com.torbedor.iReader.cartoon.ui;

/** A reading screen that can hide the system navigation bar. */
public interface ReadPageCallback {
    void closeNavigationBar();
}
