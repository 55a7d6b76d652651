package app.vpn.client;

import com.lanbeno.client.service.ClientVpnService;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Resume frame for teardownTunnel. It keeps only the label and the last result, as no other locals
 * are held here.
 */
public final class ProfileLoadContinuation extends ContinuationImpl {
    public Object result;
    public final ClientVpnService service;
    public int label;

    public ProfileLoadContinuation(ClientVpnService service, Continuation completion) {
        super(completion);
        this.service = service;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.service.teardownTunnel(this);
    }
}
