/*
 * Models one shelf entry as a large set of public fields. Only the seven fields given a JSONField
 * name (bId, bName, rName, author, totalSize, bType, readTime) reach fastjson output; every field
 * marked serialize=false is left out. Identity for hashing and equality rests on uuid, type and
 * fileSize together. Pinyin name, pinyin abbreviation and uuid are filled lazily by their getters
 * the first time they are read empty, so code needing them should call the getters rather than
 * read the fields.
 */
package com.torbedor.iReader.bookshelf.item;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.android.internal.util.Predicate;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;

import java.util.UUID;

public class BookShelfItem {
    /**
     * 网络id
     ***/
    @JSONField(name = "bId")
    public int bookId;
    /**
     * 书籍名称
     ***/
    @JSONField(name = "bName")
    public String name = "";
    /**
     * 备注
     ***/
    @JSONField(serialize = false)
    public String remark = "";
    /**
     * 书籍的uuid
     ***/
    @JSONField(serialize = false)
    public String uuid = "";

    /***
     * 是否被编辑
     */
    @JSONField(serialize = false)
    public boolean editing = false;

    /***
     * 是否被选中
     */
    @JSONField(serialize = false)
    public boolean selected = false;

    /***
     * 是否选中
     */
    @JSONField(serialize = false)
    public boolean checked;

    @JSONField(serialize = false)
    public String localPath;
    /**
     * 书籍格式
     ***/
    @JSONField(serialize = false)
    public byte format;
    /**
     * 文件格式
     */
    @JSONField(serialize = false)
    public String fileFormat;
    /**
     * 书籍的拼音名称
     ***/
    @JSONField(serialize = false)
    public String pinyinName = "";
    /**
     * 书籍的拼音首字母
     ***/
    @JSONField(serialize = false)
    public String pinyinAbbr = "";
    /**
     * 书籍真名
     ***/
    @JSONField(name = "rName")
    public String realName;
    /***
     * 作者
     */
    @JSONField(name = "author")
    public String author = "";

    /***
     * 类型
     */
    @JSONField(serialize = false)
    public String category = "";

    /***
     * 书架排序索引
     */
    @JSONField(serialize = false)
    public int sortIndex;
    /***
     * UI 显示的位置
     */
    @JSONField(serialize = false)
    public int position;

    @JSONField(serialize = false)
    public int sortOrder;

    /***
     * 排名
     */
    @JSONField(serialize = false)
    public int ranking;

    /***
     * 总共文件大小
     */
    @JSONField(name = "totalSize")
    public int totalSize;

    @JSONField(serialize = false)
    public int progress;
    /***
     * 类型
     */
    @JSONField(name = "bType")
    public int type;
    @JSONField(serialize = false)
    public int flags;
    /***
     * 替换标记
     */
    @JSONField(serialize = false)
    public boolean hasChanged;

    @JSONField(serialize = false)
    public boolean isLocal;
    /**
     * 分组标记
     */
    @JSONField(serialize = false)
    public int sortFlag = 0;
    /***
     * 下载状态
     */
    @JSONField(serialize = false)
    public int downloadState;
    @JSONField(serialize = false)
    public int pageCount;
    /***
     * 文件大小
     */
    @JSONField(serialize = false)
    public long fileSize;
    /***
     * 书籍状态
     */
    @JSONField(serialize = false)
    public int bookStatus;
    /***
     * 文件路径
     */
    @JSONField(serialize = false)
    public String filePath;
    /***
     * 封面路径
     */
    @JSONField(serialize = false)
    public String coverPath;
    @JSONField(serialize = false)
    public String sourceUrl;
    /***
     * md5
     */
    @JSONField(serialize = false)
    public String md5 = "";

    /***
     * 封面远程地址
     */
    @JSONField(serialize = false)
    public String coverUrl;
    @JSONField(serialize = false)
    public String publisher;
    /***
     * isbn
     */
    @JSONField(serialize = false)
    public String isbn;
    /***
     * 扩展字段
     */
    @JSONField(serialize = false)
    public String extra = "";
    /***
     * 阅读状态
     */
    @JSONField(serialize = false)
    public int readStatus;
    /***
     * 最新章节
     */
    @JSONField(serialize = false)
    public String lastChapter;
    /***
     * 更新标记
     */
    @JSONField(serialize = false)
    public boolean updated;
    /***
     * 阅读时间
     */
    @JSONField(name = "readTime")
    public String readTime;
    /***
     * 最后修改时间
     */
    @JSONField(serialize = false)
    public long lastModified = 100000000L;
    /***
     * 最后阅读时间
     */
    @JSONField(serialize = false)
    public long lastReadTime;
    /***
     * 创建时间
     */
    @JSONField(serialize = false)
    public long createTime = 100000000L;
    /***
     * 下载地址
     */
    @JSONField(serialize = false)
    public String downloadUrl;
    /***
     * 是否已删除
     */
    @JSONField(serialize = false)
    public boolean deleted;
    @JSONField(serialize = false)
    public int sourceType;
    @JSONField(serialize = false)
    public String cloudId;
    /** 所在文件夹 */
    @JSONField(serialize = false)
    public String bookClass;
    @JSONField(serialize = false)
    public int menuType;
    @JSONField(serialize = false)
    public int bookIdType;
    @JSONField(serialize = false)
    public int alternateBookId;

    /**
     * Shelf state object attached to this entry; it stays null until a caller assigns one.
     */
    @JSONField(serialize = false)
    public BookShelfState state;

    public BookShelfItem() {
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
     * Combines uuid, type and fileSize with the usual 31-multiplier scheme, folding the long
     * fileSize into an int by XOR-ing its high and low 32 bits. Example: uuid null, type 1,
     * fileSize 0 gives 31*1+0 = 31, then 31*31+1 = 962, then 962*31+0 = 29822. Because getUuid
     * replaces an empty uuid, call it before putting the item into a hash-based collection so the
     * hash does not change afterwards.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((uuid == null) ? 0 : uuid.hashCode());
        result = prime * result + type;
        result = prime * result + (int) (fileSize ^ (fileSize >>> 32));
        return result;
    }

    /**
     * Two entries are equal when they have the same concrete class and equal uuid (two nulls count
     * as equal), type and fileSize. bookId, name and every other field are ignored, which keeps
     * equals consistent with hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison rather than instanceof, so a subclass instance never equals a
        // plain BookShelfItem.
        if (getClass() != obj.getClass())
            return false;
        BookShelfItem other = (BookShelfItem) obj;
        if (uuid == null) {
            if (other.uuid != null)
                return false;
        } else if (!uuid.equals(other.uuid))
            return false;
        if (type != other.type)
            return false;
        if (fileSize != other.fileSize)
            return false;
        return true;
    }

    /**
     * Computes the pinyin of name through the native core helper only when the cached field is
     * null or empty, then keeps it; a later rename does not refresh it unless pinyinName is
     * cleared first.
     */
    public String getPinyinName() {
        if (TextUtils.isEmpty(pinyinName)) {
            pinyinName = core.getPinYinStr(name);
        }
        return pinyinName;
    }

    /**
     * Fills the abbreviation from SearchLocalBookUtil.getPinYin(name) under the same empty check,
     * so an empty result is recomputed on every call.
     */
    public String getPinyinAbbr() {
        if (TextUtils.isEmpty(pinyinAbbr)) {
            pinyinAbbr = SearchLocalBookUtil.getPinYin(name);
        }
        return pinyinAbbr;
    }

    /**
     * 获取书籍的uuid
     ***/
    public String getUuid() {
        // A null or empty uuid is replaced by a random UUID string and stored. The first call
        // therefore fixes the identity used by equals, hashCode and the download task that
        // BookShelfOperator starts by uuid.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
        }

        return uuid;
    }

    /**
     * bookId 0, the int default, marks an entry with no network id yet; any other value, negative
     * included, counts as synced.
     */
    public boolean isUnsynced() {
        return bookId == 0;
    }
}
