// Stand-in for the host app's ICouponRedPointClient: the event class of the coupon red point
// (onCouponRedPointChange(int state)).
package com.garvato.core.playtogether;

public interface ICouponRedPointClient {
}
