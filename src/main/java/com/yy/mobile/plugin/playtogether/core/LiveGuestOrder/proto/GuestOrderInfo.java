/*
 * Decodes one order record from a PacketReader; marshall writes nothing, so the class is only
 * read. unmarshall fills the fields in wire order, which differs from their declaration order.
 */
package com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto;

import com.yy.mobile.plugin.playtogether.core.entity.CategoryBean;
import com.yy.mobile.yyprotocol.core.Marshallable;
import com.yy.mobile.yyprotocol.core.PacketWriter;
import com.yy.mobile.yyprotocol.core.UnmarshallHelper;
import com.yy.mobile.yyprotocol.core.PacketReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  订单信息
 */
public class GuestOrderInfo implements Marshallable {

    public int resultCode;
    public long guestUid;
    public int orderId;
    public int orderStatus;
    public int price;
    public int quantity;
    public String startTime;
    public String endTime;
    public List<CategoryBean> categories = new ArrayList<>();
    public Map<String, String> extendInfo = new HashMap<String, String>();


    @Override
    public void marshall(PacketWriter packer) {

    }

    @Override
    public void unmarshall(PacketReader unpacker) {
        // The wire order is resultCode, category list, guestUid, orderId, orderStatus, the two
        // time strings, price, quantity, then the map. Changing this sequence shifts every later
        // field.
        this.resultCode = unpacker.readUint32().intValue();
        // Categories are decoded as CategoryBean and appended to the list created with the object.
        UnmarshallHelper.unmarshallList(unpacker, categories, CategoryBean.class);
        // guestUid is an unsigned 32-bit value kept in a long, while orderId, orderStatus and
        // price are taken through intValue.
        this.guestUid = unpacker.readUint32().longValue();
        this.orderId = unpacker.readUint32().intValue();
        this.orderStatus = unpacker.readUint32().intValue();
        this.startTime = unpacker.readString();
        this.endTime = unpacker.readString();
        this.price = unpacker.readUint32().intValue();
        // quantity is the only number here read as a signed int rather than a Uint32.
        this.quantity = unpacker.readInt();
        UnmarshallHelper.readStringMap(unpacker, extendInfo);
    }
}
