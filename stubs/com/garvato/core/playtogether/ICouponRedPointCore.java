// Stand-in for the host app's ICouponRedPointCore: the host asks the plug-in for the coupon red
// point; the answer comes as ICouponRedPointClient.onCouponRedPointChange(int state).
package com.garvato.core.playtogether;

import com.garvato.core.IBaseCore;

public interface ICouponRedPointCore extends IBaseCore {
    void requestCouponRedPoint();

    void sendRedPointQuery();
}
