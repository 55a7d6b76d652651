/*
 * Holds state for ClientVpnService.runTunnelStartup. o saves the resumed value in result, sets the
 * sign bit of label, then calls the static runTunnelStartup with the service and itself and
 * returns its result.
 */
package app.vpn.client;

import com.lanbeno.client.service.ClientVpnService;

public final class PermissionCheckContinuation extends z2.c_2 {
    public Throwable error;
    public int index;
    public a3.a state;
    public Object result;
    public Object path;
    public final ClientVpnService service;
    public int label;

    public PermissionCheckContinuation(ClientVpnService service, z2.c_2 completion) {
        super(completion);
        this.service = service;
    }

    @Override
    public final Object o(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return ClientVpnService.runTunnelStartup(this.service, this);
    }
}
