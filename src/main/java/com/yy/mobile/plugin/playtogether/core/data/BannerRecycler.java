/*
 * Picks one banner per banner response. Platform banners from the response's items rotate across
 * successive calls, and a new-user banner built from the response's identity is slotted into that
 * rotation at position tipIndex. onReceiveBannerData keeps tipIndex and lastShowIndex between
 * calls, so the same instance has to receive every response for the rotation to advance.
 */
package com.yy.mobile.plugin.playtogether.core.data;

import android.support.annotation.NonNull;

import com.yy.mobile.plugin.playtogether.common.GuestFlags;
import com.yy.mobile.plugin.playtogether.core.entity.LinkInfo;
import com.yy.mobile.util.ListUtils;
import com.yy.mobile.util.log.YLog;
import com.garvato.core.ICoreManagerBase;

import java.util.List;
import java.util.Random;

/**
 * 轮播图循环策略
 */
public class BannerRecycler {
    //新手banner在轮播中的位置，-1表示需要重新随机
    private int tipIndex = -1;
    //上一次展示的index
    private int lastShowIndex = -1;

    /**
     * With a complete identity there are size+1 slots and lastShowIndex cycles 0..size. A slot
     * below tipIndex shows items[slot], the slot equal to tipIndex shows the identity banner, and
     * a later slot shows items[slot-1]. For example, with size 3 and tipIndex 1 the slots show
     * items[0], tip, items[1], items[2], then it wraps back to 0.
     */
    public void onReceiveBannerData(@NonNull HallProtocols.BannerResponse rsp) {
        List<LinkInfo.Account> items = rsp.items;
        LinkInfo.Identity identity = rsp.info;

        int size = ListUtils.size(items);
        if (size <= 0) {
            ICoreManagerBase.notifyClients(CategoryListEvent.class, "onQueryBannerSuccess", new LinkInfo(identity, null));
        } else {
            //随机决定新手banner的位置，tipIndex不能大于列表的大小，否则tipIndex对应的位置没有banner数据
            if (GuestFlags.isEnabled()) {
                if (tipIndex == -1) {
                    tipIndex = randomTipIndex(size);
                } else if (size < tipIndex) {
                    tipIndex = size;
                }
            } else {
                tipIndex = 0;
            }
            if (identity != null && !identity.isIncomplete()) {
                lastShowIndex = ++lastShowIndex > size ? 0 : lastShowIndex;
            } else {
                // Without a complete identity no tip is shown: -1 never equals lastShowIndex and
                // makes the next call pick a new position, and the 1..size cycle maps through
                // lastShowIndex-1 onto items[0..size-1].
                tipIndex = -1;
                lastShowIndex = ++lastShowIndex <= size && lastShowIndex > 0 ? lastShowIndex : 1;
            }

            YLog.info("LobbyBannerRecycler", "onReceiveBannerData->mLastShowIndex:" + lastShowIndex + ",mTipIndex:" + tipIndex);
            if (lastShowIndex > tipIndex) {
                int index = lastShowIndex - 1 < 0 ? 0 : lastShowIndex - 1;
                //显示平台banner
                ICoreManagerBase.notifyClients(CategoryListEvent.class, "onQueryBannerSuccess", new LinkInfo(null,
                        items.get(index)));
            } else if (lastShowIndex == tipIndex) {
                //显示新手banner
                ICoreManagerBase.notifyClients(CategoryListEvent.class, "onQueryBannerSuccess",
                        new LinkInfo(identity, null));
            } else {
                //显示平台banner
                ICoreManagerBase.notifyClients(CategoryListEvent.class, "onQueryBannerSuccess", new LinkInfo(null,
                        items.get(lastShowIndex)));
            }
        }

    }


    /**
     * nextInt(size+1) yields 0..size inclusive, so the tip may also land after the last item.
     */
    private int randomTipIndex(int size) {
        return size <= 0 ? 0 : new Random().nextInt(size + 1);
    }

}
