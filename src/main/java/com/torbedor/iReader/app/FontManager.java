/*
 * Keeps two name-to-path font tables, built-in and downloaded, and creates Typeface objects from
 * them on demand. reloadFonts scans the font directory and sorts each file with FontReader,
 * renaming or deleting some files. It then adds a default entry with a null path. Lookups rescan
 * when both tables are empty and check built-in before downloaded. putFont and addFont register
 * entries without a scan.
 */
package com.torbedor.iReader.app;

import android.graphics.Typeface;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.torbedor.iReader.read.Font.FontReader;
import com.torbedor.iReader.tools.FILE;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class FontManager {

    /**
     * Type codes for selectFontMap: only FONT_TYPE_DOWNLOADED selects the downloaded table, and
     * every other value, FONT_TYPE_RESERVED included, selects built-in.
     */
    public static final int FONT_TYPE_BUILTIN = 0;
    public static final int FONT_TYPE_DOWNLOADED = 1;
    public static final int FONT_TYPE_RESERVED = 2;

    /**
     * A Chinese font that covers fewer glyphs than this is treated as downloaded.
     */
    private static final int MAX_FONT_COUNT = 6763;
    /**
     * 2 MiB: a .ftf.ttf file that does not qualify as downloaded is deleted only when it is at
     * most this size.
     */
    private static final int MAX_FONT_FILE_SIZE = 2 * 1024 * 1024;

    private static FontManager instance;

    private FontReader fontReader = new FontReader();

    private ArrayMap<String, String> builtinFonts = new ArrayMap<String, String>();
    private ArrayMap<String, String> downloadedFonts = new ArrayMap<String, String>();

    private FontManager() {
    }

    public static FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    private ArrayMap<String, String> selectFontMap(int type) {
        return type == FONT_TYPE_DOWNLOADED ? downloadedFonts : builtinFonts;
    }

    public void reloadFonts() {
        if (downloadedFonts != null) {
            downloadedFonts.clear();
        }
        if (builtinFonts != null) {
            builtinFonts.clear();
        }
        String fontDir = PATH.getFontDir();
        File fDir = new File(fontDir);
        if (fDir.exists()) {
            // list is called only for its side effect: accept fills the tables, and both its
            // return value and the resulting array are ignored.
            fDir.list(new FilenameFilter() {

                // Reused across accept calls, and each call overwrites them before use.
                String path = null;
                String fontName = null;

                @Override
                public boolean accept(File dir, String filename) {
                    File str = new File(dir, filename);
                    if (!str.isFile()) {
                        return false;
                    }
                    path = dir + "/" + filename;
                    // An exception for one file is swallowed by the empty catch, so the scan moves
                    // on to the next file.
                    try {
                        fontName = fontReader.parseFontName(path);
                        // A file that FontReader cannot name goes into neither table.
                        if (fontName == null) {
                            return true;
                        }
                        long count = fontReader.getCharCount();
                        // For example, a Chinese font reporting 3000 glyphs goes to
                        // downloadedFonts. One reporting 7000 goes to built-in, or is deleted if
                        // it is a .ftf.ttf file of at most 2 MiB.
                        if (fontReader.isChineseFont() && count < MAX_FONT_COUNT) {
                            if ((path.endsWith(".ftf.ttf"))) {
                                // Strips the trailing .ttf, so a.ftf.ttf becomes a.ftf; the table
                                // records newPath whatever rename returns.
                                String newPath = path.substring(0, path.length() - ".ttf".length());
                                FILE.rename(path, newPath);
                                path = newPath;
                            }
                            downloadedFonts.put(fontName, path);
                        } else {
                            if (path.endsWith(".ftf.ttf") && str.length() <= MAX_FONT_FILE_SIZE) {
                                str.delete();
                                return false;
                            } else {
                                builtinFonts.put(fontName, path);
                            }
                        }
                    } catch (Exception e) {
                    }
                    return false;
                }
            });
        }

        if (builtinFonts != null) {
            // The default entry has a null path, so getTypefaceByType returns null for it while
            // hasFont reports it present. It also keeps built-in non-empty, so later lookups do
            // not rescan.
            builtinFonts.put("系统默认", null);
        }
    }

    /**
     * Returns an empty string for a null or empty path and whatever FontReader returns otherwise;
     * errors are printed and leave the empty string.
     */
    public String readFontName(String optPath) {
        String s = "";
        if (!TextUtils.isEmpty(optPath)) {
            try {
                s = fontReader.parseFontName(optPath);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return s;
    }

    public Typeface getTypeface(String fontName) {

        // Built-in wins when a name exists in both tables.
        Typeface face = getTypefaceByType(fontName, FONT_TYPE_BUILTIN);

        if (face == null) {
            face = getTypefaceByType(fontName, FONT_TYPE_DOWNLOADED);
        }

        return face;
    }

    public Typeface getTypefaceByType(String fontName, int type) {
        if (TextUtils.isEmpty(fontName)) {
            return null;
        }
        // Scans on first use only; after one reload the built-in table holds at least the default
        // entry, so this does not repeat.
        if (builtinFonts.size() < 1 && downloadedFonts.size() < 1) {
            reloadFonts();
        }
        String fontFile = selectFontMap(type).get(fontName);
        if (fontFile != null) {
            Typeface tf = null;
            try {
                // Paths starting with fonts/ are read from the app assets and all others from the
                // file system; a failure to create the font is printed and gives null.
                tf = fontFile.startsWith("fonts/") ? Typeface.createFromAsset(APP.getAppContext()
                        .getAssets(), fontFile) : Typeface.createFromFile(fontFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return tf;
        }
        return null;
    }

    /**
     * 列出所有字体
     */
    public List<String> listFontNames() {
        // Built-in names come first, and a name present in both tables appears twice.
        ArrayList<String> fontList = new ArrayList<String>();
        fontList.addAll(builtinFonts.keySet());
        fontList.addAll(downloadedFonts.keySet());
        return fontList;
    }

    public ArrayMap<String, String> copyFontMap(int type) {
        ArrayMap<String, String> map = selectFontMap(type);
        // An empty table gives null instead of an empty map; otherwise the caller gets a separate
        // copy it can change without touching the manager.
        if (map == null || map.isEmpty()) {
            return null;
        }
        return new ArrayMap<String, String>(map);
    }

    public void putFont(String name, String path, int type) {
        ArrayMap<String, String> fontMap = selectFontMap(type);
        // Replaces any path already stored under the same name.
        fontMap.put(name, path);
    }

    public void addFont(String name, String path) {
        // Always registers into the built-in table.
        putFont(name, path, FONT_TYPE_BUILTIN);
    }

    /**
     * Also true for the default entry, which has no path.
     */
    public boolean hasFont(String fontName) {
        return !TextUtils.isEmpty(fontName) &&
                (builtinFonts.containsKey(fontName) || downloadedFonts.containsKey(fontName));
    }

}
