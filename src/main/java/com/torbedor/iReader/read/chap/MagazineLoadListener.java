/*
 * Receives each issue-list result from MagazineLoader, for a refresh and for a load of more.
 */
package com.torbedor.iReader.read.chap;

import java.util.ArrayList;

public interface MagazineLoadListener {
    void onLoaded(String statusCode, int isZs, MagazineIssue magazine, ArrayList<MagazineIssue> issues,
                  boolean isLoadAll, String comment, boolean refresh);
}
