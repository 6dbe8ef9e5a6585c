/*
 * Pairs a title with one book's details.
 */
package com.vellelor.iReader.ui.activity.SelectBook;

public class SelectBookGroup {

    public String title;
    /**
     * Created eagerly, so a new group never has a null info.
     */
    public SelectBookInfo info = new SelectBookInfo();

    public SelectBookGroup() {
    }

}
