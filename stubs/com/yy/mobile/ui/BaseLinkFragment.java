// Stand-in for the host app's BaseLinkFragment: a page fragment on the event bus while it lives,
// with the loading / no data / error states shown on the StatusLayout of its views.
package com.yy.mobile.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.garvato.core.ICoreManagerBase;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.widget.StatusLayout;
import com.yy.mobile.util.NetworkUtils;

public class BaseLinkFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ICoreManagerBase.addClient(this);
    }

    @Override
    public void onDestroy() {
        ICoreManagerBase.removeClient(this);
        super.onDestroy();
    }

    /** The retry of the error states; none by default. */
    public View.OnClickListener getLoadListener() {
        return null;
    }

    public void showLoading() {
        StatusLayout status = StatusLayout.find(getView());
        if (status != null) {
            status.showLoading();
        }
    }

    public void hideStatus() {
        StatusLayout status = StatusLayout.find(getView());
        if (status != null) {
            status.clearStatus();
        }
    }

    public void showNoData(int drawableRes, String text) {
        showNoDataWithBtn(drawableRes, text, null, null);
    }

    public void showNoDataWithBtn(int drawableRes, String text, String buttonText, View.OnClickListener listener) {
        StatusLayout status = StatusLayout.find(getView());
        if (status != null) {
            status.showNoData(drawableRes, text, buttonText, listener);
        }
    }

    public void showReload() {
        StatusLayout status = StatusLayout.find(getView());
        if (status != null) {
            status.showFailed(0, getLoadListener());
        }
    }

    public void showNetworkErr() {
        showNoDataWithBtn(0, "网络不可用", "重试", getLoadListener());
    }

    public boolean isLogined() {
        return LoginUtil.isLogin();
    }

    public boolean isNetworkAvailable() {
        return getContext() != null && NetworkUtils.isNetworkAvailable(getContext());
    }
}
