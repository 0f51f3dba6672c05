/*
 * Holds the avatar list of the radar avatar config and hands out its size and each entry's url by
 * position.
 */
package com.yy.mobile.plugin.playtogether.ui.widget.floatcover;

import com.garvato.core.ICoreManagerBase;
import com.yy.mobile.plugin.playtogether.core.config.PlayTogetherConfig;
import com.yy.mobile.plugin.playtogether.core.config.RadarAvaterConfig;
import com.yy.mobile.util.ListUtils;

import java.util.List;

/**
 * The avatars that float round the radar: those of the radar avatar config.
 */
public class FloatCoverAdapter {

    /**
     * Taken once from the PlayTogetherConfig core when the adapter is built.
     */
    private final List<RadarAvaterConfig.RadarAvater> avatars;

    public FloatCoverAdapter() {
        avatars = ICoreManagerBase.getCore(PlayTogetherConfig.class).getRadarAvaters();
    }

    public int getCount() {
        return ListUtils.size(avatars);
    }

    public String getUrl(int position) {
        return avatars.get(position).url;
    }
}
