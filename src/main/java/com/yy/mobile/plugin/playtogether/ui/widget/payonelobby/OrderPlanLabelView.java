/*
 * Shows an icon followed by a horizontal row of single-line grey labels, reusing label views
 * across updates. Child 0 is the icon added in the constructor, and children from 1 on are label
 * TextViews, so the label count is getChildCount() - 1. Each setLabels overload rewrites existing
 * labels, hides extras with GONE and appends TextViews when more labels arrive. Given no labels,
 * it makes the whole view INVISIBLE.
 */
package com.yy.mobile.plugin.playtogether.ui.widget.payonelobby;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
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
import com.yy.mobile.util.ListUtils;

import java.util.List;

/**
 * <p> 订单计划标签布局. </br>
 */
public class OrderPlanLabelView extends LinearLayout {

    /**
     * Right margin in pixels after each label, set in setupLayout before any label exists.
     */
    private int labelSpacing;

    public OrderPlanLabelView(Context context) {
        this(context, null);
    }

    public OrderPlanLabelView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Every constructor leads here. The icon must be added before any label so that labels start
     * at child index 1.
     */
    public OrderPlanLabelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupLayout();
        addIconView();
    }

    private void setupLayout() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        labelSpacing = DensityUtil.dpToPx(getContext(), 6.0f);
    }

    private void addIconView() {
        ImageView iconView = new ImageView(getContext());
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, DensityUtil.dpToPx(getContext(), 4.0f), 0);
        addView(iconView, params);

        iconView.setImageResource(R.drawable.ico_label);
    }

    /**
     * Appends one label after the last child, which keeps label i at child i + 1 as setLabels
     * expects.
     */
    public void addLabel(String label) {
        TextView labelView = new TextView(getContext());
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        labelView.setTextColor(Color.parseColor("#999999"));
        labelView.setSingleLine();
        labelView.setText(label);

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, labelSpacing, 0);
        addView(labelView, params);
    }

    /**
     * Example: with 4 existing labels and 2 new ones, children 2 to 4 are hidden, then children 1
     * and 2 are rewritten and shown. With 2 existing and 5 new, children 1 and 2 are rewritten and
     * three labels are appended.
     */
    public void setLabels(String... labels) {
        int existLabelCount = getChildCount() - 1;
        int realLabelsCount = ListUtils.length(labels);

        // For a count of zero or less, label children are hidden and the view keeps its space as
        // INVISIBLE.
        if (realLabelsCount <= 0) {
            hideAllLabels();
            setVisibility(INVISIBLE);
        } else {
            setVisibility(VISIBLE);

            // Hiding must come first: hideLabels also hides child realLabelsCount, the last label
            // still in use, and the update that follows makes it visible again.
            if (realLabelsCount < existLabelCount) {
                hideLabels(realLabelsCount, existLabelCount);
                updateLabels(realLabelsCount, labels);
            } else {
                updateLabels(existLabelCount, labels);
                for (int i = existLabelCount; i < realLabelsCount; i++) {
                    addLabel(labels[i]);
                }
            }
        }
    }

    /**
     * Writes labels[0] to labels[existLabelCount - 1] into children 1 to existLabelCount and makes
     * them visible, skipping any child that is not a TextView.
     */
    private void updateLabels(int existLabelCount, String... labels) {
        // 子 view 0 是 icon, 从 index 1 开始计算.
        for (int i = 1; i <= existLabelCount; i++) {
            View childAt = getChildAt(i);
            if (childAt instanceof TextView) {
                childAt.setVisibility(VISIBLE);
                ((TextView) childAt).setText(labels[i - 1]);
            }
        }
    }

    /**
     * Follows the same steps as the varargs overload, reading labels from a List.
     */
    public void setLabels(List<String> labels) {
        int existLabelCount = getChildCount() - 1;
        int realLabelsCount = ListUtils.size(labels);

        if (realLabelsCount <= 0) {
            hideAllLabels();
            setVisibility(INVISIBLE);
        } else {
            setVisibility(VISIBLE);

            if (realLabelsCount < existLabelCount) {
                hideLabels(realLabelsCount, existLabelCount);
                updateLabelsFromList(labels, realLabelsCount);
            } else {
                updateLabelsFromList(labels, existLabelCount);
                for (int i = existLabelCount; i < realLabelsCount; i++) {
                    addLabel(labels.get(i));
                }
            }
        }
    }

    private void updateLabelsFromList(List<String> labels, int existLabelCount) {
        // 子 view 0 是 icon, 从 index 1 开始计算.
        for (int i = 1; i <= existLabelCount; i++) {
            View childAt = getChildAt(i);
            if (childAt instanceof TextView) {
                childAt.setVisibility(VISIBLE);
                ((TextView) childAt).setText(labels.get(i - 1));
            }
        }
    }

    /**
     * Hides children realLabelsCount through existLabelCount inclusive. Callers pass a
     * realLabelsCount of at least 1, so the icon at child 0 is never hidden.
     */
    private void hideLabels(int realLabelsCount, int existLabelCount) {
        for (int i = realLabelsCount; i <= existLabelCount; i++) {
            getChildAt(i).setVisibility(GONE);
        }
    }

    /**
     * Hides every child after index 0, leaving the icon as it is.
     */
    public void hideAllLabels() {
        int existLabelCount = getChildCount() - 1;
        for (int i = 0; i < existLabelCount; i++) {
            getChildAt(i + 1).setVisibility(GONE);
        }
    }
}
