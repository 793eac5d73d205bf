/*
 * A sliding panel whose seek bar picks a font size between 15 and 75 and shows it, divided by the
 * screen's scaled density, in an indicator text. toggleVisibility either slides the panel out and
 * hides it when the animation ends, or shows it, finds its child views and maps the size from
 * setFontSize onto progress 0 to 100. User drags map back to a size that goes to the registered
 * listener, so setFontSize must come before the panel is shown.
 */
package com.cyveno.diary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class FontSizeSlider extends RelativeLayout implements SeekBar.OnSeekBarChangeListener {

    double mMinValue, mMaxValue, mStartValue, mValue;
    int mProgress;
    /**
     * Read when the view is built and used to turn pixel sizes into the number shown in the
     * indicator.
     */
    final float mScaledDensity = getResources().getDisplayMetrics().scaledDensity;
    private TextView mIndicatorText;

    public interface FontSizeChangeListener {
        void onFontSizeChange(int newSize);
    }

    public void setFontSizeChangeListener(FontSizeChangeListener listener) {
        this.mChangeListener = listener;
    }

    private FontSizeChangeListener mChangeListener;

    public FontSizeSlider(android.content.Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    float mDefaultFontSize;

    public void setFontSize(float fontSize) {
        mDefaultFontSize = fontSize;
    }

    public void hide() {
        Animation slideOut = AnimationUtils.loadAnimation(getContext(), R.anim.sidebar_slide_out);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(slideOut);
    }
    public void toggleVisibility() {
        // The view stays VISIBLE until the slide-out animation ends, so a second call during that
        // animation takes this branch again.
        if(getVisibility() == VISIBLE) {
            // go out
            Animation slideOut = AnimationUtils.loadAnimation(getContext(), R.anim.sidebar_slide_out);
            slideOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            startAnimation(slideOut);

        } else {
            setVisibility(View.VISIBLE);
            Animation slideIn = AnimationUtils.loadAnimation(getContext(), R.anim.sidebar_slide_in);
            setAnimation(slideIn);
            mIndicatorText = findViewById(R.id.font_size_indicator);

            // With a size of 45 and a scaled density of 2.0, the indicator shows 22.
            mIndicatorText.setText("" + ((int)(mDefaultFontSize / mScaledDensity)));

            SeekBar seekbar = findViewById(R.id.seekbar);


            mMinValue = 15;
            mMaxValue = 75;
            mStartValue = mValue = mDefaultFontSize;


            seekbar.setMax(100);

            // Maps the start size linearly onto the 0 to 100 bar: 45 gives (45-15)/(75-15)*100 =
            // 50. Sizes outside 15 to 75 give progress outside that range.
            mProgress = (int)((mStartValue-mMinValue)/(mMaxValue-mMinValue)*100);
            seekbar.setProgress(mProgress);

            seekbar.setOnSeekBarChangeListener(this);
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress calls on later shows arrive here with fromUser false and are ignored, so the
        // listener hears only real drags.
        if(fromUser) {
            // Reverses the mapping above: progress 50 gives 60*50/100+15 = 45.
            mValue = (mMaxValue - mMinValue) * progress / 100.0 + mMinValue;
            mIndicatorText.setText("" + (int)((int) mValue / mScaledDensity));
            if(mChangeListener != null) {
                // The listener gets the unscaled size, while the indicator shows it divided by
                // density.
                mChangeListener.onFontSizeChange((int) mValue);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
