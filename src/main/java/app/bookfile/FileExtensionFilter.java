/*
 * Decides which directory entries a file chooser lists: directories pass or fail on a constructor
 * flag, and files pass only when the text after their last dot, upper-cased, is in the extension
 * set given at construction. Each accept call also stores the entry it examined in currentFile and
 * hidden, so callers can read them right after the call.
 */
package app.bookfile;

import com.android.internal.util.Predicate;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

public class FileExtensionFilter implements FilenameFilter {

    /**
     * These lists hold upper-case extensions without dots, the form isAcceptedExtension compares
     * against, so any of them can be passed as exts.
     */
    public static final String[] BOOK_EXTENSIONS = new String[]{"EBK", "TXT", "EPUB", "CHM", "UMD", "PDF", "OPUB"};

    public static final String[] ALL_DOCUMENT_EXTENSIONS = new String[]{"EBK2", "EBK3", "TXT", "EPUB", "CHM", "UMD", "PDF", "OPUB", "DOC", "DOCX", "WPS", "XLS", "XLSX", "ET", "PPT", "PPTX", "DPS", "MOBI", "ZYEPUB", "HWN"};

    public static final String[] IMAGE_EXTENSIONS = new String[]{"JPG", "JPEG", "PNG", "BMP"};

    /**
     * Filled only in the constructor; a null exts leaves it empty, so no file passes, and entries
     * are matched exactly, so a lower-case entry never matches.
     */
    private HashSet<String> extensions = new HashSet<String>();
    public boolean hidden;
    public File currentFile;
    private boolean filterDirectories = false; // Default to only match files

    public FileExtensionFilter(String[] exts, boolean extFilterDir) {
        filterDirectories = extFilterDir;
        if (exts != null) {
			extensions.addAll(Arrays.asList(exts));
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * @param extension
     * @return true if we filter on this extension
     */
    public boolean isAcceptedExtension(String extension) {
        // Upper-casing with Locale.ROOT makes "epub" and "Epub" both match "EPUB" whatever the
        // device locale is.
        return extensions.contains(extension.toUpperCase(Locale.ROOT));
    }

    /**
     * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
     */
    @Override
	public boolean accept(File dir, String filename) {
        boolean acceptFile = false;

        // currentFile and hidden are overwritten by every call, so they describe only the last entry
        // checked.
        currentFile = new File(dir + File.separator + filename);
        hidden = currentFile.isHidden();

        // Directories skip the extension test entirely, so a folder named "x.pdf" passes only if
        // filterDirectories is set.
        if (currentFile.isDirectory()) {
            acceptFile = filterDirectories;
        } else {
            // With lastIndexOf, "a.tar.pdf" yields extension "pdf"; a name with no dot is
            // rejected.
            final int i = filename.lastIndexOf('.');

            if (i != -1) {
                String extension = (String) filename.subSequence(i + 1, filename.length());
                acceptFile = isAcceptedExtension(extension);
            }
        }
        return acceptFile;
    }
}
