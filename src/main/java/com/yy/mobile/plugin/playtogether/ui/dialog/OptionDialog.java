/*
 * Shows a bottom-anchored, full-width list of selectable options, configured through the nested
 * Builder. The Builder copies the option list and is serialized into the arguments under
 * "bundleBuilder". Its listeners are transient, so build() also hands them to the dialog as plain
 * fields. Tapping a row reports that option and the builder's request code to the resolved
 * listener, then dismisses; the cancel text only dismisses. OptionAdapter draws each row's colour,
 * optional trailing icon and hint from the Option flags.
 */
package com.yy.mobile.plugin.playtogether.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.ui.adapter.SimpleListAdapter;
import com.yy.mobile.util.ListUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OptionDialog extends BaseDialog {

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The base dismiss handling runs first, and the builder's optional dismiss listener is
        // notified after it.
        super.onDismiss(dialog);
        if (optionDismissListener != null) {
            optionDismissListener.onOptionDismiss(dialog);
        }
    }

    public static class Builder extends BaseDialog.Builder {

        /**
         * Starts empty, so calling build() without setOptions gives a dialog with no rows.
         */
        private List<Option> options = new ArrayList<>();
        /**
         * Transient, so both listeners are left out when the builder is serialized into the
         * arguments.
         */
        private transient OptionListener optionListener;
        private transient OptionDismissListener optionDismissListener;

        public Builder() {
        }

        public Builder setOptions(List<Option> options) {
            // A null list keeps the current one; otherwise the list is copied, so later edits to
            // the caller's list do not change the dialog.
            if (options != null) {
                this.options = new ArrayList<>(options);
            }
            return this;
        }

        public Builder setOnDismissListener(OptionDismissListener listener) {
            this.optionDismissListener = listener;
            return this;
        }

        public Builder setListener(OptionListener listener) {
            this.optionListener = listener;
            return this;
        }

        public OptionDialog build() {
            OptionDialog dialog = new OptionDialog();
            // The dialog keeps a direct reference to this builder and also stores a serialized
            // copy of it in its arguments.
            dialog.builder = this;
            dialog.optionListener = optionListener;
            dialog.optionDismissListener = optionDismissListener;
            Bundle bundle = new Bundle();
            bundle.putSerializable("bundleBuilder", dialog.builder);
            dialog.setArguments(bundle);
            return dialog;
        }
    }

    /**
     * Set only by build(); when it is null, getListener falls back to the target fragment or the
     * activity.
     */
    private OptionDismissListener optionDismissListener;

    private OptionListener optionListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.OptionDialog);
    }

    @Override
    public void onStart() {
        // Width is forced to match parent before the base onStart runs, and the window is then
        // anchored to the bottom of the screen.
        builder.width = ViewGroup.LayoutParams.MATCH_PARENT;
        super.onStart();
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.dialog_option, container, false);

        TextView titleView = (TextView) rootView.findViewById(R.id.title_tv);
        // The title row is hidden when the builder's title is empty.
        if (!ListUtils.isEmpty(builder.title)) {
            titleView.setText(builder.title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ListView lv_options = (ListView) rootView.findViewById(R.id.lv_options);

        final OptionAdapter adapter = new OptionAdapter(getActivity());
        // The cast holds for dialogs made by Builder.build(), which stores an
        // OptionDialog.Builder.
        adapter.setData(((Builder) builder).options);
        lv_options.setAdapter(adapter);
        lv_options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row tap dismisses the dialog, whether or not an option or listener was
                // found.
                Option opt = adapter.getItem(position);
                OptionListener listener = getListener();
                if (opt != null && listener != null) {
                    listener.onOptionSelected(builder.requestCode, opt);
                }
                dismiss();
            }
        });

        return rootView;
    }

    /**
     * Serializable so that options can travel inside the serialized builder; the boolean flags
     * only change how OptionAdapter styles the row.
     */
    public static class Option implements Serializable {
        public int id;
        public String text;
        public int textIconResId = 0; //0为无图标
        public boolean removeClick;//移出本群
        public boolean pullblackClick;//拉黑显示灰色
        public boolean forbiddenClick;//禁言显示灰色
        public long uid;
        public String hintText;
        public int index;

        public Option(int id, String text) {
            this.id = id;
            this.text = text;
        }
    }

    public OptionListener getListener() {
        // Resolution order is the explicit listener, then the target fragment if it implements
        // OptionListener, then the activity. When a target fragment is set but does not implement
        // it, null is returned and the activity is not tried.
        if (optionListener != null) {
            return optionListener;
        }
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            if (targetFragment instanceof OptionListener) {
                return (OptionListener) targetFragment;
            }
        } else {
            if (getActivity() instanceof OptionListener) {
                return (OptionListener) getActivity();
            }
        }

        return null;
    }

    public interface OptionListener {
        void onOptionSelected(int requestCode, Option option);
    }

    public interface OptionDismissListener {
        void onOptionDismiss(DialogInterface dialog);
    }

    /**
     * item 容器
     */
    public static class ItemHolder {
        public LinearLayout containerLayout;
        public TextView textView;
        public TextView hintView;
    }

    public static class OptionAdapter extends SimpleListAdapter<Option> {
        /**
         * Used only for colour and drawable resources; rows are inflated with the parent's
         * context.
         */
        private Context context;

        public OptionAdapter(Context context) {
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            ItemHolder holder;
            // A new row inflates its views and caches them in an ItemHolder stored as the tag; a
            // recycled row reads them back from that tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_option, parent, false);
                holder = new ItemHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.tv_option);
                holder.hintView = (TextView) convertView.findViewById(R.id.tv_option_hint);
                holder.containerLayout = (LinearLayout) convertView.findViewById(R.id.ll_contain);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            Option item = getItem(position);
            if (item != null && holder != null) {
                holder.textView.setText(item.text);
                // Grey takes precedence over red, so an option with both forbiddenClick and
                // removeClick set shows grey.
                if (item.forbiddenClick || item.pullblackClick) {
                    holder.textView.setTextColor(context.getResources().getColor(R.color.text_normal_sub));
                } else if (item.removeClick) {
                    holder.textView.setTextColor(context.getResources().getColor(R.color.text_ef4947));
                } else {
                    holder.textView.setTextColor(context.getResources().getColor(R.color.text_normal));
                }

                if (item.textIconResId != 0) {
                    // setCompoundDrawables draws using the drawable's bounds, so the bounds are
                    // set to its minimum size, and the icon sits to the right of the text. The
                    // else branch clears the icon so a recycled row does not keep the previous
                    // icon.
                    Drawable drawable = context.getResources().getDrawable(item.textIconResId);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    holder.textView.setCompoundDrawables(null, null, drawable, null);
                } else {
                    holder.textView.setCompoundDrawables(null, null, null, null);
                }

                // The hint is hidden when it is null or empty, and shown with its text otherwise.
                if (ListUtils.isEmpty(item.hintText)) {
                    holder.hintView.setVisibility(View.GONE);
                } else {
                    holder.hintView.setVisibility(View.VISIBLE);
                    holder.hintView.setText(item.hintText);
                }
                // The container is made clickable only for options with forbiddenClick set.
                holder.containerLayout.setClickable(item.forbiddenClick);
            }
            return convertView;
        }
    }
}
