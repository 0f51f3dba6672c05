// Stand-in for the host app's IDialogLinkManagerCore: the core that hands out the dialog manager
// of the current screen.
package com.yy.mobile.ui.dialog;

import com.yy.mobile.ui.utils.dialog.DialogLinkManager;

public interface IDialogLinkManagerCore {
    DialogLinkManager getDialogLinkManager();
}
