/*
 * Backs the grid of the user's own channels, holding the list, the selected index, an edit flag
 * and a changed flag. Edits go through addChannel, removeChannel and moveChannel, each of which
 * sets the changed flag. Remove and move keep the selection on the same channel while it survives.
 * Item views are built in code and shared with subclasses, which restyle them in bindItem.
 */
package com.torbedor.iReader.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookLibrary.model.Channel;

import java.util.ArrayList;

/**
 * 我的频道：当前选中项高亮，编辑状态下可删除项显示删除角标
 */
public class MyChannelAdapter extends BaseAdapter {

    /**
     * Never null, since a null argument is replaced by an empty list. Edits change the very list
     * the caller passed in.
     */
    protected ArrayList<Channel> mChannels;
    private int mSelectedPosition;
    private boolean mEditMode;
    /**
     * Set by every edit and cleared only through setChanged, so callers can tell whether any edit
     * happened since they last cleared it.
     */
    private boolean mChanged;

    public MyChannelAdapter(ArrayList<Channel> channels) {
        mChannels = channels == null ? new ArrayList<Channel>() : channels;
    }

    public Channel getChannel(int position) {
        return mChannels.get(position);
    }

    public void addChannel(Channel channel) {
        mChannels.add(channel);
        mChanged = true;
    }

    /**
     * The selected channel is remembered before the removal and looked up again after it. For
     * example, with [A,B,C] and C selected, removing A moves the selection to 1. Removing the
     * selected channel itself resets it to 0. Unlike moveChannel, this does not refresh the view.
     */
    public void removeChannel(int position) {
        Channel selected = mSelectedPosition < mChannels.size() ? mChannels.get(mSelectedPosition) : null;
        mChannels.remove(position);
        mChanged = true;
        int index = mChannels.indexOf(selected);
        mSelectedPosition = index < 0 ? 0 : index;
    }

    /**
     * Moves by removing and then inserting, so 'to' indexes the list as it is after the removal.
     * The selection follows its channel: with [A,B,C] and A selected, moving 0 to 2 gives [B,C,A]
     * and selection 2.
     */
    public void moveChannel(int from, int to) {
        Channel selected = mSelectedPosition < mChannels.size() ? mChannels.get(mSelectedPosition) : null;
        mChannels.add(to, mChannels.remove(from));
        mSelectedPosition = Math.max(0, mChannels.indexOf(selected));
        mChanged = true;
        notifyDataSetChanged();
    }

    public void setChanged(boolean changed) {
        mChanged = changed;
    }

    public boolean isChanged() {
        return mChanged;
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mChannels.size();
    }

    @Override
    public Object getItem(int position) {
        return mChannels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are built without inflation. A recycled view already carries the tv_channel,
        // iv_editing and iv_tag children that bindItem looks up.
        View view = convertView != null ? convertView : createItemView(parent.getContext());
        Channel channel = mChannels.get(position);
        TextView name = (TextView) view.findViewById(R.id.tv_channel);
        name.setText(channel.name);
        bindItem(view, channel, position);
        return view;
    }

    /**
     * Highlights the selected index in the accent color and shows the delete mark only in edit
     * mode on editable channels. MoreChannelAdapter overrides this.
     */
    protected void bindItem(View view, Channel channel, int position) {
        ((TextView) view.findViewById(R.id.tv_channel)).setTextColor(APP.getResources().getColor(position == mSelectedPosition
                ? R.color.color_common_text_accent : R.color.color_common_text_primary));
        view.findViewById(R.id.iv_editing).setVisibility(mEditMode && channel.isEditable ? View.VISIBLE : View.INVISIBLE);
        view.findViewById(R.id.iv_tag).setVisibility(View.INVISIBLE);
        view.setTranslationX(0);
        view.setTranslationY(0);
    }

    /**
     * Builds a framed name label with two marks in the top-right corner. Padding is 10dp, so the
     * delete mark is 20dp square and the tag mark 10dp, e.g. 30 and 15 pixels at density 1.5.
     */
    private static View createItemView(Context context) {
        FrameLayout item = new FrameLayout(context);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        TextView name = new TextView(context);
        name.setId(R.id.tv_channel);
        name.setGravity(Gravity.CENTER);
        name.setPadding(0, padding, 0, padding);
        name.setBackgroundResource(android.R.drawable.editbox_background);
        item.addView(name, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView editing = new ImageView(context);
        editing.setId(R.id.iv_editing);
        editing.setImageResource(android.R.drawable.ic_delete);
        item.addView(editing, new FrameLayout.LayoutParams(padding * 2, padding * 2, Gravity.TOP | Gravity.RIGHT));
        ImageView tag = new ImageView(context);
        tag.setId(R.id.iv_tag);
        tag.setImageResource(android.R.drawable.presence_online);
        item.addView(tag, new FrameLayout.LayoutParams(padding, padding, Gravity.TOP | Gravity.RIGHT));
        return item;
    }
}
