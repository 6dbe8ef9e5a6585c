/*
 * Plain serializable book record with id, name, author and cover URL, filled by the parser.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import java.io.Serializable;

/**
 * 书单中的一项
 */
public class AbsBeanDetail implements Serializable {
    public String mBookId;
    public String mBookName;
    public String mAuthor;
    public String mBookCoverUrl;
}
