/*
 * Dialog content offering two reading modes, speech synthesis or the person option. Tapping an
 * option marks it selected, shows its highlight background and plays a short pop animation on that
 * background. 200 ms after the animation ends, it reports the chosen type to the
 * OnReadTypeListener. Taps are ignored while an animation runs.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;

/**
 * 朗读类型的dialog
 */
public class ReadTypeDialogView extends LinearLayout implements View.OnClickListener {
    private View ttsLayout;
    private View personLayout;
    private ImageView ttsImage;
    private TextView ttsText;
    private ImageView personImage;
    private TextView personText;
    private ImageView ttsBackground;
    private ImageView personBackground;
    /**
     * True from the start of a selection animation until its end, so a second tap cannot start a
     * second animation or a second callback.
     */
    private boolean animating = false;

    /**
     * The TYPE_TTS and TYPE_PERSON values are what onReadTypeSelected receives.
     */
    interface OnReadTypeListener {
        int TYPE_TTS = 1;
        int TYPE_PERSON = 2;

        void onReadTypeSelected(int type);
    }

    private OnReadTypeListener listener;

    public ReadTypeDialogView(Context context, OnReadTypeListener l) {
        super(context);
        initViews(context);
        // l may be null; a selection then still animates but reports nothing.
        listener = l;
    }

    private void initViews(Context context) {
        inflate(context, R.layout.dialog_read_tts_select, this);
        ttsLayout = findViewById(R.id.read_by_tts_layout);
        personLayout = findViewById(R.id.read_by_person_layout);
        ttsImage = (ImageView) findViewById(R.id.read_by_tts_image);
        ttsText = (TextView) findViewById(R.id.read_by_tts_text);
        personImage = (ImageView) findViewById(R.id.read_by_person_image);
        personText = (TextView) findViewById(R.id.read_by_person_text);
        ttsBackground = (ImageView) findViewById(R.id.read_by_tts_bg);
        personBackground = (ImageView) findViewById(R.id.read_by_person_bg);
        // Both highlights start hidden; a click shows only the chosen one.
        ttsBackground.setVisibility(INVISIBLE);
        personBackground.setVisibility(INVISIBLE);
        ttsLayout.setOnClickListener(this);
        personLayout.setOnClickListener(this);
    }

    /**
     * Resets the selected state of both icons and labels but leaves the highlight backgrounds as
     * they are.
     */
    public void clearSelection() {
        ttsImage.setSelected(false);
        ttsText.setSelected(false);
        personImage.setSelected(false);
        personText.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        if (animating) {
            return;
        }
        if (v == ttsLayout) {
            animateSelection(OnReadTypeListener.TYPE_TTS);
            selectTts();
            personBackground.setVisibility(INVISIBLE);
            ttsBackground.setVisibility(VISIBLE);
        } else if (v == personLayout) {
            animateSelection(OnReadTypeListener.TYPE_PERSON);
            selectPerson();
            personBackground.setVisibility(VISIBLE);
            ttsBackground.setVisibility(INVISIBLE);
        }
    }

    private void selectTts() {
        ttsImage.setSelected(true);
        ttsText.setSelected(true);
        personImage.setSelected(false);
        personText.setSelected(false);
    }

    private void selectPerson() {
        ttsImage.setSelected(false);
        ttsText.setSelected(false);
        personImage.setSelected(true);
        personText.setSelected(true);
    }

    private void animateSelection(final int type) {
        // false lets each child keep its own interpolator. The first scale grows from 0.7 to 1.1
        // in 100 ms with overshoot; the second starts at 100 ms and multiplies by 1/1.1 over 50
        // ms, so the final size is 1.1 × (1/1.1) = 1.0, held by fill-after.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setFillAfter(true);
        ScaleAnimation s1 = new ScaleAnimation(0.7f, 1.1f, 0.7f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        s1.setDuration(100);
        s1.setInterpolator(new OvershootInterpolator());
        animationSet.addAnimation(s1);
        ScaleAnimation s2 = new ScaleAnimation(1.0f, 1.0f / 1.1f, 1.0f, 1.0f / 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        s2.setDuration(50);
        s2.setStartOffset(100);
        s2.setInterpolator(new AccelerateInterpolator());
        s2.setFillAfter(true);
        animationSet.addAnimation(s2);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                if (listener != null) {
                    // The callback is posted on the app's current handler 200 ms after the 150 ms
                    // animation, so the result arrives about 350 ms after the tap.
                    APP.getCurrHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onReadTypeSelected(type);
                        }
                    }, 200);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        (type == OnReadTypeListener.TYPE_TTS ? ttsBackground : personBackground).startAnimation(animationSet);
        // Set after startAnimation returns; the end callback runs later and clears it.
        animating = true;
    }
}
