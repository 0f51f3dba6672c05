/*
 * Bundles the open-platform identity and the account details used for embedded launching, and
 * decides whether such a bundle carries anything usable. Identity and Account each marshal their
 * fields in declaration order. LinkInfo itself does not implement Marshallable.
 */
package com.yy.mobile.plugin.playtogether.core.entity;

import android.text.TextUtils;

import com.yy.mobile.yyprotocol.core.Marshallable;
import com.yy.mobile.yyprotocol.core.PacketWriter;
import com.yy.mobile.yyprotocol.core.PacketReader;

/**
 * 内嵌调起等参数信息
 */
public class LinkInfo {

    /**
     * 开放平台标识
     */
    public Identity identity;
    /**
     *  账户信息
     */
    public Account account;

    public LinkInfo(){

    }

    public LinkInfo(Identity identity, Account account){
        this.identity = identity;
        this.account = account;
    }

    public boolean isEmpty() {
        // An account alone is enough to count as non-empty. Without one, an identity counts only
        // if it has both appKey and appSecret; for example, appKey set but appSecret empty makes
        // this return true.
        return account == null && (identity == null || identity.isIncomplete());
    }

    //region 方法: 静态方法
    public static boolean isBlank(LinkInfo linkInfo) {
        // Null-tolerant form of isEmpty: a null LinkInfo also counts as blank.
        return linkInfo == null || linkInfo.isEmpty();
    }
    //endregion

    public static class Identity implements Marshallable{
        public String appKey;
        public String appSecret;
        public String openId;

        @Override
        public void marshall(PacketWriter packetWriter) {
            packetWriter.writeString(appKey);
            packetWriter.writeString(appSecret);
            packetWriter.writeString(openId);
        }

        @Override
        public void unmarshall(PacketReader packetReader) {
            appKey = packetReader.readString();
            appSecret = packetReader.readString();
            openId = packetReader.readString();
        }

        public boolean isIncomplete() {
            // TextUtils.isEmpty treats null and the empty string alike. openId plays no part in
            // this check.
            return TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret);
        }
    }

    public static class Account implements Marshallable{
        public String userName;
        public String userAvatar;
        public int userSex;

        @Override
        public void marshall(PacketWriter packetWriter) {
            packetWriter.writeString(userName);
            packetWriter.writeString(userAvatar);
            packetWriter.writeInt(userSex);
        }

        @Override
        public void unmarshall(PacketReader packetReader) {
            userName = packetReader.readString();
            userAvatar = packetReader.readString();
            userSex = packetReader.readInt();
        }
    }
}
