package com.yy.mobile.plugin.playtogether.core.coupon.chestbox;

/**
 * Events of the chest box: the box found in the hall or the room, a coupon taken from it, and the
 * user's tap on "get and use".
 */
public interface ChestBoxEvent {

    void onChestBoxResultInHall(ChestBoxProtocol.ChestBoxHallResp resp);

    void onChestBoxResultInLiveRoom(ChestBoxProtocol.ChestBoxLiveRoomResp resp);

    void onGetCouponResult(boolean success, long couponId);

    void onClickGetAnUseCouponButton(int useCouponFrom);
}
