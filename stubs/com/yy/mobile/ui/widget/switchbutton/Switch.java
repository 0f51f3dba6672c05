// Stand-in for the host app's switch button: an on/off toggle.
package com.yy.mobile.ui.widget.switchbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class Switch extends CompoundButton {
    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
