/*
 * Row of dot images that shows which ViewPager page is selected. setCount builds one dot per page
 * with the first one selected, or hides the row for one page or fewer. bindViewPager then moves
 * the selection on each page change through selectDot. Dot images and spacing come from XML
 * attributes with built-in defaults.
 */
package com.yy.mobile.plugin.playtogether.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.ui.screen.DensityUtil;

public class ViewpagerIndicatorView extends LinearLayout {

    private int selectedDrawableRes;
    private int unselectedDrawableRes;
    private int dotSpacing;

    public ViewpagerIndicatorView(Context context) {
        this(context, null);
    }

    public ViewpagerIndicatorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ViewpagerIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
        initAttributes(context, attrs);
    }

    /**
     * Defaults are the bundled on and off dot drawables and a 6 dp spacing converted to pixels.
     */
    private void initAttributes(Context context, AttributeSet attrs){
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.ViewpagerIndicatorView);

        selectedDrawableRes = a.getResourceId(R.styleable.ViewpagerIndicatorView_vpi_selectedDrawable,R.drawable.accompany_dispatch_ico_dot_on);
        unselectedDrawableRes = a.getResourceId(R.styleable.ViewpagerIndicatorView_vpi_unselectedDrawable,R.drawable.accompany_dispatch_ico_dot);
        dotSpacing = a.getDimensionPixelSize(R.styleable.ViewpagerIndicatorView_vpi_dotSpacing, DensityUtil.dpToPx(context, 6.0F));

        a.recycle();
    }

    /**
     * Only page selection is used, and the scroll and state callbacks are empty. Dots must already
     * exist from setCount for a selection to show.
     */
    public void bindViewPager(ViewPager viewPager){
        if(viewPager!=null) {
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
                @Override
                public void onPageSelected(int position) {
                    selectDot(position);
                }
                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    public void setCount(int count){
        // INVISIBLE keeps the row's space, and any dots already present are left in place.
        if(count<=1){
            setVisibility(INVISIBLE);
        } else {
            setVisibility(VISIBLE);
            addDots(count);
        }
    }

    /**
     * Removes all children first, so repeated calls don't stack dots.
     */
    private void addDots(int count){
        removeAllViews();
        for(int i=0;i<count;i++){
            addDot(i==0);
        }
    }

    private void addDot(boolean selected){
        ImageView dotView = new ImageView(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Spacing goes on the left of every dot except the first, the only one marked selected
        // here; three dots give two gaps.
        if(!selected){
            lp.leftMargin = dotSpacing;
        }
        addView(dotView, lp);
        updateDot(dotView, selected);
    }

    /**
     * Sets the view's selected state as well as the image for that state.
     */
    private void updateDot(View dotView, boolean selected){
        if (dotView != null && dotView instanceof ImageView) {
            dotView.setSelected(selected);
            if (selected) {
                ((ImageView) dotView).setImageResource(selectedDrawableRes);
            } else {
                ((ImageView) dotView).setImageResource(unselectedDrawableRes);
            }
        }
    }

    private void selectDot(int pos){
        int count = getChildCount();
        // A position past the dots present is ignored and the current selection stays.
        if(count > pos){
            for(int i=0;i<count;i++) {
                View dotView = getChildAt(i);
                updateDot(dotView, i==pos);
            }
        }
    }
}
