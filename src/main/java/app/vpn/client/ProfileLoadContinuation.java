/*
 * Resume state for teardownTunnel: o keeps the value it is given, sets the sign bit of label, and
 * hands itself back to teardownTunnel, returning that call's result.
 */
package app.vpn.client;

import com.lanbeno.client.service.ClientVpnService;

public final class ProfileLoadContinuation extends z2.c_2 {
    public Object result;
    public final ClientVpnService service;
    public int label;

    public ProfileLoadContinuation(ClientVpnService service, z2.c_2 completion) {
        super(completion);
        this.service = service;
    }

    @Override
    public final Object o(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.service.teardownTunnel(this);
    }
}
