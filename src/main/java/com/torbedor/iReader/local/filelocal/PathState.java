package com.torbedor.iReader.local.filelocal;

/**
 * Where the local folder list is: the folder, how it is shown relative to its storage root, and
 * whether the list shows the storage roots instead.
 */
public class PathState {

    /** Shown before the path in the header. */
    public static final String ROOT_LABEL = "SD";

    public String currentPath = "";
    public String showPath = "/";
    public boolean isRoot = true;
}
