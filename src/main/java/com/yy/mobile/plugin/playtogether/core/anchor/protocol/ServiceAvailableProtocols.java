/*
 * Defines the request and response packets that ask whether a service can be opened, both under
 * the ENT major type with paired minor types. registerProtocols registers both classes with
 * ProtosMapper. The request encodes only a string map. The response decodes a uint32 flag and then
 * a string map, and isServiceOn checks that map's "serviceState" entry rather than the flag.
 */
package com.yy.mobile.plugin.playtogether.core.anchor.protocol;

import com.yy.mobile.util.ListUtils;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.EntPacket;
import com.yy.mobile.yyprotocol.core.MarshallHelper;
import com.yy.mobile.yyprotocol.core.PacketWriter;
import com.yy.mobile.yyprotocol.core.UnmarshallHelper;
import com.yy.mobile.yyprotocol.core.PacketReader;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.HashMap;
import java.util.Map;

/**
 * 开通状态请求/响应协议
 *
 */

public class ServiceAvailableProtocols {
    public static void registerProtocols() {
        ProtosMapper.register(new Class[]{
                ServiceAvailableRequest.class,
                ServiceAvailableResponse.class
        });
    }

    public static class ServiceAvailableRequest implements IEntProtocol{

        private Map<String, String> requestParams = new HashMap<>();

        @Override
        public Uint32 getMaxType() {
            return AnchorCmd.MajorType.ENT;
        }

        @Override
        public Uint32 getMinType() {
            return AnchorCmd.MinorType.SERVICE_AVAILABLE_REQUEST;
        }

        @Override
        public void marshall(EntPacket packet) {
            PacketWriter writer = new PacketWriter();
            // A null map writes nothing, so the packet is sent with an empty body; otherwise the
            // map is the whole payload.
            if (requestParams != null) {
                MarshallHelper.marshallStringMap(writer, requestParams);
            }
            packet.setBytes(writer.toBytes());
        }

        @Override
        public void unmarshall(EntPacket packet) {

        }
    }

    public static class ServiceAvailableResponse implements IEntProtocol {

        public boolean serviceAvailable; // 是否可以开通此服务

        public Map<String, String> responseParams = new HashMap<>();

        @Override
        public Uint32 getMaxType() {
            return AnchorCmd.MajorType.ENT;
        }

        @Override
        public Uint32 getMinType() {
            return AnchorCmd.MinorType.SERVICE_AVAILABLE_RESPONSE;
        }

        @Override
        public void marshall(EntPacket entPacket) {

        }

        @Override
        public void unmarshall(EntPacket entPacket) {
            // Fields are read in wire order, the uint32 flag first and then the string map, so
            // reordering these reads would misparse the body.
            PacketReader reader = new PacketReader(entPacket.getBytes());
            // Only exactly 1 counts as true; a flag of 2, for example, gives false.
            this.serviceAvailable = reader.readUint32().intValue()==1; // 1为可以开通,0表示不能开通
            // Decoded entries are put into the map already held in responseParams.
            UnmarshallHelper.readStringMap(reader, responseParams);
        }

        /**
         * True only when responseParams holds "serviceState" equal to "1". A null map, a missing
         * or empty value, or any other string such as "0" gives false, whatever serviceAvailable
         * says.
         */
        public boolean isServiceOn(){
            if(responseParams!=null){
                String serviceState = responseParams.get("serviceState");
                if(ListUtils.isEmpty(serviceState)){
                    return false;
                }
                if(serviceState.equals("1")){
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            return "service available : " + serviceAvailable;
        }
    }
}
