package com.torbedor.iReader.bookshelf.item;

import com.torbedor.iReader.app.CONSTANT;

import java.io.File;

/**
 * A row of the local folder list: a folder, a book file, or the title of a group (mTitle set, no
 * file).
 */
public class FileItem extends ShelfItem {

    public File mFile;
    public String mFileName;
    /** The group title of a label row, or of the group the file belongs to. */
    public String mTitle;
    public boolean mImport;
    public boolean mIsRoot;
    public boolean mSelected;
    private final boolean mLabel;

    public FileItem(File file) {
        mFile = file;
        mFileName = file.getName();
        mLabel = false;
    }

    /** A group title row. */
    public FileItem(String title) {
        mTitle = title;
        mLabel = true;
    }

    public static boolean isOffice(int type) {
        return type >= CONSTANT.BOOKTYPE_OFFICE_DOC && type <= CONSTANT.BOOKTYPE_OFFICE_DPS;
    }

    public boolean isLabel() {
        return mLabel;
    }

    public boolean isDirectory() {
        return mFile != null && mFile.isDirectory();
    }

    public boolean isFile() {
        return mFile != null && mFile.isFile();
    }

    @Override
    public String getFullPath() {
        return mFile == null ? null : mFile.getAbsolutePath();
    }
}
