/*
 * Holds one book list entry as public fields, with no logic or validation.
 */
package com.torbedor.iReader.online.ui.booklist;

/**
 * 我的书单列表中的一项（按JSON字段名解析）
 */
public class BookListInfo {
    public String id;
    public String name;
    public int count;
    /** 书单中已有要添加的书 */
    public boolean contain;
}
