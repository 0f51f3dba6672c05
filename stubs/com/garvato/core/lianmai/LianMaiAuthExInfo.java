// Stand-in for the host app's LianMaiAuthExInfo: sent with the lian-mai switch; whether the guest
// may link.
package com.garvato.core.lianmai;

public class LianMaiAuthExInfo {
    public boolean authorized;
}
