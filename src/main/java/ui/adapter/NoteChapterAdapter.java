/*
 * Lists the pages of a note as rows titled by page number, drawing the selected page in the accent
 * color and the others in the secondary color, both after the night-mode conversion. The caller's
 * list is kept by reference and not copied. setPages and setSelectedPage only store values, so the
 * list changes on screen only when the owner refreshes it.
 */
package ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.handwrite.engine.NotePage;
import com.torbedor.iReader.tools.Util;

import java.util.List;

public class NoteChapterAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private List<NotePage> pages;
    private NotePage selectedPage;

    public NoteChapterAdapter() {
        inflater = (LayoutInflater) APP.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
     * Keeps the caller's reference; null makes getCount report zero rows.
     */
    public void setPages(List<NotePage> pages) {
        this.pages = pages;
    }

    public void setSelectedPage(NotePage selectedPage) {
        this.selectedPage = selectedPage;
    }


    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public Object getItem(int position) {
        // Needs pages to be set: unlike getCount there is no null check here.
        return pages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoteChapterViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.notebook_chap_item, null);
            TextView title = (TextView) convertView.findViewById(R.id.item_title);
            TextView time = (TextView) convertView.findViewById(R.id.item_time);
            holder = new NoteChapterViewHolder();
            holder.title = title;
            holder.time = time;

        } else {
            holder = (NoteChapterViewHolder) convertView.getTag();
        }

        // The page is read straight from pages, giving the same result as getItem.
        NotePage page = pages.get(position);
        if (page != null) {
            // The title puts the page number inside a fixed label; page 3 gives a label containing
            // "3".
            String title = "第" + page.mPageNum + "页";
            holder.setTitle(title);
            // Selection is matched by page number, so a different NotePage object with the same
            // number is highlighted too.
            if (selectedPage != null && selectedPage.mPageNum == page.mPageNum) {
                holder.applyAccentColor();
            } else {
                holder.applySecondaryColor();
            }
        } else {
            // A null entry blanks both texts so a recycled row does not keep the previous page's
            // text; its colors are left as they were.
            holder.setTitle("");
            holder.setTime("");
        }

        convertView.setTag(holder);

        return convertView;
    }

    /**
     * Setters skip any child view that the inflated layout did not provide.
     */
    public static class NoteChapterViewHolder {
        TextView title;
        TextView time;

        public NoteChapterViewHolder() {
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

        public void setTitle(String t) {
            if (title != null) {
                title.setText(t);
            }
        }

        public void setTime(String t) {
            if (time != null) {
                time.setText(t);
            }
        }

        /**
         * The color resource is looked up and night-converted on each call, so the current night
         * setting applies.
         */
        public void applyAccentColor() {
            setTextColor(Util.getNightColor(APP.getResources().getColor(R.color.color_common_text_accent)));
        }

        public void applySecondaryColor() {
            setTextColor(Util.getNightColor(APP.getResources().getColor(R.color.color_common_text_secondary)));
        }

        public void setTextColor(int color) {
            if (title != null) {
                title.setTextColor(color);
            }
            if (time != null) {
                time.setTextColor(color);
            }
        }
    }
}
