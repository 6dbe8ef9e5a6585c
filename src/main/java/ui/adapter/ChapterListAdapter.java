/*
 * Shows a book's chapter list, indenting each row by chapter level and coloring it by state:
 * missing, selected, downloaded, cached or plain. Each row's holder keeps the chapter it shows so
 * that updateColors can pick the color. The book and accent color are fixed at construction, while
 * setSelectedChapter can replace the highlighted chapter. Only level-one chapters show a dot, and
 * rows are recycled through the view tag.
 */
package ui.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.R;
import com.torbedor.iReader.View.box.DotImageView;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Book.CacheCheckableBook;
import com.torbedor.iReader.read.Book.OnlineBook;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

import java.util.List;

public class ChapterListAdapter extends ColorListAdapter {

    /**
     * Pixel width of one indent step, 15dp converted for the screen density.
     */
    private int levelIndent;
    /**
     * The accent color from resources after the night-mode conversion, used only for the selected
     * chapter.
     */
    private int accentColor;

    private ReadBook book;
    private ChapterItem selectedChapter;

    public ChapterListAdapter(List list, ChapterItem selectedChapter, int color, ReadBook book) {
        super(list, color);
        this.levelIndent = Util.dipToPixel(APP.getAppContext(), 15);
        this.accentColor = Util.getNightColor(APP.getResources().getColor(R.color.color_common_text_accent));
        this.selectedChapter = selectedChapter;
        this.book = book;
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
     * Only stores the chapter: rows already on screen keep their colors until getView binds them
     * again.
     */
    public void setSelectedChapter(ChapterItem selectedChapter) {
        this.selectedChapter = selectedChapter;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChapterViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pop_read_chap_item, null);
            TextView v = (TextView) convertView.findViewById(R.id.item_content_id);
            holder = new ChapterViewHolder();
            holder.title = v;
            holder.dot = (DotImageView) convertView.findViewById(R.id.item_dot);
            holder.divider = (ImageView) convertView.findViewById(R.id.item_div);

        } else {
            holder = (ChapterViewHolder) convertView.getTag();
        }

        ChapterItem chapter = (ChapterItem) getItem(position);

        // The chapter goes on the holder before the null check because updateColors reads it.
        holder.chapter = chapter;
        if (chapter != null) {
            String name = chapter.mName;
            boolean language = ConfigMgr.getInstance().getReadConfig().mLanguage;
            if (language) {
                name = core.convertStrFanJian(name, 1);
            }
            holder.title.setText(name);
            // Level 1 gets no left padding; level 3 gets 2 × levelIndent, i.e. 30dp.
            convertView.setPadding((chapter.mLevel - 1) * levelIndent, 0, 0, 0);
            // Only top-level chapters (level 1 or below) keep the dot visible.
            if (chapter.mLevel > 1) {
                holder.dot.setVisibility(View.GONE);
            } else {
                holder.dot.setVisibility(View.VISIBLE);
            }
            holder.updateColors();
        }

        convertView.setTag(holder);

        return convertView;
    }

    class ChapterViewHolder {
        TextView title;
        DotImageView dot;
        ImageView divider;
        ChapterItem chapter;

        ChapterViewHolder() {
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
         * Title and dot take the color of the first matching case: missing, selected, downloaded
         * online chapter, cached chapter, base color, then defaults. The divider always gets the
         * base color at a tenth of its alpha, e.g. 0xFF000000 gives 0x19000000; faded states use
         * 30% alpha, 255 × 0.3 = 76 (0x4C).
         */
        public void updateColors() {
            int alpha = color >>> 24;
            int divAlpha = (int) (alpha * 0.1f);
            int fpage = (divAlpha << 24) + (color & 0xffffff);
            int downAlpha = (int) (alpha * 0.3f);
            int downFpage = (downAlpha << 24) + (color & 0xffffff);

            divider.setBackgroundColor(fpage);

            // Missing is tested first, so a missing chapter stays faded even when it is the
            // selected one.
            if (chapter.mMissing) {
                title.setTextColor(downFpage);
                dot.setDotColor(downFpage);
            } else if (selectedChapter != null && selectedChapter.getId() == chapter.getId()) {
                title.setTextColor(accentColor);
                dot.setDotColor(accentColor);
            } else if (book instanceof OnlineBook
                    && OnlineBook.isChapterDownloaded(book.getBookItem().mFile, chapter.getId())) {
                title.setTextColor(downFpage);
                dot.setDotColor(downFpage);
            } else if (book instanceof CacheCheckableBook
                    && ((CacheCheckableBook) book).isChapterCached(chapter.getId())) {
                // 已下载的章节变灰
                title.setTextColor(downFpage);
                dot.setDotColor(downFpage);
            } else if (color != 0) {
                title.setTextColor(color);
                dot.setDotColor(color);
            } else {
                // Without a base color a plain row gets the colors of a newly inflated row again.
                title.setTextColor(APP.getResources().getColor(R.color.color_common_text_primary));
                dot.setDotColor(Color.BLACK);
            }
        }
    }
}
