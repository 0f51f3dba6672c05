// Stand-in for the host app's Component: a fragment of the live room's template. The template tells
// it of visibility, window and layout changes, and shows or hides it.
package com.yy.mobile.ui.basicchanneltemplate.component;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.yy.mobile.ui.utils.dialog.DialogLinkManager;

public class Component extends Fragment {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DialogLinkManager dialogLinkManager;

    public Handler getHandler() {
        return handler;
    }

    public DialogLinkManager getLinkDialogManager() {
        if (dialogLinkManager == null && getActivity() != null) {
            dialogLinkManager = new DialogLinkManager(getActivity());
        }
        return dialogLinkManager;
    }

    public void onVisibilityChanged(boolean isVisibleToUser) {
    }

    public void onConfigurationChanged(boolean isInMultiWindowMode) {
    }

    public void onLayoutChanged(boolean animated) {
    }

    /** Shows the component through its fragment manager, as the template does (isHidden() follows). */
    public void showSelf() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().show(this).commitAllowingStateLoss();
        }
    }

    public void hideSelf() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
        }
    }
}
