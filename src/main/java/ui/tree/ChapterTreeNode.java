package ui.tree;

import com.torbedor.iReader.JNI.parser.ChapterItem;

import java.util.ArrayList;

/**
 * A chapter in the catalog tree: its sub-chapters, and whether they are shown.
 */
public class ChapterTreeNode extends ChapterItem {
    public ArrayList<ChapterTreeNode> mChildren = new ArrayList<ChapterTreeNode>();
    private boolean mExpanded;

    public ChapterTreeNode(int id, String name, int level) {
        super(id, name, level);
    }

    public boolean hasChildren() {
        return !mChildren.isEmpty();
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }
}
