/*
 * Holds the cancel-order reasons delivered through the config framework, under BSS name "base" and
 * code mobyy. Its single CancelReasonData instance parses the "CancelReason" entry of the
 * delivered map into a list of id and title pairs. getConfigData hands that same instance to the
 * framework, so what parseConfig stores is what getData later returns.
 */
package com.yy.mobile.plugin.playtogether.core.config;

import com.yy.mobile.util.ListUtils;
import com.yy.mobile.util.json.JsonParser;
import com.garvato.core.config.BaseConfig;
import com.garvato.core.config.BssCode;
import com.garvato.core.config.Config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p> 取消订单原因config</p>
 *
 */
public class CancelReasonConfig extends BaseConfig {

    public class CancelReason implements Serializable {
        public int id;
        public String title;
    }

    public BssCode.Max getMaxCode() {
        return BssCode.Max.mobyy;
    }

    @Override
    public String getBssName() {
        return "base";
    }

    public class CancelReasonData implements Config.Data {
        public List<CancelReason> reasons = new ArrayList<>();

        @Override
        public String toString() {
            return "Data{" +
                    '}';
        }

        @Override
        public void parseConfig(Map<String, String> config, Map<String, String> ext) {
            // When the entry is absent or empty, or the JSON fails to parse, reasons keeps its
            // previous value. That value starts as an empty list, not null.
            String reasonsJson = config.get("CancelReason");
            if (!ListUtils.isEmpty(reasonsJson)) {
                try {
                    reasons = JsonParser.parseJsonList(reasonsJson, CancelReason.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Created once and shared by getData and getConfigData.
     */
    private CancelReasonData data = new CancelReasonData();

    public CancelReasonData getData() {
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
