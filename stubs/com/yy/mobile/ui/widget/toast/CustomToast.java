// Stand-in for the host app's CustomToast: a toast that shows its text.
package com.yy.mobile.ui.widget.toast;

import android.content.Context;
import android.widget.Toast;

public class CustomToast {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    /** A toast with the host's icon; the stand-in shows its text. */
    public static Toast makeTextWithIcon(Context context, int iconRes, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
