/*
 * Fills each list row with a note's summary and remark, reusing row views and tinting them when a
 * color is set.
 */
package catalog;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.idea.bean.IdeaBean;

import java.util.List;

import ui.adapter.ColorListAdapter;

/**
 * The notes of the book in the catalog: highlights and page ideas, each with its text and remark.
 */
public class NoteListAdapter extends ColorListAdapter {

    public NoteListAdapter(List items, int color) {
        super(items, color);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row is inflated without a parent, which is why the lint check is suppressed; a
            // recycled row skips inflation.
            convertView = inflater.inflate(R.layout.pop_read_mark_item, null);
        }
        TextView title = (TextView) convertView.findViewById(R.id.item_content_id);
        TextView remark = (TextView) convertView.findViewById(R.id.item_content_date_id);
        // Every item must be an IdeaBean, or this cast fails.
        IdeaBean note = (IdeaBean) getItem(position);
        title.setText(note.summary);
        // A null or empty remark shows as empty text.
        remark.setText(TextUtils.isEmpty(note.remark) ? "" : note.remark);
        // The row layout's third text field is hidden in every row.
        convertView.findViewById(R.id.item_content_p_id).setVisibility(View.GONE);
        if (color != 0) {
            title.setTextColor(color);
            // The remark gets the same color at half the alpha. For 0xFF336699, 0xFF >>> 24 gives
            // 255, halved to 127 (0x7F), so the result is 0x7F336699. The unsigned shift keeps the
            // alpha from going negative.
            remark.setTextColor((((color >>> 24) / 2) << 24) + (color & 0xffffff));
        }
        return convertView;
    }
}
