/*
 * Limits login follow-up work to one run per three-second window and passes one phone-bind query
 * result to a callback. The owner registers it before bindPhone, so onBroadcastPhoneBindState can
 * report state 0 as success, and unregisters it afterwards.
 */
package com.yy.mobile.plugin.playtogether.core.coupon.order;

import com.yy.mobile.util.log.YLog;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.UrlSettings;
import com.garvato.core.profile.IProfileClient;
import com.garvato.core.profile.IProfileCore;

public class LoginGuard {
    private long lastLoginAttempt = 0;
    public void register(){
        ICoreManagerBase.addClient(this);
    }
    public void unregister(){
        ICoreManagerBase.removeClient(this);
    }

    /**
     * Returns false and restarts the window once more than 3000 ms have passed: a call at t gives
     * false, one at t+1000 gives true, and one at t+3500 gives false again.
     */
    public boolean isLogining(){
        long nowTime = System.currentTimeMillis();
        boolean logining = nowTime - lastLoginAttempt <= 3000 ;
        if(!logining){
            lastLoginAttempt = nowTime;
        }
        YLog.info(this, "isLogining->"+logining);
        return logining;
    }
    public void bindPhone(PhoneBindCallback listener){
        this.loginCallback = listener;
        if (ICoreManagerBase.getCore(IProfileCore.class) != null) {
            ICoreManagerBase.getCore(IProfileCore.class).queryPhoneBindState(UrlSettings.phoneBindStateUrl);
        } else if (loginCallback != null) {
            loginCallback.onBindResult(false);
        }
    }
    private PhoneBindCallback loginCallback;
    @CoreEvent(coreClientClass = IProfileClient.class)
    public void onBroadcastPhoneBindState(int state) {
        YLog.info(this, "onBroadcastPhoneBindState");
        if (loginCallback != null) {
            loginCallback.onBindResult(state == 0);
        }

    }

    public interface PhoneBindCallback{
        void onBindResult(boolean success);
    }
}
