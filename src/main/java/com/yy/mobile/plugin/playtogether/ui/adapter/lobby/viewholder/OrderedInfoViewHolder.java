/*
 * Shows one line describing a placed order by filling the payone_ordered_info_format string
 * resource with a name, a count and a charge.
 */
package com.yy.mobile.plugin.playtogether.ui.adapter.lobby.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.yy.mobile.plugin.playtogether.R;

public class OrderedInfoViewHolder extends RecyclerView.ViewHolder {

    private TextView orderedText;

    public OrderedInfoViewHolder(View itemView) {
        super(itemView);
        orderedText = (TextView) itemView.findViewById(R.id.payone_lobby_ordered_text);
    }

    /**
     * The arguments fill the format's placeholders in the order name, num, charge, all passed as
     * strings.
     */
    public void bind(String name, String num, String charge) {
        String text = String.format(itemView.getResources().getString(R.string.payone_ordered_info_format), name, num, charge);
        orderedText.setText(text);
    }
}
