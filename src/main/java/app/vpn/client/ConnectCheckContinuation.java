/*
 * Carries state for shutdownTunnel across a resume: o stores the incoming result, sets the sign
 * bit of label, and returns whatever shutdownTunnel(false, this) returns.
 */
package app.vpn.client;

import com.lanbeno.client.service.ClientVpnService;

public final class ConnectCheckContinuation extends z2.c_2 {
    public boolean flag;
    public Object result;
    public a3.a job;
    public final ClientVpnService service;
    public int label;

    public ConnectCheckContinuation(ClientVpnService service, z2.c_2 completion) {
        super(completion);
        this.service = service;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.service.shutdownTunnel(false, this);
    }
}
