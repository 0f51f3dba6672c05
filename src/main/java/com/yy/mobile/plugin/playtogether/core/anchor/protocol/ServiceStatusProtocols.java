/*
 * Defines the request and response packets for the service status command, both under the ENT
 * major type. The request carries only the params map the caller fills in. The response carries
 * one signed int result that stays -1 until a body is parsed. registerProtocols registers both
 * classes with ProtosMapper.
 */
package com.yy.mobile.plugin.playtogether.core.anchor.protocol;

import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.EntPacket;
import com.yy.mobile.yyprotocol.core.MarshallHelper;
import com.yy.mobile.yyprotocol.core.PacketWriter;
import com.yy.mobile.yyprotocol.core.PacketReader;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.HashMap;
import java.util.Map;

/**
 * 开关开播状态请求/响应协议
 *
 */

public class ServiceStatusProtocols {
    public static void registerProtocols() {
        ProtosMapper.register(new Class[]{
                ServiceStatusRequest.class,
                ServiceStatusResponse.class
        });
    }

    public static class ServiceStatusRequest implements IEntProtocol{

        /**
         * Public so callers put their parameters in directly before sending; the map forms the
         * whole request body.
         */
        public Map<String, String> params = new HashMap<>();

        @Override
        public Uint32 getMaxType() {
            return AnchorCmd.MajorType.ENT;
        }

        @Override
        public Uint32 getMinType() {
            return AnchorCmd.MinorType.SERVICE_STATUS_REQUEST;
        }

        @Override
        public void marshall(EntPacket packet) {
            PacketWriter writer = new PacketWriter();
            // Setting params to null sends an empty body rather than an encoded empty map.
            if (params != null) {
                MarshallHelper.marshallStringMap(writer, params);
            }
            packet.setBytes(writer.toBytes());
        }

        @Override
        public void unmarshall(EntPacket packet) {

        }
    }

    public static class ServiceStatusResponse implements IEntProtocol {

        /**
         * -1 until unmarshall reads a body.
         */
        public int result = -1;

        @Override
        public Uint32 getMaxType() {
            return AnchorCmd.MajorType.ENT;
        }

        @Override
        public Uint32 getMinType() {
            return AnchorCmd.MinorType.SERVICE_STATUS_RESPONSE;
        }

        @Override
        public void marshall(EntPacket entPacket) {

        }

        @Override
        public void unmarshall(EntPacket entPacket) {
            PacketReader reader = new PacketReader(entPacket.getBytes());
            // The body is one signed int, and nothing after it is read.
            this.result = reader.readInt();
            if(result ==0){

            }
        }
    }
}
