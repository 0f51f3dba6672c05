// Stand-in for the host app's AbstractBaseCore: a core sends ent requests on the channel and
// sends events to the registered clients.
package com.garvato.core;

import com.garvato.core.ent.EntChannel;
import com.garvato.core.ent.protos.IEntProtocol;

public abstract class AbstractBaseCore implements IBaseCore {

    protected void sendEntRequest(IEntProtocol request) {
        EntChannel.send(request);
    }

    protected void notifyClients(Class<?> clientClass, String methodName, Object... args) {
        ICoreManagerBase.notifyClients(clientClass, methodName, args);
    }
}
