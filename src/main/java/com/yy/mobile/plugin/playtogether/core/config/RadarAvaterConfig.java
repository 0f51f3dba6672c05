/*
 * Holds the avatars for the radar page, delivered through the config framework under BSS name
 * "base" and code mobyy. RadarAvaterData parses the "PY_Avatar" entry of the delivered map as a
 * JSON list of sex and url pairs. getConfigData hands that same data instance to the framework, so
 * getData returns what was parsed.
 */
package com.yy.mobile.plugin.playtogether.core.config;

import com.yy.mobile.util.ListUtils;
import com.yy.mobile.util.json.JsonParser;
import com.yy.mobile.util.log.YLog;
import com.garvato.core.config.BaseConfig;
import com.garvato.core.config.BssCode;
import com.garvato.core.config.Config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p> 雷达页过的人的头像</p>
 *
 */
public class RadarAvaterConfig extends BaseConfig {
    public static class RadarAvater implements Serializable {
        public int sex;
        public String url;
    }

    public BssCode.Max getMaxCode() {
        return BssCode.Max.mobyy;
    }

    @Override
    public String getBssName() {
        return "base";
    }

    public class RadarAvaterData implements Config.Data {
        public List<RadarAvater> avatars = new ArrayList<>();

        @Override
        public String toString() {
            return "Data{" +
                    '}';
        }


        @Override
        public void parseConfig(Map<String, String> config, Map<String, String> ext) {
            // If the entry is absent or empty, or parsing fails and is only logged, avatars keeps
            // its previous value. That value starts as an empty list.
            String avaters = config.get("PY_Avatar");
            if (!ListUtils.isEmpty(avaters)) {
                try {
                    avatars = JsonParser.parseJsonList(avaters, RadarAvater.class);
                } catch (Exception e) {
                    YLog.info(this, "jsonParse error");
                }
            }
        }
    }

    /**
     * Created once and shared by getData and getConfigData.
     */
    private RadarAvaterData data = new RadarAvaterData();

    public RadarAvaterData getData() {
        return data;
    }

    @Override
    public BssCode.MaxEnum getBssCode() {
        return getMaxCode();
    }

    @Override
    public Config.Data getConfigData() {
        return getData();
    }
}
