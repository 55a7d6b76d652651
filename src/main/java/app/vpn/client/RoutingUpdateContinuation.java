/*
 * Resume state for bringUpTunnel: o records the value it receives, sets the sign bit of label, and
 * returns the result of bringUpTunnel(null, null, 0, this).
 */
package app.vpn.client;

import com.lanbeno.client.service.ClientVpnService;

public final class RoutingUpdateContinuation extends z2.c_2 {
    public Object path;
    public Object result;
    public final ClientVpnService service;
    public ResolvedClientHost currentPath;
    public int label;
    public Object profile;
    public int index;

    public RoutingUpdateContinuation(ClientVpnService service, z2.c_2 completion) {
        super(completion);
        this.service = service;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.service.bringUpTunnel(null, null, 0, this);
    }
}
