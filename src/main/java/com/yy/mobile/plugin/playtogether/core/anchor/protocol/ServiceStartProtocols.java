/*
 * Defines the packets that open a skill service for a set of categories, under the ENT major type.
 * A caller fills ServiceStartRequest through addCategoryIds before sending; marshall then writes
 * the id list followed by a string map. ServiceStartResponse decodes a single signed int result,
 * which stays -1 until a response is parsed. registerProtocols registers both classes with
 * ProtosMapper.
 */
package com.yy.mobile.plugin.playtogether.core.anchor.protocol;

import com.yy.mobile.plugin.playtogether.core.entity.CategoryBean;
import com.yy.mobile.util.log.YLog;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.EntPacket;
import com.yy.mobile.yyprotocol.core.MarshallHelper;
import com.yy.mobile.yyprotocol.core.PacketWriter;
import com.yy.mobile.yyprotocol.core.PacketReader;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 技能开通请求/响应协议
 *
 */

public class ServiceStartProtocols {
    public static void registerProtocols() {
        ProtosMapper.register(new Class[]{
                ServiceStartRequest.class, ServiceStartResponse.class
        });
    }

    public static class ServiceStartRequest implements IEntProtocol {

        private Map<String, String> requestParams = new HashMap<>();

        /**
         * Filled only through addCategoryIds and written first in the packet body.
         */
        List<Uint32> categoryIds = new ArrayList<>();

        @Override
        public Uint32 getMaxType() {
            return AnchorCmd.MajorType.ENT;
        }

        @Override
        public Uint32 getMinType() {
            return AnchorCmd.MinorType.SERVICE_START_REQUEST;
        }

        /**
         * Appends one Uint32 per category in list order. A null list is ignored, and repeated
         * calls keep adding, so ids are not deduplicated. Example: categories with ids 3 and 7
         * give [3, 7].
         */
        public void addCategoryIds(List<CategoryBean> categories) {
            if (categories != null) {
                for (CategoryBean categoryBean : categories) {
                    categoryIds.add(new Uint32(categoryBean.id));
                }
            }
        }


        @Override
        public void marshall(EntPacket packet) {
            PacketWriter writer = new PacketWriter();
            // The body layout is the id list and then the map, and the receiver reads them in that
            // order.
            MarshallHelper.marshallUint32List(writer, categoryIds);
            // A null map is left out, so the body then holds only the id list.
            if (requestParams != null) {
                MarshallHelper.marshallStringMap(writer, requestParams);
            }
            packet.setBytes(writer.toBytes());
        }

        @Override
        public void unmarshall(EntPacket packet) {

        }
    }

    public static class ServiceStartResponse implements IEntProtocol {

        /**
         * -1 marks that no response has been parsed yet; unmarshall overwrites it.
         */
        public int result = -1;

        @Override
        public Uint32 getMaxType() {
            return AnchorCmd.MajorType.ENT;
        }

        @Override
        public Uint32 getMinType() {
            return AnchorCmd.MinorType.SERVICE_START_RESPONSE;
        }

        @Override
        public void marshall(EntPacket entPacket) {

        }

        @Override
        public void unmarshall(EntPacket entPacket) {
            PacketReader reader = new PacketReader(entPacket.getBytes());
            // Read as a signed int, unlike the uint32 flags in the sibling protocols; the whole
            // body is this one value.
            this.result = reader.readInt();
            YLog.debug(this, "ServiceStartResponse result:" + result);
        }

        @Override
        public String toString() {
            return "service start response:" + result;
        }
    }
}
