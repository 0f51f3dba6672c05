/*
 * A NumberPicker that can take its range, starting value, unit suffix and selection-divider look
 * from XML attributes. Every constructor calls initAttributes after the platform constructor. The
 * unit suffix turns the range into display strings. The divider drawable and height are read and
 * written through reflection on NumberPicker's private fields, and errors there are swallowed, so
 * the getters fall back to null or -1.
 */
package com.yy.mobile.plugin.playtogether.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.yy.mobile.plugin.playtogether.R;

import java.lang.reflect.Field;

public class NumberPickerEx extends NumberPicker {
    /**
     * Suffix added to each number in the displayed values. Null leaves the plain numbers.
     */
    private String unitName;

    public NumberPickerEx(Context context) {
        super(context);

        initAttributes(context, null);
    }

    /**
     * Returns early when there are no attributes, as in the one-argument constructor. The minimum
     * and maximum are set before the value and the unit name, because setUnitName builds its
     * strings from the current range.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPickerEx);
        setMinValue(a.getInt(R.styleable.NumberPickerEx_npe_b_minValue, 0));
        setMaxValue(a.getInt(R.styleable.NumberPickerEx_npe_c_maxValue, 0));
        setValue(a.getInt(R.styleable.NumberPickerEx_npe_d_value, 0));
        setUnitName(a.getString(R.styleable.NumberPickerEx_npe_a_unitName));

        Drawable divider = a.getDrawable(R.styleable.NumberPickerEx_npe_e_selectionDivider);
        if (null != divider) {
            setSelectionDivider(divider);
        }
        // A height of zero or less keeps whatever divider height the platform picker already has.
        int dividerHeight = a.getDimensionPixelSize(R.styleable.NumberPickerEx_npe_f_selectionDividerHeight, 0);
        if (dividerHeight > 0) {
            setSelectionDividerHeight(dividerHeight);
        }
        a.recycle();
    }

    public NumberPickerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public NumberPickerEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NumberPickerEx(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    public String getUnitName() {
        return unitName;
    }

    /**
     * The name is stored even when the method returns early. The array has one entry per value,
     * max - min + 1 in all, filled at index i - min. For example, min 1, max 3 and unit "h" give
     * "1h", "2h", "3h". The array is built only here, so a range set later is not reflected until
     * this is called again.
     */
    public void setUnitName(String unitName) {
        this.unitName = unitName;
        int minValue = getMinValue();
        int maxValue = getMaxValue();
        if (unitName == null || minValue > maxValue) {
            return;
        }

        String[] nameArray = new String[maxValue - minValue + 1];
        for (int i = minValue; i < maxValue + 1; i++) {
            nameArray[i - minValue] = i + unitName;
        }
        setDisplayedValues(nameArray);
    }

    /**
     * Reads NumberPicker's private divider field by reflection. If the field is missing or cannot
     * be accessed, the exception is ignored and null is returned.
     */
    public Drawable getSelectionDivider() {
        Drawable divider = null;
        try {
            Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
            field.setAccessible(true);
            divider = (Drawable) field.get(this);
        } catch (Exception e) {
        }
        return divider;
    }

    /**
     * Replaces the private divider drawable by reflection. On any failure it does nothing, and the
     * picker keeps its current divider.
     */
    public void setSelectionDivider(Drawable divider) {
        try {
            Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
            field.setAccessible(true);
            field.set(this, divider);
        } catch (Exception e) {
        }
    }

    /**
     * Overrides the public getter with a read of the private field. It returns -1 when reflection
     * fails.
     */
    @Override
    public int getSelectionDividerHeight() {
        int height = -1;
        try {
            Field field = NumberPicker.class.getDeclaredField("mSelectionDividerHeight");
            field.setAccessible(true);
            height = (int) field.get(this);
        } catch (Exception e) {
        }
        return height;
    }

    /**
     * Writes the private height field directly. If that fails, the height is left unchanged
     * without any error.
     */
    @Override
    public void setSelectionDividerHeight(int height) {
        try {
            Field field = NumberPicker.class.getDeclaredField("mSelectionDividerHeight");
            field.setAccessible(true);
            field.set(this, height);
        } catch (Exception e) {
        }
    }
}
