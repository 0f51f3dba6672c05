// Stand-in for the host app's RoundConerImageView: an image view with rounded corners, clipped to
// its outline.
package com.yy.mobile.image;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

public class RoundConerImageView extends RecycleImageView {
    public RoundConerImageView(Context context) {
        super(context);
    }

    public RoundConerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRoundConerRadius(final float radius) {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }
}
