package com.yy.mobile.plugin.playtogether.core.coupon.order;

/**
 * Binding a phone for the first-order coupon: start asks the host whether the user's phone is
 * bound, the answer becomes the active (bound) state and reaches the StateCallback; stop stops
 * listening.
 */
public class CouponBindManager implements PlayTogetherStateController {
    private final LoginGuard guard = new LoginGuard();
    private StateCallback callback;
    private boolean bound;

    @Override
    public void start() {
        guard.register();
        guard.bindPhone(new LoginGuard.PhoneBindCallback() {
            @Override
            public void onBindResult(boolean success) {
                bound = success;
                if (callback != null) {
                    callback.onStateChanged(success);
                }
            }
        });
    }

    @Override
    public void stop() {
        guard.unregister();
    }

    @Override
    public boolean isActive() {
        return bound;
    }

    @Override
    public void setStateCallback(StateCallback callback) {
        this.callback = callback;
    }
}
