// Stand-in for the host app's BasePopupComponent: a popup of the live room, a DialogFragment.
package com.yy.mobile.ui.basicchanneltemplate.component;

import android.support.v4.app.DialogFragment;

public class BasePopupComponent extends DialogFragment {
}
