/*
 * Abstract base that classifies a shelf candidate by the path a subclass returns from getFullPath.
 * Every type query goes through the static getBookType, which maps the lower-cased extension
 * through two index-aligned tables. Nothing is cached, so each is* helper re-derives the type from
 * the current path and compares it with one constant or, for office files, a constant range.
 */
package com.torbedor.iReader.bookshelf.item;

import com.torbedor.iReader.app.CONSTANT;

import java.io.File;
import java.util.Locale;

/**
 * A book file offered for the shelf: a file of the local folders or of the device scan. Its kind
 * follows from the file's extension.
 */
public abstract class ShelfItem {

    public abstract String getFullPath();

    /**
     * Needs a non-null full path, since new File throws NullPointerException on null.
     */
    public String getAbsolutePath() {
        return new File(getFullPath()).getAbsolutePath();
    }

    public int getBookType() {
        return getBookType(getFullPath());
    }

    public boolean isCHM() {
        return getBookType() == CONSTANT.BOOKTYPE_CHM;
    }

    public boolean isHTML() {
        return getBookType() == CONSTANT.BOOKTYPE_HTM;
    }

    public boolean isPDF() {
        return getBookType() == CONSTANT.BOOKTYPE_PDF;
    }

    /**
     * The office check is a range test from BOOKTYPE_OFFICE_DOC to BOOKTYPE_OFFICE_DPS, so it
     * relies on the office constants being contiguous.
     */
    public boolean isOffice() {
        return FileItem.isOffice(getBookType());
    }

    public boolean isHWN() {
        return getBookType() == CONSTANT.BOOKTYPE_NOTEBOOK;
    }

    /** The book type of a file name, CONSTANT.BOOKTYPE_UNKNOWN for other files. */
    public static int getBookType(String path) {
        // Locale.US keeps lower-casing independent of the device language, so "Book.TXT" always
        // becomes "book.txt". A null path becomes "" and ends as unknown.
        String name = path == null ? "" : path.toLowerCase(Locale.US);
        // With no dot, lastIndexOf gives -1 and the whole name is taken as the extension. For
        // example, "/sd/readme" yields "/sd/readme", which matches no entry and gives unknown.
        String ext = name.substring(name.lastIndexOf('.') + 1);
        // exts and types are paired by index, and both "htm" and "html" map to BOOKTYPE_HTM. A new
        // extension must go at the same position in both arrays.
        String[] exts = {"txt", "umd", "chm", "htm", "html", "epub", "pdb", "ebk2", "ebk3", "pdf", "doc", "docx",
                "wps", "xls", "xlsx", "et", "ppt", "pptx", "dps", "opub", "mobi", "hwn"};
        int[] types = {CONSTANT.BOOKTYPE_TXT, CONSTANT.BOOKTYPE_UMD, CONSTANT.BOOKTYPE_CHM, CONSTANT.BOOKTYPE_HTM,
                CONSTANT.BOOKTYPE_HTM, CONSTANT.BOOKTYPE_OEB, CONSTANT.BOOKTYPE_PDB, CONSTANT.BOOKTYPE_EBK2,
                CONSTANT.BOOKTYPE_EBK3_F, CONSTANT.BOOKTYPE_PDF, CONSTANT.BOOKTYPE_OFFICE_DOC,
                CONSTANT.BOOKTYPE_OFFICE_DOCX, CONSTANT.BOOKTYPE_OFFICE_WPS, CONSTANT.BOOKTYPE_OFFICE_XLS,
                CONSTANT.BOOKTYPE_OFFICE_XLSX, CONSTANT.BOOKTYPE_OFFICE_ET, CONSTANT.BOOKTYPE_OFFICE_PPT,
                CONSTANT.BOOKTYPE_OFFICE_PPTX, CONSTANT.BOOKTYPE_OFFICE_DPS, CONSTANT.BOOKTYPE_OPUB,
                CONSTANT.BOOKTYPE_MOBI, CONSTANT.BOOKTYPE_NOTEBOOK};
        for (int i = 0; i < exts.length; i++) {
            if (exts[i].equals(ext)) {
                return types[i];
            }
        }
        return CONSTANT.BOOKTYPE_UNKNOWN;
    }
}
