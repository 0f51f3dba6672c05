// Stand-in for the host app's DialogBaseActivity: an activity that owns a dialog manager.
package com.yy.mobile.ui;

import android.support.v4.app.FragmentActivity;

import com.yy.mobile.ui.utils.dialog.DialogLinkManager;

public class DialogBaseActivity extends FragmentActivity {
    private DialogLinkManager dialogLinkManager;

    public DialogLinkManager getDialogLinkManager() {
        if (dialogLinkManager == null) {
            dialogLinkManager = new DialogLinkManager(this);
        }
        return dialogLinkManager;
    }
}
