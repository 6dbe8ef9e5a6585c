/*
 * Lists the channels not yet chosen, reusing MyChannelAdapter's item views. Every name is drawn in
 * the primary color, the delete mark is always hidden, and the tag mark shows only for channels
 * with a non-empty tag.
 */
package com.torbedor.iReader.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookLibrary.model.Channel;

import java.util.ArrayList;

/**
 * 更多频道：有角标的频道显示角标
 */
public class MoreChannelAdapter extends MyChannelAdapter {

    public MoreChannelAdapter(ArrayList<Channel> channels) {
        super(channels);
    }

    @Override
    protected void bindItem(View view, Channel channel, int position) {
        ((TextView) view.findViewById(R.id.tv_channel)).setTextColor(APP.getResources().getColor(R.color.color_common_text_primary));
        view.findViewById(R.id.iv_editing).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.iv_tag).setVisibility(TextUtils.isEmpty(channel.tag) ? View.INVISIBLE : View.VISIBLE);
        // Recycled views may keep an offset set elsewhere, so both translations are reset to zero.
        view.setTranslationX(0);
        view.setTranslationY(0);
    }
}
