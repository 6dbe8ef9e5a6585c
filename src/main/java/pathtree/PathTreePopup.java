package pathtree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

/**
 * Drop-down of the folders above the current one, each indented by its level. The content view is
 * an empty ViewGroup that the rows are added to.
 */
public class PathTreePopup extends PopupWindow {

    public static class PathTreeItem {
        public boolean selected;
        public String name;
        public int level;
        public String path;
    }

    public interface PathTreeListener {
        void onItemClick(PathTreeItem item);
    }

    private final Context mContext;
    private final ArrayList<PathTreeItem> mItems = new ArrayList<PathTreeItem>();
    private PathTreeListener mListener;
    private int mMaxLevel;

    public PathTreePopup(View contentView, PathTreeListener listener, Context context, boolean focusable) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, focusable);
        mListener = listener;
        mContext = context;
        setOutsideTouchable(true);
    }

    /** @param atTop put the item above those added before */
    public void addItem(PathTreeItem item, boolean atTop) {
        if (atTop) {
            mItems.add(0, item);
        } else {
            mItems.add(item);
        }
    }

    public void setListener(PathTreeListener listener) {
        mListener = listener;
    }

    /** The smallest level given to the items; rows are indented from it. */
    public void setMaxLevel(int level) {
        mMaxLevel = level;
        build();
    }

    public void build() {
        ViewGroup content = (ViewGroup) getContentView();
        content.removeAllViews();
        int indent = Util.dipToPixel2(mContext, 12);
        for (final PathTreeItem item : mItems) {
            TextView row = new TextView(mContext);
            row.setText(item.name);
            row.setPadding(indent * (1 + item.level - mMaxLevel), indent / 2, indent, indent / 2);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(item);
                    }
                }
            });
            content.addView(row);
        }
    }
}
