/*
 * Holds one order's countdown for the time-elapse mechanism: remaining seconds, notice texts,
 * title, deadline and last tick.
 */
package com.yy.mobile.plugin.playtogether.core.LiveGuestOrder;

import com.garvato.core.playtogether.anchor.timeelapse.ITimeElapse;

public class OrderCountdown implements ITimeElapse {
    public String startNoticeText = new String("您的陪我订单即将开始");
    public String cancelNoticeText  = new String("后自动取消并半数退款");
    public int remainingSeconds;
    public long elapsedSeconds;
    public long orderId;
    public String orderTitle;
    public long deadline;
    public long lastTick;

    public int getStepSeconds() {
        // Fixed one-second step.
        return 1;
    }

    public long getOrderId() {
        return orderId;
    }

    @Override
    public int getRemainingSeconds() {
        return remainingSeconds;
    }

    public void reduceRemaining(int seconds) {
        // There is no floor at zero: 1 minus 1 gives 0, and reducing again gives -1.
        remainingSeconds -= seconds;
    }

}
