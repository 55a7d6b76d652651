package app.vpn.client;

import android.os.ParcelFileDescriptor;
import com.lanbeno.client.service.ClientVpnService;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Saved locals of startTunnelBridge between suspensions. tunDescriptor keeps the TUN descriptor
 * reachable across a suspension, with the loop's index and count.
 */
public final class TunInterfaceContinuation extends ContinuationImpl {
    public Object profile;
    public Object path;
    public Object routes;
    public ParcelFileDescriptor tunDescriptor;
    public Object result;
    public final ClientVpnService service;
    public int label;
    public int index;
    public int count;

    public TunInterfaceContinuation(ClientVpnService service, Continuation completion) {
        super(completion);
        this.service = service;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.service.startTunnelBridge(null, null, 0, null, null, this);
    }
}
