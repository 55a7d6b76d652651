/*
 * Resume state for stopTunnelSafely: o saves its argument in result, ORs Integer.MIN_VALUE into
 * label, and returns stopTunnelSafely(this).
 */
package app.vpn.client;

import com.lanbeno.client.service.ClientVpnService;

public final class ProfileSaveContinuation extends z2.c_2 {
    public Object result;
    public final ClientVpnService service;
    public int label;

    public ProfileSaveContinuation(ClientVpnService service, z2.c_2 completion) {
        super(completion);
        this.service = service;
    }

    @Override
    public final Object o(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.service.stopTunnelSafely(this);
    }
}
