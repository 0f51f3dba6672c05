/*
 * Defines the request and response messages of one game service, each a class that turns its
 * public fields into packet bytes or fills them from packet bytes. Requests build their payload in
 * marshall with a PacketWriter, and responses parse theirs in unmarshall with a PacketReader. Only
 * QuestionFeedbackReq does both. Every class reports the shared ServiceIds.serviceId from
 * getMaxType and its own protoId from getMinType, and registerProtocols passes all twelve classes
 * to ProtosMapper. The order of writes and reads in each class is the byte layout: fixed fields
 * come first and a string map of extra params comes last, so both ends of the connection must keep
 * that order.
 */
package com.yy.mobile.plugin.playtogether.core.truthquestion;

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

/**
 * Wire messages for the truth-question game. Every class pairs the shared service id with its own
 * protocol id, and the order of reads and writes in marshall/unmarshall is the packet layout.
 */
public class TruthQuestionProtocols {
    /**
     * 真心话协议共用的服务号
     */
    public static final class ServiceIds {
        /**
         * Value that getMaxType returns in all twelve message classes below, so changing it moves
         * every message of this file to another service at once.
         */
        public static final Uint32 serviceId = new Uint32(7114);
    }

    /**
     * Hands ProtosMapper the twelve message classes declared in this file. A message class added
     * here later needs its entry in this array as well, or it is left out of the mapping.
     */
    public static void registerProtocols() {
        ProtosMapper.register(new Class[]{
            QuestionTipResp.class,
            QuestionVoteReq.class,
            QuestionScoreResp.class,
            QuestionSubmitReq.class,
            QuestionDetailResp.class,
            QuestionInfoReq.class,
            QuestionListResp.class,
            QuestionIdReq.class,
            QuestionRankResp.class,
            QuestionCountReq.class,
            QuestionStatusResp.class,
            QuestionFeedbackReq.class
        });
    }

    /**
     * 反馈
     */
    public static class QuestionFeedbackReq implements IEntProtocol {

        /**
         * Sub-type returned by getMinType; the twelve classes use 6001 to 6012, one id each, and
         * that id together with the service id names the message.
         */
        public static final Uint32 protoId = new Uint32(6012);
        public String token;
        public int count;
        public Map<String, String> params = new HashMap<>();

        @Override
        public Uint32 getMaxType() {
            return ServiceIds.serviceId;
        }

        @Override
        public Uint32 getMinType() {
            return protoId;
        }

        /**
         * Layout: token string, count int, then the params map. If params is null the map section
         * is not written at all, so the packet ends right after count.
         */
        public void marshall(EntPacket packet) {
            PacketWriter out = new PacketWriter();
            out.writeString(token);
            out.writeInt(count);
            if (params != null) {
                MarshallHelper.marshallStringMap(out, params);
            }
            packet.setBytes(out.toBytes());
        }

        /**
         * Reads in the same order marshall writes. readStringMap fills the existing map, which is
         * recreated first if it was set to null.
         */
        public void unmarshall(EntPacket packet) {
            PacketReader in = new PacketReader(packet.getBytes());
            token = in.readString();
            count = in.readInt();
            if (params == null) {
                params = new HashMap<String, String>();
            }
            UnmarshallHelper.readStringMap(in, params);
        }

        @Override
        public String toString() {
            return "";
        }
    }

    /**
     * 倒计时中状态响应
     */
    public static class QuestionStatusResp implements IEntProtocol {

        public static final Uint32 protoId = new Uint32(6010);
        public int total;
        /**
         * Stays 0 until unmarshall overwrites it from the packet.
         */
        public int status = 0;
        public Map<String, String> params = new HashMap<>();

        @Override
        public Uint32 getMaxType() {
            return ServiceIds.serviceId;
        }

        @Override
        public Uint32 getMinType() {
            return protoId;
        }

        public void marshall(EntPacket packet) {
        }

        /**
         * Layout: total int, status int, then the params map, read into the map instance created
         * when the object was built.
         */
        public void unmarshall(EntPacket packet) {
            PacketReader in = new PacketReader(packet.getBytes());
            total = in.readInt();
            status = in.readInt();
            UnmarshallHelper.readStringMap(in, params);
        }

        @Override
        public String toString() {
            return "";
        }
    }

    /**
     * 倒计时中状态请求
     */
    public static class QuestionCountReq implements IEntProtocol {

        public static final Uint32 protoId = new Uint32(6009);
        public int count;
        public Map<String, String> params = new HashMap<>();

        @Override
        public Uint32 getMaxType() {
            return ServiceIds.serviceId;
        }

        @Override
        public Uint32 getMinType() {
            return protoId;
        }

        /**
         * Layout: count int, then the params map, which is left out when params is null.
         */
        public void marshall(EntPacket packet) {
            PacketWriter out = new PacketWriter();
            out.writeInt(count);
            if (params != null) {
                MarshallHelper.marshallStringMap(out, params);
            }
            packet.setBytes(out.toBytes());
        }

        public void unmarshall(EntPacket packet) {
        }

        @Override
        public String toString() {
            return "";
        }
    }

    /**
     * 排名通知
     */
    public static class QuestionRankResp implements IEntProtocol {

        public static final Uint32 protoId = new Uint32(6008);
        /**
         * 当前排名
         */
        int rank;
        /**
         * 当前积分
         */
        int score;
        /**
         * unmarshall reads into this instance without a null check, so it must still hold a map
         * when a packet arrives.
         */
        public Map<String, String> params = new HashMap<>();

        @Override
        public Uint32 getMaxType() {
            return ServiceIds.serviceId;
        }

        @Override
        public Uint32 getMinType() {
            return protoId;
        }

        public void marshall(EntPacket packet) {
        }

        /**
         * Layout: rank int, score int, then the params map.
         */
        public void unmarshall(EntPacket packet) {
            PacketReader in = new PacketReader(packet.getBytes());
            rank = in.readInt();
            score = in.readInt();
            UnmarshallHelper.readStringMap(in, params);
        }

        @Override
        public String toString() {
            return "";
        }
    }

    /**
     * 通过问题id获取问题
     */
    public static class QuestionIdReq implements IEntProtocol {

        public static final Uint32 protoId = new Uint32(6007);
        /**
         * 问题id
         */
        public long questionId;
        public Map<String, String> params = new HashMap<>();

        @Override
        public Uint32 getMaxType() {
            return ServiceIds.serviceId;
        }

        @Override
        public Uint32 getMinType() {
            return protoId;
        }

        /**
         * Layout: questionId written as a long, then the params map when params is non-null.
         */
        public void marshall(EntPacket packet) {
            PacketWriter out = new PacketWriter();
            out.writeLong(questionId);
            if (params != null) {
                MarshallHelper.marshallStringMap(out, params);
            }
            packet.setBytes(out.toBytes());
        }

        public void unmarshall(EntPacket packet) {
        }

        @Override
        public String toString() {
            return "";
        }
    }

    /**
     * 分数更新通知
     */
    public static class QuestionScoreResp implements IEntProtocol {

        public static final Uint32 protoId = new Uint32(6006);
        /**
         * 当前积分
         */
        public int score;
        public Map<String, String> params = new HashMap<>();

        @Override
        public Uint32 getMaxType() {
            return ServiceIds.serviceId;
        }

        @Override
        public Uint32 getMinType() {
            return protoId;
        }

        public void marshall(EntPacket packet) {
        }

        /**
         * Layout: score int, then the params map; a params field set to null is replaced with a
         * new map before reading.
         */
        public void unmarshall(EntPacket packet) {
            PacketReader in = new PacketReader(packet.getBytes());
            score = in.readInt();
            if (params == null) {
                params = new HashMap<String, String>();
            }
            UnmarshallHelper.readStringMap(in, params);
        }

        @Override
        public String toString() {
            return "";
        }
    }

    /**
     * 投票请求
     */
    public static class QuestionVoteReq implements IEntProtocol {

        public static final Uint32 protoId = new Uint32(6005);
        public String name;
        /**
         * 当前回合的索引
         */
        public int index;
        public Map<String, String> params = new HashMap<>();

        @Override
        public Uint32 getMaxType() {
            return ServiceIds.serviceId;
        }

        @Override
        public Uint32 getMinType() {
            return protoId;
        }

        /**
         * Layout: name string, index int, params map. Unlike the feedback, count, id and info
         * requests, a null map is swapped for an empty one here, so the map section is always
         * present in the packet.
         */
        public void marshall(EntPacket packet) {
            PacketWriter out = new PacketWriter();
            out.writeString(name);
            out.writeInt(index);
            if (params == null) {
                params = new HashMap<String, String>();
            }
            MarshallHelper.marshallStringMap(out, params);
            packet.setBytes(out.toBytes());
        }

        public void unmarshall(EntPacket packet) {
        }

        @Override
        public String toString() {
            return "";
        }
    }

    /**
     * 问题详情响应
     */
    public static class QuestionDetailResp implements IEntProtocol {

        public static final Uint32 protoId = new Uint32(6004);
        public int code;
        public String title;
        /**
         * Package-private, so it is filled by unmarshall but can only be read from this package.
         */
        String content;
        public Map<String, String> params = new HashMap<>();

        @Override
        public Uint32 getMaxType() {
            return ServiceIds.serviceId;
        }

        @Override
        public Uint32 getMinType() {
            return protoId;
        }

        public void marshall(EntPacket packet) {
        }

        /**
         * Layout: code int, title string, content string, then the params map.
         */
        public void unmarshall(EntPacket packet) {
            PacketReader in = new PacketReader(packet.getBytes());
            code = in.readInt();
            title = in.readString();
            content = in.readString();
            UnmarshallHelper.readStringMap(in, params);
        }

        @Override
        public String toString() {
            return "";
        }
    }

    /**
     * 提交问题请求
     */
    public static class QuestionSubmitReq implements IEntProtocol {

        public static final Uint32 protoId = new Uint32(6003);
        /**
         * 问题id
         */
        public long questionId;
        /**
         * 问题标题
         */
        public String title;
        /**
         * 问题详情
         */
        public String content;
        public Map<String, String> params = new HashMap<>();

        @Override
        public Uint32 getMaxType() {
            return ServiceIds.serviceId;
        }

        @Override
        public Uint32 getMinType() {
            return protoId;
        }

        /**
         * Layout: questionId long, title string, content string, then the params map, which is
         * always written because a null map is replaced with an empty one first.
         */
        public void marshall(EntPacket packet) {
            PacketWriter out = new PacketWriter();
            out.writeLong(questionId);
            out.writeString(title);
            out.writeString(content);
            if (params == null) {
                params = new HashMap<String, String>();
            }
            MarshallHelper.marshallStringMap(out, params);
            packet.setBytes(out.toBytes());
        }

        public void unmarshall(EntPacket packet) {
        }

        @Override
        public String toString() {
            return "";
        }
    }

    /**
     * 题目列表响应
     */
    public static class QuestionListResp implements IEntProtocol {

        public static final Uint32 protoId = new Uint32(6002);
        public List<TruthQuestionBean> questions;
        public Map<String, String> params = new HashMap<>();

        @Override
        public Uint32 getMaxType() {
            return ServiceIds.serviceId;
        }

        @Override
        public Uint32 getMinType() {
            return protoId;
        }

        public void marshall(EntPacket packet) {
        }

        /**
         * Reads the question list first and the params map after it, creating either container if
         * it is null. unmarshallList's result is not assigned, so the parsed TruthQuestionBean
         * items end up in the list passed in.
         */
        public void unmarshall(EntPacket packet) {
            PacketReader in = new PacketReader(packet.getBytes());
            if (questions == null) {
                questions = new ArrayList<TruthQuestionBean>();
            }
            UnmarshallHelper.unmarshallList(in, questions, TruthQuestionBean.class);
            if (params == null) {
                params = new HashMap<String, String>();
            }
            UnmarshallHelper.readStringMap(in, params);
        }

        @Override
        public String toString() {
            return "";
        }
    }

    /**
     * 题目请求
     */
    public static class QuestionInfoReq implements IEntProtocol {

        public static final Uint32 protoId = new Uint32(6001);
        public int index;
        public Map<String, String> params = new HashMap<>();

        @Override
        public Uint32 getMaxType() {
            return ServiceIds.serviceId;
        }

        @Override
        public Uint32 getMinType() {
            return protoId;
        }

        /**
         * Layout: index int, then the params map, written only when params is non-null.
         */
        public void marshall(EntPacket packet) {
            PacketWriter out = new PacketWriter();
            out.writeInt(index);
            if (params != null) {
                MarshallHelper.marshallStringMap(out, params);
            }
            packet.setBytes(out.toBytes());
        }

        public void unmarshall(EntPacket packet) {
        }

        @Override
        public String toString() {
            return "";
        }
    }

    /**
     * 提示Resp
     */
    public static class QuestionTipResp implements IEntProtocol {
        /**
         * This class sits last in the file but uses 6011, between the status response (6010) and
         * the feedback request (6012).
         */
        public static final Uint32 protoId = new Uint32(6011);

        /**
         * 标题
         */
        public String title;

        /**
         * 提示内容
         */
        public String tip;

        public Map<String, String> params = new HashMap<>();

        @Override
        public Uint32 getMaxType() {
            return ServiceIds.serviceId;
        }

        @Override
        public Uint32 getMinType() {
            return protoId;
        }

        public void marshall(EntPacket packet) {
        }

        /**
         * Layout: title string, tip string, then the params map.
         */
        public void unmarshall(EntPacket packet) {
            PacketReader in = new PacketReader(packet.getBytes());
            title = in.readString();
            tip = in.readString();
            UnmarshallHelper.readStringMap(in, params);
        }

        @Override
        public String toString() {
            return "";
        }
    }

}
