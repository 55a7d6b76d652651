/*
 * Resume state for startTunnelBridge. o stores its argument in result, sets the sign bit of label,
 * then calls startTunnelBridge(null, null, 0, null, null, this) and returns what it returns.
 */
package app.vpn.client;

import android.os.ParcelFileDescriptor;
import com.lanbeno.client.service.ClientVpnService;

public final class TunInterfaceContinuation extends z2.c_2 {
    public Object profile;
    public Object path;
    public Object routes;
    public ParcelFileDescriptor tunDescriptor;
    public Object result;
    public final ClientVpnService service;
    public int label;
    public int index;
    public int count;

    public TunInterfaceContinuation(ClientVpnService service, z2.c_2 completion) {
        super(completion);
        this.service = service;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.service.startTunnelBridge(null, null, 0, null, null, this);
    }
}
