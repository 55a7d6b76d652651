/*
 * Resume state for probeHostConnection: o saves the value it gets, sets the sign bit of label, and
 * returns probeHostConnection(null, null, this). The profile and path fields sit alongside as
 * public fields.
 */
package app.vpn.client;

import app.pairing.PairedHostProfile;
import com.lanbeno.client.service.ClientVpnService;
import wifi.PhysicalWifiPath;

public final class TunnelStopContinuation extends z2.c_2 {
    public Object result;
    public final ClientVpnService service;
    public PairedHostProfile profile;
    public PhysicalWifiPath path;
    public int label;

    public TunnelStopContinuation(ClientVpnService service, z2.c_2 completion) {
        super(completion);
        this.service = service;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.service.probeHostConnection(null, null, this);
    }
}
