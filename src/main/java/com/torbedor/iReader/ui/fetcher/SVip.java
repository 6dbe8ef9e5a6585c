/*
 * Four int fields that fastjson fills from the same-named keys of the svip object in a VipBean
 * reply.
 */
package com.torbedor.iReader.ui.fetcher;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class SVip implements Serializable {
    @JSONField(name = "isVipUser")
    public int isVipUser;
    @JSONField(name = "isVipBook")
    public int isVipBook;
    @JSONField(name = "vBuy")
    public int vBuy;
    @JSONField(name = "isComicBook")
    public int isComicBook;

}
