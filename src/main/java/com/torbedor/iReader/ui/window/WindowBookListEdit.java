/*
 * Builds an edit window for a book list. Type 1 edits the list's name and its description, and any
 * other type edits only the description. The whole panel is built in the constructor, so the type,
 * texts and listener can be set before build, which only attaches it. Complete packs the fields
 * into a Content, or a BookListContent for type 1, and hands it to the listener. Cancel only tells
 * the listener.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;

/**
 * 书单编辑窗：类型1编辑书单名称和描述，类型2编辑书籍推荐语
 */
public class WindowBookListEdit extends WindowBase {

    /**
     * Starts at 1; it decides whether the name field shows and which Content class the complete
     * button sends.
     */
    private int mCurrentType = 1;
    private EditText mNameEdit;
    private EditText mIntroduceEdit;
    private TextView mTitlePrompt;
    private TextView mContentPrompt;
    /**
     * While null, both buttons do nothing.
     */
    private IBookListClickListener mListener;
    /**
     * Built once in the constructor; build adds it to the bottom panel.
     */
    private LinearLayout mPanel;

    public static class Content {
        public String description;
    }

    public static class BookListContent extends Content {
        public String name;
    }

    public interface IBookListClickListener {
        void onClickComplete(Content content);

        void onClickCancel();
    }

    public WindowBookListEdit(Context context) {
        super(context);
        // The panel is filled top to bottom: the name field, its prompt, the description field,
        // its prompt, then the cancel and OK buttons side by side.
        LinearLayout panel = new LinearLayout(context);
        mPanel = panel;
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(getResources().getColor(R.color.color_common_theme_background));
        mNameEdit = new EditText(context);
        mNameEdit.setSingleLine(true);
        panel.addView(mNameEdit);
        mTitlePrompt = newPrompt(context);
        panel.addView(mTitlePrompt);
        mIntroduceEdit = new EditText(context);
        mIntroduceEdit.setMinLines(3);
        panel.addView(mIntroduceEdit);
        mContentPrompt = newPrompt(context);
        panel.addView(mContentPrompt);
        LinearLayout buttons = new LinearLayout(context);
        TextView cancel = new TextView(context);
        cancel.setText(R.string.cancel);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView complete = new TextView(context);
        complete.setText(android.R.string.ok);
        buttons.addView(complete, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        panel.addView(buttons);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickCancel();
                }
            }
        });
        complete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener == null) {
                    return;
                }
                Content content;
                // For type 1 the listener gets a BookListContent carrying the name; for any other
                // type it gets a plain Content. The caller can tell them apart by class.
                if (mCurrentType == 1) {
                    BookListContent bookList = new BookListContent();
                    bookList.name = mNameEdit.getText().toString();
                    content = bookList;
                } else {
                    content = new Content();
                }
                // The description is taken in both cases, and may be an empty string.
                content.description = mIntroduceEdit.getText().toString();
                mListener.onClickComplete(content);
            }
        });
    }

    @Override
    public void build(int flags) {
        super.build(flags);
        // Only attaches the panel built in the constructor.
        addButtom(mPanel);
    }

    private static TextView newPrompt(Context context) {
        TextView prompt = new TextView(context);
        // Prompts start hidden; callers reach them through the two getters to set text and show
        // them.
        prompt.setTextColor(0xFFE8554D);
        prompt.setVisibility(GONE);
        return prompt;
    }

    public void setCurrentType(int type) {
        mCurrentType = type;
        // GONE rather than INVISIBLE, so the hidden name field takes no space.
        mNameEdit.setVisibility(type == 1 ? VISIBLE : GONE);
    }

    public int getCurrentType() {
        return mCurrentType;
    }

    public void setBookListName(String name) {
        mNameEdit.setText(name);
    }

    public void setIntruduce(String introduce) {
        mIntroduceEdit.setText(introduce);
    }

    public void setIBookListClickListener(IBookListClickListener listener) {
        mListener = listener;
    }

    public TextView getTitlefilterPromptTv() {
        return mTitlePrompt;
    }

    public TextView getContentfilterPromptTv() {
        return mContentPrompt;
    }
}
