/*
 * State transform that marks the service RUNNING: it takes a ServiceState and returns a copy. The
 * copy carries a text picked by the preference's routing mode, plus the attempt count and the
 * deadline captured at construction.
 */
package app.vpn.client;

import app.pairing.ProxyScope;
import app.proxy.ClientPreferences;
import app.runtime.ServiceState;
import app.runtime.ServiceStatus;
import com.lanbeno.client.service.ClientVpnService;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class StatusUpdater implements Function1<ServiceState, ServiceState> {
    public final int attempts;
    public final ClientVpnService service;
    public final ClientPreferences profile;
    public final long deadline;

    public StatusUpdater(ClientVpnService clientVpnService, ClientPreferences clientPreferences, int attempts, long deadline) {
        this.service = clientVpnService;
        this.profile = clientPreferences;
        this.attempts = attempts;
        this.deadline = deadline;
    }

    @Override
    public final ServiceState invoke(ServiceState obj) {
        ServiceState serviceState = (ServiceState) obj;
        Intrinsics.checkNotNullParameter(serviceState, "it");
        // DNS_ONLY routing selects one string resource, and every other mode selects the other
        // one.
        String text = this.service.getString((profile.routingMode == ProxyScope.DNS_ONLY) ? 2131493086 : 2131492932);
        Intrinsics.checkNotNullExpressionValue(text, "getString(...)");
        // The copy takes the chosen text, this.attempts, 0 and the boxed deadline in that order,
        // with the remaining arguments fixed.
        return ServiceState.copy(
         serviceState,
         ServiceStatus.RUNNING,
         null,
         null,
         true,
         true,
         false,
         text,
         this.attempts,
         0,
         Long.valueOf(this.deadline),
         null,
         null,
         3364);
    }
}
