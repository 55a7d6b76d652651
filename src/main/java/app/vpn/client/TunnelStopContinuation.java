package app.vpn.client;

import app.pairing.PairedHostProfile;
import com.lanbeno.client.service.ClientVpnService;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import wifi.PhysicalWifiPath;

/**
 * Saved state for probeHostConnection between suspensions: the profile, the physical Wi-Fi path
 * and the resume label.
 */
public final class TunnelStopContinuation extends ContinuationImpl {
    public Object result;
    public final ClientVpnService service;
    public PairedHostProfile profile;
    public PhysicalWifiPath path;
    public int label;

    public TunnelStopContinuation(ClientVpnService service, Continuation completion) {
        super(completion);
        this.service = service;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Flags a resumption in the sign bit before calling probeHostConnection again with this
        // frame.
        this.label |= Integer.MIN_VALUE;
        return this.service.probeHostConnection(null, null, this);
    }
}
