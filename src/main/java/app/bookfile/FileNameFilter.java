/*
 * Narrows FileExtensionFilter by name: an entry must first pass the parent's directory or
 * extension test, and then either contain filterName anywhere (likeSearch) or have a name before
 * its last dot that equals filterName exactly.
 */
package app.bookfile;

import com.android.internal.util.Predicate;

import java.io.File;

public class FileNameFilter extends FileExtensionFilter {

    private String filterName = null;
    private boolean likeSearch = false;

    public FileNameFilter(boolean likeSearch, String filterName, String[] exts, boolean extFilterDir) {
        super(exts, extFilterDir);

        this.filterName = filterName;
        this.likeSearch = likeSearch;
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

    @Override
    public boolean accept(File dir, String filename) {
        boolean acceptFile = super.accept(dir, filename);
        if (acceptFile) {
            if (likeSearch) {
                // The substring test is case-sensitive and also looks at the extension: "book"
                // matches "mybook.txt".
                if (filename.indexOf(filterName) >= 0) {
                    acceptFile = true;
                } else {
                    acceptFile = false;
                }
            } else {
                int i = filename.lastIndexOf(".");
                acceptFile = false;
                // i > 0 rejects names that begin with their only dot, such as ".txt"; for
                // "a.b.txt" the compared name is "a.b", and a directory without a dot fails here.
                if (i > 0) {
                    String name = (String) filename.subSequence(0, i);
                    if (name.equals(filterName)) {
                        acceptFile = true;
                    }
                }
            }
        }
        return acceptFile;
    }
}
