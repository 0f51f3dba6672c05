// Stand-in for the host app's EntContextV2: the request that a reply answers, and its data.
package com.garvato.core.ent.v2;

import com.garvato.core.ent.protos.IEntProtocol;

public class EntContextV2 {
    private final IEntProtocol request;

    public EntContextV2(IEntProtocol request) {
        this.request = request;
    }

    public IEntProtocol getRequest() {
        return request;
    }

    /** What the request went out with; null for a push, which answers no request. */
    public Object getData() {
        return request;
    }
}
