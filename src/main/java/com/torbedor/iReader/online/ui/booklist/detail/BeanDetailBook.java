/*
 * List entry that adds the recommendation text and like count; Temp holds an edited, unsent text
 * that the adapter shows and updateInfo submits.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import java.io.Serializable;

/**
 * 书单中的书籍，temp 为编辑中还未提交的推荐语
 */
public class BeanDetailBook extends AbsBeanDetail {
    public String mBookIntruduce;
    public int mLikeNum;
    public Temp temp = new Temp();

    public static class Temp implements Serializable {
        public boolean edited;
        public String description;
    }
}
