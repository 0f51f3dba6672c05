// Stand-in for the host app's IEntClient: the event class of incoming ent messages. Handlers are
// onReceive(IEntProtocol), onReceiveWithContext(IEntProtocol, EntContextV2) and
// onError(IEntProtocol, EntError); EntChannel sends them.
package com.garvato.core.ent;

public interface IEntClient {
}
