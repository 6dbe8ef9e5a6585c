package com.torbedor.iReader.bookshelf.item;

import com.torbedor.iReader.app.CONSTANT;

import com.torbedor.iReader.local.filelocal.FileSortComparator;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Comparator;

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
    public int mBookType;
    /** The extension of a file. */
    public String mStrType = "";
    /** Bytes of a file; entries of a folder (those the filter accepts). */
    public long mFileSize;

    public FileItem(File file) {
        setFile(file, null);
        mLabel = false;
    }

    public void setFile(File file, FilenameFilter filter) {
        mFile = file;
        mFileName = file.getName();
        mBookType = getBookType();
        mStrType = mFileName.substring(mFileName.lastIndexOf('.') + 1);
        String[] names = file.isDirectory() ? file.list(filter) : null;
        mFileSize = names != null ? names.length : file.length();
    }

    /** A book file that can go on the shelf. */
    public boolean canImport() {
        return isFile() && mBookType != CONSTANT.BOOKTYPE_UNKNOWN;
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

    public static class TimeComparator implements Comparator<FileItem> {
        public int compare(FileItem a, FileItem b) {
            return FileSortComparator.getComparator(1, false).compare(a, b);
        }
    }

    public static class NameComparator implements Comparator<FileItem> {
        public int compare(FileItem a, FileItem b) {
            return FileSortComparator.getComparator(2, false).compare(a, b);
        }
    }

    public static class SizeComparator implements Comparator<FileItem> {
        public int compare(FileItem a, FileItem b) {
            return FileSortComparator.getComparator(3, false).compare(a, b);
        }
    }
}
