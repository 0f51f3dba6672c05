/*
 * Wraps each subclass layout under a title bar and keeps the activity on the core event bus from
 * onCreate to onDestroy. It sends the status calls to the StatusLayout found from the inflated
 * content. Subclasses must call setContentView before they use navBar or any status method,
 * because navBar and content are set only there. A status method does nothing when no StatusLayout
 * is found.
 */
package com.yy.mobile.plugin.playtogether.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garvato.core.ICoreManagerBase;
import com.yy.mobile.ui.DialogBaseActivity;
import com.yy.mobile.ui.widget.SimpleRightTextTitleBar;
import com.yy.mobile.ui.widget.StatusLayout;

import butterknife.ButterKnife;

/**
 * Base of the plug-in's activities: a title bar above the content, the loading / no data / error
 * states on the content's StatusLayout, and the activity on the event bus while it lives.
 */
public abstract class BaseActivity extends DialogBaseActivity {
    protected SimpleRightTextTitleBar navBar;
    /**
     * Bound to the thread that constructs the activity; onDestroy drops all its pending callbacks
     * and messages, so none runs after the activity is gone.
     */
    private final Handler handler = new Handler();
    private View content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ICoreManagerBase.addClient(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, so no core event reaches the activity while it tears
        // down.
        ICoreManagerBase.removeClient(this);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        navBar = new SimpleRightTextTitleBar(this);
        root.addView(navBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The root is passed only so the inflated layout gets its layout params (attachToRoot is
        // false). The next line adds it with height 0 and weight 1, so it fills the space under
        // the title bar.
        content = LayoutInflater.from(this).inflate(layoutResID, root, false);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(root);
        // Binds after the wrapped view is set, so subclass @BindView fields resolve against the
        // inflated layout.
        ButterKnife.bind(this);
    }

    public Handler getHandler() {
        return handler;
    }

    public boolean checkActivityValid() {
        return !isFinishing() && !isDestroyed();
    }

    public void showLoading() {
        StatusLayout status = StatusLayout.find(content);
        if (status != null) {
            status.showLoading();
        }
    }

    public void showPageLoading() {
        showLoading();
    }

    public void hideStatus() {
        StatusLayout status = StatusLayout.find(content);
        if (status != null) {
            status.clearStatus();
        }
    }

    public void showNoDataWithBtn(int iconRes, String text, String buttonText, View.OnClickListener listener) {
        StatusLayout status = StatusLayout.find(content);
        if (status != null) {
            status.showNoData(iconRes, text, buttonText, listener);
        }
    }

    public void showPageError(int iconRes) {
        StatusLayout status = StatusLayout.find(content);
        if (status != null) {
            status.showFailed(iconRes, null);
        }
    }
}
