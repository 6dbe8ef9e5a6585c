package danmaku.bean;

/**
 * A gift sent to the book, shown as a bullet comment.
 */
public class DanMuData {
    public int giftId;
    public String image;
    public String userName;
    public String userNick;
    public int commentStyle;
    public String defaultComment;
    public String giftName;
    public int arc;
}
