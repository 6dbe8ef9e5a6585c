/*
 * Binds one downloaded voice album into a download list row and wires the row's clicks to the
 * inherited listener. Multi-select mode is passed into bind and decides three things: whether the
 * checkbox shows, whether the content is shifted sideways, and whether the more button is usable.
 * The album type picks the cover tag and author line, and the title and info line show the name,
 * episode count and size. The more button opens a one-entry popup whose delete entry closes the
 * popup and then reports the album to the listener.
 */
package com.torbedor.iReader.batch.adapter;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.batch.model.VoiceAlbumInfo;
import com.torbedor.iReader.batch.ui.view.ThreeStateCheckBox;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;

class AlbumDownloadAdapterItem extends DownloadItemHolder<VoiceAlbumInfo> {

    AlbumDownloadAdapterItem(Context context, DownloadItemLayout itemView) {
        super(context, itemView);
    }

    @Override
    void bind(final DownloadItemHolder holder, final VoiceAlbumInfo item, final boolean isMultiModeOn) {
        holder.coverView.setNeedVoice(false);
        // 设置item的背景色
        StateListDrawable drawable = new StateListDrawable();
        // Only the pressed state gets a colour, so the row has no background when it is not
        // pressed. A fresh drawable is built on every bind.
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#f3f3f3")));
        holder.itemView.setBackgroundDrawable(drawable);

        holder.checkBox.setOnActionClickedListener(new ThreeStateCheckBox.OnActionClickedListener() {
            @Override
            public void onActionClicked(boolean isChecked) {
                // A checked box stores status 1 and an unchecked one stores 0. The listener is
                // then told, so it can react to the new selection.
                item.setCheckStatus(!isChecked ? 0 : 1);
                if (listener != null) listener.onCheckChanged();
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMultiModeOn) {
                    // The new item status comes from the box before switchStatus flips it: 1
                    // becomes 0 and any other status becomes 1. This keeps the item and the box
                    // moving together.
                    item.setCheckStatus(holder.checkBox.getCheckStatus() == 1 ? 0 : 1);
                    holder.checkBox.switchStatus();
                }
                // The listener hears about the click in both modes, after any check toggle.
                if (listener != null) listener.onItemClick(item);
            }
        });
        // The box is set from the item's stored status on every bind, so a holder shown earlier
        // for another item takes this item's state.
        holder.checkBox.setCheckStatus(item.getCheckedStatus());

        if (isMultiModeOn) {
            holder.contentLayout.setTranslationX(multiModeOffset);
        } else {
            // The shift is reset explicitly, because a holder bound earlier in multi mode would
            // otherwise stay shifted.
            holder.contentLayout.setTranslationX(0f);
        }
        holder.checkBox.setVisibility(isMultiModeOn ? View.VISIBLE : View.GONE);

        // 设置专辑，有声书类型
        int albumType;
        // A null or empty type counts as 0 and falls into the plain branch. A non-numeric value
        // makes parseInt throw NumberFormatException.
        if (TextUtils.isEmpty(item.mAlbumType)) {
            albumType = 0;
        } else {
            albumType = Integer.parseInt(item.mAlbumType);
        }

        // Only types 27 and 26 set the cover tag and the author line. Any other value, 0 included,
        // clears the cover tag and hides the author line.
        if (albumType == 27) {
            holder.coverView.setCoverTag(1);
            String audioDesc = item.getAlbumSpeakerDesc();
            if (!StringUtil.isEmpty(audioDesc)) {
                holder.authorView.setText(audioDesc);
                holder.authorView.setVisibility(View.VISIBLE);
            } else {
                holder.authorView.setVisibility(View.GONE);
            }
        } else if (albumType == 26) {
            holder.coverView.setCoverTag(2);
            if (!TextUtils.isEmpty(item.getTingAuthor())) {
                holder.authorView.setText(item.getTingAuthor());
                holder.authorView.setVisibility(View.VISIBLE);
            } else {
                holder.authorView.setVisibility(View.GONE);
            }
        } else {
            holder.coverView.setCoverTag(0);
            holder.authorView.setVisibility(View.GONE);
        }

        // The cover is forced visible here, whereas the chapter binding hides it.
        holder.coverView.setVisibility(View.VISIBLE);
        Util.setCover(holder.coverView, item.mCoverPic);

        // This writes back into the item, so an empty name becomes a single space for this read
        // and every later read of mAlbumName.
        if (TextUtils.isEmpty(item.mAlbumName)) {
            item.mAlbumName = " ";
        }
        holder.titleView.setText(item.mAlbumName);
        holder.trialView.setVisibility(View.GONE);
        holder.statusView.setVisibility(View.GONE);
        holder.infoView.setText(item.count + "\u96c6" + "    " + Util.fastFileSizeToM(item.storageSpace));
        // INVISIBLE rather than GONE keeps the button's space, so the row does not reflow when
        // multi mode toggles.
        holder.moreView.setVisibility(isMultiModeOn ? View.INVISIBLE : View.VISIBLE);
        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu view is inflated fresh on every tap, so no popup view is shared between
                // rows.
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dropdownView = inflater.inflate(R.layout.download_op_menu, null);
                TextView mDeleteMenu = (TextView) dropdownView.findViewById(R.id.menu_delete);
                // The delete background follows the global night-mode flag as read at tap time.
                if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
                    mDeleteMenu.setBackgroundResource(R.drawable.booklibrary_right_menu_night_bg);
                } else {
                    mDeleteMenu.setBackgroundResource(R.drawable.booklibrary_right_menu_bg);
                }
                int colorNormal = context.getResources().getColor(R.color.colorContent);
                // Normal text is the content colour at 0.65 alpha. The pressed and disabled
                // colours are derived from that already-adjusted colour, not from the raw
                // resource.
                colorNormal = util.ColorUtil.withAlpha(colorNormal, 0.65F);
                int colorPressed = util.ColorUtil.withAlpha(colorNormal, 0.5F);
                int colorDisable = util.ColorUtil.withAlpha(colorNormal, 0.3F);
                mDeleteMenu.setTextColor(Util.createColorStateList(colorNormal, colorPressed, colorDisable));
                final PopupWindow mDropdown = new PopupWindow(dropdownView, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
                mDropdown.setOutsideTouchable(true);
                // A non-null background drawable lets the popup respond to outside touches, given
                // the focusable flag passed to the constructor.
                mDropdown.setBackgroundDrawable(new BitmapDrawable());
                // The vertical offset uses getType(), which is separate from the parsed mAlbumType
                // above. Type 26 uses tingMenuOffset and every other type uses menuOffset.
                int menuYOff = -menuOffset;
                if (26 == item.getType()) {
                    menuYOff = -tingMenuOffset;
                } else if (27 == item.getType()) {
                    menuYOff = -menuOffset;
                }
                // Both offsets are negative, so the menu opens left of and up from the more
                // button's lower-left corner.
                mDropdown.showAsDropDown(holder.moreView, -menuOffset, menuYOff);
                mDeleteMenu.setOnClickListener(new View.OnClickListener() { // 触发删除的监听事件
                    @Override
                    public void onClick(View v) {
                        // The popup is dismissed before the listener runs, so the menu is closed
                        // whatever the listener then does.
                        mDropdown.dismiss();
                        if (listener != null) listener.onDeleteClick(item);
                    }
                });
            }
        });
        holder.dividerView.getLayoutParams().height = dividerHeight;
    }
}
