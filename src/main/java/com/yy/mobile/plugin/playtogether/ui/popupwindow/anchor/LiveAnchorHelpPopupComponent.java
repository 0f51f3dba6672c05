/*
 * A full-width popup at the bottom of the screen, with a transparent window, whose single button's
 * label and action depend on anchorMode. setAnchorMode must be called before the view is created,
 * because onCreateView reads the mode for the label and the click handler reads it again.
 */
package com.yy.mobile.plugin.playtogether.ui.popupwindow.anchor;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.common.OrderPopupUtils;
import com.yy.mobile.plugin.playtogether.core.anchor.AnchorCore;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.garvato.core.ICoreManagerBase;

/**
 * The anchor's help on taking play-together orders. Opened by the anchor's button (anchor mode)
 * its button goes on to what the tap asked for: choosing categories while none is in service,
 * otherwise the orders popup. Opened from the orders popup it only closes.
 */
public class LiveAnchorHelpPopupComponent extends BasePopupComponent {
    /**
     * False by default, so a popup shown without setAnchorMode only closes when its button is
     * tapped.
     */
    private boolean anchorMode = false;

    public void setAnchorMode(boolean anchorMode) {
        this.anchorMode = anchorMode;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_live_anchor_help, container, false);
        TextView okButton = view.findViewById(R.id.btn_help_ok);
        okButton.setText(anchorMode ? R.string.anchor_help_go_on : R.string.payone_guide_know);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing while allowing state loss lets the tap work even after the activity
                // saved its state. getActivity is read afterwards; the removal this commits runs
                // later, not within this call.
                dismissAllowingStateLoss();
                if (anchorMode) {
                    // With no category in service, the anchor goes on to choose plans first;
                    // otherwise straight to the orders list.
                    if (ICoreManagerBase.getCore(AnchorCore.class).isAllOutOfService()) {
                        OrderPopupUtils.showAnchorPlansPopup(getActivity());
                    } else {
                        OrderPopupUtils.showAnchorOrdersPopup(getActivity());
                    }
                }
            }
        });
        return view;
    }
}
