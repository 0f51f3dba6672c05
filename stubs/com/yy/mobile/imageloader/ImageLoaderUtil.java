// Stand-in for the host app's ImageLoaderUtil: loads nothing from the network; the view shows the
// placeholder it is given.
package com.yy.mobile.imageloader;

import android.widget.ImageView;

public class ImageLoaderUtil {

    public static void loadImage(ImageView view, String url, int placeholderRes) {
        view.setImageResource(placeholderRes);
    }

    /** Without a placeholder the view shows nothing until the picture would load. */
    public static void loadImage(ImageView view, String url) {
        view.setImageDrawable(null);
    }
}
