// Stand-in for the host app's KeyboardUtils: hides the soft keyboard.
package com.yy.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static void hideSoftInput(Activity activity) {
        if (activity != null && activity.getCurrentFocus() != null) {
            hideSoftInput(activity, activity.getCurrentFocus());
        }
    }

    public static void hideSoftInput(Activity activity, View view) {
        if (activity != null && view != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
