package app.vpn.client;

import com.lanbeno.client.service.ClientVpnService;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

/**
 * Resume frame for the static runTunnelStartup. It keeps the caught error and the index at which
 * startup continues.
 */
public final class PermissionCheckContinuation extends ContinuationImpl {
    public Throwable error;
    public int index;
    public Mutex state;
    public Object result;
    public Object path;
    public final ClientVpnService service;
    public int label;

    public PermissionCheckContinuation(ClientVpnService service, Continuation completion) {
        super(completion);
        this.service = service;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return ClientVpnService.runTunnelStartup(this.service, this);
    }
}
