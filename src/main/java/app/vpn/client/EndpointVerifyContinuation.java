/*
 * State object handed back to verifyCandidateEndpoints. o records the incoming result, marks
 * label, and re-enters verifyCandidateEndpoints with null and itself, returning that call's value.
 */
package app.vpn.client;

import app.pairing.PairedHostProfile;
import com.lanbeno.client.service.ClientVpnService;
import wifi.PhysicalWifiPath;

import java.util.Iterator;
import java.util.List;

public final class EndpointVerifyContinuation extends z2.c_2 {
    public List addresses;
    public int count;
    public int index;
    public Iterator iterator;
    public Object result;
    public final ClientVpnService service;
    public Throwable error;
    public PairedHostProfile profile;
    public PairedHostProfile currentProfile;
    public PhysicalWifiPath path;
    public int label;

    public EndpointVerifyContinuation(ClientVpnService service, z2.c_2 completion) {
        super(completion);
        this.service = service;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        // ORing in Integer.MIN_VALUE sets only the sign bit, so the low bits of label keep the
        // value they held before the re-entry.
        this.label |= Integer.MIN_VALUE;
        return this.service.verifyCandidateEndpoints(null, this);
    }
}
