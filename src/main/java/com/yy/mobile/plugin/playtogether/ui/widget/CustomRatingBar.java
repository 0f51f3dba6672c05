/*
 * A horizontal rating widget that shows a row of star ImageViews in an inner container, with an
 * optional number to their right. The constructors read the XML attributes, then build the
 * container, the optional text view and the stars. applyValue maps a value onto the stars, setting
 * each one to empty, half or full. Each star's tag (0, 1 or 2) records that state, and getValue
 * reads the tags back, so the tags are the only place the current value is kept. A click on a star
 * works out a new value from the star's index and state, then calls applyValue with the listener
 * enabled; setStarValue sets a value without notifying.
 */
package com.yy.mobile.plugin.playtogether.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.ui.screen.DensityUtil;

public class CustomRatingBar extends LinearLayout {
    /**
     * Number of stars used in all value maths; it is read from XML only. setStarCount changes how
     * many star views are visible but does not change this field.
     */
    private int starCount;
    /**
     * Value of a fully lit bar. One star is worth maxValue / starCount, so the defaults of 50 and
     * 5 make each star 10.
     */
    private float maxValue;
    private int starBackRes;           //背景星星资源id
    private int starProgressRes;       //进度星星资源id
    private int starSecondaryRes;      //半颗星星资源id
    /**
     * Zero or less means each star is sized by its drawable (wrap_content) rather than forced to a
     * square.
     */
    private int starSize;              //星星的大小
    private int starSpacing;

    /**
     * Besides allowing half stars, this flag picks the default drawables in readAttributes and
     * lets applyValue update the number text.
     */
    private boolean showHalfValue;     //是否支持显示半颗星
    private boolean ratingbarEnable;   //是否可以点击设置
    private boolean withValueText;     //是否显示数值
    private LinearLayout starContainer;
    private TextView valueTextView;
    private int valueTextColor;
    private float valueTextSize;
    private int valueTextMargin;

    private OnStarValueChangedListener valueChangedListener;

    public void setOnStarValueChangedListener(OnStarValueChangedListener listener) {
        valueChangedListener = listener;
    }

    /**
     * 星星分值改变监听器
     */
    public interface OnStarValueChangedListener {
        void onStarValueChanged(float value);
    }

    public CustomRatingBar(Context context) {
        this(context, null);
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * readAttributes has to run before initViews, because initViews reads withValueText,
     * starCount, starSize and the drawables set there.
     */
    public CustomRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        readAttributes(context, attrs);
        initViews(context);
    }

    /**
     * 读取自定义属性
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomRatingBar);
        starSpacing = ta.getDimensionPixelSize(R.styleable.CustomRatingBar_crb_e_starSpacing, DensityUtil.dpToPx(context, 8.0F));
        withValueText = ta.getBoolean(R.styleable.CustomRatingBar_crb_a_withValueText, false);
        showHalfValue = ta.getBoolean(R.styleable.CustomRatingBar_crb_g_showHalfValue, false);
        ratingbarEnable = ta.getBoolean(R.styleable.CustomRatingBar_crb_h_ratingEnable, true);
        starBackRes = ta.getResourceId(R.styleable.CustomRatingBar_crb_i_starBack, showHalfValue ? R.drawable.ico_list_star_mini_dark : R.drawable.ico_float_star_befor);
        starSecondaryRes = ta.getResourceId(R.styleable.CustomRatingBar_crb_j_starSecondary, R.drawable.ico_list_star_mini_half);
        starProgressRes = ta.getResourceId(R.styleable.CustomRatingBar_crb_k_starProgress, showHalfValue ? R.drawable.ico_list_star_mini_light : R.drawable.ico_float_star_ligth);
        // Read even when the text is off in XML, since a later setWithValueText(true) builds the
        // text with them.
        valueTextColor = ta.getColor(R.styleable.CustomRatingBar_crb_c_valueTextColor, getResources().getColor(604897732));
        valueTextSize = ta.getDimensionPixelSize(R.styleable.CustomRatingBar_crb_b_valueTextSize, DensityUtil.dpToPx(context, 12.0F));
        // Unlike the other size defaults, this fallback of 12 is in raw pixels, not dp.
        valueTextMargin = ta.getDimensionPixelSize(R.styleable.CustomRatingBar_crb_d_valueTextMargin, 12);
        maxValue = ta.getFloat(R.styleable.CustomRatingBar_crb_l_maxValue, 50);
        starCount = ta.getInt(R.styleable.CustomRatingBar_crb_m_starCount, 5);
        starSize = ta.getDimensionPixelSize(R.styleable.CustomRatingBar_crb_f_starSize, 0);

        ta.recycle();
    }

    private void initViews(Context context) {
        starContainer = new LinearLayout(context);
        LayoutParams containerParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(starContainer, containerParams);

        // The text view is added after the star container, so in this horizontal layout it sits to
        // the right of the stars.
        if (withValueText) {
            showValueText();
        }

        setStarCount(starCount);
    }

    /**
     * Reuses an existing text view if there is one. The first call creates it with the colour and
     * size read at construction, and it starts by showing "0".
     */
    private void showValueText() {
        if (valueTextView != null) {
            valueTextView.setVisibility(VISIBLE);
        } else {
            valueTextView = new TextView(getContext());
            valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);
            valueTextView.setTextColor(valueTextColor);
            valueTextView.setText(String.valueOf(0));

            LayoutParams textParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.leftMargin = valueTextMargin;
            addView(valueTextView, textParams);
        }

    }

    private void hideValueText() {
        if (valueTextView != null) {
            valueTextView.setVisibility(GONE);
        }
    }

    //根据count显示或添加星星
    public void setStarCount(int count) {
        // A count of zero or less is ignored. Views are never removed, only hidden with GONE, so
        // lowering the count and raising it again reuses the same ImageViews.
        if (starContainer == null || count <= 0) {
            return;
        }

        int maxCount = starContainer.getChildCount();
        if (maxCount > count) { //如果设置的值小于显示的个数
            for (int i = 0; i < count; i++) {
                starContainer.getChildAt(i).setVisibility(VISIBLE);
            }

            for (int i = count; i < maxCount; i++) {
                starContainer.getChildAt(i).setVisibility(GONE);
            }
        } else { //如果大于现有个数，显示原有的并添加一部分
            for (int i = 0; i < maxCount; i++) {
                starContainer.getChildAt(i).setVisibility(VISIBLE);
            }

            for (int i = maxCount; i < count; i++) {
                addStarView();
            }
        }
    }

    /**
     * 添加一个星星
     */
    private void addStarView() {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(starBackRes);
        // Tag 0 marks the star as empty. getValue and onStarClicked cast every star's tag to int,
        // so each star needs a tag from the moment it is created.
        imageView.setTag(0);
        LayoutParams imgParams;
        // With a fixed size, CENTER_CROP fills the starSize square, cropping the drawable if its
        // shape differs.
        if (starSize <= 0) {
            imgParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            imgParams = new LayoutParams(starSize, starSize);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // The last star gets the margin too, so it also adds space before the value text.
        imgParams.rightMargin = starSpacing;
        starContainer.addView(imageView, imgParams);

        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onStarClicked(v);
            }
        });
    }

    /**
     * Example with a max of 50 and 5 stars in half mode. Clicking an empty third star (index 2)
     * gives starsToValue(2.5) = 25, a half star. Clicking it again finds tag 1 and sets 30, a full
     * star. A third click finds tag 2 and sets 20, which clears it. If the value were 40, clicking
     * the lit third star sets newValue 30 and cuts the bar back to that star.
     */
    private void onStarClicked(View v) {
        if (!ratingbarEnable || !(v instanceof ImageView)) {
            return;
        }
        boolean isSelected = v.isSelected();
        int index = starContainer.indexOfChild(v);
        // The value the bar would have if every star up to and including the clicked one were
        // full: 50 / 5 * 3 = 30 for index 2.
        float newValue = maxValue / starCount * (index + 1);
        if (isSelected && getValue() > newValue) {
            applyValue(newValue, true);
        } else if (showHalfValue) {
            if (isSelected) {
                int tagIndex = (int) v.getTag();
                if (tagIndex == 1) {
                    applyValue(starsToValue(index + 1), true);
                } else if (tagIndex == 2) {
                    applyValue(starsToValue(index), true);
                }
            } else {
                applyValue(starsToValue(index + 0.5f), true);
            }
        } else if (isSelected) {
            applyValue(starsToValue(index), true);
        } else {
            applyValue(starsToValue(index + 1), true);
        }


    }

    /**
     * Turns a star count, possibly fractional, into a value, for example 50 / 5 * 2.5 = 25.
     */
    private float starsToValue(float stars) {
        return maxValue / starCount * stars;
    }

    //设置分值 .比如0～50
    public void setStarValue(float value) {
        applyValue(value, false);
    }

    /**
     * A negative value makes the whole bar INVISIBLE, which keeps its space, but the stars are
     * still updated and all shown as empty. A value above maxValue is clamped first, so the
     * listener receives the clamped value. Example with 5 stars and a max of 50: a value of 23
     * gives 2.3 stars, so stars 0 and 1 are full and star 2 has progress 0.3 (empty); 27 gives 0.7
     * on star 2 (half, or full without half mode).
     */
    public void applyValue(float value, boolean invokeListener) {
        // Returning when maxValue is zero or less avoids dividing by zero when working out stars.
        if (starContainer == null || maxValue <= 0) {
            return;
        }

        if (value < 0) {
            setVisibility(INVISIBLE);
        } else {
            setVisibility(VISIBLE);
        }

        if (value > maxValue) {
            value = maxValue;
        }
        float stars = starCount * value / maxValue;
        int i = 0;
        // The loop fills each star whose index is below stars - 1. At the maximum, stars = 5, so
        // indices 0 to 3 are set here and index 4 gets progress 1 on the next line, leaving none
        // past the end.
        for (i = 0; i < stars - 1; i++) {
            setStarState(i, 1f);            //当前星星为百分百进度
        }
        setStarState(i, stars - i);         //最后一个星星的进度
        i++;

        for (; i < starCount; i++) {        //其余星星进度为0
            setStarState(i, 0f);
        }

        // The text shows the number of stars with one decimal (2.5), not the raw value (25). It
        // only updates in half mode.
        if (showHalfValue && valueTextView != null) {
            valueTextView.setText(String.format("%.1f", starCount * value / maxValue));
        }

        if (invokeListener && valueChangedListener != null) {
            valueChangedListener.onStarValueChanged(value);
        }
    }

    /**
     * 设置星星进度值
     *
     * @param pos      位置
     * @param progress 0.0～1.0    0代表0%  1代表100%
     */
    private void setStarState(int pos, float progress) {
        ImageView imageView = (ImageView) starContainer.getChildAt(pos);
        if (showHalfValue) {
            if (progress < 0.5f) {
                setStarEmpty(imageView);
            } else if (progress < 1f) {
                setStarHalfSelect(imageView);
            } else {
                setStarFullSelect(imageView);
            }
        } else {
            if (progress >= 0.5f) {
                setStarFullSelect(imageView);
            } else {
                setStarEmpty(imageView);
            }
        }
    }

    private void setStarFullSelect(@NonNull ImageView imageView) {
        imageView.setImageResource(starProgressRes);
        imageView.setSelected(true);
        imageView.setTag(2);
    }

    private void setStarHalfSelect(@NonNull ImageView imageView) {
        imageView.setImageResource(starSecondaryRes);
        imageView.setSelected(true);
        imageView.setTag(1);
    }

    private void setStarEmpty(@NonNull ImageView imageView) {
        imageView.setImageResource(starBackRes);
        imageView.setSelected(false);
        imageView.setTag(0);
    }

    /**
     * The resource setters only affect stars drawn afterwards. Existing stars keep their image
     * until their state is set again.
     */
    public void setStarBackRes(int id) {
        starBackRes = id;
    }

    public void setStarProgressRes(int id) {
        starProgressRes = id;
    }

    public void setStarSecondaryRes(int id) {
        starSecondaryRes = id;
    }

    public void setRatingbarEnable(boolean enable) {
        ratingbarEnable = enable;
    }

    /**
     * This does not change the default drawables chosen in readAttributes from the XML value.
     */
    public void setShowHalfValue(boolean showHalfValue) {
        this.showHalfValue = showHalfValue;
    }

    /**
     * Scans the tags from left to right, counting full stars and stopping at the first empty or
     * half star. Half adds 0.5, so tags 2, 2, 1, 0, 0 give 2.5 stars, which is 25 out of 50. This
     * relies on applyValue always lighting stars from the left without gaps.
     */
    public float getValue() {
        float stars = 0;
        for (int i = 0; i < starCount; i++) {
            int status = (int) starContainer.getChildAt(i).getTag();
            if (status == 0) {
                stars = i;
                break;
            } else if (status == 1) {
                stars = i + 0.5f;
                break;
            } else {
                stars = i + 1;
            }
        }
        return starsToValue(stars);
    }

    /**
     * Turning the text off only hides it, so a later call to show it reuses the same view and its
     * style.
     */
    public void setWithValueText(boolean withValueText) {
        this.withValueText = withValueText;
        if (withValueText) {
            showValueText();
        } else {
            hideValueText();
        }
    }

}
