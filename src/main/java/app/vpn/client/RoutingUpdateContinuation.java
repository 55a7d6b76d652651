package app.vpn.client;

import com.lanbeno.client.service.ClientVpnService;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Saved locals of bringUpTunnel across suspensions, including the resolved host and the loop index
 * it resumes from.
 */
public final class RoutingUpdateContinuation extends ContinuationImpl {
    public Object path;
    public Object result;
    public final ClientVpnService service;
    public ResolvedClientHost currentPath;
    public int label;
    public Object profile;
    public int index;

    public RoutingUpdateContinuation(ClientVpnService service, Continuation completion) {
        super(completion);
        this.service = service;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Flags a resumption before re-entering bringUpTunnel with this frame.
        this.label |= Integer.MIN_VALUE;
        return this.service.bringUpTunnel(null, null, 0, this);
    }
}
