// Stand-in for the host app's BasePopupComponent: a popup of the live room, a DialogFragment, with
// its context, an empty state on the StatusLayout of its views and a toast.
package com.yy.mobile.ui.basicchanneltemplate.component;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.yy.mobile.ui.widget.StatusLayout;
import com.yy.mobile.util.NetworkUtils;

public class BasePopupComponent extends DialogFragment {
    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    public void showNoData(int drawableRes, int stringRes) {
        StatusLayout status = StatusLayout.find(getView());
        if (status != null) {
            status.showNoData(drawableRes, getString(stringRes), null, null);
        }
    }

    public boolean isNetworkAvailable() {
        return mContext != null && NetworkUtils.isNetworkAvailable(mContext);
    }

    public void showTipToast(int stringRes) {
        Toast.makeText(mContext, stringRes, Toast.LENGTH_SHORT).show();
    }
}
