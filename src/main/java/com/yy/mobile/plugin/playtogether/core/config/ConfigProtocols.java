/*
 * Defines the settings fetch packets under their own service id, not the ENT type used by the
 * anchor protocols. ConfigRequest sends a string map of parameters. ConfigResponse decodes a
 * uint32 result and two string maps. registerProtocols registers both classes with ProtosMapper,
 * and the two URIs in ConfigUris tell the request and response apart.
 */
package com.yy.mobile.plugin.playtogether.core.config;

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
 * <p>配置协议</p>
 * 
 */
public class ConfigProtocols {
    public static void registerProtocols() {
        ProtosMapper.register(new Class[]{
                ConfigRequest.class,
                ConfigResponse.class
        });
    }

    public static final class ConfigServiceIds {
        /**
         * Major type shared by the request and the response.
         */
        public static final Uint32 serviceId = new Uint32(0x1BCA);
    }

    public static final class ConfigUris {
        public static final Uint32 requestUri = new Uint32(0x3f5);
        /**
         * Receivers match this minor type, together with serviceId, to pick out ConfigResponse.
         */
        public static final Uint32 responseUri = new Uint32(0x3f6);
    }

    public static class ConfigRequest implements IEntProtocol {

        public Map<String, String> params = new HashMap<>();

        @Override
        public void marshall(EntPacket packet) {
            PacketWriter writer = new PacketWriter();
            // A null map is replaced with an empty one, so the body always holds an encoded map.
            // The sibling requests instead skip a null map.
            if (params == null) {
                params = new HashMap<>();
            }

            MarshallHelper.marshallStringMap(writer, params);
            packet.setBytes(writer.toBytes());
        }

        @Override
        public void unmarshall(EntPacket packet) {
        }

        @Override
        public Uint32 getMaxType() {
            return ConfigServiceIds.serviceId;
        }

        @Override
        public Uint32 getMinType() {
            return ConfigUris.requestUri;
        }
    }

    public static class ConfigResponse implements IEntProtocol {

        public int result;
        public Map<String, String> settingsMap = new HashMap<>();
        public Map<String, String> extraMap = new HashMap<>();

        @Override
        public Uint32 getMaxType() {
            return ConfigServiceIds.serviceId;
        }

        @Override
        public Uint32 getMinType() {
            return ConfigUris.responseUri;
        }
    
        @Override
        public void marshall(EntPacket packet) {

        }

        @Override
        public void unmarshall(EntPacket packet) {

            // Body layout is a uint32 result, the settings map and then the extra map, read in
            // that order.
            PacketReader reader = new PacketReader(packet.getBytes());
            // PlayTogetherConfigCore treats 0 here as success.
            result = reader.readUint32().intValue();
            // Maps that a caller set to null are recreated so readStringMap has a target.
            if (settingsMap == null) {
                settingsMap = new HashMap<>();
            }
            UnmarshallHelper.readStringMap(reader, settingsMap);
            if (extraMap == null) {
                extraMap = new HashMap<>();
            }
            UnmarshallHelper.readStringMap(reader, extraMap);
        }
    }
}
