/*
 * Maps the reply's isVipUser, isVipBook, vBuy and isComicBook keys to ints through fastjson names,
 * and maps its svip object to an SVip.
 */
package com.torbedor.iReader.ui.fetcher;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class VipBean implements Serializable {
    @JSONField(name = "isVipUser")
    public int isVipUser;
    @JSONField(name = "isVipBook")
    public int isVipBook;
    @JSONField(name = "vBuy")
    public int vBuy;
    @JSONField(name = "isComicBook")
    public int isComicBook;
    @JSONField(name = "svip")
    public SVip svip;
}
