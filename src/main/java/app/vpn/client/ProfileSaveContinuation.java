package app.vpn.client;

import com.lanbeno.client.service.ClientVpnService;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Resume frame for stopTunnelSafely. It keeps only the label and the last result, as no other
 * locals are held here.
 */
public final class ProfileSaveContinuation extends ContinuationImpl {
    public Object result;
    public final ClientVpnService service;
    public int label;

    public ProfileSaveContinuation(ClientVpnService service, Continuation completion) {
        super(completion);
        this.service = service;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.service.stopTunnelSafely(this);
    }
}
