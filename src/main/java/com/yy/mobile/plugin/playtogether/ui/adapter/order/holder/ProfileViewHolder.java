/*
 * Holds the top row of the order list, which shows the current filter keyword in one TextView that
 * is set through setProfileText each time the row is bound.
 */
package com.yy.mobile.plugin.playtogether.ui.adapter.order.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.yy.mobile.plugin.playtogether.R;

public class ProfileViewHolder extends RecyclerView.ViewHolder {
    private TextView profileText;

    public ProfileViewHolder(View itemView) {
        super(itemView);
        profileText = (TextView) itemView.findViewById(R.id.item_myorderlist_profiletext);
    }

    public void setProfileText(String profileText) {
        this.profileText.setText(profileText);
    }
}
