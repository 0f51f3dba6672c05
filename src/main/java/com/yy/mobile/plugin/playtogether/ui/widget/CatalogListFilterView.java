/*
 * Builds a filter panel entirely in code: a vertical container of option rows, then a confirm
 * button. rows maps each key to its row, and selected holds one value per key; select keeps the
 * map and the row's highlighting in step. setVisibility also shows or hides the mask view, if one
 * is set. Confirm hides the panel, then passes the listener a copy of the selections.
 */
package com.yy.mobile.plugin.playtogether.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.ui.screen.DensityUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The filter panel of a catalog list: rows of options (e.g. sex: all/female/male), one selected
 * per row, the first by default, and a confirm button. The mask view behind it shows with the
 * panel and closes it when tapped.
 */
public class CatalogListFilterView extends LinearLayout {

    public interface OnValueChangedListener {
        void onFilterConfirmed(Map<Object, Object> data);

        void onOptionSelected(String groupKey);
    }

    /**
     * Used to reject duplicate keys and to find a row again for highlighting or removal.
     */
    private final Map<String, LinearLayout> rows = new HashMap<>();
    /**
     * Linked, so getSelectedValue lists keys in the order their rows were added; changing a key's
     * value keeps the key's place.
     */
    private final Map<Object, Object> selected = new LinkedHashMap<>();
    private final LinearLayout rowContainer;
    private View maskView;
    private OnValueChangedListener listener;

    public CatalogListFilterView(Context context) {
        this(context, null);
    }

    public CatalogListFilterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.payone_filter_bg));
        setClickable(true);
        rowContainer = new LinearLayout(context);
        rowContainer.setOrientation(VERTICAL);
        addView(rowContainer);
        TextView confirm = new TextView(context);
        confirm.setText(R.string.payone_filter_confirm);
        confirm.setGravity(Gravity.CENTER);
        confirm.setTextColor(getResources().getColor(R.color.payone_filter_confirm_text));
        confirm.setBackgroundColor(getResources().getColor(R.color.payone_filter_selected));
        int pad = DensityUtil.dpToPx(context, 10f);
        confirm.setPadding(pad, pad, pad, pad);
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel, and with it the mask, is already hidden when the listener runs.
                setVisibility(GONE);
                if (listener != null) {
                    listener.onFilterConfirmed(getSelectedValue());
                }
            }
        });
        addView(confirm, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setMaskView(View maskView) {
        this.maskView = maskView;
        // The mask starts with the panel's current visibility; from then on the setVisibility
        // override keeps the two in step.
        maskView.setVisibility(getVisibility());
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing through the mask does not notify the listener, so selections made since
                // the last confirm stay changed but unconfirmed.
                setVisibility(GONE);
            }
        });
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    /**
     * A row of three options; the value of the selected one is filed under key. A row whose key
     * is there already stays as it is.
     */
    public void addFilterRow(String title, final String key, String label1, int value1, String label2, int value2,
                             String label3, int value3) {
        // A repeated key keeps the single existing row and that row's current selection.
        if (rows.containsKey(key)) {
            return;
        }
        Context context = getContext();
        int pad = DensityUtil.dpToPx(context, 10f);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(getResources().getColor(R.color.common_color_1d1d1d));
        // The title is child 0 of each row, which is why select starts at index 1 and only
        // compares and restyles the options.
        row.addView(titleView, new LayoutParams(DensityUtil.dpToPx(context, 60f), LayoutParams.WRAP_CONTENT));
        String[] labels = {label1, label2, label3};
        int[] values = {value1, value2, value3};
        for (int i = 0; i < labels.length; i++) {
            TextView option = new TextView(context);
            option.setText(labels[i]);
            // The tag holds the value as a boxed Integer. select compares with equals, so the
            // value it is given must be an Integer too, as value1 is when autoboxed.
            option.setTag(values[i]);
            option.setGravity(Gravity.CENTER);
            option.setPadding(pad, pad / 2, pad, pad / 2);
            option.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(key, v.getTag());
                    if (listener != null) {
                        listener.onOptionSelected(key);
                    }
                }
            });
            // Zero width with weight 1 splits the width left after the title equally among the
            // three options.
            row.addView(option, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        rows.put(key, row);
        rowContainer.addView(row);
        // The first option is selected at once, so every row has a value in selected from the
        // moment it is added, without calling the listener.
        select(key, value1);
    }

    public void removeRow(String key) {
        LinearLayout row = rows.remove(key);
        if (row != null) {
            rowContainer.removeView(row);
            // Dropping the key from selected as well keeps a removed row out of getSelectedValue.
            selected.remove(key);
        }
    }

    public void toggleVisibility() {
        setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    /** The selected value of each row, by key; the values are Integers. */
    public Map<Object, Object> getSelectedValue() {
        // Returns a copy: the receiver cannot change the panel's selections, and later selections
        // do not change a map already handed out.
        return new LinkedHashMap<>(selected);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (maskView != null) {
            maskView.setVisibility(visibility);
        }
    }

    /**
     * rows.get(key) must find a row; both callers pass the key of a row already added. If two
     * options share a value, both show as selected.
     */
    private void select(String key, Object value) {
        selected.put(key, value);
        LinearLayout row = rows.get(key);
        for (int i = 1; i < row.getChildCount(); i++) {
            View option = row.getChildAt(i);
            boolean on = value.equals(option.getTag());
            option.setSelected(on);
            option.setBackgroundColor(getResources().getColor(on ? R.color.payone_filter_selected : R.color.payone_filter_option));
            ((TextView) option).setTextColor(getResources().getColor(on ? R.color.payone_filter_confirm_text : R.color.common_color_1d1d1d));
        }
    }
}
