/*
 * Defines the anchor category-list exchange. CategoryListRequest sends only an extras map.
 * CategoryListResponse reads an outer result and, only when that result is 0, reads an inner
 * result code, a list of CategoryBean and extras, then derives firstPlay from the extras.
 * registerProtocols maps both classes with ProtosMapper.
 */
package com.yy.mobile.plugin.playtogether.core.anchor.protocol;

import com.yy.mobile.plugin.playtogether.core.entity.CategoryBean;
import com.yy.mobile.util.ListUtils;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.EntPacket;
import com.yy.mobile.yyprotocol.core.MarshallHelper;
import com.yy.mobile.yyprotocol.core.PacketWriter;
import com.yy.mobile.yyprotocol.core.UnmarshallHelper;
import com.yy.mobile.yyprotocol.core.PacketReader;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryProtocols {
    public static void registerProtocols() {
        ProtosMapper.register(
                CategoryListRequest.class,
                CategoryListResponse.class
        );
    }

    public static class CategoryListRequest implements IEntProtocol {
        public Map<String, String> extras;

        public CategoryListRequest() {
            extras = new HashMap<>();
        }

        @Override
        public Uint32 getMaxType() {
            return AnchorCmd.MajorType.ANCHOR;
        }

        @Override
        public Uint32 getMinType() {
            return AnchorCmd.MinorType.CATEGORY_LIST_REQUEST;
        }

        @Override
        public void marshall(EntPacket entPacket) {
            PacketWriter packetWriter = new PacketWriter();

            if (extras != null) {
                MarshallHelper.marshallStringMap(packetWriter, extras);
            }

            entPacket.setBytes(packetWriter.toBytes());
        }

        @Override
        public void unmarshall(EntPacket entPacket) {

        }
    }

    public static class CategoryListResponse implements IEntProtocol {
        /**
         * Stays at -1 when the outer result is not 0, because the inner code is then never read.
         */
        public int resultCode = -1;
        public List<CategoryBean> categories = new ArrayList<>();
        public Map<String, String> extras = new HashMap<>();
        /**
         * Starts as false and is only set after a successful decode.
         */
        public boolean firstPlay;

        public CategoryListResponse() {
            firstPlay = false;
        }

        @Override
        public Uint32 getMaxType() {
            return AnchorCmd.MajorType.ANCHOR;
        }

        @Override
        public Uint32 getMinType() {
            return AnchorCmd.MinorType.CATEGORY_LIST_RESPONSE;
        }

        @Override
        public void marshall(EntPacket entPacket) {

        }

        @Override
        public String toString(){
            // Reports only firstPlay, not the categories or result code.
            return "is first user play together:" + firstPlay;
        }

        @Override
        public void unmarshall(EntPacket entPacket) {
            PacketReader packetReader = new PacketReader(entPacket.getBytes());

            // A non-zero outer result stops decoding, leaving categories empty, extras empty,
            // resultCode at -1 and firstPlay false.
            int result = packetReader.readUint32().intValue();

            if (result == 0) {//成功
                resultCode = packetReader.readUint32().intValue();
                UnmarshallHelper.unmarshallList(packetReader, categories, CategoryBean.class);
                UnmarshallHelper.readStringMap(packetReader, extras);

                if (null != extras) {
                    // Any "new" value other than "0" marks the user as first-time.
                    firstPlay = !ListUtils.isEqual("0", extras.get("new"));
                }
            }
        }
    }
}
