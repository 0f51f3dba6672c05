// Stand-in for the host app's ToastUtils: a plain toast that shows its text.
package com.yy.mobile.ui.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
