/*
 * Plain holder of one idea as a list row: public fields set by whoever fills it, a getter for most
 * of them, and three predicates whose defaults describe another reader's public idea on a passage.
 * LocalIdeaBean overrides them to mark the reader's own idea, and PercentIdeaBean to mark a page
 * idea, private when its noteType is 1.
 */
package com.torbedor.iReader.idea.bean;

/** An idea (a reader's note on a passage) as the idea lists show it. */
public class IdeaBean {
    public String id;
    public String remark;
    public String remarkFormat;
    public String summary;
    public String unique;
    public String userId;
    public String nickName;
    public String userIcon;
    public String userAvatarUrl;
    public String cycleId;
    public String topicId;
    public long groupId;
    public int level;
    public int likeNum;
    public boolean liked;
    public boolean isAuthor;
    public boolean is_vip;

    public String getId() {
        return id;
    }

    public String getRemark() {
        return remark;
    }

    public String getRemarkFormat() {
        return remarkFormat;
    }

    public String getSummary() {
        return summary;
    }

    public String getUnique() {
        return unique;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getUserAvatarUrl() {
        return userAvatarUrl;
    }

    public String getCycleId() {
        return cycleId;
    }

    public String getTopicId() {
        return topicId;
    }

    public long getGroupId() {
        return groupId;
    }

    /** Ideas of other readers come from the server; the reader's own are local. */
    public boolean isOrthersIdea() {
        return true;
    }

    public boolean isPrivate() {
        return false;
    }

    /**
     * Only PercentIdeaBean answers true, and IdeaUploader sends such an idea as type 2 with its
     * percent.
     */
    public boolean isPercent() {
        return false;
    }
}
