package app.vpn.client;

import com.lanbeno.client.service.ClientVpnService;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

/**
 * Resume frame for shutdownTunnel; flag and job survive suspension. Re-entry passes false together
 * with this frame.
 */
public final class ConnectCheckContinuation extends ContinuationImpl {
    public boolean flag;
    public Object result;
    public Mutex job;
    public final ClientVpnService service;
    public int label;

    public ConnectCheckContinuation(ClientVpnService service, Continuation completion) {
        super(completion);
        this.service = service;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.service.shutdownTunnel(false, this);
    }
}
