/*
 * Renders bookmark rows, each showing the bookmark's summary, its saved time formatted through
 * shared Util objects, and its reading progress as a percentage. ColorListAdapter holds the items,
 * the inflater and the base color, and row views are reused by keeping a view holder in each
 * view's tag. With a nonzero base color the title takes that color, the date and percent take it
 * at half alpha, and the divider takes it at a tenth.
 */
package ui.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.R;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

import java.util.List;

public class BookmarkListAdapter extends ColorListAdapter {

    public BookmarkListAdapter(List items, int color) {
        super(items, color);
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

    @SuppressLint({"DefaultLocale", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookmarkViewHolder holder = null;
        // A null convertView means a fresh row: it is inflated and its child views are looked up
        // once; a recycled view instead returns the holder stored in its tag by an earlier call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pop_read_mark_item, null);
            TextView title = (TextView) convertView.findViewById(R.id.item_content_id);
            TextView date = (TextView) convertView.findViewById(R.id.item_content_date_id);
            TextView percent = (TextView) convertView.findViewById(R.id.item_content_p_id);
            ImageView div = (ImageView) convertView.findViewById(R.id.item_div);
            holder = new BookmarkViewHolder();
            holder.title = title;
            holder.date = date;
            holder.percent = percent;
            holder.divider = div;

        } else {
            holder = (BookmarkViewHolder) convertView.getTag();
        }

        BookMark mark = (BookMark) getItem(position);
        if (mark != null) {
            // Util.mDate and Util.mDateFormatter are static objects shared through Util, so the
            // time is set and formatted back to back.
            Util.mDate.setTime(mark.mDate);
            String date = Util.mDateFormatter.format(Util.mDate);
            String summary = mark.mSummary;
            boolean language = ConfigMgr.getInstance().getReadConfig().mLanguage;
            // When the language setting is on, the summary goes through the native conversion with
            // mode 1 before display.
            if (language) {
                summary = core.convertStrFanJian(summary, 1);
            }

            holder.title.setText(summary);
            holder.date.setText(date);
            // mPercent is read as a fraction: 0.4567 × 100 = 45.67, printed as "45.67%".
            holder.percent.setText(String.format("%.2f%%", mark.mPercent * 100.0f));

        }

        // With color 0 the layout's own colors stay. Otherwise, e.g. 0xFF336699: alpha 255,
        // divider alpha 25 (0x19) gives 0x19336699, half alpha 127 (0x7F) gives 0x7F336699 for
        // date and percent; the unsigned shift keeps alpha positive for colors whose int value is
        // negative.
        if (color != 0) {
            int alpha = color >>> 24;
            int divAlpha = (int) (alpha * 0.1f);
            int fpage = (divAlpha << 24) + (color & 0xffffff);
            alpha = (int) (alpha * 0.5f);
            int foot = (alpha << 24) + (color & 0xffffff);
            holder.divider.setBackgroundColor(fpage);
            holder.title.setTextColor(color);
            holder.date.setTextColor(foot);
            holder.percent.setTextColor(foot);
        }

        // Storing the holder in the tag on every call lets the next recycle of this view find it.
        convertView.setTag(holder);

        return convertView;
    }

    /**
     * Keeps a row's child views so findViewById runs only when the row is inflated.
     */
    class BookmarkViewHolder {
        TextView title;
        TextView date;
        TextView percent;
        ImageView divider;

        BookmarkViewHolder() {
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
