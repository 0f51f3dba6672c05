package com.yy.mobile.plugin.playtogether.core.entity;

import com.yy.mobile.yyprotocol.core.Marshallable;
import com.yy.mobile.yyprotocol.core.PacketReader;
import com.yy.mobile.yyprotocol.core.PacketWriter;
import com.yy.mobile.yyprotocol.core.UnmarshallHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One anchor's plan in the hall: who the anchor is, what the service is called and costs, and the
 * labels guests gave. Two entries of the same anchor are equal, so a list holds each anchor once.
 */
public class HallData implements Marshallable {

    public long aid;
    public String name;
    public String avatar;
    public int sex;
    public int age;
    public String navName;
    public int charge;
    public int discountPrice;
    public String unit;
    public List<String> comments = new ArrayList<>();
    public Map<String, String> extendInfo = new HashMap<String, String>();
    /** Set by the list, not the packet: the row animates when it is added. */
    public boolean runAnimWhenAdd;

    @Override
    public void marshall(PacketWriter packer) {

    }

    @Override
    public void unmarshall(PacketReader unpacker) {
        this.aid = unpacker.readUint32().longValue();
        this.name = unpacker.readString();
        this.avatar = unpacker.readString();
        this.sex = unpacker.readUint32().intValue();
        this.age = unpacker.readUint32().intValue();
        this.navName = unpacker.readString();
        this.charge = unpacker.readUint32().intValue();
        this.discountPrice = unpacker.readUint32().intValue();
        this.unit = unpacker.readString();
        UnmarshallHelper.unmarshalStringList(unpacker, comments);
        UnmarshallHelper.readStringMap(unpacker, extendInfo);
    }

    /** "isSenior" is "1" for a senior anchor. */
    public boolean isSenior() {
        return "1".equals(extendInfo.get("isSenior"));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HallData && ((HallData) o).aid == aid;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(aid);
    }
}
