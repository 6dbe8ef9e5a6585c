/*
 * Builds one share card in code. The card stacks a user row (avatar, name, time), a star rating,
 * an excerpt, an idea row, and a book row with cover, name, author and a QR image. setup first
 * removes all children and rebuilds everything, so it can be called again to switch template or
 * night mode. Callers reach the inner views through the public fields or the resource ids set
 * here. They pass a cover bitmap to the background through getBackgroundDrawable.
 */
package com.torbedor.iReader.Platform;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.ui.view.DashTextView;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.torbedor.iReader.ui.view.StarView;

/**
 * 一页分享卡片：用户或评分、摘录、想法、书籍信息和二维码
 */
public class SharePageView extends FrameLayout {

    private static final int[] TEMPLATE_COLORS = {0xFFFCFCFC, 0xFFF5EFE3, 0xFF3C4A5A, 0xFFE8EEF2};

    public View userLayout;
    public TextView digestView;
    public View ideaLayout;
    private ShareBackgroundDrawable mBackground;

    public SharePageView(Context context) {
        super(context);
    }

    /**
     * @param isFromShareView 用于生成分享图片的页
     * @param isComment       书评样式
     * @param nightMode       夜间样式
     * @param type            样式序号 0~3
     */
    public void setup(boolean isFromShareView, boolean isComment, boolean nightMode, int type) {
        removeAllViews();
        Context ctx = getContext();
        // Night mode and template 2, the dark one, take light gray text; every other case takes
        // dark gray.
        int textColor = nightMode || type == 2 ? Color.LTGRAY : Color.DKGRAY;
        // Night mode overrides the template with black. Otherwise the modulo wraps the index, so
        // type 5 picks color index 1. type must not be negative, since a negative remainder is not
        // a valid index.
        mBackground = new ShareBackgroundDrawable(nightMode ? Color.BLACK : TEMPLATE_COLORS[type % TEMPLATE_COLORS.length]);
        setBackgroundDrawable(mBackground);

        LinearLayout card = new LinearLayout(ctx);
        card.setId(R.id.share_book_scroll_layout);
        card.setOrientation(LinearLayout.VERTICAL);
        // This is 20dp in pixels, and every size below is a multiple of it. At density 2 it is
        // 40px, the avatar is 80px square and the star view 200x40px.
        int padding = (int) (20 * getResources().getDisplayMetrics().density);
        card.setPadding(padding, padding, padding, padding);

        LinearLayout user = new LinearLayout(ctx);
        user.setGravity(Gravity.CENTER_VERTICAL);
        MultiShapeView userCover = new MultiShapeView(ctx);
        userCover.setId(R.id.id_user_cover);
        user.addView(userCover, new LinearLayout.LayoutParams(padding * 2, padding * 2));
        LinearLayout names = new LinearLayout(ctx);
        names.setOrientation(LinearLayout.VERTICAL);
        names.addView(newText(R.id.id_user_name, textColor));
        names.addView(newText(R.id.id_share_time, textColor));
        user.addView(names);
        userLayout = user;
        card.addView(user);

        StarView star = new StarView(ctx);
        star.setId(R.id.id_share_comment);
        // On non-review cards the star view stays in the tree, but GONE takes up no space.
        star.setVisibility(isComment ? VISIBLE : GONE);
        card.addView(star, new LinearLayout.LayoutParams(padding * 5, padding));

        // Id 0 leaves the excerpt without an id, so it is reached only through digestView.
        digestView = newText(0, textColor);
        card.addView(digestView);

        LinearLayout idea = new LinearLayout(ctx);
        DashTextView ideaText = new DashTextView(ctx);
        ideaText.setId(R.id.id_book_idea);
        ideaText.setTextColor(textColor);
        idea.addView(ideaText);
        ideaLayout = idea;
        card.addView(idea);

        LinearLayout book = new LinearLayout(ctx);
        MultiShapeView cover = new MultiShapeView(ctx);
        cover.setId(R.id.id_book);
        book.addView(cover, new LinearLayout.LayoutParams(padding * 3, padding * 4));
        LinearLayout info = new LinearLayout(ctx);
        info.setOrientation(LinearLayout.VERTICAL);
        info.addView(newText(R.id.id_book_name, textColor));
        info.addView(newText(R.id.id_book_author, textColor));
        // Width 0 with weight 1 lets the name and author column take whatever width the cover and
        // QR code leave.
        book.addView(info, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ImageView qrCode = new ImageView(ctx);
        qrCode.setId(R.id.id_iv_qr_code);
        book.addView(qrCode, new LinearLayout.LayoutParams(padding * 3, padding * 3));
        card.addView(book);

        // A page used for the share image sits at the top; otherwise the card is centered
        // vertically in this frame.
        addView(card, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, isFromShareView ? Gravity.TOP : Gravity.CENTER));
    }

    /**
     * Id 0 means no id is set on the new text view.
     */
    private TextView newText(int id, int color) {
        TextView text = new TextView(getContext());
        if (id != 0) {
            text.setId(id);
        }
        text.setTextColor(color);
        return text;
    }

    public ShareBackgroundDrawable getBackgroundDrawable() {
        return mBackground;
    }
}
