/*
 * Shows a chapter tree as a flat list of ChapterTreeNode rows, each indented by its level, titled
 * with the node name and given an indicator for whether it has children and is expanded. The base
 * color is 0, and rows get a fixed divider color. collapseAll only clears the expanded flags; it
 * neither removes rows nor redraws. Indicator bitmaps and the indent width come from VolleyLoader
 * by drawable id.
 */
package ui.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import ui.tree.ChapterTreeNode;

import java.util.ArrayList;

public class TreeChapterAdapter extends ColorListAdapter {
    private ChapterItem currentChapter;

    public TreeChapterAdapter(ArrayList objList, ChapterItem currAbsChapter) {
        super(objList, 0);
        this.currentChapter = currAbsChapter;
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

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    /**
     * Every item must be a ChapterTreeNode, or the cast fails.
     */
    public void collapseAll() {
        int chptCount = getCount();
        for (int i = 0; i < chptCount; i++) {
            ChapterTreeNode chmChapter = (ChapterTreeNode) getItem(i);
            if (chmChapter.isExpanded()) {
                chmChapter.setExpanded(false);
            }
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        TreeViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tree_line, null);
            holder = new TreeViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.group_title_id);
            holder.indicator = (ImageView) convertView.findViewById(android.support.v4.R.id.icon);
            holder.divider = (ImageView) convertView.findViewById(R.id.item_div);
            // The divider color is computed once per inflated row: 0x585858 with alpha 255 × 0.1 =
            // 25 (0x19) gives 0x19585858. The holder is tagged only here because it never changes
            // for this view.
            int fpage = 0x585858;
            int alpha = 0xff;
            alpha = (int) (alpha * 0.1f);
            fpage = (alpha << 24) + fpage;
            holder.divider.setBackgroundColor(fpage);
            convertView.setTag(holder);
        } else {
            holder = (TreeViewHolder) convertView.getTag();
        }

        ChapterTreeNode chmChapter = (ChapterTreeNode) getItem(position);

        /* Set group node's indent. */
        int level = chmChapter.mLevel;

        // One indent step is the pixel width of the tree_less bitmap; with width 24, level 2 gives
        // 48px of left padding, keeping the indicator's top and bottom padding.
        int indentW = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.tree_less).getWidth();
        holder.indicator.setPadding(indentW * level, holder.indicator.getPaddingTop(), 0, holder.indicator.getPaddingBottom());

        /* Set group node's title. */
        holder.title.setText(chmChapter.mName);

        /* Set group node's indicator. */
        if (chmChapter.hasChildren() && !chmChapter.isExpanded()) {
            // A collapsed parent shows tree_less and an expanded one shows tree_open; a leaf keeps
            // tree_less but is INVISIBLE, so it still takes space and titles stay aligned.
            holder.indicator.setImageBitmap(VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.tree_less));
            holder.indicator.setVisibility(View.VISIBLE);
        } else if (chmChapter.hasChildren() && chmChapter.isExpanded()) {
            holder.indicator.setImageBitmap(VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.tree_open));
            holder.indicator.setVisibility(View.VISIBLE);
        } else if (!chmChapter.hasChildren()) {
            holder.indicator.setImageBitmap(VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.tree_less));
            holder.indicator.setVisibility(View.INVISIBLE);
        } else {
            holder.indicator.setVisibility(View.VISIBLE);
        }
        // In night mode a visible indicator gets the night shadow color as a filter.
        if (holder.indicator.getVisibility() == View.VISIBLE && ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            holder.indicator.setColorFilter(Util.getNightShadowColor());
        }


        return convertView;
    }

    class TreeViewHolder {
        TextView title;
        ImageView indicator;
        ImageView divider;

        TreeViewHolder() {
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
    }
}
