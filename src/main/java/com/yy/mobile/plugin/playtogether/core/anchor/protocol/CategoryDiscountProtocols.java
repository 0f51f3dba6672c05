/*
 * Defines the anchor category-discount exchange. CategoryDiscountRequest is filled through one of
 * its setters and then serialised by marshall as the current category followed by per-category
 * status and discount maps and extras. PlayStateResponse decodes a result code and extras on
 * receipt. registerProtocols maps both classes with ProtosMapper under the ANCHOR major type.
 */
package com.yy.mobile.plugin.playtogether.core.anchor.protocol;

import com.yy.mobile.plugin.playtogether.core.entity.CategoryBean;
import com.yy.mobile.util.log.YLog;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.EntPacket;
import com.yy.mobile.yyprotocol.core.MarshallHelper;
import com.yy.mobile.yyprotocol.core.PacketWriter;
import com.yy.mobile.yyprotocol.core.UnmarshallHelper;
import com.yy.mobile.yyprotocol.core.PacketReader;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryDiscountProtocols {

    public static void registerProtocols() {
        ProtosMapper.register(
                CategoryDiscountRequest.class,
                PlayStateResponse.class
        );
    }

    public static class CategoryDiscountRequest implements IEntProtocol {
        public Uint32 categoryId;
        /**
         * Keyed by category id. setCategories stores 1 for a category whose inService is 0 and 0
         * otherwise, while setCategoryId stores 0 for its single id.
         */
        public Map<Uint32, Uint32> statusMap = new HashMap<>();
        public Map<Uint32, Uint32> discountMap = new HashMap<>();
        public Map<String, String> extras = new HashMap<>();

        public CategoryDiscountRequest() {
        }

        /**
         * Adds one status entry for the new id and does not clear entries added by earlier calls.
         */
        public void setCategoryId(int id) {
            this.categoryId = new Uint32(id);
            statusMap.put(this.categoryId, new Uint32(0));
        }

        /**
         * Example: {id 3, inService 0, discount 80} and {id 5, inService 1, discount 100} give
         * statusMap {3:1, 5:0} and discountMap {3:80, 5:100}. The categoryId argument is sent
         * separately and is not required to appear in the list.
         */
        public void setCategories(int currentCategoryId, List<CategoryBean> categories) {
            this.categoryId = new Uint32(currentCategoryId);
            for (CategoryBean category : categories) {
                statusMap.put(new Uint32(category.id), new Uint32(category.inService == 0 ? 1 : 0));
                discountMap.put(new Uint32(category.id), new Uint32(category.discount));
            }
        }

        @Override
        public Uint32 getMaxType() {
            return AnchorCmd.MajorType.ANCHOR;
        }

        @Override
        public Uint32 getMinType() {
            return AnchorCmd.MinorType.CATEGORY_DISCOUNT_REQUEST;
        }

        @Override
        public void marshall(EntPacket entPacket) {
            // Write order: categoryId, statusMap, discountMap, extras. The maps are initialised at
            // construction, so all four parts are written unless a caller assigns null to one of
            // them.
            PacketWriter packetWriter = new PacketWriter();
            packetWriter.writeUint32(categoryId);

            if (statusMap != null) {
                MarshallHelper.writeUint32Map(packetWriter, statusMap);
            }

            if (discountMap != null) {
                MarshallHelper.writeUint32Map(packetWriter, discountMap);
            }

            if (extras != null) {
                MarshallHelper.marshallStringMap(packetWriter, extras);
            }

            entPacket.setBytes(packetWriter.toBytes());
        }

        @Override
        public void unmarshall(EntPacket entPacket) {

        }
    }

    public static class PlayStateResponse implements IEntProtocol {
        public int resultCode;
        public Map<String, String> extras = new HashMap<>();

        public PlayStateResponse() {
        }

        @Override
        public Uint32 getMaxType() {
            return AnchorCmd.MajorType.ANCHOR;
        }

        @Override
        public Uint32 getMinType() {
            return AnchorCmd.MinorType.PLAY_STATE_RESPONSE;
        }

        @Override
        public void marshall(EntPacket entPacket) {

        }

        @Override
        public void unmarshall(EntPacket entPacket) {
            YLog.debug(this, "anchor_core, maxType:7114,minType:1004");
            PacketReader packetReader = new PacketReader(entPacket.getBytes());

            // The result code is read as an unsigned 32-bit value and then narrowed to int, before
            // the extras map.
            resultCode = packetReader.readUint32().intValue();
            UnmarshallHelper.readStringMap(packetReader, extras);
        }
    }
}
