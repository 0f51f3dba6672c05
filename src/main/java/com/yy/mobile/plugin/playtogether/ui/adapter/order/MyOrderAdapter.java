/*
 * Lists a user's orders from the buyer or the seller side, with an optional keyword row on top
 * and, for sellers only, a history header before the first order outside the current month.
 * setOrders replaces the list and appendOrders extends it; both go through addOrders, which places
 * the header, and then refresh the whole list. getItemCount, getItemViewType and getOrderAt all
 * shift positions by the keyword row and the header, so the three must change together. The mark
 * and update methods change an order's status in place and refresh.
 */
package com.yy.mobile.plugin.playtogether.ui.adapter.order;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.core.entity.OrderDetail;
import com.yy.mobile.plugin.playtogether.ui.adapter.order.holder.HistoryHeaderViewHolder;
import com.yy.mobile.plugin.playtogether.ui.adapter.order.holder.OrderRecordViewHolder;
import com.yy.mobile.plugin.playtogether.ui.adapter.order.holder.ProfileViewHolder;
import com.yy.mobile.plugin.playtogether.ui.widget.payonelobby.OrderStatusView;
import com.yy.mobile.util.ListUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class MyOrderAdapter extends RecyclerView.Adapter {

    private List<OrderDetail> orders;
    private String filterKeyword;
    private boolean isSeller;
    /**
     * Index into orders of the first order from a past month, which the header sits in front of;
     * -1 means there is no header.
     */
    private int monthHeaderPosition = -1;

    public MyOrderAdapter(boolean isSeller) {
        this.isSeller = isSeller;
    }

    /**
     * Buyer side only; the list refreshes even when no order has this id.
     */
    public void markCommented(long orderId, int stars) {
        if (!isSeller && !ListUtils.isEmpty(orders)) {
            for (OrderDetail orderDetail : orders) {
                if (orderDetail.id == orderId) {
                    orderDetail.status = OrderStatusView.OrderStatus.COMMENTED.getStatus();
                    orderDetail.star = stars;
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    public void markRefunding(long orderId) {
        if (!isSeller && !ListUtils.isEmpty(orders)) {
            for (OrderDetail orderDetail : orders) {
                if (orderDetail.id == orderId) {
                    orderDetail.status = OrderStatusView.OrderStatus.REFOUNDING.getStatus();
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Seller side only; a result of 0 marks the refund rejected and any other value marks it
     * refunded.
     */
    public void updateRefundResult(long orderId, int result) {
        if (isSeller && !ListUtils.isEmpty(orders)) {
            for (OrderDetail orderDetail : orders) {
                if (orderDetail.id == orderId) {
                    if (result == 0) {
                        orderDetail.status = OrderStatusView.OrderStatus.REJECTED.getStatus();
                    } else {
                        orderDetail.status = OrderStatusView.OrderStatus.REFUNDED.getStatus();
                    }
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    public void setFilterKeyword(String keyword) {
        filterKeyword = keyword;
        notifyDataSetChanged();
    }

    public void setOrders(List<OrderDetail> dataList) {
        // Resetting the header first lets addOrders scan the new list from index 0; dataList must
        // not be null, since ArrayList.addAll reads it.
        monthHeaderPosition = -1;
        orders = new ArrayList<>();
        addOrders(dataList);
        notifyDataSetChanged();
    }

    public void appendOrders(List<OrderDetail> dataList) {
        if (ListUtils.size(dataList) == 0) {
            return;
        }

        if (orders == null) {
            orders = new ArrayList<>();
        }

        addOrders(dataList);
        notifyDataSetChanged();
    }

    /**
     * orders must already be non-null, which setOrders and appendOrders ensure before calling
     * this.
     */
    public void addOrders(List<OrderDetail> dataList) {
        int originSize = ListUtils.size(orders);
        orders.addAll(dataList);

        // Scanning happens only while the header is unset; once found, it stays where it is.
        if (isSeller && monthHeaderPosition < 0) {
            Calendar now = Calendar.getInstance();
            int currentMonth = now.get(Calendar.MONTH);
            int currentYear = now.get(Calendar.YEAR);
            int newSize = ListUtils.size(orders);
            // Only the newly added range is scanned; with current-month orders at indices 0 and 1
            // and an older one at 2, the header index becomes 2.
            for (int i = originSize; i < newSize; i++) {
                int month = getOrderMonth(orders.get(i), currentYear);
                if (month != currentMonth) {
                    monthHeaderPosition = i;
                    break;
                }
            }
        }
    }

    /**
     * Returns the order's month, 0 to 11, in the default time zone, or -1 when it falls in another
     * year, so orders from other years never match the current month and count as history.
     */
    public int getOrderMonth(@NonNull OrderDetail orderDetail, int currentYear) {
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getDefault());
        calendar.setTimeInMillis(orderDetail.createTime);
        return currentYear == calendar.get(Calendar.YEAR) ? calendar.get(Calendar.MONTH) : -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (0 == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myorder_record_profile, parent, false);
            return new ProfileViewHolder(view);
        } else if (1 == viewType) {
            // The header reuses the profile layout and gets the history text only when the
            // inflated root is a TextView.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myorder_record_profile, parent, false);
            if (view instanceof TextView) {
                ((TextView) view).setText(parent.getResources().getString(R.string.payone_myorder_record_his));
            }
            return new HistoryHeaderViewHolder(view);
        } else if (2 == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myrecord_list, parent, false);
            return new OrderRecordViewHolder(view);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // History header rows need no binding, since their text is set when they are created.
        if (holder instanceof ProfileViewHolder) {
            ((ProfileViewHolder)holder).setProfileText(filterKeyword);
        } else if (holder instanceof OrderRecordViewHolder) {
            ((OrderRecordViewHolder) holder).bind(getOrderAt(position), isSeller);
        }
    }

    /**
     * Without the keyword row, positions before the header map directly and later ones skip the
     * header; with it, every position first skips the row at 0. For example, with a keyword and
     * the header at index 2, positions 1 and 2 give orders 0 and 1, position 3 is the header and
     * position 4 gives order 2.
     */
    private OrderDetail getOrderAt(int position) {
        boolean hasProfile = !TextUtils.isEmpty(filterKeyword);
        if (!hasProfile) {
            if (monthHeaderPosition < 0 || monthHeaderPosition > position) {
                return orders.get(position);
            } else {
                return orders.get(position - 1);
            }
        } else {
            if (monthHeaderPosition < 0 || monthHeaderPosition + 1 > position) {
                return orders.get(position - 1);
            } else {
                return orders.get(position - 2);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts the keyword row, the orders and the header; with a keyword, 5 orders and a header
        // this returns 7.
        return (TextUtils.isEmpty(filterKeyword) ? 0 : 1) + ListUtils.size(orders) + (monthHeaderPosition < 0 ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && !TextUtils.isEmpty(filterKeyword)) {
            return 0;
        } else if ((position == monthHeaderPosition && TextUtils.isEmpty(filterKeyword)) ||
                (position == monthHeaderPosition + 1 && !TextUtils.isEmpty(filterKeyword))) {
            return 1;
        } else {
            return 2;
        }
    }
}
