/*
 * Shows the anchor's order list with earnings, category, a button to start or pause taking orders,
 * and an empty state. In portrait it is a bottom sheet; in landscape it is a square panel in the
 * bottom-right corner. onCreateView wires the views, registers the fragment with ICoreManagerBase
 * so AnchorCore events reach onOrderListAck, and asks AnchorCore for the service state;
 * onDestroyView unregisters it. Orders arriving through onOrderListAck go into OrderAdapter, which
 * picks one of four row layouts and holders by order status. Each button other than close calls
 * AnchorCore or opens the help popup and then dismisses the dialog, and onDismiss cancels the
 * countdowns of rows still on screen.
 */
package com.yy.mobile.plugin.playtogether.ui.popupwindow.anchor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.imageloader.ImageLoaderUtil;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.core.anchor.AnchorCore;
import com.yy.mobile.plugin.playtogether.core.anchor.AnchorEventClient;
import com.yy.mobile.plugin.playtogether.core.entity.OrderDetail;
import com.yy.mobile.plugin.playtogether.ui.screen.DensityUtil;
import com.yy.mobile.plugin.playtogether.ui.widget.TimeElapseButton;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.util.ListUtils;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;

import java.util.ArrayList;
import java.util.List;

public class LiveAnchorOrdersPopupComponent extends BasePopupComponent {
    /**
     * emptyLayout and emptyView, like the private view fields below, are assigned in onCreateView
     * and read by onOrderListAck and onDismiss, so those need the view to exist first.
     */
    View emptyLayout;
    LiveAnchorOrderEmptyView emptyView;
    private ListView ordersList;
    private OrderAdapter ordersAdapter;
    private TextView earningText;
    private View emptyIcon;
    private TextView emptyTipText;
    private TextView categoryText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A full-screen, titleless theme; the actual size and position of the window are set
        // afterwards in onCreateDialog.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Tapping outside the panel dismisses it, which also runs onDismiss and its timer cleanup.
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Portrait uses the full width, 345dp tall, pinned to the bottom edge.
        int height = DensityUtil.dpToPx(getActivity(), 345.0f);
        if (!isLandscape()) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, height);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        } else {
            // Square panel anchored to the bottom right corner in landscape
            int width = DensityUtil.getScreenWidth(getContext()) - DensityUtil.getScreenHeight(getContext());
            // The side is the screen width minus its height: if the screen reports 1920 by 1080,
            // the panel is 840 by 840.
            dialog.getWindow().setLayout(width, width);
            dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        }

        return dialog;


    }

    /**
     * Reads the current resource configuration on each call rather than caching it.
     */
    public boolean isLandscape() {
        return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_live_anchor_orders, container, false);
        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(R.id.btn_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This popup is dismissed before the help popup is shown through the activity's
                // fragment manager, so the two are not on screen together.
                dismissAllowingStateLoss();
                LiveAnchorHelpPopupComponent anchorHelpPopupComponent = new LiveAnchorHelpPopupComponent();
                anchorHelpPopupComponent.show(getActivity().getSupportFragmentManager(), "play together anchor help");
            }
        });
        this.emptyLayout = view.findViewById(R.id.ll_play_together_order_empty);
        emptyView = view.findViewById(R.id.empty_animator);
        earningText = view.findViewById(R.id.tv_earning);
        emptyIcon = view.findViewById(R.id.iv_order_empty);
        emptyTipText = view.findViewById(R.id.tv_empty_tip);
        categoryText = view.findViewById(R.id.tv_category);
        TextView serviceButton = view.findViewById(R.id.btn_start_stop);
        AnchorCore core = ICoreManagerBase.getCore(AnchorCore.class);
        // Registering lets onOrderListAck receive AnchorCore events; it is paired with
        // removeClient in onDestroyView.
        ICoreManagerBase.addClient(this);
        core.queryServiceState(LoginUtil.getUid());
        // queryServiceState is sent for the logged-in uid, but this branch reads isServiceOpened
        // right after that call returns, so it shows whatever state AnchorCore holds at that
        // moment. An open service gets the animated empty view and a grey button; a paused one
        // gets the static icon and a yellow button.
        if(core.isServiceOpened()){
            emptyIcon.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.startAnimation();
            serviceButton.setText("暂停接单");
            serviceButton.setBackgroundColor(Color.parseColor("#e8e8e8"));
            emptyTipText.setText(R.string.order_empty_tip_service_started);
        }else{
            emptyView.setVisibility(View.GONE);
            emptyIcon.setVisibility(View.VISIBLE);
            serviceButton.setText("开始接单");
            serviceButton.setBackgroundColor(Color.parseColor("#ffdd00"));
            emptyTipText.setText(R.string.order_empty_tip_service_paused);
        }

        serviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read again at click time, so the toggle follows AnchorCore even if
                // the state changed after the view was built. Resuming resubmits the core's own
                // category list unchanged.
                if(core.isServiceOpened()){
                    core.stopService(null);
                }else{
                    core.updateCategories(core.getCategoryList());
                }
                dismissAllowingStateLoss();
            }
        });
        initOrderList(view);
        return view;
    }


    /**
     * Delivered by AnchorCore through the client registered in onCreateView. Earnings and category
     * text are always replaced. A non-empty list hides both empty views and shows the rows. An
     * empty or null list shows emptyLayout and hides the list without touching the adapter or
     * emptyView, whose visibility stays as onCreateView set it.
     */
    @CoreEvent(coreClientClass = AnchorEventClient.class)
    public void onOrderListAck(String earning, String category, List<OrderDetail> orders){
        earningText.setText(earning);
        categoryText.setText(category);
        if(!ListUtils.isEmpty(orders)){
            this.emptyLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            ordersList.setVisibility(View.VISIBLE);
            ordersAdapter.setOrders(orders);
        }else{
            this.emptyLayout.setVisibility(View.VISIBLE);
            ordersList.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the adapter once per view; onOrderListAck and onDismiss use both fields afterwards.
     */
    private void initOrderList(View view) {
        ordersList = view.findViewById(R.id.lv_orders);
        ordersAdapter = new OrderAdapter();
        ordersList.setAdapter(ordersAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops AnchorCore events from reaching a fragment whose views are gone.
        ICoreManagerBase.removeClient(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only rows currently attached to the ListView are visited, since getChildCount counts its
        // visible children. Each holder's releaseTimer cancels its countdown; for holders without
        // one it does nothing. Rows whose tag is not an OrderViewHolder are skipped.
        emptyView.stopAnimation();
        for(int i=0; i < ordersList.getChildCount(); i++){
            View row = ordersList.getChildAt(i);
            if (row.getTag() instanceof OrderViewHolder) {
                OrderViewHolder viewHolder = (OrderViewHolder) row.getTag();
                viewHolder.releaseTimer();
            }
        }

    }

    /**
     * Base row holder that binds the avatar, nickname, status line and description shared by all
     * four row layouts. Subclasses add their buttons and implement releaseTimer, which onDismiss
     * calls.
     */
    private abstract static class OrderViewHolder {
        RecycleImageView avatarImage;
        TextView nickNameText;
        TextView descriptionText;
        TextView statusText;

        /**
         * Every row layout used by OrderAdapter needs these four ids, or bindData fails on a null
         * view.
         */
        public OrderViewHolder(View itemView) {
            this.avatarImage = itemView.findViewById(R.id.iv_head_image);
            this.nickNameText = itemView.findViewById(R.id.tv_nick_name);
            this.descriptionText = itemView.findViewById(R.id.tv_description);
            this.statusText = itemView.findViewById(R.id.tv_status);
        }

        public void bindData(OrderDetail order) {
            ImageLoaderUtil.loadImage(avatarImage, order.userAvarter);
            nickNameText.setText(order.userNickName);
            // Refund related orders show the refund amount and reason instead of the category
            if(order.status == 19 ||
                    order.status == 16 ||
                    order.status == 15){
                // The refund amount is filled into the order_refund_des format and the result is
                // rendered as HTML.
                statusText.setText(Html.fromHtml(statusText.getContext().getString(R.string.order_refund_des, order.getRefundAmount())));
                descriptionText.setText(order.getRefundReason());
            }else{
                statusText.setText(buildCategoryDescription(statusText.getContext(), order));
                descriptionText.setText(order.getDescription());
            }
            // Runs after both branches and hides the description row when the chosen text is
            // empty.
            if(ListUtils.isEmpty(descriptionText.getText())){
                descriptionText.setVisibility(View.GONE);
            }else{
                descriptionText.setVisibility(View.VISIBLE);
            }
        }

        public abstract void releaseTimer();

    }

    /**
     * Fills order_category_des with the category name, then nests that into order_category_des2
     * together with total, number and unit, rendered as HTML. Any exception, such as a
     * NullPointerException from a null categoryBean, is swallowed. The result then stays an empty
     * string, so the row shows a blank status line instead of crashing.
     */
    private static CharSequence buildCategoryDescription(Context context, OrderDetail order){
        CharSequence result = "";
        try {
            String category = context.getString(R.string.order_category_des, order.categoryBean.name);
            result = Html.fromHtml(context.getString(R.string.order_category_des2, Float.valueOf(order.total)+"", category, Integer.valueOf(order.number), order.categoryBean.uint));
        }catch (Exception e) {
        }
        return result;
    }

    /**
     * Maps an order status code to the label shown by OrderNoActionHolder; a code with no case,
     * such as 0 or 22, gives an empty string.
     */
    private String getStatusText(OrderDetail order){
        String result = "";
        switch (order.status){
            case 2:
                result = "付款失败";
                break;
            case 1:
                result = "代付款";
                break;
            case 3:
                result= "付款失败处理成功";
                break;
            case 11:
                result = "待确认";
                break;
            case 12:
                result = "待抢单";
                break;
            case 13:
                result = "待服务";
                break;
            case 14:
                result = "服务中";
                break;
            case 15:
                result = "已退款（退一半）";
                break;
            case 16:
                result = "已退款";
                break;
            case 17:
                result= "已完成（待评价）";
                break;
            case 18:
                result = "已完成（已评价）";
                break;
            case 19:
                result = "申请退款";
                break;
            case 20:
                result = "拒绝退款";
                break;
            case 21:
                result = "用户申诉";
                break;
        }
        return result;
    }

    private class OrderAdapter extends BaseAdapter{

        /**
         * A list owned by the adapter, so later changes to the list passed to setOrders don't
         * change the rows.
         */
        private List<OrderDetail> orders = new ArrayList<>();



        /**
         * Replaces all rows, with null treated like an empty list; notifyDataSetChanged makes the
         * ListView rebind its visible rows.
         */
        public void setOrders(List<OrderDetail> orders){
            this.orders.clear();
            if(orders != null) {
                this.orders.addAll(orders);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int position) {
            return getOrder(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Must exceed every value getItemViewType returns (0 to 3), because ListView keeps one
         * recycle pool per type, indexed by that value.
         */
        @Override
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            // Status 13 gets the start layout, 14 the timing layout, 19 the refund layout, and any
            // other status gets type 1, the no-action layout. For example, status 17 becomes type
            // 1 and lands in getView's default branch.
            OrderDetail order = getOrder(position);
            int viewType = 1;
            switch (order.status){
                case 13:
                    viewType=0;
                    break;
                case 14:
                    viewType=2;
                    break;
                case 19:
                    viewType=3;
                    break;
                default:
                    viewType=1;
                    break;
            }
            return viewType;
        }

        public OrderDetail getOrder(int position) {
            return orders.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            OrderViewHolder viewHolder;
            // A row is inflated only when ListView has no recycled view; a recycled convertView
            // comes from the same type's pool, so its tag holds the matching holder subclass.
            if(convertView == null){
                switch (getItemViewType(position)){
                    case 0:
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_play_together_order_start, parent, false);
                        viewHolder = new OrderStartHolder(view);
                        break;
                    case 2:
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_play_together_order_timing, parent, false);
                        viewHolder = new OrderTimingHolder(view);
                        break;
                    case 3:
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_play_together_order_refund, parent, false);
                        viewHolder = new OrderRefundHolder(view);
                        break;
                    default:
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_play_together_order_no_action, parent, false);
                        viewHolder = new OrderNoActionHolder(view);
                        break;
                }
                view.setTag(viewHolder);
            }else{
                viewHolder = (OrderViewHolder) convertView.getTag();
                view = convertView;
            }
            // Binding runs for new and recycled rows alike, so holders reset any state left from
            // the previous order, as OrderStartHolder does with its countdown.
            viewHolder.bindData(getOrder(position));
            return view;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    /**
     * Rows without actions show only the status label from getStatusText; being non-static lets
     * the holder call that outer method.
     */
    private class OrderNoActionHolder extends OrderViewHolder{
        TextView actionTipText;
        public OrderNoActionHolder(View itemView) {
            super(itemView);
            this.actionTipText = itemView.findViewById(R.id.tv_action_tip);
        }

        @Override
        public void bindData(OrderDetail order) {
            super.bindData(order);
            this.actionTipText.setText(getStatusText(order));
        }

        @Override
        public void releaseTimer() {

        }
    }

    /**
     * Rows for refund requests. The click listeners are created once per holder but read
     * orderDetail, which bindData overwrites, so after recycling they act on the order now shown.
     */
    private class OrderRefundHolder extends OrderViewHolder{
        Button acceptButton;
        Button rejectButton;
        OrderDetail orderDetail;

        public OrderRefundHolder(View itemView) {
            super(itemView);
            this.acceptButton = itemView.findViewById(R.id.btn_accept);
            this.rejectButton = itemView.findViewById(R.id.btn_reject);
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ICoreManagerBase.getCore(AnchorCore.class).acceptOrderRequest(orderDetail);
                    dismissAllowingStateLoss();
                }
            });
            rejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ICoreManagerBase.getCore(AnchorCore.class).rejectOrderRequest(orderDetail);
                    dismissAllowingStateLoss();
                }
            });
        }

        @Override
        public void bindData(OrderDetail order) {
            super.bindData(order);
            orderDetail = order;
        }

        @Override
        public void releaseTimer() {

        }
    }

    private class OrderStartHolder extends OrderViewHolder {
        TimeElapseButton startButton;
        OrderDetail orderDetail;

        /**
         * Rows whose order can be started. The button is disabled on click, so a second tap before
         * the dismissal sends no second start request.
         */
        public OrderStartHolder(View itemView) {
            super(itemView);
            this.startButton = itemView.findViewById(R.id.btn_start);
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startButton.setEnabled(false);
                    ICoreManagerBase.getCore(AnchorCore.class).startServingOrder(orderDetail);
                    dismissAllowingStateLoss();
                }
            });
        }

        @Override
        public void bindData(OrderDetail order) {
            super.bindData(order);
            orderDetail = order;
            startButton.setText("开始");
            AnchorCore core = ICoreManagerBase.getCore(AnchorCore.class);
            // The order currently being started shows a countdown and can't be started again
            if(order.id == core.getPendingOrderId()){
                startButton.setEnabled(false);
                startButton.startCountDown("开始%ds", core.getRobCountdown());
            } else {
                // A recycled row may still be counting down for a previous pending order, so the
                // countdown is cancelled and the button re-enabled.
                startButton.cancelCountDown();
                startButton.setEnabled(true);
            }
        }

        @Override
        public void releaseTimer() {
           startButton.cancelCountDown();
        }
    }


    /**
     * Rows of orders in service; each bind calls startCountDown again with getServiceTimeLeft for
     * the order now shown.
     */
    private class OrderTimingHolder extends OrderViewHolder {
        TimeElapseButton timeButton;

        public OrderTimingHolder(View itemView) {
            super(itemView);
            this.timeButton = itemView.findViewById(R.id.tv_time_elapse);
        }

        @Override
        public void bindData(OrderDetail order) {
            super.bindData(order);
            // The seconds left of the service count down: from 60 up as minutes and seconds, below
            // as "%ds".
            timeButton.startCountDown("%ds", ICoreManagerBase.getCore(AnchorCore.class).getServiceTimeLeft(order));
        }

        @Override
        public void releaseTimer() {
            timeButton.cancelCountDown();
        }
    }

}
