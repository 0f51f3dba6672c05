// Stand-in for the host app's StatusLayout: a frame over a list that shows one status at a time
// (loading, no data with an optional button, failed with a retry) and a "loading more" line.
package com.yy.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class StatusLayout extends FrameLayout {
    private View status;
    private boolean loading;
    private TextView loadMore;

    public StatusLayout(Context context) {
        super(context);
    }

    public StatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The first StatusLayout in a screen's views, or null. */
    public static StatusLayout find(View view) {
        if (view instanceof StatusLayout) {
            return (StatusLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                StatusLayout found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void showLoading() {
        LinearLayout box = box();
        box.addView(new ProgressBar(getContext()));
        box.addView(text("加载中..."));
        show(box);
        loading = true;
    }

    /** buttonText and listener may be null: then no button shows. */
    public void showNoData(int iconRes, String text, String buttonText, View.OnClickListener listener) {
        LinearLayout box = box();
        if (iconRes != 0) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(iconRes);
            box.addView(icon);
        }
        box.addView(text(text));
        if (buttonText != null && listener != null) {
            Button button = new Button(getContext());
            button.setText(buttonText);
            button.setOnClickListener(listener);
            box.addView(button);
        }
        show(box);
    }

    public void showFailed(int iconRes, View.OnClickListener listener) {
        showNoData(iconRes, "加载失败", "重试", listener);
    }

    public void clearStatus() {
        if (status != null) {
            removeView(status);
            status = null;
        }
        loading = false;
        hideLoadMore();
    }

    public void hidePageLoading() {
        if (loading) {
            clearStatus();
        }
    }

    public void showLoadMore() {
        if (loadMore == null) {
            loadMore = text("加载中...");
            addView(loadMore, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        loadMore.setVisibility(VISIBLE);
    }

    public void hideLoadMore() {
        if (loadMore != null) {
            loadMore.setVisibility(GONE);
        }
    }

    private LinearLayout box() {
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setBackgroundColor(0xFFFFFFFF);
        box.setClickable(true);
        return box;
    }

    private TextView text(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(0xFF333333);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private void show(View view) {
        clearStatus();
        status = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
