// Stand-in for the host app's YYFrameLayout: a FrameLayout.
package com.yy.mobile.memoryrecycle.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YYFrameLayout extends FrameLayout {
    public YYFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
